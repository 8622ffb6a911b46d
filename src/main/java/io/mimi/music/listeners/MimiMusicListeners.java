/*
 * Groups single-method callback interfaces as nested types, one for each event: a scan finished, a
 * song to play, artwork received, notification closed, a skip, or a service connected.
 */
package io.mimi.music.listeners;

import android.graphics.Bitmap;

import io.mimi.music.models.entities.Song;

public class MimiMusicListeners {
    public interface OnSoundsScannedListener {
        void onSoundsScanned();
    }

    public interface OnPlaySongListener {
        void onPlaySong(Song song);
    }

    public interface OnSpotifyArtworkListener {
        void onArtworkReceived(Bitmap bitmap);
    }

    public interface OnNotificationCloseListener {
        void onNotificacionClose();
    }

    public interface OnSkipSongListener {
        void onSkip();
    }

    public interface OnSpotifyServiceConnectedListener {
        void onServiceConnected();
    }
}
