/*
 * Plays a generated raw PCM tone through MimiPlayer under Robolectric. makeFile registers the tone
 * with the shadow extractor and a pass-through shadow decoder for "audio/raw". The tests then
 * check the order of the listener calls, a round trip of the intensity setting, how many samples
 * the processing consumed, how the player reacts to audio focus changes, what happens with no
 * authentication listener, and the error for a missing file. Callbacks posted to the main looper
 * run only when the tests idle it, and the tests wait on completion by polling.
 */
package io.mimi.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.media.MediaFormat;

import io.mimi.sdk.helper.MimiHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MimiPlayerTest {

    /** A short mono tone at 22050 Hz as raw PCM: the player must resample it to stereo at the output rate. */
    private static String makeFile(int frames) throws Exception {
        // Each mono frame is one 16-bit sample, so it takes two bytes.
        byte[] pcm = new byte[frames * 2];
        for (int i = 0; i < frames; i++) {
            short sample = (short) (Math.sin(i / 10.0) * 8000);
            // Low byte first: the sample is stored little-endian.
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        File file = File.createTempFile("tone", ".raw");
        Files.write(file.toPath(), pcm);
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 22050, 1);
        // For 11025 frames this gives 11025 × 1000000 / 22050 = 500000 µs, the 500 ms checked by
        // getDuration.
        format.setLong(MediaFormat.KEY_DURATION, frames * 1000000L / 22050);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, pcm);
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(4096, 4096,
                (in, out) -> out.put(in)));
        return file.getPath();
    }

    @Test
    public void playsAFileThroughTheProcessingToCompletion() throws Exception {
        String path = makeFile(22050 / 2);
        List<String> events = new ArrayList<>();
        MimiHelper helper = MimiHelper.getInstance();
        // MimiHelper is shared across tests, so the count is taken before playback and only the
        // difference is checked.
        long processedBefore = processedSamples(helper);

        MimiPlayer player = new MimiPlayer();
        player.setOnPreparedListener(() -> events.add("prepared"));
        player.setOnCompletionListener(() -> events.add("completion"));
        player.setOnProcessDebugListener(debug -> events.add("debug " + debug.getInfo().getDouble("resamplingMs", -1)));
        player.setMimificationIntensity(70);
        player.setDataSource(RuntimeEnvironment.getApplication(), path);
        player.prepare();
        ShadowLooper.idleMainLooper();
        assertEquals(500, player.getDuration());
        player.start();
        // Waits at most 500 × 10 ms, idling the looper each time so that a completion posted there
        // can run.
        for (int i = 0; i < 500 && !events.contains("completion"); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        assertEquals("prepared", events.get(0));
        assertTrue(events.get(1).startsWith("debug "));
        // Index 2 being completion means exactly one debug event came between prepared and
        // completion.
        assertEquals("completion", events.get(2));
        for (int level = 0; level <= 100; level++) {
            player.setMimificationIntensity(level);
            assertEquals(level, player.getMimificationIntensity());
        }
        // 22050 Hz mono was resampled to stereo at the output rate before processing
        int outputRate = helper.getOptimalSampleRate(22050);
        // The expression evaluates left to right: 11025 × 2 = 22050, times outputRate, divided by
        // 22050, which is outputRate itself. For example, at 44100 Hz the output is 44100 stereo
        // samples for half a second, within 64.
        assertEquals(22050 / 2 * 2 * outputRate / 22050, processedSamples(helper) - processedBefore, 64);
    }

    private static long processedSamples(MimiHelper helper) {
        // Takes the first processedSamples=<digits> from the helper's debug text; if it is
        // missing, the test fails.
        Matcher matcher = Pattern.compile("processedSamples=(\\d+)").matcher(helper.getDebugInfo());
        assertTrue(matcher.find());
        return Long.parseLong(matcher.group(1));
    }

    @Test
    public void aFocusGainResumesOnlyAPauseByATransientLoss() throws Exception {
        List<String> events = new ArrayList<>();
        MimiPlayer player = new MimiPlayer();
        player.setOnCompletionListener(() -> events.add("completion"));
        player.setDataSource(RuntimeEnvironment.getApplication(), makeFile(22050 / 2));
        player.prepare();
        player.start();
        // A transient loss pauses the player, and the following gain resumes it.
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.isPlaying());
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        // the song has ended with the focus still held: a call comes and goes
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(player.isPlaying());
        assertEquals(List.of("completion"), events);
    }

    @Test
    public void theNativeResultsNeedNoListener() {
        MimiHelper helper = MimiHelper.getInstance();
        // Even with no listener, authenticate must return without throwing; these credentials
        // leave the helper unauthenticated.
        helper.setOnAuthenticationCompleteListener(null);
        helper.authenticate("id", "secret");
        assertFalse(helper.getIsAuthenticated());
    }

    @Test
    public void anUnreadableFileGivesTheDataSourceError() {
        List<Integer> errors = new ArrayList<>();
        MimiPlayer player = new MimiPlayer();
        player.setOnErrorListener(errors::add);
        player.setDataSource(RuntimeEnvironment.getApplication(), "/no/such/file.mp3");
        player.prepare();
        ShadowLooper.idleMainLooper();
        // A path that cannot be opened reports exactly one error, ERROR_DATASOURCE, once the
        // looper has run.
        assertEquals(List.of(MimiPlayer.ERROR_DATASOURCE), errors);
    }
}
