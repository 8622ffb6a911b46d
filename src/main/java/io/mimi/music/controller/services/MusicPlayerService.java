package io.mimi.music.controller.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import c.d.c.p;

import com.spotify.sdk.android.player.Player;
import com.spotify.sdk.android.player.SpotifyPlayer;

import music.app.core.controller.analytics.Analytics;
import music.app.core.controller.callbacks.ErrorHandler;
import music.app.core.controller.callbacks.PlayerOperationCallback;
import music.app.core.controller.player.local.PlayerEngine;
import music.app.core.controller.player.local.SeekRunnable;
import music.app.core.controller.player.spotify.SeekListener;
import music.app.core.controller.player.spotify.SpotifyController;
import music.app.core.controller.tasks.ConnectivityCheckTask;
import music.app.core.controller.tasks.artwork.ArtworkLoadTask;
import music.app.core.data.listeners.CompletionCallback;
import music.app.core.data.listeners.FinishCallback;
import music.app.core.data.listeners.MediaController;
import music.app.core.data.listeners.PlaybackCallback;
import music.app.core.data.listeners.PlaybackListener;
import music.app.core.data.listeners.PlaylistCallback;
import music.app.core.data.listeners.ProgressCallback;
import music.app.core.data.listeners.SongChangeCallback;
import music.app.core.data.listeners.StateCallback;
import music.app.core.data.managers.SettingsManager;
import music.app.core.data.managers.SongRepository;
import music.app.core.data.managers.SourceManager;
import music.app.core.data.models.PlaybackData;
import music.app.core.data.models.PlaylistState;
import music.app.core.data.models.Song;
import music.app.core.presentation.presenters.CompletionHandler;
import music.app.core.presentation.presenters.QueueController;
import music.app.core.presentation.presenters.SongChangeListener;
import music.app.core.utils.ImageUtils;
import music.app.core.utils.PermissionUtils;
import music.app.core.utils.SongNavigation;
import music.app.core.utils.TimeFormatter;

import io.mimi.music.MimiMusicApplication;
import io.mimi.music.R;
import io.mimi.music.presentation.activities.MainActivity;
import io.mimi.sdk.core.Mimi;

import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Represents a MusicPlayerService that will be used to connect to Spotify and to handle reproduction of songs,
 * as well as to handle all the logic related to next/previous song behavior
 *
 */
