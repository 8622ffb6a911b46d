package io.mimi.sdk.core;

import internal.sdk.client.PersonalizationHandler;
import internal.sdk.core.account.Credentials;
import internal.sdk.core.callback.PersonalizationCallback;
import internal.sdk.core.debug.DebugInfo;
import internal.sdk.core.error.PersonalizationError;

/**
 * Front-facing entry point of the SDK for the developer.
 */
public class Mimi {
    public static Mimi instance;
    public Credentials credentials;

    /**
     * Initialize with a {@link Credentials} object.
     *
     * @param credentials Credentials object.
     */
    public void initWithCredentials(Credentials credentials) {
        // Keeps its own Credentials built from the two fields, so the caller's object is not the
        // one stored.
        this.credentials = new Credentials(credentials.clientId, credentials.clientSecret);
        JNISetupWithCredentials(credentials.clientId, credentials.clientSecret);
        // Runs only after native setup has received the credentials.
        UserManager.getInstance().markSynced();
    }

    public String getClientId() {
        return this.credentials.clientId;
    }

    public final native void JNISetupWithCredentials(String username, String password);

    public final native void JNIApplyPersonalization();

    public final native String JNIGetIdentifierForPresetInEffect();

    /**
     * Called from native code with the ordinal of the personalization result.
     */
    private void JNIOnPersonalizationCallback(int error) {
        // Native code passes a PersonalizationError ordinal; any other value must be a valid index
        // into values(), or this throws. The callback must be a PersonalizationHandler, or the
        // cast fails. Without a callback the result goes unreported.
        if (callback == null) {
            return;
        }
        if (error == PersonalizationError.SUCCESS.ordinal()) {
            ((PersonalizationHandler) callback).onSuccess();
        } else {
            ((PersonalizationHandler) callback).onError(PersonalizationError.values()[error]);
        }
    }

    public final synchronized native boolean JNISetup(int bufferSize, int sampleRate);

    public final synchronized native boolean JNIProcess(short[] data);

    public final synchronized native String JNIGetDebugInfo();

    public final native void JNIInit();

    public final native boolean JNISetMimificationIntensity(float value);
    /**
     * Apply voice personalization.
     */
    public void applyPersonalization() {
        JNIApplyPersonalization();
    }

    public boolean ready = false;

    public PersonalizationCallback callback;

    /**
     * Set a callback for voice personalization.
     *
     * @param callback Callback to be triggered on voice personalization (success, failure).
     */
    public void setCallback(PersonalizationCallback callback) {
        this.callback = callback;
    }

    public Mimi() {
        JNIInit();
    }

    /**
     * Set Mimification intensity.
     *
     * @param value Mimification intensity [0.0f - 1.0f].
     */
    public boolean setMimificationIntensity(float value) {
        if (value < 0.0f || value > 1.0f) {
            throw new IllegalArgumentException("Mimification intensity must be set between 0.0f and 1.0f");
        }
        return JNISetMimificationIntensity(value);
    }

    public static Mimi getInstance() {
        // Lazily creates the single instance under the class lock; the constructor runs JNIInit
        // once.
        synchronized (Mimi.class) {
            if (instance == null) {
                instance = new Mimi();
            }
        }

        return instance;
    }

    public synchronized boolean setup(int bufferSize, int sampleRate) {
        return JNISetup(bufferSize, sampleRate);
    }

    public synchronized boolean process(short[] data) {
        return JNIProcess(data);
    }

    public synchronized DebugInfo getDebugInfo() {
        // Native code returns at least seven "~"-separated fields in this order, e.g.
        // "true~false~1.0~2.5~0.1~120.0~0.0". Fewer fields throw on indexing, a bad number throws
        // NumberFormatException, and any boolean field other than "true" (ignoring case) reads as
        // false.
        String[] debugInfo = JNIGetDebugInfo().split("~");

        boolean concealmentWasPerformed = Boolean.parseBoolean(debugInfo[0]);
        boolean isLowEnergyTalkingPitched = Boolean.parseBoolean(debugInfo[1]);

        double dpi = Double.parseDouble(debugInfo[2]);
        double ssr = Double.parseDouble(debugInfo[3]);
        double zcr = Double.parseDouble(debugInfo[4]);
        double talkingPitch = Double.parseDouble(debugInfo[5]);
        double randomUpPitch = Double.parseDouble(debugInfo[6]);

        return new DebugInfo(concealmentWasPerformed, isLowEnergyTalkingPitched, dpi, ssr, zcr, talkingPitch, randomUpPitch);
    }

    public String getPresetIdentifier() {
        return JNIGetIdentifierForPresetInEffect();
    }
    public boolean isReady() {
        return ready;
    }

    static {
        // Loads the native library when the class is first initialized, before any native method
        // here is called.
        System.loadLibrary("MimiNDK");
    }
}
