package io.mimi.music.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.spotify.sdk.android.player.SpotifyPlayer;

import io.mimi.music.MimiMusicApplication;
import io.mimi.music.R;
import io.mimi.music.helpers.SpotifyHelper;
import io.mimi.music.listeners.MimiMusicListeners;
import io.mimi.music.models.datasource.MimiPreference;
import io.mimi.music.models.entities.PlayList;
import io.mimi.music.models.entities.Song;
import io.mimi.music.receivers.MediaButtonIntentReceiver;
import io.mimi.music.tracking.TrackingManager;
import io.mimi.music.utils.CloudUtils;
import io.mimi.sdk.player.MimiPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Random;

/**
 * Plays the playlist stored in MimiMusicApplication through the SDK's MimiPlayer, with the
 * notification and the media buttons. Started with the actions of onStartCommand (player screen,
 * song lists, notification, MediaButtonIntentReceiver) and bound by the player screen, whose
 * listeners it calls. Spotify songs (CloudUtils.isSpotifySong) play through the SpotifyPlayer that
 * the Spotify screen's start action creates, with SpotifyHelper as its audio output.
 */
public class MusicPlayerService extends Service {
    private static final String CHANNEL_ID = "io.mimi.music";
    private static final int NOTIFICATION_ID = 1;
    private static final String ACTION_PLAY = "action_service_play";
    private static final String ACTION_PAUSE = "action_service_pause";
    private static final String ACTION_NEXT = "action_service_next";
    private static final String ACTION_PREV = "action_service_prev";
    private static final String ACTION_CLOSE = "action_service_close";
    /**
     * Set on the notification's close intent: only that close also closes the app (the player
     * screen sends the action too when the library is empty).
     */
    private static final String EXTRA_FROM_NOTIFICATION = "FromNotification";

