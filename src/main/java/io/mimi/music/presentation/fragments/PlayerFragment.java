/*
 * Drives the music player screen: it binds to MusicPlayerService, sends it play, pause, previous
 * and close commands as Intent actions, and mirrors its current song, position and play state in
 * the title, artist, time labels, seek bar and play button. A circular seek arc sets an intensity
 * value that is passed to the service as volume, saved in AppPreferences, shown in a fading label,
 * and used to tint and dim a blurred copy of the artwork behind the controls. checkPermissions
 * checks storage permissions, restores the saved queue on first load and calls onQueueChanged,
 * which picks between the empty, main and permissions layouts. Position refresh is done by posting
 * an UpdateRunnable on a lazily created Handler 250 ms ahead in scheduleUpdates, and cancelUpdates
 * clears it. The firstLoad flag, the two cached artwork bitmaps and playerService are shared by
 * these paths, while Q and U write queue and song state to preferences and unbind the service.
 */
package io.mimi.music.presentation.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import b.g.b.a_2;
import c.d.c.p;

import com.devadvance.circularseekbar.CircularSeekBar;

import app.music.core.common.analytics.Analytics;
import app.music.core.common.tasks.ArtworkLoadTask;
import app.music.core.model.callback.ControllerCallbacks;
import app.music.core.model.callback.FinishCallback;
import app.music.core.model.callback.PlaybackCallback;
import app.music.core.model.callback.ProgressCallback;
import app.music.core.model.callback.ServiceCallbackA;
import app.music.core.model.callback.ServiceCallbackB;
import app.music.core.model.callback.ServiceCallbackC;
import app.music.core.model.callback.StateCallback;
import app.music.core.model.datasource.AppPreferences;
import app.music.core.model.datasource.AudioCache;
import app.music.core.model.datasource.ServiceHolder;
import app.music.core.model.datasource.SongRepository;
import app.music.core.model.entity.PlaylistState;
import app.music.core.model.entity.QueueState;
import app.music.core.model.entity.Song;
import app.music.core.ui.fragments.BaseFragment;
import app.music.core.ui.fragments.CallbackAHandler;
import app.music.core.ui.fragments.CallbackBHandler;
import app.music.core.ui.fragments.CallbackCHandler;
import app.music.core.ui.fragments.FadeAnimationListener;
import app.music.core.ui.fragments.MainLayoutListener;
import app.music.core.ui.fragments.PlaybackHandler;
import app.music.core.ui.fragments.ProgressHandler;
import app.music.core.ui.fragments.SeekBarHandler;
import app.music.core.ui.fragments.ServiceConnectionHandler;
import app.music.core.ui.fragments.SkipNextRunnable;
import app.music.core.ui.fragments.SoundControllerLayoutListener;
import app.music.core.ui.fragments.StateHandler;
import app.music.core.ui.fragments.UpdateRunnable;
import app.music.core.utils.ImageUtils;
import app.music.core.utils.PermissionUtils;
import app.music.core.utils.TimeFormatter;

import io.mimi.music.R;
import io.mimi.music.controller.services.MusicPlayerService;

/**
 * Implements ControllerCallbacks, so onQueueChanged and onPlayingChanged can be invoked from
 * outside; each handler object created below receives a reference to this fragment.
 */
public class PlayerFragment extends BaseFragment implements ControllerCallbacks {

    /**
     * One shared instance used by Q and U to turn PlaylistState and Song objects into the strings
     * stored in preferences, and to read a PlaylistState back.
     */
    public static final p GSON = new p();

    public final String logTag = PlayerFragment.class.getSimpleName();

    public TextView title;

    public TextView artist;

    public TextView currentTime;

    public TextView durationText;

    public SeekBar seekBar;

    public MusicPlayerService playerService;

    public ImageView background;

    public ImageView skipNextButton;

    public ImageView skipPreviousButton;

    public ImageView playButton;

    public ImageView repeatButton;

    public ImageView shuffleButton;

    public ImageView logoImage;

    public TextView intensityLabel;

    public TextView intensityPercent;

    public View soundController;

    public View intensityContent;

    public RelativeLayout contentEmpty;

    public ConstraintLayout contentMain;

    public ConstraintLayout contentPermissions;

    public TextView permissionsSettingsText;
    public TextView permissionsSettingsButton;

