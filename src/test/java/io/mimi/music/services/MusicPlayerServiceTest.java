/*
 * Drives the playback service with start commands, each an action string with an optional Song,
 * and checks which playlist entry is current, whether it plays, its notification and the listener
 * callbacks. setUp writes three silent PCM files and registers them with the shadow extractor. It
 * installs a pass-through raw-audio decoder that waits 10 ms per buffer while sHold is true, so a
 * song does not end by itself during a test. complete() clears sHold so the current song runs out,
 * then sets it again and waits for the skip listener. send() and runStartedServices() idle the
 * main looper after each command, so posted work has run before the assertions.
 */
package io.mimi.music.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import io.mimi.music.MimiMusicApplication;
import io.mimi.music.models.datasource.MimiPreference;
import io.mimi.music.models.entities.Song;
import io.mimi.music.receivers.MediaButtonIntentReceiver;
import io.mimi.music.tracking.TrackingTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * The playback service over three short PCM files, played through MimiPlayer's real decoder
 * thread; while sHold is set the decoder is slow, so a song keeps playing until complete() lets it
 * end.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerServiceTest {
    /**
     * Written by the test thread and read by the decoder callback on the player's decoder thread,
     * hence volatile; while true, each buffer takes about 10 ms longer.
     */
    private static volatile boolean sHold;
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<Song> mSongs = new ArrayList<>();
    private ServiceController<MusicPlayerService> mController;
    private MusicPlayerService mService;
    /**
     * Raised by the skip listener; complete() waits for it to grow as the sign that the service
     * moved on from an ended song.
     */
    private int mSkips;
    /**
     * Raised by the notification-close listener; the close test expects it to grow only when the
     * close comes from the notification's own intent.
     */
    private int mCloses;

    @Before
    public void setUp() throws Exception {
        // Raw PCM at 44.1 kHz stereo; at 16 bits each 32000-byte file is 8000 frames, about 0.18 s
        // of audio.
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 44100, 2);
        for (int i = 0; i < 3; i++) {
            byte[] pcm = new byte[32000];
            File file = new File(mApp.getFilesDir(), "song" + i + ".pcm");
            Files.write(file.toPath(), pcm);
            // The extractor shadow serves track data by path, so each Song's path must equal the
            // DataSource registered here.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, pcm);
            Song song = new Song(i, file.getPath());
            song.setTitle("Song " + i);
            song.setArtist("Artist " + i);
            mSongs.add(song);
        }
        // Buffers of 64 bytes. The callback copies input to output unchanged and, while sHold is
        // set, first parks 10 ms. A held file then takes 32000 / 64 = 500 buffers, at least 5 s.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> {
            if (sHold) {
                LockSupport.parkNanos(10000000);
            }
            out.put(in);
        }));
        // Set before the service exists, so the first song any test starts is already held.
        sHold = true;
        // The application-wide playlist that next and previous step through; positions here match
        // indexes in mSongs, which getIndex relies on.
        MimiMusicApplication.getInstance().setPlayList(mSongs);
        mController = Robolectric.buildService(MusicPlayerService.class).create();
        mService = mController.get();
        mService.setmOnSkipSongListener(() -> mSkips++);
        mService.setOnNotificationCloseListener(() -> mCloses++);
    }

    @After
    public void tearDown() {
        // Released first, so a song still decoding on the player thread stops parking on every
        // buffer while the service is destroyed.
        sHold = false;
        mController.destroy();
    }

    @Test
    public void playsTheChosenSongWithItsNotificationThenTheNextOne() throws Exception {
        // A 2x2 PNG, served by the shadow content resolver at an album-art URI, gives song 1
        // artwork that can be loaded.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri artwork = Uri.parse("content://media/external/audio/albumart/1");
        shadowOf(mApp.getContentResolver()).registerInputStream(artwork, new ByteArrayInputStream(png.toByteArray()));
        mSongs.get(1).setArtWorkUri(artwork.toString());
        List<Song> played = new ArrayList<>();
        // Records each Song the service reports as started.
        mService.setmOnPlaySong(played::add);

        // Song 1 is the middle of three, so the natural end later shows a plain step forward to 2
        // rather than a wrap.
        send("action_service_play", mSongs.get(1));
        assertSong(1, true);
        assertEquals(mSongs.get(1).getPath(), played.get(0).getPath());
        assertNotNull(mService.getCurrentArtwork());
        Notification notification = getNotification();
        assertEquals("Song 1", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Artist 1", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The second button is pause while playing; the pause test checks that it turns into play
        // once paused.
        assertEquals(Arrays.asList("action_service_prev", "action_service_pause", "action_service_next",
                "action_service_close"), getButtons());

        // After its natural end the service moves to song 2, which has no artwork URI, so the
        // current artwork goes back to null; the processing debug event goes out once.
        complete();
        assertSong(2, true);
        assertEquals(1, TrackingTest.tracked("processing_debug_info"));
        assertNull(mService.getCurrentArtwork());
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() throws Exception {
        // 0 (off): after the last song comes the first one, stopped
        send("action_service_play", mSongs.get(2));
        // With repeat off, next from the last song wraps to index 0 but leaves playback stopped,
        // and previous at index 0 stays at 0.
        send("action_service_next", null);
        assertSong(0, false);
        send("action_service_prev", null);
        assertSong(0, false);
        // A natural end of the last song gives the same result as next: index 0, stopped.
        send("action_service_play", mSongs.get(2));
        complete();
        assertSong(0, false);
        // 1 (all): round the playlist both ways, playing on
        MimiPreference.getInstance().setRepeatMode(1);
        send("action_service_play", mSongs.get(2));
        send("action_service_next", null);
        assertSong(0, true);
        // Previous from 0 wraps to the last song, index 2, and keeps playing.
        send("action_service_prev", null);
        assertSong(2, true);
        complete();
        assertSong(0, true);
        // 2 (one): an ended song plays again, the user still skips
        MimiPreference.getInstance().setRepeatMode(2);
        // Song 0 ends on its own; with repeat one the same song starts again instead of advancing.
        complete();
        assertSong(0, true);
        send("action_service_next", null);
        assertSong(1, true);
        send("action_service_prev", null);
        assertSong(0, true);
        // the library emptied
        MimiMusicApplication.getInstance().setPlayList(new ArrayList<Song>());
        send("action_service_next", null);
        assertSong(0, true);
    }

    @Test
    public void shuffleSkipsToAnotherSongAtRandom() {
        // Shuffle together with repeat all, so playback does not stop when the list runs out.
        MimiPreference.getInstance().setShuffleMode(1);
        MimiPreference.getInstance().setRepeatMode(1);
        send("action_service_play", mSongs.get(0));
        int previous = 0;
        boolean inOrder = true;
        // inOrder stays true only if every step went to (previous + 1) % 3, for example 0 to 1 or
        // 2 to 0. Over 20 skips at least one step must break that order, and no step may stay on
        // the same song.
        for (int i = 0; i < 20; i++) {
            send("action_service_next", null);
            int index = getIndex();
            assertNotEquals(previous, index);
            inOrder &= index == (previous + 1) % 3;
            previous = index;
        }
        assertFalse(inOrder);
        assertTrue(mService.isPlaying());
    }

    @Test
    public void pauseHeadsetKeyAndBecomingNoisy() throws Exception {
        send("action_service_play", mSongs.get(0));
        send("action_service_pause", null);
        assertSong(0, false);
        // Index 1 is the middle button, which now carries the play action.
        assertEquals("action_service_play", getButtons().get(1));

        // The headset hook key goes through the media button receiver, which starts the service
        // with an intent; runStartedServices delivers that intent to the controller.
        new MediaButtonIntentReceiver().onReceive(mApp, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        runStartedServices();
        assertSong(0, true);

        // The broadcast reaches the service only once the main looper is idled; any service start
        // it causes is then delivered.
        mApp.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
        assertSong(0, false);

        // another app takes the audio focus for good; Play plays again
        send("action_service_play", null);
        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        // Takes the focus listener from the service's last focus request and calls it directly
        // with a permanent loss, which must pause playback.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertSong(0, false);
        send("action_service_play", null);
        assertSong(0, true);

        // a seek made while paused does not carry over to the next song, which is not sought
        send("action_service_pause", null);
        // Seeks to 150 while song 0 is paused. The listener is set only afterwards, so any seek it
        // records would have been made on the next song.
        mService.seekTo(150);
        List<Integer> seeks = new ArrayList<>();
        mService.setOnSeekCompleteListener(() -> seeks.add(mService.getCurrentPosition()));
        send("action_service_play", mSongs.get(1));
        complete();
        // Song 1 plays to its end without any seek completing on it.
        assertEquals(List.of(), seeks);
    }

    @Test
    public void closeStopsAndOnlyTheNotificationsCloseClosesTheApp() {
        // Puts the service in the foreground with its notification.
        send("action_service_startforeground", null);
        assertNotNull(shadowOf(mService).getLastForegroundNotification());
        send("action_service_play", mSongs.get(0));
        // The saved intent of the fourth notification button, kept so it can be sent later, as if
        // tapped, after the plain close has removed the notification.
        Intent notificationClose = shadowOf(getNotification().actions[3].actionIntent).getSavedIntent();

        // as the player screen sends it when the library is empty
        send("action_service_close", null);
        assertFalse(mService.isPlaying());
        assertTrue(shadowOf(mService).isForegroundStopped());
        assertTrue(getNotifications().isEmpty());
        // A close sent as a plain start command stops playback, leaves the foreground and clears
        // notifications, but does not call the close listener.
        assertEquals(0, mCloses);

        send("action_service_play", mSongs.get(0));
        // The same action delivered with the notification's own intent also calls the close
        // listener, exactly once.
        mController.withIntent(notificationClose).startCommand(0, 0);
        assertFalse(mService.isPlaying());
        assertTrue(getNotifications().isEmpty());
        assertEquals(1, mCloses);
    }

    @Test
    public void theNextStartResumesTheStoredSongAndPosition() {
        // Chooses song 1 and seeks to 1500 ms before the service is destroyed; the new service
        // below must restore both.
        mService.setSound(mSongs.get(1));
        mService.seekTo(1500);
        mController.destroy();
        mController = Robolectric.buildService(MusicPlayerService.class).create();
        mService = mController.get();
        // as the player screen's first scan does, before it asks for the song
        MimiMusicApplication.getInstance().setPlayList(mSongs);
        // The stored song is matched by path once the playlist arrives, at the stored position,
        // and a plain play with no song resumes it.
        assertEquals(mSongs.get(1).getPath(), mService.getCurrentSong().getPath());
        assertEquals(1500, mService.getCurrentPosition());
        send("action_service_play", null);
        assertSong(1, true);
    }

    /**
     * Checks by path which playlist entry is current, together with whether it plays.
     */
    private void assertSong(int index, boolean playing) {
        assertEquals(index, getIndex());
        assertEquals(playing, mService.isPlaying());
    }

    /**
     * Matches by path, because the service may hold a different Song object for the same file;
     * returns -1 when nothing matches.
     */
    private int getIndex() {
        for (int i = 0; i < mSongs.size(); i++) {
            if (mSongs.get(i).getPath().equals(mService.getCurrentSong().getPath())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Every notification the shadow notification manager currently holds.
     */
    private List<Notification> getNotifications() {
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * The first notification; the tests read only this one as the service's notification.
     */
    private Notification getNotification() {
        return getNotifications().get(0);
    }

    /**
     * The action string of each notification button's intent, in button order.
     */
    private List<String> getButtons() {
        List<String> actions = new ArrayList<>();
        for (Notification.Action action : getNotification().actions) {
            actions.add(shadowOf(action.actionIntent).getSavedIntent().getAction());
        }
        return actions;
    }

    /**
     * Delivers every service start the app queued, for example from a broadcast receiver, to this
     * controller, idling after each. A start that queues another is handled in the same loop,
     * which ends when the queue is empty.
     */
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            mController.withIntent(intent).startCommand(0, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Song is optional; with null, no SongSelected extra is sent and the command acts on the
     * current song.
     */
    private void send(String action, Song song) {
        Intent intent = new Intent(action);
        if (song != null) {
            intent.putExtra("SongSelected", song);
        }
        mController.withIntent(intent).startCommand(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the playing song end; whatever plays next is held again. */
    private void complete() throws InterruptedException {
        // Skip count before the end, to compare against once the service moves on.
        int skips = mSkips;
        sHold = false;
        // Waits up to 5000 rounds of 1 ms for the decoder, no longer held, to finish the song.
        for (int i = 0; i < 5000 && mService.isPlaying(); i++) {
            Thread.sleep(1);
        }
        // Set again before waiting, so the song started after the end is held like the first.
        sHold = true;
        waitFor(() -> mSkips > skips);
    }

    /**
     * Polls up to 1000 times, 5 ms apart (about 5 s), idling the main looper each time so
     * callbacks posted from the player thread run. It returns quietly on timeout, and the
     * following assertions report the failure.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
