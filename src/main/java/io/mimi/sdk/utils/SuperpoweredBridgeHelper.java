/*
 * Java side of a native audio engine that is loaded from the ndkModule library when the class
 * initializes. One instance, created eagerly, wraps the private native calls and stores the
 * completion and prepared listeners. setupSuperpowered hands the sample rate and buffer size to
 * native setup at most once, guarded by isSetup. pause and play pair each native call with
 * setAudioIdle: idle is set after pausing and cleared before playing. The callback methods run
 * whatever listener is stored when they are called.
 */
package io.mimi.sdk.utils;

import io.mimi.sdk.model.entities.AudioConfiguration;

public class SuperpoweredBridgeHelper {

    private static final String TAG = "SuperpoweredBridgeTag";

    public interface OnCompletionListener {
        public abstract void onCompletion();
    }

    public interface OnPreparedListener {
        public abstract void onPrepared();
    }

    private OnCompletionListener mOnCompletionListener;
    private OnPreparedListener mOnPreparedListener;
    private static SuperpoweredBridgeHelper superpoweredBridgeHelper = new SuperpoweredBridgeHelper();
    /**
     * Set to true the first time setup is attempted and never reset, so at most one native setup
     * call is made per process.
     */
    private boolean isSetup;

    static {
        // If the library cannot be loaded, the first use of this class fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("ndkModule");
    }

    private native void JNIOnMimifierValue(int mimifierValue);

    private native void JNIOpenFile(String path);

    private native void JNIPause();

    private native void JNIPlay();

    private native void JNISeekTo(int position);

    private native void JNISetAudioIdle(boolean audioIdle);

    private native void JNISuperpoweredSetup(int sampleRate, int bufferSize);

    private native void JNISuperpoweredTeardown();

    private native int JNIGetDuration();

    private native int JNIGetPosition();

    private native boolean JNIIsPlaying();

    private SuperpoweredBridgeHelper() {
        this.isSetup = false;
    }

    public static SuperpoweredBridgeHelper getInstance() {
        return superpoweredBridgeHelper;
    }

    public void setupSuperpowered(AudioConfiguration audioConfiguration) {
        if (!this.isSetup) {
            // The flag is set before the native call, so a setup that throws is not tried again by
            // later players.
            this.isSetup = true;
            JNISuperpoweredSetup(audioConfiguration.sampleRate, audioConfiguration.bufferSize);
        }
    }

    public void seekTo(int position) {
        JNISeekTo(position);
    }

    public int getDuration() {
        return JNIGetDuration();
    }

    public int getPosition() {
        return JNIGetPosition();
    }

    public boolean isPlaying() {
        return JNIIsPlaying();
    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.mOnCompletionListener = onCompletionListener;
    }

    /**
     * No Java code calls this. The listener runs on whichever thread invokes it, and
     * nothing happens when none is set.
     */
    public void jniOnCompletionCallback() {
        if (this.mOnCompletionListener != null) {
            this.mOnCompletionListener.onCompletion();
        }
    }

    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        this.mOnPreparedListener = onPreparedListener;
    }

    /**
     * MimiMusicPlayer.prepare calls this from Java, so the listener runs synchronously on the
     * caller's thread. Nothing happens when no listener is set.
     */
    public void jniOnPreparedCallback() {
        if (this.mOnPreparedListener != null) {
            this.mOnPreparedListener.onPrepared();
        }
    }

    public void pause() {
        // The order is native pause first, then mark the audio idle.
        JNIPause();
        setAudioIdle(true);
    }

    public void play() {
        // The idle flag is cleared before native play begins, which is the reverse of the order
        // used in pause.
        setAudioIdle(false);
        JNIPlay();
    }

    public void onMimifierValue(int mimifierValue) {
        JNIOnMimifierValue(mimifierValue);
    }

    public void openFile(String path) {
        JNIOpenFile(path);
    }

    public void setAudioIdle(boolean audioIdle) {
        JNISetAudioIdle(audioIdle);
    }
}