    /**
     * Set to false in unbindPlayerService; refreshPlayback shows the play icon whenever this is
     * false and re-runs checkPermissions only while it is true.
     */
    public boolean serviceBound;

    /**
     * Created on first use by scheduleUpdates together with handler, so before that cancelUpdates
     * does nothing.
     */
    public Runnable updateRunnable;

    public Handler handler;

    public ProgressBar progressSpinner;

    public View controlLayout;

    public CircularSeekBar seekArc;

    /**
     * A single animation instance is started on both intensity labels, so cancelling it in
     * onStartTrackingTouch stops the fade on both at once.
     */
    public AlphaAnimation fadeAnimation;

    /**
     * True until the first onQueueChanged call; while true, updateSong restores the service's
     * playback position and checkPermissions restores the saved queue instead of loading artwork.
     */
    public boolean firstLoad = true;

    // Keep blurredArtwork here so we don't have to do the same blur every time
    public Bitmap blurredArtwork = null;
    // Keep colorArtwork here so we don't have to compute the dominant color every time
    public Bitmap colorArtwork = null;

    public ServiceCallbackB callbackB = new CallbackBHandler(this);

    public StateCallback stateCallback = new StateHandler(this);

    public ProgressCallback progressCallback = new ProgressHandler(this);

    public PlaybackCallback playbackCallback = new PlaybackHandler(this);

    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarHandler(this);

    public FinishCallback finishCallback = () -> f().finishAffinity();

    public ServiceCallbackA callbackA = new CallbackAHandler(this);

    public ServiceCallbackC callbackC = new CallbackCHandler(this);

    /**
     * Forwards arc movement to the service as volume and keeps the intensity labels visible while
     * the arc is being dragged.
     */
    private class SeekArcListener implements CircularSeekBar.OnCircularSeekBarChangeListener {

        /**
         * When true, releasing the arc leaves the labels visible instead of fading them.
         */
        public boolean ignoreStopTouch = false;

        @Override
        public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
            // Volume is applied only when a service is attached; only changes reported with
            // fromUser true are saved, so programmatic progress changes reach the service but not
            // the preference.
            if (playerService != null) {
                playerService.setVolume(progress);
                if (fromUser) {
                    AppPreferences.getInstance().saveIntensity(progress);
                }
            }
            // Runs even with no service, so the label always tracks the arc.
            updateIntensityLabel(progress);
        }

        @Override
        public void onStartTrackingTouch(CircularSeekBar seekBar) {
            // Stops any fade already running so both labels stay fully visible for the whole drag.
            fadeAnimation.cancel();
            intensityLabel.setVisibility(View.VISIBLE);
            intensityPercent.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(CircularSeekBar seekBar) {
            if (ignoreStopTouch) return;
            // The fade waits 500 ms and then runs for 1000 ms, as configured where fadeAnimation
            // is built.
            intensityLabel.startAnimation(fadeAnimation);
            intensityPercent.startAnimation(fadeAnimation);
        }
    }

    /**
     * Before delegating to super.Q(), copies the service's current song and the seek bar position
     * into the stored PlaylistState, writes it back under the playlist key, then unbinds and drops
     * serviceConnection so later unbindPlayerService calls return early. If nothing is stored or
     * parsing yields null, nothing is written; any exception is swallowed so super.Q() still runs.
     */
    @Override
    public void Q() {
        try {
            if (playerService != null) {
                String value = AppPreferences.getInstance().getPlaylistJson();
                if (value != null) {
                    PlaylistState state = GSON.a(value,
                            PlaylistState.class);
                    if (state != null) {
                        state.song = playerService.getCurrentSong();
                        state.progress = seekBar.getProgress();
                        String playlistState = GSON.a(state);
                        AppPreferences.getInstance().prefs.edit()
                                .putString("io.mimi.music.models.datasource.MimiPreference.KEY_PLAYLIST", playlistState)
                                .apply();
                    }
                }

                unbindPlayerService();
                serviceConnection = null;
            }
        } catch (Exception ignore) {
        }
        super.Q();
    }