public class MusicPlayerService extends Service
        implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Tag of this service
     */
    public final String logTag = MusicPlayerService.class.getSimpleName();
    /**
     * Parser used to read the stored queue from JSON
     */
    public static final p gson = new p();
    /**
     * Binder instance
     */
    public final IBinder binder = new MusicBinder();
    /**
     * Object that handles reproduction of local content
     */
    public PlayerEngine playerEngine;
    /**
     * Object that handles reproduction of content provided by Spotify
     */
    public SpotifyController spotifyPlayer;
    /**
     * Controller handed to the local player engine
     */
    public MediaController mediaController;
    /**
     * Manager used to post the player notification
     */
    public NotificationManager notificationManager;
    /**
     * Current song being played
     */
    public Song currentSong;
    /**
     * The last selected song that will be played
     */
    public Song pendingSong;
    /**
     * Bitmap that contains the artwork of the current Song
     */
    public Bitmap artwork;
    /**
     * Resume position of the current song restored from the saved queue
     */
    public int resumePosition;
    /**
     * AudioManager used to request AudioFocus
     */
    public AudioManager audioManager;
    /**
     * Object associated to a MediaButton
     */
    public ComponentName mediaButtonReceiver;
    /**
     * Callback notified when a song is changed while the repeat mode is 2
     */
    public CompletionCallback completionHandler;
    /**
     * Handler associated to a playlist given to the player
     */
    public PlaylistCallback playlistProvider;
    /**
     * Playback callback shared with the players
     */
    public PlaybackCallback sourceProvider;
    /**
     * State callback shared with the players
     */
    public StateCallback streamProvider;
    /**
     * Listener notified when the playing song changes
     */
    public SongChangeCallback songListener;
    /**
     * Handler that updates the main queue
     */
    public ProgressCallback songQueue;
    /**
     * Handler called when the close action cannot proceed
     */
    public FinishCallback fallbackHandler;
    /**
     * Listener notified when the artwork changes
     */
    public PlaybackListener playbackListener;
    /**
     * Time marked as the moment Mimi started to reproduce a new song
     */
    public Long playStartTime = 0L;
    /**
     * Time marked as the moment the player was paused
     */
    public Long pauseTime = 0L;
    /**
     * Total duration while the player is paused
     */
    public Long pausedDuration = 0L;
    /**
     * Last time the elapsed play time was checked
     */
    public Long lastCheckTime = 0L;
    /**
     * Flag that indicates if the player is paused
     */
    public boolean paused = false;
    /**
     * Flag that flag indicates if is the first time loading
     */
    public boolean firstLoad = true;
    /**
     * Flag that indicates the player was paused by a transient loss of audio focus
     */
    public boolean resumeOnFocus;
    /**
     * Result of the check run before closing the player
     */
    public boolean permissionsGranted;
    /**
     * {@link Player.OperationCallback} for that Spotify player to handle error
     */
    public Player.OperationCallback operationCallback;

    /**
     * Creates a player service
     */
    public MusicPlayerService() {
        // One PlayerEngine instance is shared by every service instance. Callbacks set on it stay
        // in place across service restarts.
        if (PlayerEngine.instance == null) {
            PlayerEngine.instance = new PlayerEngine();
        }
        this.playerEngine = PlayerEngine.instance;
        pendingSong = null;
        playStartTime = 0L;
        pauseTime = 0L;
        pausedDuration = 0L;
        // Built here so it exists before any SpotifyController is created.
        operationCallback = new PlayerOperationCallback(this);
    }

    /**
     * Handles the playback actions sent to the service
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Created lazily on the first command and handed to the shared engine before any action
        // runs.
        if (mediaController == null){
            mediaController = new ErrorHandler(this);
            playerEngine.mediaController = mediaController;
        } if (intent != null) {
            // A missing action is ignored. It returns before the teardown at the end of this
            // method.
            String action = intent.getAction(); if (action == null) return START_STICKY;
            switch (action) {
                case "action_service_stop": // Stops the reproduction performed by the Service
                    pausePlayback();
                    return START_STICKY;
                case "action_service_play": // Starts the reproduction of the current track performed by the Service
                    Bundle extra = intent.getExtras();
                    if (extra != null) {
                        // If the extras hold no song under "SongSelected", nothing plays. The
                        // current song resumes only when there are no extras at all.
                        pendingSong = (Song)extra.getSerializable("SongSelected");
                        if (pendingSong != null) {
                            if (isPlaying()) pausePlayback();
                            playSong(pendingSong);
                        }
                    } else {
                        playCurrent();
                    }
                    return START_STICKY;
                case "action_service_startspotify": // Starts the Spotify player
                    // The Spotify controller is built only once a token is stored. Repeated starts
                    // reuse the existing controller.
                    if (SettingsManager.getInstance().getSpotifyToken() != null) {
                        if (spotifyPlayer == null) {
                            spotifyPlayer = new SpotifyController(this, songQueue, playlistProvider, sourceProvider, streamProvider, songListener, operationCallback);
                        }
                    }
                    return START_STICKY;
                case "action_service_toggle_play_pause":    // Toggles between play or pause the reproduction
                    if (isPlaying()){
                        pause();
                    } else {
                        playCurrent();
                    }
                    return START_STICKY;
                case "action_service_pause": // Pauses the reproduction performed by the Service
                    pause();
                    return START_STICKY;
                case "action_service_next":     // Skips to the next track in the playlist
                    // The skip runs on the main thread 120 ms later, after onStartCommand has
                    // returned.
                    Handler handlerN = new Handler();
                    handlerN.postDelayed(() -> {
                        playNextSong(true);
                    }, 120);
                    return START_STICKY;
                case "action_service_prev":     // Skips to the previous track in the playlist
                    Handler handlerP = new Handler();
                    handlerP.postDelayed(this::skipToPrevious, 120);
                    return START_STICKY;
                case "action_service_stopforeground": // Stops the player service manually
                    stopForeground(true);
                    stopSelf();
                    return START_STICKY;
                case "action_service_close": // Closes the player from the notification
                    try {
                        ConnectivityCheckTask checkTask = new ConnectivityCheckTask();
                        // get() blocks this thread until the check finishes. If it is interrupted
                        // or fails, permissionsGranted keeps its previous value, which is false at
                        // first.
                        permissionsGranted = checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext()).get();
                    } catch (InterruptedException | ExecutionException ignored) {
                    }
                    if (!permissionsGranted) {
                        // fallbackHandler must be set before a close action arrives.
                        fallbackHandler.onFinish();
                        return START_STICKY;
                    }
                    if (isPlaying()) pausePlayback();
                    break;
                default:
                    return START_STICKY;
            }
        }

        // Only two paths get here: a null intent, or action_service_close after its check passes.
        // Every other action returns above. Both paths tear the player down.
        onDestroy();
        return START_STICKY;
    }

    /**
     * Stops the playback, gives up the audio focus and updates the notification
     */
    public void pausePlayback() {
        // Focus is released before stopping, so no focus callback resumes playback afterwards.
        if (audioManager != null) audioManager.abandonAudioFocus(this);
        if (SourceManager.getInstance().isSpotify(currentSong)) {
            if (spotifyPlayer.playing) spotifyPlayer.stop();
        } else {
            if (isPlaying()) playerEngine.stopPlayback();
        } updateNotification(false);
    }

    /**
     * Continues the current song, adding the time spent paused
     */
    public final void playCurrent() {
        // The gap of a pause still open is added to pausedDuration. For example, pausing at 10_000
        // and resuming at 14_000 adds 4000.
        if (paused && !isPlaying()) {
            pausedDuration += (System.currentTimeMillis() - pauseTime);
        } if (SourceManager.getInstance().isSpotify(currentSong)) {
            if (spotifyPlayer != null) {
                // When the Spotify player has no context URI, the song is loaded through playSong
                // instead of being resumed. Without a Spotify controller nothing plays.
                if (spotifyPlayer.player.getMetadata().contextUri == null){
                    playSong(currentSong);
                    return;
                }
            } else {
                return;
            }
        } startPlayback();
    }

    /**
     * Requests the audio focus and starts the current song on the Spotify player or on the
     * local player
     */
    public void startPlayback() {

        // Taken from the application context on first use.
        if (audioManager == null) {
            audioManager = (AudioManager) MimiMusicApplication.instance.getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);
        }

        int result = 0;
        if (audioManager != null) {
            result = audioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        // Playback starts only when focus is granted. Without an AudioManager, result stays 0 and
        // nothing starts.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (currentSong == null) {
                // The repository must hold at least one song here.
                currentSong = SongRepository.getInstance().getSongs().get(0);
                // playSong starts the song itself.
                playSong(currentSong);
                return;
            }
            if (SourceManager.getInstance().isSpotify(currentSong)) {
                if (spotifyPlayer != null) spotifyPlayer.play();
            } else {
                // With a source already present, it is released and a SeekRunnable restarts it.
                // Otherwise the engine is stopped, rewound to 0 and reset before streaming.
                if (playerEngine.mediaSource != null){
                    playerEngine.releaseSource();
                    // Nothing plays until setStreamProvider has given the engine its state
                    // callback.
                    if (playerEngine.stateCallback == null) return;
                    playerEngine.handler.post(new SeekRunnable(playerEngine));
                } else {
                    // Nothing plays until setSourceProvider has given the engine its playback
                    // callback.
                    if (playerEngine.playbackCallback == null) return;
                    playerEngine.stopPlayback();
                    playerEngine.positionUs = 0;
                    playerEngine.reset();
                    if (playerEngine.playbackCallback == null) return;
                    playerEngine.handler.post(() -> {
                        playerEngine.startStreaming();
                    });
                }
            }
        }
    }

    /**
     * Resumes the current song on its player, tracks the play event and notifies the song
     * listener
     */
    public void resumeSong() {
        if (SourceManager.getInstance().isSpotify(currentSong) && spotifyPlayer != null) {
            if (spotifyPlayer.playing) {
                spotifyPlayer.player.resume(spotifyPlayer.operationCallback);
            } if (!paused) {
                playStartTime = System.currentTimeMillis();
            }
            Analytics analytics = Analytics.getInstance();
            analytics.track("A_Play_Song", analytics.buildProperties("Audio_Source:", "Spotify"));
        } else {
            playerEngine.volume = 1.0f;
            // A stopped engine gets a new daemon playback thread and fresh PlaybackData. Any
            // previous thread is interrupted first.
            if (playerEngine.state.equals(PlayerEngine.PlayerState.STOPPED)) {
                playerEngine.state = PlayerEngine.PlayerState.PLAYING;
                if (playerEngine.playbackThread != null) {
                    playerEngine.playbackThread.interrupt();
                }
                playerEngine.playbackThread = new Thread(playerEngine);
                playerEngine.playbackThread.setDaemon(true);
                playerEngine.playbackData = new PlaybackData();
                playerEngine.playbackThread.start();
            }
            // Setting the state to PLAYING above keeps this branch from also firing right after a
            // new thread starts.
            if (playerEngine.state.equals(PlayerEngine.PlayerState.READY_TO_PLAY)) {
                playerEngine.state = PlayerEngine.PlayerState.PLAYING;
                playerEngine.play();
            } if (!paused) {
                playStartTime = System.currentTimeMillis();
            }
            Analytics analytics = Analytics.getInstance();
            analytics.track("A_Play_Song", analytics.buildProperties("Audio_Source:", "Local Music"));
        } if (pendingSong != null) {
            ((SongChangeListener) songListener).onSongChanged(pendingSong);
            pendingSong = null;
        } else {
            ((SongChangeListener) songListener).onSongChanged(null);
        } updateNotification(true);
    }

    /**
     * Changes the current song state to paused
     */
    public final void pause() {
        if (isPlaying()) {
            if (SourceManager.getInstance().isSpotify(currentSong)) {
                if (spotifyPlayer != null) { spotifyPlayer.pause(); }
            } else {
                playerEngine.pause();
            } pauseTime = System.currentTimeMillis();
            paused = true; ((SongChangeListener) songListener).onSongChanged(null);
            updateNotification(false);
            // On a transient loss, focus is kept so that a later AUDIOFOCUS_GAIN can resume. The
            // flag is cleared after every pause.
            if (!resumeOnFocus) {
                if (audioManager != null) audioManager.abandonAudioFocus(this);
            }
            resumeOnFocus = false;
        }
    }

    /**
     * Sets the given song as the current one and plays it
     */
    public void playSong(Song songToPlay) {
        // The current song must be set first, because startPlayback picks the player from its
        // source.
        setCurrentSong(songToPlay); startPlayback();
    }

    /**
     * Logs out of the Spotify player
     */
    public void logoutSpotify() {
        spotifyPlayer.player.logout();
    }

    /**
     * @return Seconds the current song has been played, without the time spent paused
     */
    public int getElapsedSeconds() {
        lastCheckTime = System.currentTimeMillis();
        // Elapsed whole seconds since playStartTime (none before the song has started), less the
        // whole seconds spent paused. For example, start 10_000, now 70_000 and pausedDuration
        // 15_500 give abs(-60_000 / 1000) = 60, minus 15, so 45.
        if (playStartTime == 0L) return 0;
        return Math.abs((int) ((playStartTime - lastCheckTime) / 1000)) - (int) (pausedDuration / 1000);
    }

    /**
     * Moves to the next song depending on the repeat and shuffle modes and tracks the
     * completion of the previous one
     */
    public void playNextSong(boolean canHistoryForward) {
        boolean isPlaying = isPlaying();

        List<Song> songs = SongRepository.getInstance().getSongs();

        if (canHistoryForward) {

            // A manual skip counts as a completed song only after 30 or more seconds of play. An
            // automatic advance (canHistoryForward false) is always tracked.
            if (getElapsedSeconds() >= 30) {
                if (SourceManager.getInstance().isSpotify(currentSong) && spotifyPlayer != null) {
                    Analytics analytics = Analytics.getInstance();
                    analytics.track("A_Song_Completed", analytics.buildProperties("Audio_Source:", "Spotify"));
                } else {
                    Analytics analytics = Analytics.getInstance();
                    analytics.track("A_Song_Completed", analytics.buildProperties("Audio_Source:", "Local Music"));
                }
            }
        } else {

            if (SourceManager.getInstance().isSpotify(currentSong) && spotifyPlayer != null) {
                Analytics analytics = Analytics.getInstance();
                analytics.track("A_Song_Completed", analytics.buildProperties("Audio_Source:", "Spotify"));
            } else {
                Analytics analytics = Analytics.getInstance();
                analytics.track("A_Song_Completed", analytics.buildProperties("Audio_Source:", "Local Music"));
            }
        }

        // Repeat mode 2 on a manual skip still moves to the next song and tells the completion
        // handler. On an automatic advance it replays the current song.
        if (SettingsManager.getInstance().getRepeatMode() != 2) {
            currentSong = TimeFormatter.navigate(SongNavigation.Direction.NEXT, currentSong);
        } else if (canHistoryForward) {
            currentSong = TimeFormatter.navigate(SongNavigation.Direction.NEXT, currentSong);
            ((CompletionHandler) completionHandler).onComplete();
        } else {
            currentSong = TimeFormatter.navigate(SongNavigation.Direction.CURRENT, currentSong);
        } if (SettingsManager.getInstance().getShuffleMode() == 1) {
            currentSong = TimeFormatter.navigate(SongNavigation.Direction.SHUFFLE, currentSong);
        }

        if (currentSong != null) {
            setCurrentSong(currentSong);
            seekTo(0);
            ((QueueController) songQueue).refresh();
            ((SongChangeListener) songListener).onSongChanged(currentSong);

            // Playback continues if it was already playing, or if this call came from an automatic
            // advance.
            if (isPlaying || !canHistoryForward) {
                // If the new song is first in the list while repeat is 0 or below and shuffle is
                // off, it is loaded but not started. Only the notification is refreshed as
                // playing.
                if (songs.indexOf(currentSong) == 0 && SettingsManager.getInstance().getRepeatMode() <= 0 && SettingsManager.getInstance().getShuffleMode() != 1) {
                    updateNotification(true);
                } else {
                    startPlayback();
                    updateNotification(true);
                }
            } else {
                updateNotification(false);
            }
        }

        // Clearing the timing state gives the next song's elapsed time a fresh start.
        // playStartTime is set again in resumeSong.
        lastCheckTime = 0L;
        pauseTime = 0L;
        pausedDuration = 0L;
        playStartTime = 0L;
        paused = false;
    }

    /**
     * Attempts to select a previous song. If more than 5000 milliseconds of the current song
     * have been played, the current song starts again instead
     */
    public void skipToPrevious() {
        boolean isPlaying = isPlaying(); // Check if is playing
        // getPlaybackPosition returns milliseconds, so 5000 is five seconds. It also consumes any
        // pending resumePosition.
        if (getPlaybackPosition() > 5000) { // If the current position of the playback is more than 5000
            currentSong = TimeFormatter.navigate(SongNavigation.Direction.CURRENT, currentSong);
        } else {
            currentSong = TimeFormatter.navigate(SongNavigation.Direction.PREVIOUS, currentSong);
            if (SettingsManager.getInstance().getRepeatMode() == 2)
                ((CompletionHandler) completionHandler).onComplete();
        } if (currentSong != null) {
            setCurrentSong(currentSong);
            seekTo(0);
            ((QueueController) songQueue).refresh();
            ((SongChangeListener) songListener).onSongChanged(currentSong);
            if (isPlaying) { // If was playing previously
                startPlayback(); updateNotification(true);
            } else {
                updateNotification(false);
            }
        }
    }

    /**
     * Seeks the current song on the Spotify player or on the local player
     * @param position Position to seek to.
     */
    public void seekTo(int position) {
        if (SourceManager.getInstance().isSpotify(currentSong)) {
            SpotifyPlayer player = spotifyPlayer.player;
            if (player != null)
                player.seekToPosition(new SeekListener(spotifyPlayer), position);
        } else {
            // The local engine receives the position times 1000 (3 becomes 3000). Spotify receives
            // the value unchanged.
            playerEngine.seekPosition = position * 1000;
            playerEngine.seekRequested = true;
        }
    }

    /**
     * Updates the {@link PlayerEngine} playerEngine with the given {@link ProgressCallback}
     * @param songQueue Instance of the {@link QueueController}
     */
    public void setSongQueue(ProgressCallback songQueue) {
        this.songQueue = songQueue;
        playerEngine.progressCallback = this.songQueue;
    }

    /**
     * @param songListener Instance of the {@link SongChangeListener}
     */
    public void setSongListener(SongChangeCallback songListener) {
        this.songListener = songListener;
    }

    /**
     * @param playbackListener Listener notified when the artwork changes
     */
    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    /**
     * @param completionHandler Instance of the {@link CompletionCallback}
     */
    public void setCompletionHandler(CompletionCallback completionHandler){
        this.completionHandler = completionHandler;
    }

    /**
     * Updates {@link PlayerEngine} with an instance of {@link PlaylistCallback}
     * @param provider Instance of {@link PlaylistCallback}
     */
    public void setPlaylistProvider(PlaylistCallback provider) {
        this.playlistProvider = provider;
        playerEngine.playlistCallback = this.playlistProvider;
    }

    /**
     * Updates {@link PlayerEngine} with the current instance of {@link PlaybackCallback}
     * @param sourceProvider
     */
    public void setSourceProvider(PlaybackCallback sourceProvider) {
        this.sourceProvider = sourceProvider;
        playerEngine.playbackCallback = this.sourceProvider;
    }

    /**
     * Updates {@link PlayerEngine} with the current instance of {@link StateCallback}
     * @param streamProvider
     */
    public void setStreamProvider(StateCallback streamProvider) {
        this.streamProvider = streamProvider;
        playerEngine.stateCallback = this.streamProvider;
    }

    /**
     * @param fallbackHandler Instance of {@link FinishCallback}
     */
    public void setFallbackHandler(FinishCallback fallbackHandler) {
        this.fallbackHandler = fallbackHandler;
    }

    /**
     * Sets the intensity of the sound processing
     * @param volume int indicating the percentage of intensity to be applied
     */
    public void setVolume(int volume) {
        float setValue;
        // A percentage becomes a factor, so 75 becomes 0.75.
        setValue = (float) volume * 0.01f;
        Mimi.d().a(setValue);
    }

    /**
     * Sets the current song and prepares its artwork and its player
     */
    public void setCurrentSong(Song song) {
        currentSong = song;
        if (SourceManager.getInstance().isSpotify(song)) {
            if (spotifyPlayer == null) {
                spotifyPlayer = new SpotifyController(this, songQueue, playlistProvider, sourceProvider, streamProvider, songListener, operationCallback);
            }
            // Spotify songs show the bundled Spotify image at once while the real artwork loads in
            // the background.
            artwork = ImageUtils.prepareBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.spotify));
            new ArtworkLoadTask(this, currentSong.imageUri).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            spotifyPlayer.loadSong(song);
        } else {
            artwork = ImageUtils.getArtwork(getApplicationContext(), song);
            // A seek to 0 is queued, and the engine is stopped and reset before the new path is
            // set.
            playerEngine.seekPosition = 0;
            playerEngine.seekRequested = true;
            playerEngine.stopPlayback();
            playerEngine.positionUs = 0L;
            playerEngine.reset();
            playerEngine.setDataSource(currentSong.path);
        }
    }

    public static SongChangeCallback getSongListener(MusicPlayerService service) {
        return service.songListener;
    }

    public static void updateNotification(MusicPlayerService service, Boolean shouldShow) {
        service.updateNotification(shouldShow);
    }

    public static PlaybackCallback getSourceProvider(MusicPlayerService service) {
        return service.sourceProvider;
    }

    /**
     * @return The artwork of the current song
     */
    public Bitmap getArtwork() {
        // Loaded on first request and cached until replaced.
        if (artwork == null) {
            artwork = ImageUtils.getArtwork(getApplicationContext(), getCurrentSong());
        }
        return artwork;
    }

    /**
     * Replaces the artwork, refreshes the notification and notifies the playback listener
     */
    public void setArtwork(Bitmap artwork) {
        this.artwork = artwork;
        updateNotification(isPlaying());
        // playbackListener must be set before artwork arrives.
        playbackListener.onArtworkLoaded(this.artwork);
    }

    /**
     * @return The current song being played
     */
    public Song getCurrentSong() {
        if (currentSong == null) {
            // With no current song, the saved queue JSON is used to restore one.
            String queue = SettingsManager.getInstance().getQueueJson();
            PlaylistState playlistState = new p().a(queue, PlaylistState.class);
            if (playlistState != null) {
                // On the first load, the last played song is restored only if its id is still in
                // the queue; otherwise none is. firstLoad is cleared only when a saved queue
                // exists.
                if (firstLoad) {
                    SettingsManager settings = SettingsManager.getInstance();
                    Song lastPlayed = gson.a(settings.preferences.getString("io.mimi.music.utils.MimiPreference.KEY_QUEUE_LAST_PLAYED_SONG", null), Song.class);
                    boolean inQueue = false;
                    if (lastPlayed != null) {
                        for (Song song: playlistState.songs) {
                             if (song.id == lastPlayed.id) {
                                 inQueue = true;
                                 break;
                             }
                        }
                    }
                    // The last played song is only restored while it is still in the queue
                    currentSong = inQueue ? lastPlayed : null;
                    firstLoad = !firstLoad;
                } else {
                    // After the first load, the queue's own current song is used.
                    currentSong = playlistState.currentSong;
                }
            } if (currentSong != null) {
                // The saved position is restored only for local songs.
                if (!SourceManager.getInstance().isSpotify(currentSong) && playlistState != null) resumePosition = playlistState.position;
                setCurrentSong(currentSong); // Sets the current song
            }
        }
        return currentSong;
    }

    /**
     * @return The current position of the song playing
     */
    public int getPlaybackPosition() {
        int currentPosition = 0;
        // A restored resumePosition is reported once and then cleared. Later reads come from the
        // active player.
        if (resumePosition != 0) {
            currentPosition = resumePosition;
            resumePosition = 0;
        } else {
            if (SourceManager.getInstance().isSpotify(currentSong)) {
                if ((spotifyPlayer != null) &&
                        (spotifyPlayer.player != null) && (spotifyPlayer.player.getPlaybackState() != null)) {
                    // When ignoreNextPosition is set, one reading is skipped (the result is 0) and
                    // the flag is cleared.
                    if (!spotifyPlayer.ignoreNextPosition) {
                        // A Spotify position of exactly 1 is reported as 0.
                        currentPosition = (int) (spotifyPlayer.player.getPlaybackState().positionMs == 1 ?
                                0 : spotifyPlayer.player.getPlaybackState().positionMs);
                    } else {
                        spotifyPlayer.ignoreNextPosition = false;
                    }
                }
            } else {
                // positionUs is divided by 1000. For example, 2_500_000 becomes 2500, matching the
                // millisecond threshold in skipToPrevious.
                currentPosition = (int) (playerEngine.positionUs / 1000);
            }
        }
        return currentPosition;
    }

    /**
     * @return True if the current song's state is "Playing"
     */
    public boolean isPlaying() {
        // Playing means either the local engine is in PLAYING or the Spotify player reports
        // playing.
        if (!playerEngine.state.equals(PlayerEngine.PlayerState.PLAYING)) {
            return (spotifyPlayer != null) && spotifyPlayer.playing;
        } else {
            return true;
        }

    }

    /**
     * Creates the notification channel and returns the binder of this service
     * @param intent
     * @return The Binder instance corresponding to this application
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Created on bind, on API 26 and above only. The channel id "io.mimi.music" must match the
        // one passed to the builder in updateNotification.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "io.mimi.music",
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setLightColor(R.color.colorAccent);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return binder;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        //Invoked when the audio focus of the system is updated.
        switch (focusChange) {
            // Regaining focus resumes playback at full volume.
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                playCurrent();
                if (SourceManager.getInstance().isSpotify(currentSong)) {
                    spotifyPlayer.setVolume(1.0f);
                } else {
                    playerEngine.volume = 1.0f;
                } break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: stop playback
                pausePlayback();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to pause
                // playback. The audio focus is kept because playback
                // is likely to resume
                if (isPlaying()) {
                    // Marks the pause as transient, so pause() keeps the focus.
                    resumeOnFocus = true;
                    pause();
                } break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducking halves the volume to 0.5 until focus is regained.
                if (SourceManager.getInstance().isSpotify(currentSong)) spotifyPlayer.setVolume(0.5f);
                else playerEngine.volume = 0.5f;
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Playback stops first, then the players are reset or released, then the notification is
        // removed.
        pausePlayback(); // Stops play when onDestroy is called
        if (playerEngine != null) playerEngine.reset(); // Resets the state of the player
        if (spotifyPlayer != null)
            spotifyPlayer.release(); // Releases resources
        if (notificationManager != null)
            notificationManager.cancel(17823); // Cancels the notification
        stopForeground(true); // Stops foreground if enabled
        try {
            // An IllegalArgumentException from unregistering is ignored.
            if (audioManager != null) audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        } catch (IllegalArgumentException ignored) {

        }
    }

    /**
     * Posts the player notification, showing it as playing or as paused
     */
    public final void updateNotification(Boolean shouldShow) {

        // Without both storage permissions, no notification is posted or updated.
        if (!PermissionUtils.hasPermission(this.getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
            !PermissionUtils.hasPermission(this.getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) return;

        if (shouldShow) {
            Intent intent = new Intent(this, MainActivity.class);
            // The extra carries the same id, 17823, that the notification is posted under.
            intent.putExtra("notificationID", 17823);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            final Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mimifire_black_24dp);
            b.g.a.g_2 builder = new b.g.a.g_2(this, "io.mimi.music");
            builder.f = pendingIntent;
            builder.c("TuneBox");
            builder.b("Sonando");
            builder.N.icon = R.drawable.ic_mimifire_black_24dp;
            builder.a(icon);
            builder.F = createNotificationViews();
            builder.G = createBigNotificationViews();
            builder.H = createBigNotificationViews();

            Notification n = builder.a();
            // While playing, the notification cannot be swiped away. The paused one can be.
            n.flags = Notification.FLAG_NO_CLEAR;
            if (notificationManager != null) notificationManager.notify(17823, n);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("notificationID", 17823);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            final Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mimifire_black_24dp);
            b.g.a.g_2 builder = new b.g.a.g_2(this, "io.mimi.music");
            builder.f = pendingIntent;
            builder.c("TuneBox");
            builder.b("Pausa");
            builder.N.icon = R.drawable.ic_mimifire_black_24dp;
            builder.a(icon);
            builder.F = createNotificationViews();
            builder.G = createBigNotificationViews();
            builder.H = createNotificationViews();

            Notification n = builder.a();
            if (notificationManager != null) notificationManager.notify(17823, n);
        }
    }

    /**
     * All four PendingIntents share request code 0. Their differing actions keep them distinct
     * rather than overwriting each other.
     */
    public final RemoteViews createNotificationViews() {
        Intent playIntent = new Intent(this, MusicPlayerService.class);
        playIntent.setAction("action_service_play");
        PendingIntent pendingIntentPlay = PendingIntent.getService(this, 0, playIntent, 0);

        Intent pauseIntent = new Intent(this, MusicPlayerService.class);
        pauseIntent.setAction("action_service_pause");
        PendingIntent pendingIntentPause = PendingIntent.getService(this, 0, pauseIntent, 0);

        Intent intentNext = new Intent(this, MusicPlayerService.class);
        intentNext.setAction("action_service_next");
        PendingIntent pendingIntentNext = PendingIntent.getService(this, 0, intentNext, 0);

        Intent intentPrev = new Intent(this, MusicPlayerService.class);
        intentPrev.setAction("action_service_prev");
        PendingIntent pendingIntentPrev = PendingIntent.getService(this, 0, intentPrev, 0);

        RemoteViews mCustomView = new RemoteViews(getPackageName(), R.layout.custom_notification);

        if (currentSong != null) {
            if (currentSong.title != null) {
                mCustomView.setTextViewText(R.id.titleSong, currentSong.title);
            } if (currentSong.artist != null) {
                mCustomView.setTextViewText(R.id.artistSong, currentSong.artist);
            } if (currentSong.album != null) {
                mCustomView.setTextViewText(R.id.albun_id, currentSong.album);
            }
        }

        if (artwork != null){
            mCustomView.setImageViewBitmap(R.id.coverView, artwork);
        } else {
            mCustomView.setImageViewResource(R.id.coverView, R.drawable.placeholder_artwork);
        }

        // The single button sends pause while playing and play otherwise. A play intent without
        // extras resumes the current song.
        if (isPlaying()){
            mCustomView.setOnClickPendingIntent(R.id.playSong, pendingIntentPause);
            mCustomView.setImageViewResource(R.id.playSong, R.drawable.ic_pause_black_32dp);

        } else {
            mCustomView.setOnClickPendingIntent(R.id.playSong, pendingIntentPlay);
            mCustomView.setImageViewResource(R.id.playSong, R.drawable.ic_play_arrow_black_32dp);
        }

        mCustomView.setImageViewResource(R.id.nextSong, R.drawable.ic_skip_next_black_24dp);
        mCustomView.setImageViewResource(R.id.prevSong, R.drawable.ic_skip_previous_black_24dp);
        mCustomView.setImageViewResource(R.id.minilogo, R.drawable.ic_mimifire_white_24dp);
        mCustomView.setOnClickPendingIntent(R.id.nextSong, pendingIntentNext);
        mCustomView.setOnClickPendingIntent(R.id.prevSong, pendingIntentPrev);

        return mCustomView;
    }

    /**
     * Same controls as createNotificationViews, but on the large layout.
     */
    public final RemoteViews createBigNotificationViews() {
        Intent playIntent = new Intent(this, MusicPlayerService.class);
        playIntent.setAction("action_service_play");
        PendingIntent pendingIntentPlay = PendingIntent.getService(this, 0, playIntent, 0);

        Intent pauseIntent = new Intent(this, MusicPlayerService.class);
        pauseIntent.setAction("action_service_pause");
        PendingIntent pendingIntentPause = PendingIntent.getService(this, 0, pauseIntent, 0);

        Intent intentNext = new Intent(this, MusicPlayerService.class);
        intentNext.setAction("action_service_next");
        PendingIntent pendingIntentNext = PendingIntent.getService(this, 0, intentNext, 0);

        Intent intentPrev = new Intent(this, MusicPlayerService.class);
        intentPrev.setAction("action_service_prev");
        PendingIntent pendingIntentPrev = PendingIntent.getService(this, 0, intentPrev, 0);

        RemoteViews mCustomView = new RemoteViews(getPackageName(), R.layout.custom_big_notification);

        if (currentSong != null) {
            if (currentSong.title != null) {
                mCustomView.setTextViewText(R.id.titleSong, currentSong.title);
            } if (currentSong.artist != null) {
                mCustomView.setTextViewText(R.id.artistSong, currentSong.artist);
            } if (currentSong.album != null) {
                mCustomView.setTextViewText(R.id.albun_id, currentSong.album);
            }
        }

        if (artwork != null){
            mCustomView.setImageViewBitmap(R.id.coverView, artwork);
        } else {
            mCustomView.setImageViewResource(R.id.coverView, R.drawable.placeholder_artwork);
        }

        if (isPlaying()){
            mCustomView.setOnClickPendingIntent(R.id.playSong, pendingIntentPause);
            mCustomView.setImageViewResource(R.id.playSong, R.drawable.ic_pause_black_32dp);
        } else {
            mCustomView.setOnClickPendingIntent(R.id.playSong, pendingIntentPlay);
            mCustomView.setImageViewResource(R.id.playSong, R.drawable.ic_play_arrow_black_32dp);
        }

        mCustomView.setImageViewResource(R.id.nextSong, R.drawable.ic_skip_next_black_24dp);
        mCustomView.setImageViewResource(R.id.prevSong, R.drawable.ic_skip_previous_black_24dp);
        mCustomView.setImageViewResource(R.id.minilogo, R.drawable.ic_mimifire_white_24dp);
        mCustomView.setOnClickPendingIntent(R.id.nextSong, pendingIntentNext);
        mCustomView.setOnClickPendingIntent(R.id.prevSong, pendingIntentPrev);

        return mCustomView;
    }

    /**
     * Binder returned to the clients bound to this service
     */
    public class MusicBinder extends Binder {
    }
}
