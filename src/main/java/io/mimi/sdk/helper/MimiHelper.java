package io.mimi.sdk.helper;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class MimiHelper {

    /**
     * Values accepted as the sex argument of applyPersonalizationMode.
     */
    public static final int INTERSEX = 0;
    public static final int MALE = 1;
    public static final int FEMALE = 2;

    /**
     * Values accepted as the mode argument of applyPersonalizationMode.
     */
    public static final int MODE_SOCIO_DEMOGRAPHIC = 1;
    public static final int MODE_PROFILE = 2;

    private static MimiHelper instance;
    private OnAuthenticationCompleteListener mAuthenticationCompleteListener;
    private OnPersonalizationCompleteListener mPersonalizationCompleteListener;

    public static MimiHelper getInstance() {
        if (instance == null) {
            instance = new MimiHelper();
        }
        return instance;
    }

    /**
     * Every JNI* method is bound to the native library loaded in the static block. Changing a name
     * or signature breaks that binding.
     */
    private native void JNIInit();

    private synchronized native short[] JNIProcess(short[] inBuffer, int bufferSize);

    private synchronized native short[] JNIResample(short[] inBuffer, int inBufferSize,
                                                    int inChannels, int inSampleRate, int outSampleRate);

    private synchronized native void JNISetup(int sampleRate, int bufferSize);

    private native void JNISetMimificationIntensity(int mimificationValue);

    private native float JNIGetMimificationIntensity();

    private native void JNIAuthenticate(String partnerID, String partnerSecret);

    private native boolean JNIGetIsAuthenticated();

    private native void JNIApplyPersonalizationMode(int mode, int age, int sex, String userToken);

    private synchronized native String JNIGetDebugInfo();

    /**
     * Runs when the class loads, so the library is in place before the constructor calls JNIInit.
     */
    static
    {
        System.loadLibrary("MimiNDK");
    }

    private MimiHelper() {
        JNIInit();
    }

    /**
     * Synchronized on the singleton, so process, resample, setup and getDebugInfo never run at the
     * same time on this instance.
     */
    public synchronized short[] process(short[] inBuffer, int bufferSize) {
        return JNIProcess(inBuffer, bufferSize);
    }

    public synchronized short[] resample(short[] inBuffer, int inBufferSize,
                                         int inChannels, int inSampleRate, int outSampleRate) {
        return JNIResample(inBuffer, inBufferSize, inChannels, inSampleRate, outSampleRate);
    }

    public synchronized String getDebugInfo() {
        return JNIGetDebugInfo();
    }

    public synchronized void setup(int sampleRate, int bufferSize) {
        JNISetup(sampleRate, bufferSize);
    }

    /**
     * Set the level of mimification processing to be applied. 0 means no processing. 100 means
     * maximum strength of the processing
     */
    public void setMimificationIntensity(int mimificationValue) {
        JNISetMimificationIntensity(mimificationValue);
    }

    /**
     * Returns the current level of mimification set for this application
     */
    public int getMimificationIntensity() {
        // The native value is a fraction that gets scaled to a percentage and truncated. For
        // example, 0.755 returns 75.
        float mimification = JNIGetMimificationIntensity();
        return (int) (mimification * 100);
    }

    /**
     * Authenticates the app with the given partner credentials. The result is reported through
     * the OnAuthenticationCompleteListener.
     */
    public void authenticate(String partnerID, String partnerSecret) {
        JNIAuthenticate(partnerID, partnerSecret);
    }

    public boolean getIsAuthenticated() {
        return JNIGetIsAuthenticated();
    }

    /**
     * Applies a personalization mode. Applying personalization modes can be used to
     * personalize the audio signal based on a users age, gender and/or hearing profile
     * 
     * @param mode MODE_SOCIO_DEMOGRAPHIC or MODE_PROFILE
     */
    public void applyPersonalizationMode(int mode, int age, int sex, String userToken) {
        JNIApplyPersonalizationMode(mode, age, sex, userToken);
    }

    /**
     * Gets an optimal sample rate from a source. If the source sample rate is 48 kHz or 44.1 kHz,
     * it returns the same value. For other values it returns the first of 48 kHz and 44.1 kHz
     * that the device supports, trying the native output rate first, or the native output rate
     * if neither is supported.
     */
    public int getOptimalSampleRate(int srcSampleRate) {

        // Used both as the fallback and as the preference hint for getSupportedSampleRate.
        int nativeOutputSampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);

        int optimalSampleRate = nativeOutputSampleRate;

        // If the source sample rate a standard, return the same value (thus avoiding resampling)
        if (srcSampleRate == 48000 || srcSampleRate == 44100) {
            optimalSampleRate = srcSampleRate;
        }
        // Otherwise, pick a supported standard rate, preferring the native output rate
        else {
            // For example, a 22050 Hz source on a device with a 44100 Hz native rate tries 44100
            // first, then 48000.
            optimalSampleRate = getSupportedSampleRate(nativeOutputSampleRate);
        }

        // -1 means neither standard rate passed the check, so the native rate is used unchanged.
        return optimalSampleRate != -1 ? optimalSampleRate : nativeOutputSampleRate;
    }

    /**
     * Gets the supported sampling rate. It tests 48000 and 44100, starting with the preferred
     * rate if it is 48000, and returns -1 if neither is supported.
     */
    private int getSupportedSampleRate(int preferredSampleRate) {
        // 48000 is tried first only when it is the preferred rate. Any other preference tries
        // 44100 first.
        int[] validSampleRates = (preferredSampleRate == 48000) ? new int[] {48000, 44100}
                : new int[] {44100, 48000};

        for (int rate : validSampleRates) {
            int result = AudioTrack.getMinBufferSize(rate,
                    AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT);

            // getMinBufferSize reports an unsupported stereo 16-bit configuration through ERROR or
            // ERROR_BAD_VALUE, so only a positive size counts as supported.
            if (result != AudioTrack.ERROR && result != AudioTrack.ERROR_BAD_VALUE && result > 0) {
                return rate;
            }
        }

        return -1;
    }

    public void setOnAuthenticationCompleteListener(OnAuthenticationCompleteListener listener) {
        mAuthenticationCompleteListener = listener;
    }

    public void setOnPersonalizeCompleteListener(OnPersonalizationCompleteListener listener) {
        mPersonalizationCompleteListener = listener;
    }

    /**
     * Called from native code by name, which is why it looks unused. It must keep this name and
     * signature.
     */
    @SuppressWarnings("unused")
    private void JNIOnAuthenticationCallback(final boolean isAuthenticated) {
        try {
            // Blocks the calling thread for 120 ms before notifying. If that thread is
            // interrupted, or no listener is set, the listener is never called.
            Thread.sleep(120);
            if (mAuthenticationCompleteListener != null) {
                mAuthenticationCompleteListener.onAuthenticationComplete(isAuthenticated);
            }
        }
        catch (InterruptedException e) {
            // fail silently
        }
    }

    /**
     * Called from native code by name, which is why it looks unused. It must keep this name and
     * signature.
     */
    @SuppressWarnings("unused")
    private void JNIOnPersonalizationCallback(final boolean success) {
        try {
            Thread.sleep(120);
            if (mPersonalizationCompleteListener != null) {
                mPersonalizationCompleteListener.onPersonalizationComplete(success);
            }
        }
        catch (InterruptedException e) {
            // fail silently
        }
    }

    /**
     * A callback that is called when the authentication process completes
     */
    public interface OnAuthenticationCompleteListener {
        public void onAuthenticationComplete(boolean isAuthenticated);
    }

    /**
     * A callback that is called when the personalization process completes
     */
    public interface OnPersonalizationCompleteListener {
        public void onPersonalizationComplete(boolean success);
    }
}
