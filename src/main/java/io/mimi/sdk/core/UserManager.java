/*
 * Wraps the native user account layer: login, logout, profile updates and user queries go to
 * native methods, and native code reports completion through the private callback methods. Those
 * callbacks post result tasks onto the UI thread of the activity stored in UserProfileFlow. A
 * profile update queues an ApplyPersonalizationListener whose completion triggers Mimi's
 * applyPersonalization. One manager is shared through a weak static reference.
 */
package io.mimi.sdk.core;

import android.app.Activity;

import internal.sdk.client.LogoutHandler;
import internal.sdk.core.account.ApplyPersonalizationListener;
import internal.sdk.core.account.LoginResultTask;
import internal.sdk.core.account.LogoutResultTask;
import internal.sdk.core.account.UpdateUserResultTask;
import internal.sdk.core.account.UserProfileFlow;
import internal.sdk.core.account.UserUpdateListener;
import internal.sdk.core.callback.LogoutListener;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Class handling user management.
 */
public class UserManager {
    /**
     * Held weakly, so get() returns null once the manager has been collected; getInstance then
     * makes a new one.
     */
    public static WeakReference<UserManager> instance;
    /**
     * Synchronized so listeners can be added and removed from different threads; the update
     * callback loops over a copy of it.
     */
    public List<UserUpdateListener> listeners = Collections.synchronizedList(new ArrayList<UserUpdateListener>());
    public LogoutListener logoutListener;

    public static UserManager getInstance() {
        UserManager manager = (instance == null) ? null : instance.get();
        if (manager == null)
            manager = new UserManager();
        return manager;
    }

    public final native String JNIGetUserIdentifier();

    public final native String JNIGetUserToken();

    public final native String JNIGetUserTrackingIdentifier();

    public final native void JNIUpdateUser(int deleteEnabled, int saveEnabled);

    public final native void JNILogIn(String userId);

    public final native void JNIInit();

    public final native void JNILogOut();

    public final native boolean JNIIsUserAnonymous();

    public final native void JNIUserCorrectlySynced();
    public final native boolean JNIIsUserLoggedIn();

    public void JNIUserCorrectlySyncedCallback(boolean success) {
        String debug = "JNIUserCorrectlySyncedCallback called with success == " + success;
    }

    /**
     * Called by native code when a JNIUpdateUser request finishes; the result task is posted only
     * if a flow activity is attached, while the listener loop runs whatever success is.
     */
    private synchronized void JNIUpdateUserCompletionCallback(boolean success){
        UserProfileFlow flow = UserProfileFlow.getInstance();
        Activity activity = flow.activity;
        if (activity != null)
            activity.runOnUiThread(new UpdateUserResultTask(flow, success));

        // Each pending listener detaches itself and applies the personalization
        for (UserUpdateListener listener : new ArrayList<>(listeners)) {
            ApplyPersonalizationListener pending = (ApplyPersonalizationListener) listener;
            pending.userManager.removeListener(pending);
            Mimi.getInstance().applyPersonalization();
        }
    }

    private void JNILoginCompletionCallback(boolean success){
        UserProfileFlow flow = UserProfileFlow.getInstance();
        if (flow.activity != null)
            flow.activity.runOnUiThread(new LoginResultTask(flow, success));
    }

    /**
     * The logout listener hears only of a successful logout; with no flow activity runOnUiThread
     * throws, and that is caught and printed so the callback still returns.
     */
    private void JNILogoutCompletionCallback(boolean success) {
        if (success)
            this.notifyLogout();

        try {
            UserProfileFlow flow = UserProfileFlow.getInstance();
            flow.activity.runOnUiThread(new LogoutResultTask(flow, success));
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public UserManager() {
        instance = new WeakReference<UserManager>(this);
        JNIInit();
    }

    /**
     * The listener is queued before the native update starts so it is in place when the completion
     * callback runs.
     */
    public void updateUser(int deleteEnabled, int saveEnabled) {
        this.addListener(new ApplyPersonalizationListener(this));
        this.sendUpdate(deleteEnabled, saveEnabled);
    }

    public void addListener(UserUpdateListener l) {
        listeners.add(l);
    }

    public void setLogoutListener(LogoutListener l) {
        logoutListener = l;
    }

    public void login(String userId) {
        JNILogIn(userId);
    }

    public void sendUpdate(int deleteEnabled, int saveEnabled) {
        JNIUpdateUser(deleteEnabled, saveEnabled);
    }

    public void removeListener(UserUpdateListener l) {
        listeners.remove(l);
    }

    /**
     * The native identifier must be a standard UUID string or UUID.fromString throws; it is packed
     * big-endian, so 01020304-0506-0708-090a-0b0c0d0e0f10 yields bytes 1 through 16 in order.
     */
    public byte[] getUserIdBytes() {
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        java.util.UUID uuid = UUID.fromString(JNIGetUserIdentifier());
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        return bb.array();
    }

    public String getUserToken() {
        return JNIGetUserToken();
    }

    public String getTrackingIdentifier() {
        return JNIGetUserTrackingIdentifier();
    }

    /**
     * True only when native code reports both a logged-in session and a non-anonymous user.
     */
    public boolean isRegisteredUser() {
        return isLoggedIn() && !isAnonymous();
    }

    /**
     * Indicates if we're handling a registered user or an anonymous user.
     *
     * @return Anonymous status.
     */
    public boolean isAnonymous() {
        return JNIIsUserAnonymous();
    }

    public boolean isLoggedIn() {
        return JNIIsUserLoggedIn();
    }

    /**
     * Log out user.
     */
    public void logout() {
        JNILogOut();
    }

    /**
     * The stored listener must also be a LogoutHandler or the cast throws; with none set nothing
     * happens.
     */
    public void notifyLogout() {
        LogoutListener l = this.logoutListener;
        if (l != null)
            ((LogoutHandler) l).onLogout();
    }

    /**
     * Indicate that user-related operation have been completed without errors.
     */
    public void markSynced() {
        JNIUserCorrectlySynced();
    }

    static {
        System.loadLibrary("MimiNDK");
    }
}
