/*
 * Drives SpotifyHelper under Robolectric's AudioTrack shadow. One test plays a track through a
 * SpotifyPlayer and counts the PCM bytes the shadow hears; the other feeds buffers to the helper
 * directly and reads the track's volume before and after a duck. Both wait in real time, with a
 * latch or a sleep, before checking results.
 */
package io.mimi.music.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.media.AudioTrack;

import com.spotify.sdk.android.player.SpotifyPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SpotifyHelperTest {

    @Test
    public void spotifyTrackPlaysToItsEndThroughTheProcessing() throws Exception {
        final AtomicInteger bytes = new AtomicInteger();
        // Sums the length of every byte array written to any track; the listener is static to the
        // shadow, so it is removed at the end.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> bytes.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        // The second argument is a one-argument callback that these tests leave empty.
        SpotifyHelper helper = new SpotifyHelper(RuntimeEnvironment.getApplication(), gain -> { });
        SpotifyPlayer player = new SpotifyPlayer("token", helper);
        final CountDownLatch ended = new CountDownLatch(1);
        player.setOnTrackEndListener(uri -> ended.countDown());

        player.playUri("spotify:track:1a2b3c4d5e6f7g8h9i0j1k", 500);

        // Waits up to five seconds of real time for the end listener; a timeout makes await return
        // false and fails the test.
        assertTrue(ended.await(5, TimeUnit.SECONDS));
        // The position at the end equals the 500 ms passed to playUri.
        assertEquals(500, player.getPositionMs());
        // 0.5 s of 44.1 kHz stereo 16-bit PCM, every frame written
        assertEquals(88200, bytes.get());
        player.destroy();
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    @Test
    public void aDuckedTrackStaysDuckedWhileBuffersArrive() throws Exception {
        SpotifyHelper helper = new SpotifyHelper(RuntimeEnvironment.getApplication(), gain -> { });
        short[] frames = new short[4096];
        // The array holds 4096 samples, which is 2048 frames times the 2 channels passed
        // alongside.
        helper.onAudioDataDelivered(frames, 2048, 44100, 2);
        // Gives the helper time to create its track and set its volume before the private fields
        // are read.
        Thread.sleep(1000);
        AudioTrack track = ReflectionHelpers.getField(helper, "mAudioTrack");
        assertEquals(AudioTrack.getMaxVolume(), (float) ReflectionHelpers.getField(track, "mLeftVolume"), 0f);

        helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        helper.onAudioDataDelivered(frames, 2048, 44100, 2);
        Thread.sleep(1000);

        // Checked after a second buffer, so the halved volume must survive new data arriving after
        // the duck.
        assertEquals(AudioTrack.getMaxVolume() / 2, (float) ReflectionHelpers.getField(track, "mLeftVolume"), 0f);
    }
}
