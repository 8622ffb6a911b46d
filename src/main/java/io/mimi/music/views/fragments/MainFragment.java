/*
 * Drives the main player screen. It binds to and starts MusicPlayerService, scans the device for
 * songs once storage permission is held, and then shows a permission prompt, an empty view or the
 * player for the current song. Taps on the play, skip, repeat, shuffle and artwork controls become
 * intents or direct calls to the bound service. The service reports back through the listener
 * fields that musicConnection registers. A Handler-driven timer copies the service's playback
 * position into the seek bar and time label, while the circular seek arc sets a mimification level
 * that goes to the service, to MimiPreference and into the tint and saturation of a blurred
 * artwork background.
 */
package io.mimi.music.views.fragments;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.devadvance.circularseekbar.CircularSeekBar;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import io.mimi.music.MimiMusicApplication;
import io.mimi.music.R;
import io.mimi.music.listeners.MimiMusicListeners;
import io.mimi.music.models.datasource.MimiPreference;
import io.mimi.music.models.datasource.SongListDS;
import io.mimi.music.models.entities.PlayList;
import io.mimi.music.models.entities.Song;
import io.mimi.music.services.MusicPlayerService;
import io.mimi.music.tracking.TrackingManager;
import io.mimi.music.utils.BitmapUtils;
import io.mimi.music.utils.CloudUtils;
import io.mimi.music.utils.PermissionUtils;
import io.mimi.music.utils.ScanTask;
import io.mimi.music.utils.SoundUtils;
import io.mimi.music.views.activities.MainActivity;
import io.mimi.sdk.player.MimiPlayer;

