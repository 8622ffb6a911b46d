package io.mimi.music.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.mimi.music.models.datasource.MimiPreference;
import io.mimi.music.models.entities.Song;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Spotify songs: their path is the Spotify track URI. Signs in with the code of the login screen,
 * keeps the access token fresh and fetches the user's saved tracks and their artwork. The system
 * properties spotify.accounts.url and spotify.api.url point the accounts service and the Web API
 * elsewhere (runs and tests: the stand-in server on 127.0.0.1).
 */
public class CloudUtils {
    private static final String TAG = CloudUtils.class.getSimpleName();
    private static final String SPOTIFY_URI_PREFIX = "spotify:";
    private static final String CLIENT_ID = "YOUR_SPOTIFY_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_SPOTIFY_CLIENT_SECRET";
    private static final String REDIRECT_URI = "io.mimi.spotify://returnafterlogin";
    private static final int PAGE_SIZE = 50;

    private CloudUtils() {
    }

    public static boolean isSpotifySong(Song song) {
        return song != null && song.getPath() != null && song.getPath().startsWith(SPOTIFY_URI_PREFIX);
    }

    /**
     * Exchanges the login code for the access and refresh tokens and stores them with the expiry
     * time. An error answer leaves the stored tokens as they were.
     */
    public static void requestAccessTokenFromCode(String code) {
        requestToken(new Uri.Builder()
                .appendQueryParameter("grant_type", "authorization_code")
                .appendQueryParameter("code", code)
                .appendQueryParameter("redirect_uri", REDIRECT_URI));
    }

    /**
     * The stored access token, refreshed first once it has expired; null when logged out or when
     * the refresh fails.
     */
    public static String getAccessToken() {
        MimiPreference preference = MimiPreference.getInstance();
        if (preference.getSpotifyRefresh() == null) {
            return null;
        }
        if (System.currentTimeMillis() >= preference.getSpotifyExpiration()) {
            requestToken(new Uri.Builder()
                    .appendQueryParameter("grant_type", "refresh_token")
                    .appendQueryParameter("refresh_token", preference.getSpotifyRefresh()));
        }
        return System.currentTimeMillis() < preference.getSpotifyExpiration() ? preference.getSpotifyToken() : null;
    }

    /**
     * The user's saved tracks, fetched page by page, as songs whose path is the track URI; null
     * when there is no valid token or a page fails.
     */
    public static List<Song> getSavedTracks() {
        String token = getAccessToken();
        if (token == null) {
            return null;
        }
        List<Song> songs = new ArrayList<>();
        String url = System.getProperty("spotify.api.url", "https://api.spotify.com") + "/v1/me/tracks?limit=" + PAGE_SIZE;
        try {
            while (url != null) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestProperty("Authorization", "Bearer " + token);
                JSONObject page = new JSONObject(read(connection));
                JSONArray items = page.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    songs.add(toSong(songs.size(), items.getJSONObject(i).getJSONObject("track")));
                }
                url = page.isNull("next") ? null : page.getString("next");
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Saved tracks not loaded", e);
            return null;
        }
        return songs;
    }

    /**
     * The artwork at the URL of a Spotify song, or null.
     */
    public static Bitmap getArtwork(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            Log.e(TAG, "Artwork not loaded: " + url, e);
            return null;
        }
    }

    private static Song toSong(int id, JSONObject track) throws JSONException {
        JSONObject album = track.getJSONObject("album");
        JSONArray artists = track.getJSONArray("artists");
        JSONArray images = album.getJSONArray("images");
        Song song = new Song(id, track.getString("uri"));
        song.setTitle(track.getString("name"));
        song.setArtist(artists.length() > 0 ? artists.getJSONObject(0).getString("name") : "");
        song.setAlbum(album.getString("name"));
        song.setDuration(track.getLong("duration_ms"));
        song.setArtWorkUri(images.length() > 0 ? images.getJSONObject(0).getString("url") : "");
        return song;
    }

    /**
     * Posts the form to the accounts service and stores the tokens of a successful answer. A
     * refresh answer may omit the refresh token; the stored one is kept then.
     */
    private static void requestToken(Uri.Builder form) {
        String accounts = System.getProperty("spotify.accounts.url", "https://accounts.spotify.com");
        String credentials = Base64.encodeToString((CLIENT_ID + ":" + CLIENT_SECRET).getBytes(), Base64.NO_WRAP);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(accounts + "/api/token").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", "Basic " + credentials);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.build().getEncodedQuery().getBytes("UTF-8"));
            }
            JSONObject answer = new JSONObject(read(connection));
            String token = answer.getString("access_token");
            long expiration = System.currentTimeMillis() + answer.getLong("expires_in") * 1000;
            MimiPreference preference = MimiPreference.getInstance();
            preference.setSpotifyToken(token);
            preference.setSpotifyExpiration(expiration);
            if (answer.has("refresh_token")) {
                preference.setSpotifyRefresh(answer.getString("refresh_token"));
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Spotify token not received", e);
        }
    }

    /**
     * The body of a successful answer; an error status throws IOException.
     */
    private static String read(HttpURLConnection connection) throws IOException {
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + connection.getURL());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