    /**
     * Saves the arc's intensity, stops position updates if playing, stores the current song under
     * the last-played key, and unbinds the service; the unbind runs even with no service because
     * unbindPlayerService checks serviceConnection itself.
     */
    @Override
    public void U() {
        // Save the intensity in preference
        AppPreferences.getInstance().saveIntensity(seekArc.getProgress());

        if (playerService != null) {
            if (playerService.isPlaying()) cancelUpdates();

            // Save last played song to preference
            Song lastPlayed = playerService.getCurrentSong();
            if (lastPlayed != null) {
                // A null current song is skipped, leaving the previously stored last-played song
                // in place.
                String serializedSong = GSON.a(lastPlayed);
                AppPreferences.getInstance().prefs.edit()
                        .putString("io.mimi.music.utils.MimiPreference.KEY_QUEUE_LAST_PLAYED_SONG", serializedSong)
                        .apply();
            }
        }
        unbindPlayerService();
        I = true;
    }

    @Override
    public void V() {
        // Binds with BIND_AUTO_CREATE, which creates the service if needed, and also starts it
        // with the same startforeground action, so it stays running after an unbind until it is
        // stopped.
        I = true;
        String action = "action_service_startforeground";
        Intent intent = new Intent(f(),
                MusicPlayerService.class);
        intent.setAction(action);
        f().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        f().startService(intent);
    }

    /**
     * A null song leaves every view unchanged.
     */
    public final void updateSong(final Song nextSong) {
        if (nextSong != null) {
            // Reset cached blurred and color artwork
            blurredArtwork = null;
            colorArtwork = null;

            // Both artwork caches were just cleared, so this delayed updateArtwork call re-blurs,
            // rebuilds the color layer and cross-fades; the new Handler posts to the current
            // thread's looper.
            new Handler().postDelayed(() -> {
                updateArtwork(playerService.getArtwork());
            }, 100);

            String title = nextSong.title;
            // Empty or null titles and artists fall back to the unknown label.
            this.title.setText(TextUtils.isEmpty(title) ? y().getString(R.string.label_unknown) : title);

            String artist = nextSong.artist;
            this.artist.setText(TextUtils.isEmpty(artist) ? y().getString(R.string.label_unknown) : artist);

            // The same int becomes the seek bar maximum and the duration label, so the two always
            // agree.
            int duration = (int) nextSong.duration;
            seekBar.setMax(duration);
            durationText.setText(TimeFormatter.format(duration));

            // Only the first song shown after creation restores the service's position; later
            // songs keep whatever progress the callbacks set.
            if (firstLoad) {
                int currentPosition = playerService.getPlaybackPosition();
                updateCurrentTime(currentPosition);
                seekBar.setProgress(currentPosition);
            }
        }
    }

    /**
     * Shows both labels if the percent label is hidden, sets their text for the given intensity,
     * and re-renders the artwork for it.
     */
    public final void updateIntensityLabel(int intensity) {
        if (intensityPercent.getVisibility() != View.VISIBLE) {
            intensityLabel.setVisibility(View.VISIBLE);
            intensityPercent.setVisibility(View.VISIBLE);
        }
        // Text is only changed when H() returns true; the visibility change above happens either
        // way.
        if (H()) {
            // Zero shows the original label with no percentage; for example 35 shows the percent
            // label and the percentage string formatted with 35.
            if (intensity == 0) {
                intensityLabel.setText(a(R.string.label_mimified_percent_original));
                intensityPercent.setText("");
            } else {
                intensityLabel.setText(a(R.string.label_mimified_percent));
                intensityPercent.setText(String.format(y().getString(R.string.percentage), intensity));
            }
        }
        // Each intensity change re-composites the background 100 ms later; the caches are kept, so
        // no cross-fade runs.
        new Handler().postDelayed(() -> {
            updateArtwork(playerService.getArtwork());
        }, 100);
    }

