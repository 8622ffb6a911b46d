package io.mimi.music.controller.helpers;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import c.f.a.a_2;

import java.security.GeneralSecurityException;

/**
 * Holds the native-backed configuration values and picks a playback sample rate for resampled
 * audio.
 */
public class MimiHelper
{

    public static MimiHelper instance = null;

    /**
     * The native library is loaded when the class is first used, before any JNI method can be
     * called.
     */
    static
    {
        System.loadLibrary("MimiMusicJNI");
    }

    public final native String JNIGetMimiPartnerID();

    public final native String JNIGetMimiPartnerSecret();

    public final native String JNIAdjustProductionToken();

    public final native String JNIMixpanelProductionToken();

    public final native String JNIGoogleAnalyticsToken();

    public final native String JNIGetSpotifyClientID();

    public final native String JNIGetSpotifyRedirectUri();

    public final native String JNIGetSpotifyClientSecret();

    public final native String JNIGetSpotifyBase64IDSecret();

    public final native String JNIGetSpotifyTokenApi();

    public final native short[] JNIResample(short[] in, int inputRate, int outputRate, int channels, int quality);

    /**
     * Decrypts a value returned by the native library, empty on failure.
     */
    public final String decryptString(String encrypted)
    {

        // Stays empty if decryption throws, so callers get "" rather than an exception.
        String decrypted = "";

        try
        {
            // The first argument is the same for every value this class decrypts.
            decrypted = a_2.a("io.mimi.musicio.mimi.sdk", encrypted);
        }
        catch (GeneralSecurityException ignored)
        {
        }

        return decrypted;
    }

    public String getSpotifyClientId() { return decryptString(JNIGetSpotifyClientID()); }

    /**
     * Spotify Redirect URL
     */
    public String getSpotifyRedirectUri() { return decryptString(JNIGetSpotifyRedirectUri());}

    /*
     * Spotify token API
     */
    public String getSpotifyTokenApi() { return decryptString(JNIGetSpotifyTokenApi());}

    /**
     * Creates the shared instance on first call and returns that same instance afterwards.
     */
    public static MimiHelper getInstance()
    {
        if (instance == null)
        {
            instance = new MimiHelper();
        }
        return instance;
    }

    /**
     * Pick a sample rate that works for playing post resampling.
     * @param envSampleRate The sample rate needed
     * @return the needed rate if it is 44100 or 48000, else the first of 44100 and 48000
     *         the device accepts, else the native rate
     */
    public int pickSampleRate(int envSampleRate)
    {
        // Queried up front because it sets the order of preference and is the last fallback.
        int nativeSampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);

        int trackRate = envSampleRate;

        // Rate needed is neither 44100 nor 48000
        if (envSampleRate != 44100 && envSampleRate != 48000)
        {
            // -1 marks "no rate accepted yet" and is replaced by the native rate below if no
            // candidate passes.
            trackRate = -1;

            // Order of rate preferrence depends on native sample rate
            int[] preferredRates = (nativeSampleRate == 48000) ? new int[]{48000, 44100}
                                                               : new int[]{44100, 48000};

            // Try the rates in order or preference, use the first acceptable
            for (int validRate : preferredRates)
            {
                // Each candidate is probed as stereo 16-bit PCM. For example, a needed rate of
                // 22050 on a 48000 native device tries 48000 first and then 44100.
                int trackMinBuffer = AudioTrack.getMinBufferSize(validRate,
                                                                 AudioFormat.CHANNEL_OUT_STEREO,
                                                                 AudioFormat.ENCODING_PCM_16BIT);
                // getMinBufferSize reports an unsupported configuration as an error code or a
                // non-positive size, so only a positive size counts as accepted.
                if (trackMinBuffer != AudioTrack.ERROR &&
                    trackMinBuffer != AudioTrack.ERROR_BAD_VALUE && trackMinBuffer > 0)
                {
                    trackRate = validRate;
                    break;
                }
            }
        }

        // If we couldnt pick a rate at all, fall back to the native rate
        if (trackRate == -1)
        {
            trackRate = nativeSampleRate;
        }
        return trackRate;
    }

}