    private final IBinder mBinder = new MusicBinder();
    private final Gson mGson = new Gson();
    private final Random mRandom = new Random();
    private final MediaButtonIntentReceiver mNoisyReceiver = new MediaButtonIntentReceiver();
    private final Handler mHandler = new Handler();
    private MimiPlayer mPlayer;
    /**
     * Null until the Spotify screen has started it, and after the Spotify logout.
     */
    private SpotifyPlayer mSpotifyPlayer;
    /**
     * The user's saved Spotify tracks; null until loaded, or when they could not be.
     */
    private List<Song> mSpSongs;
    private AudioManager mAudioManager;
    private ComponentName mMediaButtonReceiver;
    private NotificationManager mNotificationManager;
    private Song mCurrentSong;
    /**
     * Song chosen with the play action, handed to the play-song listener once it plays.
     */
    private Song mSelectedSong;
    /**
     * The song mArtwork belongs to.
     */
    private Song mArtworkSong;
    private Bitmap mArtwork;
    /**
     * Whether the player holds the current song; if not, play() prepares it first (a Spotify song:
     * starts it).
     */
    private boolean mPrepared;
    /**
     * Where the current song starts once prepared (a stored or stopped position, or a seek).
     */
    private int mStartPosition;
    private MimiPlayer.OnPreparedListener mOnPreparedListener;
    private MimiPlayer.OnCompletionListener mOnCompletionListener;
    private MimiPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private MimiMusicListeners.OnNotificationCloseListener mOnNotificationCloseListener;
    private MimiMusicListeners.OnSkipSongListener mOnSkipSongListener;
    private MimiMusicListeners.OnPlaySongListener mOnPlaySong;
    private MimiMusicListeners.OnSpotifyServiceConnectedListener mOnSpotifyServiceConnected;
    private MimiMusicListeners.OnSpotifyArtworkListener mOnSpotifyArtworkListener;

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayer = MimiMusicApplication.getInstance().getMimiPlayer();
        // The player screen starts a prepared song and moves on after one ends; without it, the
        // service does.
        mPlayer.setOnPreparedListener(new MimiPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared();
                } else {
                    play();
                }
            }
        });
        mPlayer.setOnCompletionListener(new MimiPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion();
                } else {
                    jumpToNextTrack(false);
                }
            }
        });
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMediaButtonReceiver = new ComponentName(this, MediaButtonIntentReceiver.class);
        // Not delivered to the manifest receiver since Android 8.
        registerReceiver(mNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // The song left and its position, read now: the player screen's first scan stores the
        // playlist without them.
        getCurrentSong();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        switch (intent.getAction()) {
            case "action_service_startforeground":
                startForeground(NOTIFICATION_ID, buildNotification());
                break;
            case "action_service_startspotify":
                startSpotify();
                break;
            case ACTION_PLAY:
                // Without extras the current song plays; with them, the selected song (if any)
                // from the playlist the caller has just stored.
                if (intent.getExtras() == null) {
                    play();
                } else if (intent.getSerializableExtra("SongSelected") != null) {
                    mSelectedSong = (Song) intent.getSerializableExtra("SongSelected");
                    if (CloudUtils.isSpotifySong(mSelectedSong)) {
                        setSpotifySound(mSelectedSong);
                    } else {
                        setSound(mSelectedSong);
                    }
                    play();
                }
                break;
            case ACTION_PAUSE:
                pause();
                break;
            case "action_service_toggle_play_pause":
                if (isPlaying()) {
                    pause();
                } else {
                    play();
                }
                break;
            case ACTION_NEXT:
                jumpToNextTrack(true);
                break;
            case ACTION_PREV:
                jumpToPreviousTrack();
                break;
            case ACTION_CLOSE:
                stop();
                stopForeground(true);
                mNotificationManager.cancel(NOTIFICATION_ID);
                if (intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false) && mOnNotificationCloseListener != null) {
                    mOnNotificationCloseListener.onNotificacionClose();
                }
                stopSelf();
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Stores the current song and position with the playlist, stops and lets go of the receivers
     * and the notification.
     */
    @Override
    public void onDestroy() {
        PlayList playList = getStoredPlayList();
        if (playList != null && mCurrentSong != null) {
            playList.setCurrentSong(mCurrentSong);
            playList.setCurrentPosition(getCurrentPosition());
            MimiPreference.getInstance().setPLayList(mGson.toJson(playList));
        }
        stop();
        // The SDK's player is one per process and outlives this service.
        mPlayer.setOnPreparedListener(null);
        mPlayer.setOnCompletionListener(null);
        mPlayer.setOnErrorListener(null);
        mPlayer.setOnSeekCompleteListener(null);
        if (mSpotifyPlayer != null) {
            mSpotifyPlayer.destroy();
        }
        unregisterReceiver(mNoisyReceiver);
        mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiver);
        mNotificationManager.cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    /**
     * Plays the current song; one the player does not hold yet is prepared first, and the prepared
     * listener comes back here.
     */
    public void play() {
        if (getCurrentSong() == null) {
            return;
        }
        boolean spotify = CloudUtils.isSpotifySong(mCurrentSong);
        if (spotify) {
            // Without the Spotify player (the Spotify screen not opened, or logged out) nothing plays.
            if (mSpotifyPlayer == null) {
                return;
            }
            if (mPrepared) {
                mSpotifyPlayer.resume();
            } else {
                mSpotifyPlayer.playUri(mCurrentSong.getPath(), mCurrentSong.getDuration());
                mPrepared = true;
                if (mStartPosition > 0) {
                    mSpotifyPlayer.seekToPosition(mStartPosition);
                    mStartPosition = 0;
                }
            }
        } else if (!mPrepared) {
            mPlayer.setDataSource(getApplicationContext(), mCurrentSong.getPath());
            mPlayer.prepare();
            mPrepared = true;
            if (mStartPosition > 0) {
                mPlayer.seekTo(mStartPosition);
                mStartPosition = 0;
            }
            return;
        } else {
            mPlayer.start();
        }
        mAudioManager.registerMediaButtonEventReceiver(mMediaButtonReceiver);
        if (spotify) {
            TrackingManager.getInstance().trackSpotifyPlaySongEvent(mCurrentSong);
        } else {
            TrackingManager.getInstance().trackPlaySongEvent(mCurrentSong);
        }
        updateNotification();
        if (mOnPlaySong != null) {
            mOnPlaySong.onPlaySong(mSelectedSong);
        }
        mSelectedSong = null;
    }

    private void pause() {
        if (!CloudUtils.isSpotifySong(mCurrentSong)) {
            mPlayer.pause();
        } else if (mPrepared) {
            mSpotifyPlayer.pause();
        }
        updateNotification();
        if (mOnPlaySong != null) {
            mOnPlaySong.onPlaySong(null);
        }
    }

    /**
     * Stops the player; a later play() starts the song again where it stopped.
     */
    public void stop() {
        mStartPosition = getCurrentPosition();
        if (!CloudUtils.isSpotifySong(mCurrentSong)) {
            mPlayer.stop();
        } else if (mPrepared) {
            mSpotifyPlayer.pause();
        }
        mPrepared = false;
    }

    /**
     * A Spotify song seeks at once and tells the seek-complete listener.
     */
    public void seekTo(int position) {
        if (!mPrepared) {
            mStartPosition = position;
        } else if (!CloudUtils.isSpotifySong(mCurrentSong)) {
            mPlayer.seekTo(position);
        } else {
            mSpotifyPlayer.seekToPosition(position);
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete();
            }
        }
    }

    public boolean isPlaying() {
        if (CloudUtils.isSpotifySong(mCurrentSong)) {
            return mPrepared && mSpotifyPlayer.isPlaying();
        }
        return mPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        if (!mPrepared) {
            return mStartPosition;
        }
        return CloudUtils.isSpotifySong(mCurrentSong) ? mSpotifyPlayer.getPositionMs() : mPlayer.getCurrentPosition();
    }

    /**
     * The current song; at first the one stored with the playlist, at its stored position.
     */
    public Song getCurrentSong() {
        if (mCurrentSong == null) {
            PlayList playList = getStoredPlayList();
            if (playList != null && playList.getCurrentSong() != null) {
                if (CloudUtils.isSpotifySong(playList.getCurrentSong())) {
                    setSpotifySound(playList.getCurrentSong());
                } else {
                    setSound(playList.getCurrentSong());
                }
                mStartPosition = playList.getCurrentPosition();
            }
        }
        return mCurrentSong;
    }

    /**
     * Makes the song the current one, from its start, without playing it.
     */
    public void setSound(Song song) {
        stop();
        mCurrentSong = song;
        mPrepared = false;
        mStartPosition = 0;
        updateNotification();
    }

    /**
     * Makes the Spotify song the current one, from its start, without playing it; its artwork is
     * fetched off the main thread and handed to the artwork listener.
     */
    public void setSpotifySound(final Song song) {
        mArtworkSong = song;
        mArtwork = null;
        setSound(song);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return CloudUtils.getArtwork(song.getArtWorkUri());
            }

            @Override
            protected void onPostExecute(Bitmap artwork) {
                // The artwork of a song that is no longer the current one is dropped.
                if (mArtworkSong == song) {
                    mArtwork = artwork;
                    updateNotification();
                    if (mOnSpotifyArtworkListener != null) {
                        mOnSpotifyArtworkListener.onArtworkReceived(artwork);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * @param level the SDK's processing intensity, 0 to 100
     */
    public void setMimification(int level) {
        mPlayer.setMimificationIntensity(level);
    }

    /**
     * The album art of the current song, or null.
     */
    public Bitmap getCurrentArtwork() {
        if (mArtworkSong != mCurrentSong) {
            mArtworkSong = mCurrentSong;
            mArtwork = null;
            if (mCurrentSong.getArtWorkUri() != null) {
                try (InputStream in = getContentResolver().openInputStream(Uri.parse(mCurrentSong.getArtWorkUri()))) {
                    mArtwork = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    // no album art
                }
            }
        }
        return mArtwork;
    }

    /**
     * Moves to the next song of the playlist: after a song has ended the same one in repeat mode 2
     * (one), else in shuffle mode another one at random, else the following one; after the last
     * song the first one, which plays on only in repeat mode 1 (all). An empty playlist changes
     * nothing.
     *
     * @param skip true when the user skips or the song could not be played, false when it has ended
     */
    public void jumpToNextTrack(boolean skip) {
        List<Song> songs = MimiMusicApplication.getInstance().getPlayList();
        if (songs.isEmpty()) {
            return;
        }
        int repeat = MimiPreference.getInstance().getRepeatMode();
        int index = indexOf(songs, mCurrentSong);
        boolean play = !skip || isPlaying();
        Song next;
        if (!skip && repeat == 2) {
            next = mCurrentSong;
        } else if (MimiPreference.getInstance().getShuffleMode() == 1 && songs.size() > 1) {
            next = songs.get((index + 1 + mRandom.nextInt(songs.size() - 1)) % songs.size());
        } else if (index + 1 < songs.size()) {
            next = songs.get(index + 1);
        } else {
            next = songs.get(0);
            play &= repeat == 1;
        }
        changeSong(next, play);
    }

    /**
     * Moves to the previous song of the playlist; before the first one comes the last one in repeat
     * mode 1 (all), else the first one again.
     */
    private void jumpToPreviousTrack() {
        List<Song> songs = MimiMusicApplication.getInstance().getPlayList();
        int index = indexOf(songs, mCurrentSong) - 1;
        if (index < 0) {
            index = MimiPreference.getInstance().getRepeatMode() == 1 ? songs.size() - 1 : 0;
        }
        changeSong(songs.get(index), isPlaying());
    }

    private void changeSong(Song song, boolean play) {
        if (CloudUtils.isSpotifySong(song)) {
            setSpotifySound(song);
        } else {
            setSound(song);
        }
        if (play) {
            play();
        } else if (mOnPlaySong != null) {
            mOnPlaySong.onPlaySong(null);
        }
        if (mOnSkipSongListener != null) {
            mOnSkipSongListener.onSkip();
        }
    }

    /**
     * Position in the playlist, by path (the song may come from an intent), or -1.
     */
    private static int indexOf(List<Song> songs, Song song) {
        for (int i = 0; song != null && i < songs.size(); i++) {
            if (songs.get(i).getPath().equals(song.getPath())) {
                return i;
            }
        }
        return -1;
    }

    private PlayList getStoredPlayList() {
        String json = MimiPreference.getInstance().getPLayList();
        return json == null ? null : mGson.fromJson(json, PlayList.class);
    }

    private void updateNotification() {
        mNotificationManager.notify(NOTIFICATION_ID, buildNotification());
    }

    /**
     * Title, artist and artwork of the current song, with previous, play or pause, next and close.
     */
    private Notification buildNotification() {
        boolean playing = isPlaying();
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(mCurrentSong == null ? getString(R.string.app_name) : mCurrentSong.getTitle())
                .setContentText(mCurrentSong == null ? null : mCurrentSong.getArtist())
                .setLargeIcon(getCurrentArtwork())
                .setContentIntent(PendingIntent.getActivity(this, 0,
                        getPackageManager().getLaunchIntentForPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE))
                .setOngoing(playing)
                .addAction(R.drawable.ic_notification_previous, getString(R.string.notification_previous),
                        getServiceIntent(ACTION_PREV))
                .addAction(playing ? R.drawable.ic_notification_pause : R.drawable.ic_notification_play,
                        getString(playing ? R.string.notification_pause : R.string.notification_play),
                        getServiceIntent(playing ? ACTION_PAUSE : ACTION_PLAY))
                .addAction(R.drawable.ic_notification_next, getString(R.string.notification_next),
                        getServiceIntent(ACTION_NEXT))
                .addAction(R.drawable.ic_notification_close, getString(R.string.notification_close),
                        getServiceIntent(ACTION_CLOSE))
                .build();
    }

    private PendingIntent getServiceIntent(String action) {
        Intent intent = new Intent(this, MusicPlayerService.class).setAction(action);
        if (ACTION_CLOSE.equals(action)) {
            intent.putExtra(EXTRA_FROM_NOTIFICATION, true);
        }
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void setOnPreparedListener(MimiPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(MimiPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnSeekCompleteListener(MimiPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
        mPlayer.setOnSeekCompleteListener(listener);
    }

    public void setOnErrorListener(MimiPlayer.OnErrorListener listener) {
        mPlayer.setOnErrorListener(listener);
    }

    public void setOnNotificationCloseListener(MimiMusicListeners.OnNotificationCloseListener listener) {
        mOnNotificationCloseListener = listener;
    }

    public void setmOnSkipSongListener(MimiMusicListeners.OnSkipSongListener listener) {
        mOnSkipSongListener = listener;
    }

    public void setmOnPlaySong(MimiMusicListeners.OnPlaySongListener listener) {
        mOnPlaySong = listener;
    }

    public void setOnSpotifyServiceConnected(MimiMusicListeners.OnSpotifyServiceConnectedListener listener) {
        mOnSpotifyServiceConnected = listener;
    }

    public void setOnSpotifyArtworkListener(MimiMusicListeners.OnSpotifyArtworkListener listener) {
        mOnSpotifyArtworkListener = listener;
    }

    /**
     * The user's saved Spotify tracks, or null.
     */
    public List<Song> getSpSongList() {
        return mSpSongs;
    }

    /**
     * Off the main thread: the stored access token (refreshed if it has expired) and the user's
     * saved tracks. Then the Spotify player is created with that token, once, the songs are stored
     * and the Spotify screen's listener is called.
     */
    private void startSpotify() {
        new AsyncTask<Void, Void, List<Song>>() {
            private String mToken;

            @Override
            protected List<Song> doInBackground(Void... params) {
                mToken = CloudUtils.getAccessToken();
                return CloudUtils.getSavedTracks();
            }

            @Override
            protected void onPostExecute(List<Song> songs) {
                if (mSpotifyPlayer == null && mToken != null) {
                    mSpotifyPlayer = new SpotifyPlayer(mToken, new SpotifyHelper(MusicPlayerService.this,
                            new SpotifyHelper.OnAudioFocusChangeListener() {
                                @Override
                                public void onAudioFocusChanged(boolean gain) {
                                    if (!gain) {
                                        pause();
                                    }
                                }
                            }));
                    mSpotifyPlayer.setOnTrackEndListener(mOnTrackEndListener);
                }
                mSpSongs = songs;
                MimiMusicApplication.getInstance().setSpSongs(songs);
                if (mOnSpotifyServiceConnected != null) {
                    mOnSpotifyServiceConnected.onServiceConnected();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * On the player's thread: the end of the current Spotify song moves on, on the main thread, as
     * the end of a local song does (the player screen's completion listener leaves Spotify songs
     * to the service).
     */
    private final SpotifyPlayer.OnTrackEndListener mOnTrackEndListener = new SpotifyPlayer.OnTrackEndListener() {
        @Override
        public void onTrackEnd(final String uri) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPrepared && uri.equals(mCurrentSong.getPath())) {
                        TrackingManager.getInstance().trackSpotifySongCompletedEvent(mCurrentSong);
                        jumpToNextTrack(false);
                    }
                }
            });
        }
    };

    /**
     * Stops a Spotify song, lets go of the Spotify player and forgets the Spotify songs; the
     * Spotify screen clears the tokens.
     */
    public void spotifyLogout() {
        if (CloudUtils.isSpotifySong(mCurrentSong)) {
            pause();
            stop();
        }
        if (mSpotifyPlayer != null) {
            mSpotifyPlayer.destroy();
            mSpotifyPlayer = null;
        }
        mSpSongs = null;
        MimiMusicApplication.getInstance().setSpSongs(null);
    }

    /**
     * Hands the bound screen this service.
     */
    public class MusicBinder extends Binder {
        public MusicPlayerService getService() {
            return MusicPlayerService.this;
        }
    }
}
