/*
 * Checks that events reach the tracking layer by counting its log lines; MusicPlayerServiceTest
 * uses the same helper. One test triggers low memory on the application. The other plays a 10 ms
 * track through the application's MimiPlayer and waits for the processing debug event.
 */
package io.mimi.music.tracking;

import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;

import io.mimi.music.MimiMusicApplication;
import io.mimi.sdk.player.MimiPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /** How often the event went out to Firebase and Mixpanel. */
    public static long tracked(String event) {
        // The whole message must match, so an event whose name only begins with the given one is
        // not counted.
        return ShadowLog.getLogsForTag("TrackingManager").stream()
                .filter(log -> log.msg.equals("Track event: " + event)).count();
    }

    @Test
    public void lowMemoryIsTracked() {
        MimiMusicApplication.getInstance().onLowMemory();
        assertEquals(1, tracked("low_memory"));
    }

    @Test
    public void theProcessingDebugInfoOfAPlayedSongIsTracked() throws Exception {
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 44100, 2);
        // The duration is in microseconds. 1764 bytes are 441 stereo 16-bit frames, and 441 /
        // 44100 Hz is exactly 10 ms, matching it.
        format.setLong(MediaFormat.KEY_DURATION, 10000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/music/short.pcm"), format, new byte[1764]);
        // A decoder that is not slowed, so the 1764 bytes pass in four 512-byte buffers and the
        // song ends at once.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(512, 512, (in, out) -> out.put(in)));
        MimiPlayer player = MimiMusicApplication.getInstance().getMimiPlayer();
        player.setDataSource(MimiMusicApplication.getInstance(), "/music/short.pcm");
        player.prepare();
        player.start();
        // Up to 300 rounds of 10 ms (about 3 s), idling the main looper so work posted from the
        // player thread runs.
        for (int i = 0; i < 300 && tracked("processing_debug_info") == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, tracked("processing_debug_info"));
    }
}
