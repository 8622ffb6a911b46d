/*
 * Tests the Spotify token and saved-track helpers in CloudUtils against a local HTTP server. Each
 * test starts it with saved_tracks.json at two tracks per page and points the accounts and API URL
 * properties at it. loginCode() gets an authorization code from the Location of the authorize
 * endpoint's redirect. The tests read back MimiPreference: the tokens and expiry after an
 * exchange, a refresh once expiry has passed, and unchanged state after failed exchanges or
 * refreshes.
 */
package io.mimi.music.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.mimi.music.models.datasource.MimiPreference;
import io.mimi.music.models.entities.Song;
import standin.SpotifyServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Spotify sign-in and saved tracks against the stand-in server (pages of two tracks).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudUtilsTest {
    private SpotifyServer mServer;
    private String mUrl;
    /**
     * The preference singleton the helpers write tokens into and the tests read back.
     */
    private final MimiPreference mPreference = MimiPreference.getInstance();

    @Before
    public void startServer() throws Exception {
        mServer = new SpotifyServer(new File(getClass().getResource("/spotify/saved_tracks.json").toURI()), 2);
        mUrl = mServer.start(0);
        System.setProperty("spotify.accounts.url", mUrl);
        System.setProperty("spotify.api.url", mUrl);
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** The code the login screen gets from the accounts service. */
    private String loginCode() throws Exception {
        // Uses the same redirect URI as the login request; Uri.encode escapes its colon and
        // slashes for the query.
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl + "/authorize?client_id=YOUR_SPOTIFY_CLIENT_ID"
                + "&response_type=code&redirect_uri=" + Uri.encode("io.mimi.spotify://returnafterlogin")).openConnection();
        // Redirects are not followed, so the redirect's Location header, carrying the code as a
        // query parameter, can be read.
        connection.setInstanceFollowRedirects(false);
        return Uri.parse(connection.getHeaderField("Location")).getQueryParameter("code");
    }

    @Test
    public void codeExchangeStoresTokensAndExpiry() throws Exception {
        CloudUtils.requestAccessTokenFromCode(loginCode());

        assertNotNull(mPreference.getSpotifyToken());
        assertNotNull(mPreference.getSpotifyRefresh());
        // Expiry is kept in epoch milliseconds and must lie more than 3500 s after now.
        assertTrue(mPreference.getSpotifyExpiration() > System.currentTimeMillis() + 3500 * 1000L);
        assertEquals(mPreference.getSpotifyToken(), CloudUtils.getAccessToken());
    }

    @Test
    public void expiredTokenIsRefreshed() throws Exception {
        CloudUtils.requestAccessTokenFromCode(loginCode());
        String expired = mPreference.getSpotifyToken();
        String refresh = mPreference.getSpotifyRefresh();
        // One millisecond in the past already counts as expired.
        mPreference.setSpotifyExpiration(System.currentTimeMillis() - 1);

        String token = CloudUtils.getAccessToken();

        assertNotEquals(expired, token);
        assertEquals(token, mPreference.getSpotifyToken());
        // The refresh leaves the refresh token as it was and moves the expiry into the future.
        assertEquals(refresh, mPreference.getSpotifyRefresh());
        assertTrue(mPreference.getSpotifyExpiration() > System.currentTimeMillis());
    }

    @Test
    public void savedTracksBecomeSpotifySongsOverPages() throws Exception {
        CloudUtils.requestAccessTokenFromCode(loginCode());

        // Three songs come back although a page holds two, so the second page was followed.
        List<Song> songs = CloudUtils.getSavedTracks();

        assertEquals(3, songs.size());
        Song last = songs.get(2);
        assertTrue(CloudUtils.isSpotifySong(last));
        assertEquals("spotify:track:3c4d5e6f7g8h9i0j1k2l3m", last.getPath());
        assertEquals("Low Hum", last.getTitle());
        assertEquals("Sawtooth", last.getArtist());
        assertEquals("Harmonics", last.getAlbum());
        assertEquals(900, last.getDuration());
        // The artwork URI points at the server's image path, and getArtwork loads an image from
        // it.
        assertEquals(mUrl + "/images/harmonics", last.getArtWorkUri());
        assertNotNull(CloudUtils.getArtwork(last.getArtWorkUri()));
    }

    @Test
    public void errorAnswersLeaveTheLoginStateUnchanged() throws Exception {
        // An unknown code before any login: nothing is stored, and getSavedTracks returns null
        // rather than an empty list.
        CloudUtils.requestAccessTokenFromCode("not-a-code");
        assertNull(mPreference.getSpotifyRefresh());
        assertNull(CloudUtils.getSavedTracks());

        CloudUtils.requestAccessTokenFromCode(loginCode());
        String token = mPreference.getSpotifyToken();
        String refresh = mPreference.getSpotifyRefresh();
        long expiration = mPreference.getSpotifyExpiration();
        // A failed exchange after a good one must not overwrite the stored tokens or expiry.
        CloudUtils.requestAccessTokenFromCode("not-a-code");
        assertEquals(token, mPreference.getSpotifyToken());
        assertEquals(refresh, mPreference.getSpotifyRefresh());
        assertEquals(expiration, mPreference.getSpotifyExpiration());

        // a refresh token the server does not know: nothing stored, no token handed out
        mPreference.setSpotifyRefresh("revoked");
        // An expiry of 1 ms after the epoch forces getAccessToken to attempt a refresh.
        mPreference.setSpotifyExpiration(1);
        assertNull(CloudUtils.getAccessToken());
        assertEquals(token, mPreference.getSpotifyToken());
        assertEquals("revoked", mPreference.getSpotifyRefresh());
        assertEquals(1, mPreference.getSpotifyExpiration());
    }
}