public class MainFragment extends BaseFragment
        implements MimiMusicListeners.OnSoundsScannedListener {

    /**
     * Stays true until the first onSoundsScanned finishes. While it is true, scanSoundFiles scans
     * synchronously and layoutSoundData copies the service's current position into the bar.
     */
    private boolean firstTime = true;
    // Background
    private Bitmap backgroundArtworkForStableBlur = null;
    /**
     * Solid main-color layer the size of mContentView, paired with backgroundArtworkForStableBlur
     * above. Both are set to null together when the artwork changes, so the next background build
     * recomputes them.
     */
    private Bitmap artworkColor = null;
    // Sound service & Notification
    private MusicPlayerService musicSrv;
    /**
     * Service intent built once. Its being non-null is what keeps initializeMusicPlayer from
     * binding and starting a second time; onSoundsScanned replaces it with a close intent.
     */
    private Intent playIntent;
    /**
     * Set only after onServiceConnected has registered every listener and run the first scan, so
     * onResume rescans only once musicSrv is reachable.
     */
    private boolean musicBound;
    // Sound control
    private Handler mPlayTimeHandler;
    /**
     * Single reusable position-polling runnable created lazily by updatePlayingTime. Nothing else
     * is posted to mPlayTimeHandler, so clearing that handler stops exactly this loop.
     */
    private Runnable mTimer;
    /**
     * Song last laid out on the current views. layoutSoundData compares against it by reference to
     * skip relayouts of the same object.
     */
    private Song mSong;
    // Animations
    private AlphaAnimation mFadeOutAnimation;
    // Layouts
    private View mControlLayout;
    private View mContentView;
    private RelativeLayout mArtworkLayout;
    private View mSoundControllerView;
    // ImageViews
    private CircleImageView mArtworkCircle;
    private ImageView mPlayButton;
    private ImageView skipButton;
    private ImageView prevButton;
    private ImageView mBackgroundView;
    private ImageView mRepeatButton;
    private ImageView mShuffleButton;
    // TextViews
    private TextView mTitleTextView;
    private TextView mArtistTextView;
    private TextView mTimeDuration;
    private TextView mTimeCurrentPosition;
    private TextView mMimified;
    private TextView mMimifiedPercent;
    // ProgressBar
    private ProgressBar mProgressSpinner;
    // SeekBar
    private CircularSeekBar mSeekArc;
    private CircleImageView mBackgroundCenter;
    private SeekBar mSeekBar;
    private RelativeLayout mEmptyLayout;
    private RelativeLayout mMainLayout;
    private RelativeLayout mPermissionsLayout;
    private TextView mPermissionsSettingsTxt;
    private TextView mPermissionsSettingsBtn;

    /**
     * @see Fragment#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps musicSrv, the binding and the timer fields across
        // configuration changes, which is what onDestroyView relies on when it skips stopping
        // playback.
        setRetainInstance(true);
        // Binding completes asynchronously, so musicSrv stays null until onServiceConnected runs;
        // this is why most methods below check it before use.
        initializeMusicPlayer();
    }

    /**
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_bar_main, container, false);

        // Setup the status bar to have the same background color with
        // the toolbar for Lollipop and newer devices.
        ImageView statusBar = (ImageView) view.findViewById(R.id.status_bar);
        statusBar.getLayoutParams().height = getStatusBarHeight();

        // Setup the Toolbar
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);
        StateListAnimator stateListAnimator = new StateListAnimator();
        // An empty state set matches every view state, so the app bar always animates to this
        // near-zero elevation and shows almost no shadow.
        stateListAnimator.addState(new int[]{},   // default animator, for when the view is not pressed
                ObjectAnimator.ofFloat(appBarLayout, "elevation", 0.1f));
        appBarLayout.setStateListAnimator(stateListAnimator);
        initializeToolbar(toolbar, "");
        toolbar.setPadding(0,0,0,0);

        statusBar.getLayoutParams().height = getStatusBarHeight();
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        // FLAG_LAYOUT_NO_LIMITS lets the window draw under the system bars; initializeLayoutMargin
        // later insets mMainLayout by the status bar height and the soft button bar size to
        // compensate.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        // Empty
        mEmptyLayout = (RelativeLayout) view.findViewById(R.id.content_empty);
        // Main View
        mMainLayout = (RelativeLayout) view.findViewById(R.id.content_main);
        // Permissions
        mPermissionsLayout = (RelativeLayout) view.findViewById(R.id.content_permissions);
        // Generic background
        mBackgroundView = (ImageView) view.findViewById(R.id.background);
        // Progress Spinner
        mProgressSpinner = (ProgressBar) view.findViewById(R.id.progress_spinner);
        // Title
        mTitleTextView = (TextView) view.findViewById(R.id.title);
        // Artist
        mArtistTextView = (TextView) view.findViewById(R.id.artist);
        // Time
        mTimeCurrentPosition = (TextView) view.findViewById(R.id.time_current_position);
        mTimeDuration = (TextView) view.findViewById(R.id.time_duration);
        // Permission Settings
        mPermissionsSettingsTxt = (TextView) view.findViewById(R.id.txt_layout_permissions_settings);
        // Control
        mControlLayout = view.findViewById(R.id.control_layout);
        // SeekBar
        mSeekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        // Artwork
        mArtworkCircle = (CircleImageView) view.findViewById(R.id.artwork_circle);
        mArtworkLayout = (RelativeLayout) view.findViewById(R.id.artwork_layout);
        // SeekArc
        mSeekArc = (CircularSeekBar) view.findViewById(R.id.seek_arc);
        mMimified = (TextView) view.findViewById(R.id.mimified_label);
        // Mimified Percent
        mMimifiedPercent = (TextView) view.findViewById(R.id.mimified_percent);
        // CenterBackground
        mBackgroundCenter = (CircleImageView) view.findViewById(R.id.background_center);
        // The center disc is filled with a flat color here and is only made visible once
        // initializeArtworkLayoutMargin has positioned the artwork.
        mBackgroundCenter.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.circle_bg)));
        // Content View
        mContentView = view.findViewById(R.id.content);
        // Content and controls start hidden and are made visible only in onSoundsScanned, once at
        // least one song is found.
        mContentView.setVisibility(View.INVISIBLE);
        // Sound Controller View
        mSoundControllerView = view.findViewById(R.id.sound_controller);
        mSoundControllerView.setVisibility(View.INVISIBLE);

        TextView permissionsGrant = (TextView) view.findViewById(R.id.txt_layout_permissions_grant);
        permissionsGrant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for storage access again; scanSoundFiles requires both the read and the
                // write permission before it scans.
                PermissionUtils.requestStoragePermission(getActivity());
            }
        });
        // Permission Settings Button
        mPermissionsSettingsBtn = (TextView) view.findViewById(R.id.txt_layout_permissions_settings_btn);
        // This button and its text are hidden by scanSoundFiles and shown through
        // showPermissionsSettings only when MimiPreference reports an earlier denial.
        mPermissionsSettingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtils.startInstalledAppDetailsActivity(getActivity());
            }
        });

        // Play/Pause button
        mPlayButton = (ImageView) view.findViewById(R.id.play);
        mPlayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // musicSrv is used without a null check. The button stays disabled until
                // onSoundsScanned enables it, and that runs only after onServiceConnected has set
                // musicSrv.
                if (musicSrv.isPlaying()) {

                    pauseSound();

                } else {

                    stopUpdatingPlayTime();
                    // A nonzero progress while paused means the bar was dragged, because the drag
                    // listener seeks only during playback. For example, paused at 0, bar dragged
                    // to 30000, then play tapped: seekTo(30000) runs, then playSound.
                    if (mSeekBar.getProgress() != 0) {
                        musicSrv.seekTo(mSeekBar.getProgress());
                    }
                    playSound();
                }
            }
        });
        mPlayButton.setEnabled(false);

        // Next button
        skipButton = (ImageView) view.findViewById(R.id.skip_next);
        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stop the play time updates.
                stopUpdatingPlayTime();
                // Get handler and then post in a delayed runnable.
                Handler myHandler = skipButton.getHandler();
                // The timer is stopped at once, and the next-track start command reaches the
                // service 100 ms later. Nothing on screen is updated here; the new song arrives
                // through the service's callbacks.
                myHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent playIntent = new Intent(getActivity(), MusicPlayerService.class);
                        playIntent.setAction("action_service_next");
                        getActivity().startService(playIntent);
                    }
                }, 100);
            }
        });

        // Prev button
        prevButton = (ImageView) view.findViewById(R.id.skip_previous);
        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stop the play time updates.
                stopUpdatingPlayTime();
                // Get handler and then post in a delayed runnable.
                Handler myHandler = prevButton.getHandler();
                // Same pattern as the next button, with the previous-track action.
                myHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent playIntent = new Intent(getActivity(), MusicPlayerService.class);
                        playIntent.setAction("action_service_prev");
                        getActivity().startService(playIntent);
                    }
                }, 100);
            }
        });

        mRepeatButton = (ImageView) view.findViewById(R.id.btn_repeat);
        mRepeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get handler and then post in a delayed runnable.
                Handler myHandler = mRepeatButton.getHandler();
                myHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Cycle through the repeat modes 0, 1 and 2
                        int mode = MimiPreference.getInstance().getRepeatMode();
                        // Example: a stored mode of 2 wraps to 0, and setRepeatMode then also
                        // turns shuffle off; a mode of 0 becomes 1 and leaves the stored shuffle
                        // mode unchanged.
                        if (mode == 2) mode = 0;
                        else mode++;
                        // The button is updated before the new repeat mode is stored;
                        // setRepeatMode writes only the shuffle preference, never the repeat one.
                        setRepeatMode(mode);
                        MimiPreference.getInstance().setRepeatMode(mode);
                    }
                }, 100);
            }
        });

        mShuffleButton = (ImageView) view.findViewById(R.id.btn_shuffle);
        mShuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get handler and then post in a delayed runnable.
                Handler myHandler = mShuffleButton.getHandler();
                myHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        setShuffleMode();
                    }
                }, 100);
            }
        });
        // Shuffle mode 0 is drawn dimmed. The setRepeatMode call below dims the button again and
        // resets shuffle to 0 when the stored repeat mode is 0 or 2.
        if(MimiPreference.getInstance().getShuffleMode() == 0) {
            mShuffleButton.setAlpha(0.5f);
        } else {
            mShuffleButton.setAlpha(1.0f);
        }
        setRepeatMode(MimiPreference.getInstance().getRepeatMode());

        mArtworkCircle.setClickable(true);
        mArtworkCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MimiPreference.getInstance().initialize(getActivity());
                // Tapping the artwork toggles between 0 and the stored level. Example: arc at 40,
                // tap: setMimification stores 40 and moves the arc to 0. Next tap reads 40, stores
                // the current 0 and moves the arc back to 40; saveMimiValue on pause then stores
                // 40 again.
                if (mSeekArc.getProgress() == 0) {
                    setMimification(MimiPreference.getInstance().getMimiValue());
                } else {
                    setMimification(0);
                }
            }
        });

        // Animations
        mFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        // The labels stay fully visible for 500 ms and fade over 1000 ms. onAnimationEnd then
        // hides them, because the fade alone does not change their visibility.
        mFadeOutAnimation.setStartOffset(500);
        mFadeOutAnimation.setDuration(1000);
        mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mMimified.setVisibility(View.INVISIBLE);
                mMimifiedPercent.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        if (isFirstTime()) {
            mContentView.setVisibility(View.INVISIBLE);
            mSoundControllerView.setVisibility(View.INVISIBLE);
        }

        // Wires both seek listeners and queues the one-shot margin passes, which run only after
        // the first layout gives real view sizes.
        initializeLayout();
        return view;
    }

    /**
     * @see Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        try {
            if (musicSrv != null) {
                //Save playlist
                String jsonPLayList = MimiPreference.getInstance().getPLayList();
                if(jsonPLayList != null) {
                    Gson gson = new Gson();
                    PlayList playList = gson.fromJson(jsonPLayList, PlayList.class);
                    if (playList != null) {
                        playList.setCurrentSong(musicSrv.getCurrentSong());
                        playList.setCurrentPosition(mSeekBar.getProgress());
                        String playListJson = gson.toJson(playList);
                        MimiPreference.getInstance().setPLayList(playListJson);
                    }
                }
                //Stop service and unbind
                musicSrv.stopSelf();
                getActivity().getApplicationContext().unbindService(musicConnection);
                musicBound = false;
                // Clearing the connection and the flag leaves no live binding fields behind on
                // this retained instance.
                musicConnection = null;
            }
        } catch (Exception e) {
        }

        // Whatever happened above, any exception having been dropped, the drawer selection is
        // reset to the mimi item before the fragment goes.
        NavigationView mNavigator = (NavigationView) getActivity().findViewById(R.id.nav_view);
        if (mNavigator != null) mNavigator.setCheckedItem(R.id.nav_mimi);
        super.onDestroy();
    }

    /**
     * @see Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        // A configuration change (e.g. a rotation) keeps this retained fragment, its binding and
        // the playback.
        if (!getActivity().isChangingConfigurations()) {
            // Runs only when the fragment is really leaving; stopSound halts playback and the
            // timer before the service is told to stop.
            stopSound();
            if (musicSrv != null) {
                musicSrv.stopService(playIntent);
            }
        }
        // The song was laid out on the views that go now; new views get it laid out again.
        mSong = null;
        super.onDestroyView();
    }

    /**
     * @see Fragment#onHiddenChanged(boolean)
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // While hidden the timer is stopped to avoid updating unseen views. On showing again it
        // restarts only when a service exists and the application holds at least one song.
        if (hidden == true) {
            stopUpdatingPlayTime();

        } else if (musicSrv != null) {
            if (MimiMusicApplication.getInstance().getSongs().size() > 0) {
                updatePlayingTime();
            }
        }
    }

    /**
     * @see Fragment#onPause()
     */
    @Override
    public void onPause() {
        // The arc level is saved before the fragment can be killed; the timer is stopped only when
        // it was running.
        saveMimiValue();
        if (musicSrv != null && musicSrv.isPlaying()) {
            stopUpdatingPlayTime();
        }
        super.onPause();
    }

    /**
     * @see Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        NavigationView mNavigator = (NavigationView) getActivity().findViewById(R.id.nav_view);
        // The drawer item is checked only when this fragment is the one actually on screen.
        if (mNavigator != null && getUserVisibleHint() && isVisible()) {
            mNavigator.setCheckedItem(R.id.nav_mimi);
        }

        if (musicSrv != null) {
            if (musicSrv.isPlaying()) {
                // Show the current position of the sound in the seek bar.
                int position = musicSrv.getCurrentPosition();

                // On return, the label and the bar are snapped to the service's position before
                // the timer resumes, so the display does not lag by one tick.
                setPlayingTime(position);

                if (musicSrv.isPlaying() && position != mSeekBar.getProgress()) {
                    mSeekBar.setProgress(position);
                }
                updatePlayingTime();
                setPlayButtonAsPause();
            }
            // A second check covers a paused or unbound service: the play icon is shown and any
            // leftover timer loop is cleared.
            if (musicBound && musicSrv.isPlaying()) {
                setPlayButtonAsPause();
            } else {
                setPlayButtonAsPlay();
                stopUpdatingPlayTime();
            }
        }

        if (musicBound) {
            // Rescans on every resume once bound, so files added or removed while away are picked
            // up; after the first scan this runs asynchronously through ScanTask.
            scanSoundFiles();
        }
    }

    /**
     * @see Fragment#onRequestPermissionsResult(int, String[], int[])
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty arrays. For request code 1, only the first result
        // is inspected, and a denial just shows a toast.
        if (grantResults.length == 0) return;
        switch (requestCode) {
            case 1:
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(getActivity(), getResources().
                            getString(R.string.dialog_message_no_external_storage_permission_title), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }

    /**
     * @param progress SeekBar real progress
     */
    private void changeArtWorkStatusByCircularSeek(int progress) {

        // Both labels are made visible while the arc moves; the fade animation started elsewhere
        // hides them again.
        if (mMimifiedPercent.getVisibility() != View.VISIBLE) {
            mMimified.setVisibility(View.VISIBLE);
            mMimifiedPercent.setVisibility(View.VISIBLE);
        }

        changeTextStatusByCircularSeek(progress);

        // Update background when seek bar is dragging.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                setBackgroundAsStableBlurAndSaturation(musicSrv.getCurrentArtwork());
            }
        }, 100);
    }

    private void changeTextStatusByCircularSeek(int progress) {
        // Progress 0 shows the label for the original sound and an empty percent; any other value,
        // for example 35, shows the percent label with the percentage resource formatted with 35.
        if (progress == 0) {
            mMimified.setText(getString(R.string.label_mimified_percent_original));
            mMimifiedPercent.setText("");
        } else {
            mMimified.setText(getString(R.string.label_mimified_percent));
            mMimifiedPercent.setText(String.format(getResources().getString(R.string.percentage), progress));
        }
    }

    /**
     * Get the soft buttons bar size for portrait
     *
     */
    public static int getSoftButtonsBarSizePort(Activity activity) {
        // getRealMetrics is only available with API 17 and +
        int result = 0;
        // getMetrics gives the height left to apps and getRealMetrics the full screen height;
        // their difference is the soft button bar. Example: real 1920, usable 1794 gives 126;
        // equal heights give 0.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return result;
    }

    /** @return {@code true} if it is the first time, {@code false} otherwise */
    private boolean isFirstTime() {
        return firstTime;
    }

    private void initializeLayoutMargin() {
        ViewTreeObserver viewTreeObserver = mMainLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the margins are applied once,
                // after the first layout pass gives real sizes.
                mMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMainLayout.getLayoutParams();
                // The top margin equals the status bar height and the bottom margin the soft
                // button bar height; this offsets the FLAG_LAYOUT_NO_LIMITS set in onCreateView.
                layoutParams.setMargins(0, getStatusBarHeight(), 0, getSoftButtonsBarSizePort(getActivity()));

                mMainLayout.setLayoutParams(layoutParams);
            }
        });

    }

    private void initializeArtworkLayoutMargin() {
        ViewTreeObserver viewTreeObserver = mSoundControllerView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mSoundControllerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                mBackgroundCenter.setVisibility(View.VISIBLE);

                // Center the artwork vertically in the space above the controls
                int mainLayoutHeight = mMainLayout.getHeight();
                // p is the vertical space left for the artwork. Example: main layout 1800, status
                // bar 72, controls 500, no soft bar gives p = 1228; round(614) minus half of a
                // 600-pixel artwork layout gives a top margin of 314.
                int p = Math.round(mainLayoutHeight - getStatusBarHeight() -
                        mControlLayout.getHeight() - getSoftButtonsBarSizePort(getActivity()));
                int topMargin = (int) (Math.round(p / 2.0f) - mArtworkLayout.getHeight() / 2.0f);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mArtworkLayout.getLayoutParams();
                layoutParams.setMargins(0, topMargin, 0, 0);

                mArtworkLayout.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Configure SeekBar and SeekArc
     */
    private void initializeLayout() {
        mTitleTextView.setSelected(true);
        // The arc listener pushes every level change to the service and shows the percent labels;
        // the bar listener handles seeking within the song.
        mSeekArc.setOnSeekBarChangeListener(new OnSeekBarChangeListener());
        mMimifiedPercent.setText(String.format(getResources().getString(R.string.percentage), mSeekArc.getProgress()));
        mMimified.setVisibility(View.INVISIBLE);
        mMimifiedPercent.setVisibility(View.INVISIBLE);
        mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        initializeLayoutMargin();
        initializeArtworkLayoutMargin();
    }

    private void initializeMusicPlayer() {
        // Runs only once per retained instance, because playIntent is kept once set.
        if (playIntent == null) {
            playIntent = new Intent(getActivity(), MusicPlayerService.class);
            // This action goes both into the bind and into the start command.
            playIntent.setAction("action_service_startforeground");
            // The service is both bound and started, so it keeps running after unbindService until
            // it is stopped. It is bound through the application, which outlives the activities
            // this retained fragment moves across.
            getActivity().getApplicationContext().bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
            getActivity().startService(playIntent);
        }
    }

    /**
     * Layout Sound data
     *
     * @param song sound
     */
    private void layoutSoundData(Song song) {

        // Nothing is done for a null song or for the object already shown. The artwork block runs
        // for the first song, for a different artwork URI, or for any song for which
        // CloudUtils.isSpotifySong is true.
        if (mSong != song && song != null) {
            if ((mSong == null || !mSong.getArtWorkUri().equals(song.getArtWorkUri())) || CloudUtils.isSpotifySong(song)) {
                // Background
                backgroundArtworkForStableBlur = null;
                artworkColor = null;
                setArtwork(musicSrv.getCurrentArtwork());

                // Update background when song is changed.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        setBackgroundAsStableBlurAndSaturation(musicSrv.getCurrentArtwork());
                    }
                }, 100);
            }
            if (mSong != song) {
                mSong = song;
                setTitle(song.getTitle());
                setArtist(song.getArtist());
                setDuration((int) song.getDuration());
                // Only on the first scan is the service's position copied into the bar, restoring
                // where playback stood; later songs start from whatever the skip and play
                // callbacks set.
                if (firstTime) {
                    int position = musicSrv.getCurrentPosition();
                    setPlayingTime(position);
                    mSeekBar.setProgress(position);
                }
            }
        }
    }

    private void pauseSound() {
        // The service is told to pause only when it is playing; the icon swaps and the timer stops
        // first so no tick redraws the old state.
        if (musicSrv.isPlaying()) {
            setPlayButtonAsPlay();
            stopUpdatingPlayTime();
            Intent playIntent = new Intent(getActivity(), MusicPlayerService.class);
            playIntent.setAction("action_service_pause");
            getActivity().startService(playIntent);
        }
    }

    /**
     * Play Sound
     */
    private void playSound() {
        // The icon is shown as pause and the timer is started before the service gets the play
        // action; the timer's first tick comes 250 ms later.
        setPlayButtonAsPause();
        updatePlayingTime();
        Intent playIntent = new Intent(getActivity(), MusicPlayerService.class);
        playIntent.setAction("action_service_play");
        getActivity().startService(playIntent);
    }

    private void removeEmptyView() {
        mEmptyLayout.setVisibility(View.GONE);
        mMainLayout.setVisibility(View.VISIBLE);
        mPermissionsLayout.setVisibility(View.GONE);
    }

    /**
     * Save the mimi value in the shared preferences
     */
    private void saveMimiValue() {
        // At 0 (the artwork's toggle) the stored value is the level the next tap goes back to.
        if (mSeekArc.getProgress() != 0) {
            MimiPreference.getInstance().setMimiValue(mSeekArc.getProgress());
        }
    }

    private void scanSoundFiles() {
        // Check permission
        if (getActivity() == null) return;
        // Both read and write permission are required. Without either, only the permission layout
        // is shown, with its settings hint hidden unless MimiPreference records an earlier denial.
        if (!PermissionUtils.isPermissionGranted(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                !PermissionUtils.isPermissionGranted(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
            mPermissionsLayout.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
            mMainLayout.setVisibility(View.GONE);
            mPermissionsSettingsTxt.setVisibility(View.GONE);
            mPermissionsSettingsBtn.setVisibility(View.GONE);
            if (MimiPreference.getInstance().isPermissionDenied()) {
                showPermissionsSettings();
            }
            return;
        }
        // On the first run the scan happens synchronously on this thread and onSoundsScanned is
        // called straight after; later scans go through ScanTask, which receives this fragment as
        // its OnSoundsScannedListener.
        if (isFirstTime()) {
            // No need to show progress.
            mProgressSpinner.setVisibility(View.GONE);
            SongListDS.getInstance().scanSongs();
            onSoundsScanned();
        } else {
            ScanTask scanTask = new ScanTask(getActivity(), this);
            // Execute in a concurrent way.
            scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void showPermissionsSettings() {
        mPermissionsSettingsTxt.setVisibility(View.VISIBLE);
        mPermissionsSettingsBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Connection to the music player service.
     */
    private ServiceConnection musicConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Every player callback below is registered before the first scan, so events raised
            // while the first song is set already reach this fragment.
            MusicPlayerService.MusicBinder binder = (MusicPlayerService.MusicBinder) service;
            //get service
            musicSrv = binder.getService();
            musicSrv.setOnCompletionListener(mOnCompletionListener);
            musicSrv.setOnPreparedListener(mOnPreparedListener);
            musicSrv.setOnSeekCompleteListener(mOnSeekCompleteListener);
            musicSrv.setOnErrorListener(mOnErrorListener);
            musicSrv.setOnNotificationCloseListener(mOnNotificationCloseListener);
            musicSrv.setmOnSkipSongListener(mOnSkipSongListener);
            musicSrv.setmOnPlaySong(mOnPlaySong);
            musicSrv.setOnSpotifyArtworkListener(new MimiMusicListeners.OnSpotifyArtworkListener() {
                @Override
                public void onArtworkReceived(final Bitmap artwork) {
                    backgroundArtworkForStableBlur = null;
                    artworkColor = null;
                    setArtwork(artwork);
                    // Update background with the received artwork.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            setBackgroundAsStableBlurAndSaturation(artwork);
                        }
                    }, 100);
                }
            });
            // musicBound is set only after this scan, so an onSoundsScanned reached synchronously
            // here sees it false and leaves the spinner alone; the first-run path has already
            // hidden it.
            scanSoundFiles();
            musicBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; musicSrv keeps its last reference.
            musicBound = false;
        }
    };

    private void setBackgroundAsStableBlurAndSaturation(Bitmap currentArtwork) {

        // Returns early when the fragment is detached, since getResources and getActivity are
        // needed below.
        if (getActivity() == null) return;

        try {
            boolean needFadeAnimation = false;
            int progress = mSeekArc.getProgress();
            Bitmap artworkWithFirstMimification = currentArtwork;
            // There is no artwork and set the placeholder artwork
            if (artworkWithFirstMimification == null) {
                // A song without artwork is blurred and colored from the placeholder drawable
                // instead.
                artworkWithFirstMimification = ((BitmapDrawable) getResources().getDrawable(R.drawable.placeholder_artwork)).getBitmap();
            }
            if (backgroundArtworkForStableBlur == null) {
                // A null blur layer means new artwork, so this build cross-fades from the old
                // image; arc-only updates keep the layer and swap the image at once.
                needFadeAnimation = true;
            }
            // Get stable blur bitmap
            if (backgroundArtworkForStableBlur == null) {
                backgroundArtworkForStableBlur = BitmapUtils.createBackgroundArtworkForStableBlur(artworkWithFirstMimification, getActivity());
            }

            // Get color bitmap
            if (artworkColor == null) {
                // The color layer matches mContentView's size and is flooded with the main color
                // BitmapUtils picks from the artwork.
                artworkColor = Bitmap.createBitmap(mContentView.getWidth(), mContentView.getHeight(), Bitmap.Config.ARGB_8888);
                int mArtworkMainColor = BitmapUtils.pickUpMainColor(artworkWithFirstMimification);
                Canvas canvas = new Canvas(artworkColor);
                canvas.drawColor(mArtworkMainColor);
            }
            // Set mimification on bitmaps
            Bitmap mimiProgress = BitmapUtils.setAlpha(artworkColor, progress);
            Bitmap stableBlur = BitmapUtils.setSaturation(backgroundArtworkForStableBlur, BitmapUtils.calcSaturationForStableBlur(progress));

            // Set background
            Bitmap bitmap = BitmapUtils.overlay(stableBlur, mimiProgress);
            // Only the two per-call intermediates are recycled; the cached layers survive for the
            // next arc change.
            stableBlur.recycle();
            mimiProgress.recycle();

            if (needFadeAnimation) {
                Drawable[] layers = new Drawable[2];
                // First layer
                layers[0] = mBackgroundView.getDrawable();
                // Cross-fading needs an old drawable to fade from. With no image set yet, the new
                // bitmap is shown directly.
                if (layers[0] != null) {
                    // Second layer
                    layers[1] = new BitmapDrawable(getResources(), bitmap);
                    TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                    transitionDrawable.setCrossFadeEnabled(true);
                    mBackgroundView.setImageDrawable(transitionDrawable);
                    //start the transition
                    transitionDrawable.startTransition(200);
                } else {
                    mBackgroundView.setImageBitmap(bitmap);
                }
            } else {
                mBackgroundView.setImageBitmap(bitmap);
            }

        } catch (IllegalArgumentException e) {
            // An unmeasured mContentView has width 0, and Bitmap.createBitmap rejects that size
            // with this exception; the placeholder is then used. The color layer stays null, so
            // the next call tries again, though without a fade.
            if (mBackgroundView != null) {
                mBackgroundView.setImageBitmap(null);
                mBackgroundView.setBackground(getResources()
                        .getDrawable(R.drawable.placeholder_artwork));
            }
        }
    }

    private void setDuration(int duration) {
        // The bar's max is the song duration, the same unit the timer and seekTo use for
        // positions.
        mSeekBar.setMax(duration);
        mTimeDuration.setText(SoundUtils.formatTime(duration));
    }

    private void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

    private void setMimification(int mimiValue) {
        // The arc's current level is stored before it is replaced, which is what lets the artwork
        // tap toggle back to it.
        MimiPreference.getInstance().setMimiValue(mSeekArc.getProgress());
        mSeekArc.setProgress(mimiValue);
        changeArtWorkStatusByCircularSeek(mimiValue);
        // The service gets the new level directly, as well as through the arc listener that
        // setProgress may trigger.
        musicSrv.setMimification(mimiValue);
        // The fade hides the labels 1.5 s after a programmatic level change.
        mMimified.startAnimation(mFadeOutAnimation);
        mMimifiedPercent.startAnimation(mFadeOutAnimation);
    }

    private void setPlayButtonAsPlay() {
        mPlayButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        // The control layout is invalidated so the new icon is redrawn at once.
        mControlLayout.invalidate();
    }

    private void setPlayButtonAsPause() {
        mPlayButton.setImageResource(R.drawable.ic_pause_white_24dp);
        mControlLayout.invalidate();
    }

    private void setPlayingTime(int currentPosition) {
        mTimeCurrentPosition.setText(SoundUtils.formatTime(currentPosition));
    }

    /**
     * Set Artist
     *
     * @param artist
     */
    private void setArtist(String artist) {
        // A null or empty artist shows the unknown label; setTitle follows the same rule.
        mArtistTextView.setText(TextUtils.isEmpty(artist) ?
                getResources().getString(R.string.label_unknown) : artist);
    }

    /**
     * Set Artwork
     *
     * @param artwork
     */
    private void setArtwork(Bitmap artwork) {
        // A null bitmap shows the placeholder artwork in the circle.
        if (artwork != null) {
            mArtworkCircle.setImageBitmap(artwork);
        } else {
            mArtworkCircle.setImageResource(R.drawable.placeholder_artwork);
        }
    }

    private void setSavedMimiValue() {
        if (mSeekArc != null) {
            int mimi = 50;
            // On the first app open the level is fixed at 50; otherwise the stored level is
            // restored. setMimification then sends it to the service and stores it.
            if (MimiPreference.getInstance().getAppOpens() == 1) {
                mimi = 50;
            } else {
                mimi = MimiPreference.getInstance().getMimiValue();
            }
            mSeekArc.setProgress(mimi);
            changeArtWorkStatusByCircularSeek(mimi);
            setMimification(mimi);
        }
    }

    private void setTitle(String title) {
        mTitleTextView.setText(TextUtils.isEmpty(title) ?
                getResources().getString(R.string.label_unknown) : title);
    }

    private void showEmptyView() {
        mEmptyLayout.setVisibility(View.VISIBLE);
        mMainLayout.setVisibility(View.GONE);
        mPermissionsLayout.setVisibility(View.GONE);
    }

    private void stopSound() {
        // The timer is stopped even when no service exists, so a stale loop cannot outlive
        // playback.
        if (musicSrv != null) {
            musicSrv.stop();
        }
        stopUpdatingPlayTime();
    }

    private void stopUpdatingPlayTime() {
        if (mPlayTimeHandler != null) {
            // A null token removes every pending callback and message on this handler, which only
            // ever holds mTimer.
            mPlayTimeHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Update Playing Time
     */
    private void updatePlayingTime() {
        // Handler and runnable are created lazily and reused. Each tick copies the position and
        // reposts itself every 100 ms while playing; when playback stops, the chain ends by not
        // reposting.
        if (mPlayTimeHandler == null) {
            mPlayTimeHandler = new Handler();
        }
        if (mTimer == null) {
            mTimer = new Runnable() {
                @Override
                public void run() {
                    if (musicSrv != null) {
                        int currentPosition = musicSrv.getCurrentPosition();
                        setPlayingTime(currentPosition);
                        if (musicSrv.isPlaying()) {
                            if (currentPosition != mSeekBar.getProgress()) {
                                mSeekBar.setProgress(currentPosition);
                            }
                            mPlayTimeHandler.postDelayed(this, 100);
                        }
                    }
                }
            };
        }
        // Any pending tick is removed before the first is posted 250 ms out, so repeated calls
        // never start two chains.
        stopUpdatingPlayTime();
        mPlayTimeHandler.postDelayed(mTimer, 250);
    }

    /**
     * Update the repeat button; modes 0 and 2 also turn shuffle off.
     *
     * @param repeatMode repeat mode (0, 1 or 2)
     */
    private void setRepeatMode(int repeatMode) {
        // Mode 0 dims the repeat button and 1 and 2 show it fully, 2 with the single-track icon.
        // Modes 0 and 2 also store shuffle as 0 and dim that button; other values change nothing.
        switch (repeatMode) {
            case 0:
                mRepeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_btn_repeat));
                mRepeatButton.setAlpha(0.5f);
                mShuffleButton.setAlpha(0.5f);
                MimiPreference.getInstance().setShuffleMode(0);
                break;
            case 1:
                mRepeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_btn_repeat));
                mRepeatButton.setAlpha(1.0f);
                break;
            case 2:
                mRepeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_btn_repeat_single));
                mRepeatButton.setAlpha(1.0f);
                mShuffleButton.setAlpha(0.5f);
                MimiPreference.getInstance().setShuffleMode(0);
                break;
            default:
                break;
        }
    }

    /**
     * Toggle shuffle mode and set the matching repeat mode.
     */
    private void setShuffleMode() {
        // Turning shuffle on forces repeat mode 1, the one mode setRepeatMode leaves shuffle alone
        // for; turning it off forces mode 0. Other stored values are left unchanged.
        if (MimiPreference.getInstance().getShuffleMode() == 0) {
            MimiPreference.getInstance().setShuffleMode(1);
            mShuffleButton.setAlpha(1.0f);
            MimiPreference.getInstance().setRepeatMode(1);
            setRepeatMode(1);
        } else if (MimiPreference.getInstance().getShuffleMode() == 1) {
            MimiPreference.getInstance().setShuffleMode(0);
            mShuffleButton.setAlpha(0.5f);
            MimiPreference.getInstance().setRepeatMode(0);
            setRepeatMode(0);
        }
    }

    /**
     * @see MimiMusicListeners.OnSoundsScannedListener#onSoundsScanned()
     */
    @Override
    public void onSoundsScanned() {
        // Decides between player and empty screen from the application's playlist size.
        int songsSize = MimiMusicApplication.getInstance().getPlayList().size();
        if (musicBound) {
            // The spinner is hidden only once bound; on the first synchronous scan scanSoundFiles
            // has already hidden it.
            mProgressSpinner.setVisibility(View.GONE);
        }
        if (songsSize > 0) {
            removeEmptyView();
            mPermissionsLayout.setVisibility(View.GONE);
            mContentView.setVisibility(View.VISIBLE);
            mSoundControllerView.setVisibility(View.VISIBLE);
            // Restoring the saved arc level also sends it to the service before any song starts.
            setSavedMimiValue();
            mPlayButton.setEnabled(true);
            if (musicSrv != null) {
                // A service with no current song gets the first playlist entry, set through
                // setSpotifySound or setSound depending on CloudUtils.isSpotifySong.
                if (musicSrv.getCurrentSong() == null) {
                    // Start with the first song of the playlist
                    Song song = MimiMusicApplication.getInstance().getPlayList().get(0);
                    if (CloudUtils.isSpotifySong(song)) {
                        musicSrv.setSpotifySound(song);
                    } else {
                        musicSrv.setSound(song);
                    }
                    layoutSoundData(song);
                } else {
                    layoutSoundData(musicSrv.getCurrentSong());
                }
            }
        } else {
            // No songs: clear the background and close the service
            mBackgroundView.setImageBitmap(null);
            // With no songs, the background goes to plain white, the empty view shows, and the
            // service receives the close action.
            mBackgroundView.setBackground(new ColorDrawable(Color.WHITE));
            showEmptyView();
            playIntent = new Intent(getActivity(), MusicPlayerService.class);
            playIntent.setAction("action_service_close");
            getActivity().startService(playIntent);
        }
        // Clearing the flag makes later scans run asynchronously and stops layoutSoundData from
        // restoring the position again.
        if (isFirstTime()) {
            setFirstTime(false);
        }
    }

    /**
     * Music Callbacks
     */
    private MimiPlayer.OnCompletionListener mOnCompletionListener = new MimiPlayer.OnCompletionListener() {
        @Override
        public void onCompletion() {
            // For songs that are not Spotify songs, completion is tracked, the bar is reset and
            // the timer stopped; when the service is not already playing, it is moved on with
            // jumpToNextTrack(false).
            if (!CloudUtils.isSpotifySong(musicSrv.getCurrentSong())) {
                TrackingManager.getInstance().trackSongCompletedEvent(musicSrv.getCurrentSong());
                mSeekBar.setProgress(0);
                stopUpdatingPlayTime();
                if (!musicSrv.isPlaying()) {
                    //keep playing
                    musicSrv.jumpToNextTrack(false);
                }
            }
        }
    };
    private MimiPlayer.OnPreparedListener mOnPreparedListener = new MimiPlayer.OnPreparedListener() {
        @Override
        public void onPrepared() {
            // Playback starts through a post on the play button, putting the view updates and the
            // call on the UI thread; the arc's level is applied just before play.
            if (!CloudUtils.isSpotifySong(musicSrv.getCurrentSong())) {
                //start playback
                if (mPlayButton != null) {
                    mPlayButton.post(new Runnable() {
                        public void run() {
                            setPlayButtonAsPause();
                            musicSrv.setMimification(mSeekArc.getProgress());
                            musicSrv.play();
                        }
                    });
                }
            }
        }
    };

    private MimiPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new MimiPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete() {
            // After a seek during playback the timer restarts on the UI thread. For a paused
            // Spotify song the label and the bar are updated once with the new position instead.
            if (musicSrv != null) {
                if (musicSrv.isPlaying()) {
                    if (mPlayButton != null) {
                        mPlayButton.post(new Runnable() {
                            @Override
                            public void run() {
                                updatePlayingTime();
                            }
                        });
                    }
                } else if (CloudUtils.isSpotifySong(musicSrv.getCurrentSong())) {
                    int currentPosition = musicSrv.getCurrentPosition();
                    setPlayingTime(currentPosition);
                    mSeekBar.setProgress(currentPosition);
                }
            }
        }
    };

    private MimiPlayer.OnErrorListener mOnErrorListener = new MimiPlayer.OnErrorListener() {

        /**
         * Called to indicate an error.
         */
        @Override
        public void onError(int extra) {
            // Errors are handled only for songs that are not Spotify songs and only while
            // attached; the icon reset is moved to the UI thread.
            if (!CloudUtils.isSpotifySong(musicSrv.getCurrentSong()) && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setPlayButtonAsPlay();
                    }
                });
                // A missing data source skips to the next track with jumpToNextTrack(true), plays
                // it, and reruns onSoundsScanned to lay out the new song; other error codes only
                // show a toast.
                if (extra == MimiPlayer.ERROR_DATASOURCE) {
                    // File not found so skip to next track
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_message_no_file_found), Toast.LENGTH_SHORT).show();
                    musicSrv.jumpToNextTrack(true);
                    musicSrv.play();
                    onSoundsScanned();
                } else {
                    // Unhandled error so notify user
                    try {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_message_playing), Toast.LENGTH_SHORT).show();
                    } catch (IllegalStateException e) {
                        // Ignored when the fragment is no longer attached
                    }
                }
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The time label follows the bar for both drags and timer updates.
            setPlayingTime(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The timer is stopped while a finger is on the bar, so ticks do not pull the thumb
            // back.
            stopUpdatingPlayTime();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Only a playing song seeks at release. A paused song keeps the dragged progress, and
            // the play button seeks to it before playing.
            if (musicSrv != null && musicSrv.isPlaying()) {
                setPlayingTime(seekBar.getProgress());
                musicSrv.seekTo(seekBar.getProgress());
            }
        }
    };

    private MimiMusicListeners.OnNotificationCloseListener mOnNotificationCloseListener = new MimiMusicListeners.OnNotificationCloseListener() {
        @Override
        public void onNotificacionClose() {
            // Close all activities of the app
            getActivity().finishAffinity();
        }
    };

    private MimiMusicListeners.OnSkipSongListener mOnSkipSongListener = new MimiMusicListeners.OnSkipSongListener() {
        @Override
        public void onSkip() {
            // Every song resets the bar and time. Songs for which isSpotifySong is true are laid out
            // at once; others stop the timer, then lay out in a posted runnable on the UI thread.
            if (CloudUtils.isSpotifySong(musicSrv.getCurrentSong())) {
                mSeekBar.setProgress(0);
                setPlayingTime(0);
                layoutSoundData(musicSrv.getCurrentSong());
            } else {
                if (mPlayButton != null) {
                    stopUpdatingPlayTime();
                    mSeekBar.setProgress(0);
                    setPlayingTime(0);
                    mPlayButton.post(new Runnable() {
                        @Override
                        public void run() {
                            if (musicSrv != null) {
                                layoutSoundData(musicSrv.getCurrentSong());
                            }
                        }
                    });
                }
            }
        }
    };


    private MimiMusicListeners.OnPlaySongListener mOnPlaySong = new MimiMusicListeners.OnPlaySongListener() {

        @Override
        public void onPlaySong(Song song) {
            // Callbacks arriving after the fragment is detached are ignored, since getActivity and
            // the views are needed below.
            if (isDetached() || getActivity() == null) {
                return;
            }
            // The icon and the timer follow the service's actual state; while paused the label is
            // drawn from the bar's progress.
            if (musicSrv.isPlaying()) {
                setPlayButtonAsPause();
                updatePlayingTime();
            } else {
                stopUpdatingPlayTime();
                setPlayButtonAsPlay();
                setPlayingTime(mSeekBar.getProgress());
            }
            // A non-null song is laid out and the activity's navigation handler is invoked with
            // the mimi item, as if that item had been chosen in the drawer.
            if (song != null) {
                layoutSoundData(song);
                if (getActivity() != null) {
                    NavigationView mNavigator = (NavigationView) getActivity().findViewById(R.id.nav_view);
                    if (mNavigator != null) {
                        mNavigator.setCheckedItem(R.id.nav_mimi);
                        ((MainActivity) getActivity()).onNavigationItemSelected(mNavigator.getMenu().findItem(R.id.nav_mimi));
                    }
                }
            }
        }
    };

    private class OnSeekBarChangeListener implements CircularSeekBar.OnCircularSeekBarChangeListener {
        /**
         * Guards the fade start at release; it is false as declared.
         */
        private boolean isFadeOutAnimationStarted = false;

        public OnSeekBarChangeListener() {
        }

        @Override
        public void onStartTrackingTouch(CircularSeekBar seekBar) {
            // Cancelling the fade keeps the labels visible for the whole drag.
            mFadeOutAnimation.cancel();
            mMimified.setVisibility(View.VISIBLE);
            mMimifiedPercent.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgressChanged(final CircularSeekBar circularSeekBar, final int progress, boolean fromUser) {
            if (musicSrv != null) {
                // Every change, including programmatic ones, goes to the service; only user drags
                // are written to MimiPreference.
                musicSrv.setMimification(progress);
                if (fromUser) {
                    MimiPreference.getInstance().setMimiValue(progress);
                }
            }
            changeArtWorkStatusByCircularSeek(progress);
        }

        @Override
        public void onStopTrackingTouch(CircularSeekBar seekBar) {
            // Releasing the arc starts the delayed fade that hides both labels.
            if (!isFadeOutAnimationStarted) {
                mMimified.startAnimation(mFadeOutAnimation);
                mMimifiedPercent.startAnimation(mFadeOutAnimation);
            }
        }
    }
}
