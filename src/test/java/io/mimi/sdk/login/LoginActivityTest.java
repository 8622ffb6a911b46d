/*
 * Drives LoginActivity under Robolectric by calling the page's window.Android bridge methods
 * directly, then reads the result code, result intent and finishing state from the activity's
 * shadow. The js helper finds a bridge method by name among the methods annotated
 * @JavascriptInterface and invokes it. The back helper sends a back key while the web view reports
 * history. The tests cover several flows: a token kept until back, a cancel with no token, an
 * error dialog raised from a non-main thread, a failed subresource, and a personalize call that
 * returns at once.
 */
package io.mimi.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import io.mimi.sdk.R;

/**
 * The portal login page hands its results to the activity through window.Android; the activity
 * returns them to its caller.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** INTERNET is a normal permission: Android grants it at install, Robolectric does not. */
    @Before
    public void grantInternet() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    @Test
    public void returnsTheLoginTokenOnBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.EXTRA_USER_TOKEN, "old");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The token extra is appended after "#/?token=", so the page opens with the token it was
        // given.
        assertEquals("https://api.hearing-portal.example/webbasedportal/#/?token=old",
                webView(login).getLastLoadedUrl());

        js(login, "loginResponse", "{\"token\":\"abc\"}");
        // Both calls arrive, yet "abc" is returned below, so the first token is kept and a later
        // one does not replace it; nothing is returned until back.
        js(login, "loginResponse", "{\"token\":\"later\"}");
        back(login);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("abc", shadowOf(login).getResultIntent().getStringExtra(LoginActivity.EXTRA_USER_TOKEN));
        assertTrue(login.isFinishing());
    }

    @Test
    public void cancelsWithoutToken() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        back(login);
        // With no loginResponse call, back returns RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());

        login = Robolectric.setupActivity(LoginActivity.class);
        js(login, "sendError", 7);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error code: 7", shadowOf(dialog).getMessage().toString());
        // The negative button of the error dialog also ends the activity with RESULT_CANCELED.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The idle runs work that the click leaves queued on the main looper; without it the
        // result would be read too early.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void anErrorFromThePageThreadShowsTheDialog() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        // The bridge is called from a plain thread, as a WebView calls it off the main thread.
        Thread bridge = new Thread(() -> {
            try {
                js(login, "sendError", 7);
            } catch (Exception e) {
                // Reflection wraps whatever the bridge method threw in an
                // InvocationTargetException; keeping its cause makes the assertion report the real
                // failure.
                thrown.set(e.getCause());
            }
        });
        bridge.start();
        bridge.join();
        assertNull(thrown.get());
        // The dialog shows only after the main looper runs, so the bridge call must hand the
        // dialog to the main thread rather than build it on the calling thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error code: 7", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aFailedImageLeavesThePageOpen() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        WebView view = login.findViewById(R.id.webView);
        shadowOf(view).getWebViewClient().onReceivedError(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://api.hearing-portal.example/favicon.ico"); }
            // false marks the failure as a subresource (here the favicon) rather than the page,
            // and the activity must stay open.
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        }, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            public CharSequence getDescription() { return "net::ERR_FILE_NOT_FOUND"; }
        });
        assertFalse(login.isFinishing());
    }

    @Test
    public void returnsTheAudiogramTokenOfPersonalize() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The token is read from the nested audiogram object, and the result is returned
        // immediately, without a back press.
        js(login, "personalize", "{\"audiogram\":{\"token\":\"audio\"}}");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("audio", shadowOf(login).getResultIntent().getStringExtra(LoginActivity.EXTRA_USER_TOKEN));
        assertTrue(login.isFinishing());
    }

    /** Back while the web view has history: the activity's own back handling. */
    private static void back(LoginActivity login) {
        webView(login).setCanGoBack(true);
        // The key goes straight to onKeyDown, so only the activity's override decides what back
        // does.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Calls window.Android.name(arg) as the page would: only @JavascriptInterface methods. */
    private static void js(LoginActivity login, String name, Object arg) throws Exception {
        Object bridge = webView(login).getJavascriptInterface("Android");
        // getDeclaredMethods lists only methods declared on the bridge's own class; the first one
        // that matches by name and carries the annotation is invoked, and any other name fails the
        // test.
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                // The bridge class may not be public, so access is forced before the call.
                method.setAccessible(true);
                method.invoke(bridge, arg);
                return;
            }
        }
        throw new AssertionError("no JavaScript method " + name);
    }

    private static ShadowWebView webView(LoginActivity login) {
        // The cast selects the shadowOf overload that returns a ShadowWebView.
        return shadowOf((WebView) login.findViewById(R.id.webView));
    }
}