    @Override
    public void onQueueChanged() {
        // The repository size decides between the main layout and the empty layout below.
        int medCount = SongRepository.getInstance().getSongs().size();

        // The spinner is hidden here only once the service is bound.
        if (serviceBound) {
            progressSpinner.setVisibility(View.GONE);
        }

        if (medCount > 0) {
            contentEmpty.setVisibility(View.GONE);
            contentMain.setVisibility(View.VISIBLE);
            contentPermissions.setVisibility(View.GONE);

            contentPermissions.setVisibility(View.GONE);
            intensityContent.setVisibility(View.VISIBLE);
            soundController.setVisibility(View.VISIBLE);
            if (seekArc != null) {
                // On the first app open the arc starts at 50; on later opens it uses the saved
                // intensity.
                int initialVolume = 50;
                boolean firstOpen = AppPreferences.getInstance().getAppOpens() == 1;
                int uiVolume = firstOpen ? initialVolume
                        : AppPreferences.getInstance().getIntensity();
                // Raises the open count from 1 to 2, so the next call reads the saved intensity
                // instead of 50.
                if (firstOpen) {
                    AppPreferences appPrefs = AppPreferences.getInstance();
                    int appOpensCount = appPrefs.getAppOpens();
                    appPrefs.prefs.edit()
                            .putInt("io.mimi.music.models.datasource.MimiPreference.KEY_APP_OPENS",
                                    appOpensCount + 1)
                            .apply();
                }

                // Sets the arc, label and service volume together so all three start at the same
                // value.
                seekArc.setProgress(uiVolume);
                updateIntensityLabel(uiVolume);
                applyIntensity(uiVolume);
            }

            // The play button stays disabled from view creation until at least one song exists.
            playButton.setEnabled(true);

            if (playerService != null) {
                Song song;
                // With no current song, the first repository song becomes current so the screen
                // and service have something to show and play.
                if (playerService.getCurrentSong() == null) {
                    // Load up first song data
                    song = SongRepository.getInstance().getSongs().get(0);
                    playerService.setCurrentSong(song);
                } else {
                    song = playerService.getCurrentSong();
                }
                updateSong(song);
            }
        } else {
            // With no songs, the background is cleared to white, the empty layout shown, and the
            // service told to close.
            this.background.setImageBitmap(null);
            this.background.setBackground(new ColorDrawable(Color.WHITE));

            contentEmpty.setVisibility(View.VISIBLE);
            contentMain.setVisibility(View.GONE);
            contentPermissions.setVisibility(View.GONE);

            String action = "action_service_close";
            Intent intent = new Intent(f(), MusicPlayerService.class);
            intent.setAction(action);
            f().startService(intent);
        }

        // Only check if first load only
        if (firstLoad) {
            // Cleared after the first call on both branches, which ends every firstLoad-only path.
            firstLoad = false;
        }
    }

