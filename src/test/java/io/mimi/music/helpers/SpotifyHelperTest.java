package io.mimi.music.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.spotify.sdk.android.player.SpotifyPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SpotifyHelperTest {

    @Test
    public void spotifyTrackPlaysToItsEndThroughTheProcessing() throws Exception {
        final AtomicInteger bytes = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> bytes.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        SpotifyHelper helper = new SpotifyHelper(RuntimeEnvironment.getApplication(), gain -> { });
        SpotifyPlayer player = new SpotifyPlayer("token", helper);
        final CountDownLatch ended = new CountDownLatch(1);
        player.setOnTrackEndListener(uri -> ended.countDown());

        player.playUri("spotify:track:1a2b3c4d5e6f7g8h9i0j1k", 500);

        assertTrue(ended.await(5, TimeUnit.SECONDS));
        assertEquals(500, player.getPositionMs());
        // 0.5 s of 44.1 kHz stereo 16-bit PCM, every frame written
        assertEquals(88200, bytes.get());
        player.destroy();
        ShadowAudioTrack.removeAudioDataListener(listener);
    }
}
