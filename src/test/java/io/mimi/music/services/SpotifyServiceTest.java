/*
 * Runs login, token exchange, saved-track listing and playback of a Spotify song through the
 * playback service against a local HTTP server. The server is loaded with saved_tracks.json and
 * answers two tracks per page. setUp starts it and points both Spotify URL system properties at it
 * before the service is created. It also registers an audio-data listener that totals the PCM
 * bytes written to any AudioTrack. tearDown destroys the service, removes the listener and stops
 * the server.
 */
package io.mimi.music.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;

import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationRequest;
import com.spotify.sdk.android.authentication.AuthenticationResponse;
import com.spotify.sdk.android.authentication.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;

import io.mimi.music.MimiMusicApplication;
import io.mimi.music.models.datasource.MimiPreference;
import io.mimi.music.models.entities.Song;
import io.mimi.music.utils.CloudUtils;
import standin.SpotifyServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The service's Spotify part against the stand-in server (three saved tracks, pages of two).
 */
@RunWith(RobolectricTestRunner.class)
public class SpotifyServiceTest {
    /**
     * Filled from the audio shadow's callback rather than the test's own code, hence atomic.
     */
    private final AtomicInteger mBytes = new AtomicInteger();
    private final ShadowAudioTrack.OnAudioDataWrittenListener mAudio = (track, data, format) -> mBytes.addAndGet(data.length);
    private SpotifyServer mServer;
    private ServiceController<MusicPlayerService> mController;

    @Before
    public void setUp() throws Exception {
        // Three saved tracks at two per page, so the client must follow a second page to get them
        // all.
        mServer = new SpotifyServer(new File(getClass().getResource("/spotify/saved_tracks.json").toURI()), 2);
        String url = mServer.start(0);
        // Set before the service is built, so the accounts and API calls made during the test go
        // to the local server.
        System.setProperty("spotify.accounts.url", url);
        System.setProperty("spotify.api.url", url);
        ShadowAudioTrack.addAudioDataListener(mAudio);
        mController = Robolectric.buildService(MusicPlayerService.class).create();
    }

    @After
    public void tearDown() {
        mController.destroy();
        ShadowAudioTrack.removeAudioDataListener(mAudio);
        mServer.stop();
    }

    @Test
    public void loginListsTheSavedTracksAndOnePlaysThroughSpotifyHelperIntoTheNext() throws Exception {
        // SpotifyFragment's login: the login screen's result, its code exchanged for the tokens
        Activity host = Robolectric.setupActivity(Activity.class);
        // Asks for an authorization code, not a token, so the result must still be exchanged
        // through CloudUtils.
        AuthenticationRequest request = new AuthenticationRequest.Builder("YOUR_SPOTIFY_CLIENT_ID",
                AuthenticationResponse.Type.CODE, "io.mimi.spotify://returnafterlogin")
                .setScopes(new String[]{"user-library-read", "streaming"}).build();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                AuthenticationClient.createLoginActivityIntent(host, request)).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        // Clicks the second child of the login screen's content layout, then waits for the
        // activity to finish with its result.
        layout.getChildAt(1).performClick();
        waitFor(login::isFinishing);
        // The SDK turns the login activity's result code and intent into a response carrying the
        // code.
        AuthenticationResponse response = AuthenticationClient.getResponse(shadowOf(login).getResultCode(),
                shadowOf(login).getResultIntent());
        assertEquals(AuthenticationResponse.Type.CODE, response.getType());
        // Exchanges the code for tokens kept in preferences; a stored refresh token shows that the
        // exchange succeeded.
        CloudUtils.requestAccessTokenFromCode(response.getCode());
        assertNotNull(MimiPreference.getInstance().getSpotifyRefresh());

        MusicPlayerService service = mController.get();
        AtomicInteger connected = new AtomicInteger();
        List<Bitmap> artworks = new ArrayList<>();
        service.setOnSpotifyServiceConnected(connected::incrementAndGet);
        service.setOnSpotifyArtworkListener(artworks::add);
        // The connection is made asynchronously; the test waits for the connected callback to be
        // counted once.
        mController.withIntent(new Intent("action_service_startspotify")).startCommand(0, 0);
        waitFor(() -> connected.get() == 1);
        // All three tracks across both pages, in saved order; the application publishes the same
        // list.
        List<Song> songs = service.getSpSongList();
        assertEquals(3, songs.size());
        assertEquals("spotify:track:1a2b3c4d5e6f7g8h9i0j1k", songs.get(0).getPath());
        assertEquals("Morning Tone", songs.get(0).getTitle());
        assertEquals(songs, MimiMusicApplication.getInstance().getSpSongs());

        // chosen from the Spotify song list: played through SpotifyHelper, then the next one
        MimiMusicApplication.getInstance().setPlayList(songs);
        // Sent as a start command with the first track, as a choice from the list would send it.
        mController.withIntent(new Intent("action_service_play").putExtra("SongSelected", songs.get(0))).startCommand(0, 0);
        assertTrue(service.isPlaying());
        // Waits for the first track to end and the second to start with its artwork loaded. The
        // Songs are compared by identity, since the service moves through this same list.
        waitFor(() -> service.getCurrentSong() == songs.get(1) && service.getCurrentArtwork() != null);
        assertEquals(songs.get(1).getPath(), service.getCurrentSong().getPath());
        assertTrue(service.isPlaying());
        assertNotNull(service.getCurrentArtwork());
        // The last artwork passed to the listener is the one the service now holds.
        assertEquals(artworks.get(artworks.size() - 1), service.getCurrentArtwork());
        // the first track's 0.5 s of 44.1 kHz stereo 16-bit PCM at least
        assertTrue(mBytes.get() >= 88200);

        // Logging out stops playback and drops the Spotify list from both the service and the
        // application.
        service.spotifyLogout();
        assertFalse(service.isPlaying());
        assertNull(service.getSpSongList());
        assertTrue(MimiMusicApplication.getInstance().getSpSongs().isEmpty());
    }

    /**
     * Polls about 5 s, idling the main looper each round; on timeout it simply returns and the
     * assertions after it fail.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