    /**
     * Returns at once when f() is null; both storage permissions are needed to show content.
     */
    public final void checkPermissions() {
        if (f() == null) {
            return;
        }

        if (PermissionUtils.hasPermission(f(), Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                PermissionUtils.hasPermission(f(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The first load resets the audio cache, restores the queue from the saved QueueState,
            // and lays out the screen through onQueueChanged.
            if (firstLoad) {
                progressSpinner.setVisibility(View.GONE);
                // Reset audio cache
                AudioCache.getInstance().reset();
                // Restore the song queue from the saved queue state
                QueueState queueState = ServiceHolder.getInstance().getQueueState();
                ServiceHolder.getInstance().setSongQueue(queueState.songs);
                onQueueChanged();
            } else {
                // Later calls load artwork in the background; THREAD_POOL_EXECUTOR lets the task
                // run in parallel with other AsyncTasks instead of queuing behind them.
                new ArtworkLoadTask(f(), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } else {
            // Without both permissions only the permissions layout is shown; the settings text and
            // button appear only if a denial was recorded earlier.
            contentPermissions.setVisibility(View.VISIBLE);
            contentEmpty.setVisibility(View.GONE);
            contentMain.setVisibility(View.GONE);

            // Hide 'Settings' button by default
            permissionsSettingsText.setVisibility(View.GONE);
            permissionsSettingsButton.setVisibility(View.GONE);
            // Show the 'open setting' button only if user previously denied runtime permission
            if (AppPreferences.getInstance().prefs.getBoolean("io.mimi.music.utils.MimiPreference.KEY_PERMISSION_DENIED", false)) {
                permissionsSettingsText.setVisibility(View.VISIBLE);
                permissionsSettingsButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Inflates the player layout, looks up every view into the fields, sets click and seek
     * listeners, and sets the starting icon, alpha and visibility states before returning the root
     * view.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_player, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.barmer_toolbar);
        setupToolbar(toolbar, a(R.string.title_player));

        contentEmpty = rootView.findViewById(R.id.content_empty);
        contentMain = rootView.findViewById(R.id.content_main);
        contentPermissions = rootView.findViewById(R.id.content_permissions);
        background = rootView.findViewById(R.id.background);
        progressSpinner = rootView.findViewById(R.id.progress_spinner);

        title = rootView.findViewById(R.id.title);
        artist = rootView.findViewById(R.id.artist);

        currentTime = rootView.findViewById(R.id.time_current_position);

        durationText = rootView.findViewById(R.id.time_duration);

        permissionsSettingsText = rootView.findViewById(R.id.txt_layout_permissions_settings);

        controlLayout = rootView.findViewById(R.id.control_layout);

        seekBar = rootView.findViewById(R.id.seek_bar);
        logoImage = rootView.findViewById(R.id.mimi_music_logo);
        seekArc = rootView.findViewById(R.id.seek_arc);
        intensityLabel = rootView.findViewById(R.id.mimified_label);
        intensityPercent = rootView.findViewById(R.id.mimified_percent);
        intensityContent = rootView.findViewById(R.id.content_mimify);
        intensityContent.setVisibility(View.INVISIBLE);   // Initial visibility.
        soundController = rootView.findViewById(R.id.sound_controller);
        soundController.setVisibility(View.INVISIBLE); // Initial visibility.

        ImageView toolbarLogo = rootView.findViewById(R.id.barmer_logo_image);
        Drawable favIcon = toolbarLogo.getDrawable();
        int white = a_2.a(m(), R.color.haem_white);
        // Drawable.setTint exists only from Lollipop, so older versions keep the drawable's own
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            favIcon.setTint(white);
        }

        TextView permissionsGrantButton = rootView.findViewById(R.id.txt_layout_permissions_grant);
        // Logs the analytics event before asking for file permission.
        permissionsGrantButton.setOnClickListener(v -> {
            Analytics.getInstance().logEvent("SU_Grant_File_Permission_Screen");
            PermissionUtils.requestFilePermission(f());
        });

        permissionsSettingsButton = rootView.findViewById(R.id.txt_layout_permissions_settings_btn);
        permissionsSettingsButton.setOnClickListener(v -> PermissionUtils.openAppSettings(f()));

        playButton = rootView.findViewById(R.id.play);
        // When playing, shows the play icon, stops position updates and sends the pause action;
        // otherwise starts playback as below.
        playButton.setOnClickListener(v -> {
            if (playerService.isPlaying()) {
                if (playerService.isPlaying()) {
                    showPlayIcon();
                    cancelUpdates();
                    String action = "action_service_pause";
                    Intent intent = new Intent(f(), MusicPlayerService.class);
                    intent.setAction(action);
                    f().startService(intent);
                }
            } else {
                cancelUpdates();
                // A non-zero seek bar position, for example one restored on first load or dragged
                // while paused, is sent to the service before the play action so playback starts
                // there.
                if (seekBar.getProgress() != 0) {
                    playerService.seekTo(this.seekBar.getProgress());
                }
                showPauseIcon();
                scheduleUpdates();
                String action = "action_service_play";
                Intent intent = new Intent(f(), MusicPlayerService.class);
                intent.setAction(action);
                f().startService(intent);
            }
        });
        // Enabled in onQueueChanged() once songs are available
        playButton.setEnabled(false);

        skipNextButton = rootView.findViewById(R.id.skip_next);
        skipNextButton.setOnClickListener(v -> {
            // Updates stop at once, but the skip is posted on the view's own handler, not the
            // handler field, so cancelUpdates does not remove it.
            cancelUpdates();
            skipNextButton.getHandler().postDelayed(new SkipNextRunnable(this), 100);
        });

        skipPreviousButton = rootView.findViewById(R.id.skip_previous);
        skipPreviousButton.setOnClickListener(v -> {
            cancelUpdates();
            // The previous action is sent 100 ms after the tap, on the button's own handler.
            skipPreviousButton.getHandler().postDelayed(() -> {
                String action = "action_service_prev";
                Intent intent = new Intent(f(), MusicPlayerService.class);
                intent.setAction(action);
                f().startService(intent);
            }, 100);
        });

        repeatButton = rootView.findViewById(R.id.btn_repeat);
        repeatButton.setOnClickListener(view -> repeatButton.getHandler().postDelayed(() -> {
            // Cycle through the repeat modes 0, 1 and 2
            int repeatMode = AppPreferences.getInstance().getRepeatMode();
            // A stored value outside 0 to 2 is simply incremented, and updateRepeatIcon then
            // leaves the icon as it is.
            if (repeatMode == 2) {
                repeatMode = 0;
            } else {
                repeatMode++;
            }
            // The icon changes before the new mode is written to preferences.
            updateRepeatIcon(repeatMode);

            // Save repeat mode state to preference
            AppPreferences.getInstance().prefs.edit()
                    .putInt("io.mimi.music.utils.MimiPreference.KEY_MIMI_REPEAT", repeatMode)
                    .apply();
        }, 100));

        shuffleButton = rootView.findViewById(R.id.btn_shuffle);
        shuffleButton.setOnClickListener(view -> shuffleButton.getHandler().postDelayed(() -> {
            // Toggles between 0 and 1 and tints the button for 1; any other stored value is left
            // unchanged.
            if (AppPreferences.getInstance().getShuffleMode() == 0) {
                AppPreferences.getInstance().setShuffleMode(1);
                shuffleButton.setColorFilter(y().getColor(R.color.green_blue));
            } else if (AppPreferences.getInstance().getShuffleMode() == 1) {
                AppPreferences.getInstance().setShuffleMode(0);
                shuffleButton.clearColorFilter();
            }
        }, 100));
        // The starting alpha reflects the shuffle mode at view creation; later clicks change the
        // color filter, not the alpha.
        boolean isShuffleOn = AppPreferences.getInstance().getShuffleMode() != 0;
        if (isShuffleOn) {
            shuffleButton.setAlpha(1F);
        } else {
            shuffleButton.setAlpha(0.5F);
        }

        updateRepeatIcon(AppPreferences.getInstance().getRepeatMode());

        logoImage.setClickable(true);
        // Taps switch the intensity off, or from off back on: a progress of 0 restores the value
        // under the KEY_MIMI_VALUE key (50 when absent), any other progress goes to 0.
        logoImage.setOnClickListener(view -> {
            AppPreferences.getInstance().onIntensityToggled(f());
            // Toggle between off and the saved intensity
            int volume = seekArc.getProgress();
            applyIntensity(volume == 0
                    ? AppPreferences.getInstance().prefs
                    .getInt("io.mimi.music.models.datasource.MimiPreference.KEY_MIMI_VALUE", 50) : 0);
        });

        // Fade animation for intensity label on user interaction
        fadeAnimation = new AlphaAnimation(1, 0);
        // Fades from fully opaque to transparent: 500 ms wait, then 1000 ms of fading; what
        // happens after it ends is left to FadeAnimationListener.
        fadeAnimation.setStartOffset(500);
        fadeAnimation.setDuration(1000);
        fadeAnimation.setAnimationListener(new FadeAnimationListener(this));

        // On first load the intensity area and sound controller stay hidden until onQueueChanged
        // shows them.
        if (firstLoad) {
            intensityContent.setVisibility(View.INVISIBLE);
            soundController.setVisibility(View.INVISIBLE);
        }
        title.setSelected(true);
        seekArc.setOnSeekBarChangeListener(new SeekArcListener());
        // The percent text starts from the arc's current progress, but both labels stay hidden
        // until the arc is touched or changed.
        intensityPercent.setText(String.format(y().getString(R.string.percentage), seekArc.getProgress()));
        intensityLabel.setVisibility(View.INVISIBLE);
        intensityPercent.setVisibility(View.INVISIBLE);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // Both listeners are added to view tree observers, so they run when those layouts are laid
        // out.
        contentMain.getViewTreeObserver().addOnGlobalLayoutListener(new MainLayoutListener(this));
        soundController.getViewTreeObserver().addOnGlobalLayoutListener(new SoundControllerLayoutListener(this));

        return rootView;
    }

    /**
     * Composites the background: a color layer filled with the artwork's dominant color, made more
     * opaque as intensity rises, drawn over a blurred copy of the artwork dimmed according to
     * intensity. The blur and color layer are cached per song, so only the blend is redone when
     * intensity changes.
     */
    public final void updateArtwork(Bitmap sourceArtwork) {
        if (f() == null) {
            return;
        }

        try {
            int intensity = seekArc.getProgress();
            Bitmap displayArtwork = sourceArtwork;
            // A null artwork uses the placeholder drawable's bitmap for both the blur and the
            // dominant color.
            if (sourceArtwork == null) {
                displayArtwork = ((BitmapDrawable) a_2.c(f(), R.drawable.placeholder_artwork)).getBitmap();
            }

            boolean transition = false;
            // The blur is redone only after updateSong cleared the cache, and that is also the
            // only time a cross-fade is used.
            if (blurredArtwork == null) {
                transition = true;
                blurredArtwork = ImageUtils.blur(displayArtwork, f());
            }

            if (colorArtwork == null) {
                // The color layer takes intensityContent's size; before that view is laid out its
                // width or height is 0, createBitmap throws IllegalArgumentException, and the
                // catch below shows the placeholder.
                int width = intensityContent.getWidth();
                int height = intensityContent.getHeight();
                colorArtwork = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                // Create canvas and fill it with the dominant color
                int sourceColor = ImageUtils.dominantColor(displayArtwork);
                Canvas canvas = new Canvas(colorArtwork);
                canvas.drawColor(sourceColor);
            }

            // Apply filter with dominant color for background
            float alphaColor = 0.8F;
            float downby = 0.7F;
            float scale = intensity;
            Bitmap coloredArtwork = colorArtwork;
            Bitmap result = Bitmap.createBitmap(coloredArtwork.getWidth(), coloredArtwork.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // The color layer's alpha is 0.8 times the intensity: 50 gives 40 out of 255 and 100
            // gives 80, so the color never fully covers the artwork.
            paint.setAlpha((int) (alphaColor * scale));

            // Draw coloredBackground
            canvas.drawBitmap(coloredArtwork, 0, 0, paint);

            // Dim the blurred artwork and draw the colored layer over it
            Bitmap source = blurredArtwork;
            // Float division, so intensity 50 gives 0.7; 20 gives 0.28, raised to 0.3; 100 gives
            // 1.4, capped at 1.
            float input = scale / 50 * downby;
            if (input < 0.3F) {
                input = 0.3F;
            } else if (input > 1F) {
                input = 1F;
            }

            Bitmap dimmedArtwork = ImageUtils.dim(source, input);
            // The output keeps the dimmed blur's size and config; the color layer is drawn from
            // its top-left corner at its own size.
            Bitmap resultArtwork = Bitmap.createBitmap(dimmedArtwork.getWidth(), dimmedArtwork.getHeight(), dimmedArtwork.getConfig());
            Canvas canvas2 = new Canvas(resultArtwork);
            canvas2.drawBitmap(dimmedArtwork, new Matrix(), null);
            canvas2.drawBitmap(result, new Matrix(), null);

            dimmedArtwork.recycle();
            result.recycle();

            dimmedArtwork.recycle();
            result.recycle();

            // On a song change with an image already shown, the old drawable cross-fades to the
            // new bitmap; otherwise the bitmap is set directly.
            if (transition) {
                // First time loading song or the song has changed
                Drawable currentImageDrawable = background.getDrawable();
                if (currentImageDrawable != null) {
                    // Apply transition from old background to the new one

                    // Create new drawable and do transition
                    Drawable newImageDrawable = new BitmapDrawable(y(), resultArtwork);

                    TransitionDrawable transitionDrawable =
                            new TransitionDrawable(new Drawable[]{currentImageDrawable, newImageDrawable});
                    transitionDrawable.setCrossFadeEnabled(true);
                    background.setImageDrawable(transitionDrawable);
                    // The cross-fade runs for 200 ms.
                    transitionDrawable.startTransition(200);
                } else {
                    // No previous drawable, set the bitmap directly
                    background.setImageBitmap(resultArtwork);
                }
            } else {
                background.setImageBitmap(resultArtwork);
            }
        } catch (IllegalArgumentException ignore) {
            // On failure the image is cleared and the placeholder becomes the view background.
            if (background != null) {
                background.setImageBitmap(null);
                background.setBackground(a_2.c(f(),
                        R.drawable.placeholder_artwork));
            }
        }

    }

    /**
     * Static so it can be called with any fragment instance: while playing it updates the time
     * label, moves the seek bar only when it differs, and schedules the next update. The play or
     * pause icon is then chosen from the bound and playing state.
     */
    public static void refreshPlayback(PlayerFragment playerFragment) {
        if (playerFragment.playerService != null) {
            if (playerFragment.playerService.isPlaying()) {
                int playbackPosition =
                        playerFragment.playerService.getPlaybackPosition();
                playerFragment.updateCurrentTime(playbackPosition);
                if (playerFragment.playerService.isPlaying() &&
                        playbackPosition != playerFragment.seekBar.getProgress()) {
                    playerFragment.seekBar.setProgress(playbackPosition);
                }
                playerFragment.scheduleUpdates();
                playerFragment.showPauseIcon();
            }
            // Not bound or not playing overrides the block above: updates are cancelled and the
            // play icon shown.
            if (!playerFragment.serviceBound || !playerFragment.playerService.isPlaying()) {
                playerFragment.showPlayIcon();
                playerFragment.cancelUpdates();
            } else {
                playerFragment.showPauseIcon();
            }
        }

        // Re-check permissions while the service is bound
        if (playerFragment.serviceBound) {
            playerFragment.checkPermissions();
        }
    }

    @Override
    public void a(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 0) {
            // If user interaction was interrupted, the permission request is cancelled and you receive empty arrays.
            return;
        }

        switch (requestCode) {
            case 1: {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(f(), y().getString(R.string.dialog_message_no_external_storage_permission_title),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Stops updates when playback stops; starts them only if a service is attached and AudioCache
     * reports at least one song.
     */
    @Override
    public void onPlayingChanged(boolean isPlaying) {
        if (!isPlaying) {
            cancelUpdates();
        } else if (playerService != null
                && AudioCache.getInstance().getSongs(false).size() > 0) {
            scheduleUpdates();
        }
    }

    /**
     * Does nothing once serviceConnection is null, as Q leaves it.
     */
    public final void unbindPlayerService() {
        if (serviceConnection == null) {
            return;
        }
        f().unbindService(serviceConnection);
        serviceBound = false;
    }

    /**
     * Field initializers run at construction whatever their position, so this is set before V
     * binds with it.
     */
    public ServiceConnection serviceConnection = new ServiceConnectionHandler(this);

    /**
     * Saves the arc's current progress before moving it, so the saved value is the intensity just
     * left; for example at 40, applyIntensity(0) saves 40 and then sets the arc, label and service
     * volume to 0 and starts the label fade.
     */
    public final void applyIntensity(int intensity) {
        int progress = seekArc.getProgress();
        AppPreferences.getInstance().saveIntensity(progress);
        seekArc.setProgress(intensity);
        updateIntensityLabel(intensity);
        playerService.setVolume(intensity);
        intensityLabel.startAnimation(fadeAnimation);
        intensityPercent.startAnimation(fadeAnimation);
    }

    /**
     * Formats with the same TimeFormatter as the duration label, so both use the same style.
     */
    public final void updateCurrentTime(int time) {
        String positionTime = TimeFormatter.format(time);
        currentTime.setText(positionTime);
    }

    /**
     * Mode 0 shows the plain repeat icon untinted, 1 shows it tinted green_blue, and 2 shows the
     * single-repeat icon; other values leave the button unchanged.
     */
    public final void updateRepeatIcon(int repeatMode) {
        switch (repeatMode) {
            case 0:
                repeatButton.setImageDrawable(a_2.c(f(),
                        R.drawable.ic_btn_repeat));
                repeatButton.clearColorFilter();
                break;
            case 2:
                repeatButton.setImageDrawable(a_2.c(f(),
                        R.drawable.ic_btn_repeat_single));
                break;
            case 1:
                repeatButton.setImageDrawable(a_2.c(f(),
                        R.drawable.ic_btn_repeat));
                repeatButton.setColorFilter(y()
                        .getColor(R.color.green_blue));
                break;
        }
    }

    /**
     * Invalidating controlLayout makes the control area redraw with the new icon.
     */
    public final void showPauseIcon() {
        playButton.setImageResource(R.drawable.ic_pause_white_24dp);
        controlLayout.invalidate();
    }

    public final void showPlayIcon() {
        playButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        controlLayout.invalidate();
    }

    /**
     * Passing null removes every pending callback and message on this handler, not just
     * updateRunnable.
     */
    public final void cancelUpdates() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Cancels first so at most one update is pending on this handler, then posts updateRunnable
     * 250 ms later.
     */
    public final void scheduleUpdates() {
        if (handler == null) {
            handler = new Handler();
        }
        if (updateRunnable == null) {
            updateRunnable = new UpdateRunnable(this);
        }
        cancelUpdates();
        handler.postDelayed(updateRunnable, 250);
    }
}
