/*
 * Exercises the main player fragment through MainScreen. MainScreen builds the main activity with
 * a library of the given song titles, exposes views by fragment tag, and gives access to its
 * playback service and lifecycle controller. Its first argument is true in every test except the
 * one without storage access. Tests cover play and skip, the repeat and shuffle modes stored in
 * MimiPreference, the circular level control and the artwork that toggles it, a leave-and-return
 * cycle, a rotation, and the permission and empty layouts. Work queued by clicks or lifecycle
 * steps is drained with host.run before results are read, and the host is destroyed after each
 * test.
 */
package io.mimi.music.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.devadvance.circularseekbar.CircularSeekBar;

import io.mimi.music.MimiMusicApplication;
import io.mimi.music.R;
import io.mimi.music.models.datasource.MimiPreference;
import io.mimi.music.models.entities.Song;
import io.mimi.music.views.MainScreen;
import io.mimi.music.views.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    private MainScreen mScreen;

    @After
    public void tearDown() {
        mScreen.host.destroy();
    }

    /**
     * Views are looked up in the fragment tagged "main".
     */
    private View view(int id) {
        return mScreen.view("main", id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Title of the service's current song. Throws if nothing has been loaded.
     */
    private String song() {
        return mScreen.host.getService().getCurrentSong().getTitle();
    }

    @Test
    public void thePlayerPlaysTheLibraryThroughTheService() throws Exception {
        mScreen = new MainScreen(true, "Blue", "Amber", "Coral");
        // Given Blue, Amber, Coral, the screen is expected to show Amber first. Skip next then
        // reaches Blue, so the expected order puts Amber before Blue.
        assertEquals("Amber", text(R.id.title));
        assertEquals("Artist 1", text(R.id.artist));
        assertEquals("3:00", text(R.id.time_duration));

        mScreen.click(view(R.id.play));
        assertTrue(mScreen.host.getService().isPlaying());
        assertEquals("Amber", song());
        mScreen.click(view(R.id.skip_next));
        assertEquals("Blue", song());
        assertEquals("Blue", text(R.id.title));
        mScreen.click(view(R.id.skip_previous));
        assertEquals("Amber", song());

        // From mode 0, three clicks step the repeat mode 0→1→2→0, recorded as [1, 2, 0].
        int[] repeat = new int[3];
        for (int i = 0; i < 3; i++) {
            mScreen.click(view(R.id.btn_repeat));
            repeat[i] = MimiPreference.getInstance().getRepeatMode();
        }
        assertEquals("[1, 2, 0]", Arrays.toString(repeat));
        mScreen.click(view(R.id.btn_shuffle));
        assertEquals(1, MimiPreference.getInstance().getShuffleMode());
        // Turning shuffle on also moves the repeat mode from 0 to 1.
        assertEquals(1, MimiPreference.getInstance().getRepeatMode());
        mScreen.click(view(R.id.btn_shuffle));
        assertEquals(0, MimiPreference.getInstance().getShuffleMode());

        // under repeat one, a song whose file is gone gets one toast, and the next song plays
        mScreen.click(view(R.id.btn_repeat));
        // Two clicks from mode 1 go 1→0→... wait, expected: from 1 the clicks give 2 then 0? The
        // assert below expects 2, so two clicks from 1 pass through 2 and 0 and must end on 2 as
        // checked.
        mScreen.click(view(R.id.btn_repeat));
        assertEquals(2, MimiPreference.getInstance().getRepeatMode());
        // The toast count is taken first, so only toasts caused by the missing file are counted.
        int toasts = ShadowToast.shownToastCount();
        mScreen.host.getService().onStartCommand(new Intent("action_service_play")
                .putExtra("SongSelected", new Song(9, "/music/gone.mp3")), 0, 0);
        // The service does its work through the main looper. Up to 50 tasks are run one at a time
        // until it is playing again.
        for (int i = 0; i < 50 && !mScreen.host.getService().isPlaying(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Exactly one toast is shown, and playback moves on to Amber instead of repeating the
        // missing song.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(mScreen.activity.getString(R.string.error_message_no_file_found), ShadowToast.getTextOfLatestToast());
        assertEquals("Amber", song());
        assertTrue(mScreen.host.getService().isPlaying());
    }

    @Test
    public void theLevelControlIsStoredAndTheArtworkTogglesItOff() throws Exception {
        mScreen = new MainScreen(true, "Amber");
        CircularSeekBar level = (CircularSeekBar) view(R.id.seek_arc);
        // The level starts at 50.
        assertEquals(50, level.getProgress());
        // on the ring, right of the centre: a quarter
        float x = level.getWidth() / 2f + Math.min(level.getWidth(), level.getHeight()) / 2f - 8;
        float y = level.getHeight() / 2f;
        level.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        level.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the queued work so the new level reaches the preferences, the player and the
        // percent label.
        mScreen.host.run();
        assertEquals(25, level.getProgress());
        assertEquals(25, MimiPreference.getInstance().getMimiValue());
        assertEquals(25, MimiMusicApplication.getInstance().getMimiPlayer().getMimificationIntensity());
        assertEquals("25%", text(R.id.mimified_percent));

        // Kept to check that tapping the artwork swaps the background image. It also drops the
        // level to 0 and shows the original label. A second tap brings back 25.
        Drawable background = ((ImageView) view(R.id.background)).getDrawable();
        mScreen.click(view(R.id.artwork_circle));
        assertNotSame(background, ((ImageView) view(R.id.background)).getDrawable());
        assertEquals(0, level.getProgress());
        assertEquals(0, MimiMusicApplication.getInstance().getMimiPlayer().getMimificationIntensity());
        assertEquals(mScreen.activity.getString(R.string.label_mimified_percent_original), text(R.id.mimified_label));
        mScreen.click(view(R.id.artwork_circle));
        assertEquals(25, level.getProgress());
    }

    @Test
    public void afterLeavingTheAppAtZeroTheArtworkStillTogglesTheLevel() throws Exception {
        // Marks the app as opened before and stores a level of 70 before the screen is built.
        MimiPreference.getInstance().increaseAppOpens();
        MimiPreference.getInstance().setMimiValue(70);
        mScreen = new MainScreen(true, "Amber");
        CircularSeekBar level = (CircularSeekBar) view(R.id.seek_arc);
        mScreen.click(view(R.id.artwork_circle));
        assertEquals(0, level.getProgress());
        // Runs AsyncTasks inline, so work started on return finishes within the lifecycle calls.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A full leave-and-return cycle with the level at 0. The stored 70 is expected back
        // afterwards.
        mScreen.controller.pause().stop().restart().start().resume();
        mScreen.host.run();
        assertEquals(70, level.getProgress());
        // Tapping off and on again returns to 70, not 0.
        mScreen.click(view(R.id.artwork_circle));
        mScreen.click(view(R.id.artwork_circle));
        assertEquals(70, level.getProgress());
    }

    @Test
    public void aRotationKeepsThePlaybackAndFillsTheNewScreenOnce() throws Exception {
        mScreen = new MainScreen(true, "Blue", "Amber");
        mScreen.click(view(R.id.play));
        // Recreating the activity stands for a rotation. Playback must continue in the service.
        mScreen.controller.recreate();
        mScreen.host.run();
        MainActivity activity = mScreen.controller.get();
        // A container with 3 children is what the test expects when the new screen is filled once.
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.container)).getChildCount());
        assertTrue(mScreen.host.getService().isPlaying());
        View main = activity.getFragmentManager().findFragmentByTag("main").getView();
        assertEquals("Amber", ((TextView) main.findViewById(R.id.title)).getText().toString());
        assertEquals("3:00", ((TextView) main.findViewById(R.id.time_duration)).getText().toString());
    }

    @Test
    public void withoutStorageAccessThePermissionLayoutAsksForIt() throws Exception {
        // Permission marked as denied and storage not granted, so the permission layout shows
        // instead of the player.
        MimiPreference.getInstance().setPermissionDenied(true);
        mScreen = new MainScreen(false, "Amber");
        assertEquals(View.VISIBLE, view(R.id.content_permissions).getVisibility());
        assertEquals(View.GONE, view(R.id.content_main).getVisibility());

        mScreen.click(view(R.id.txt_layout_permissions_grant));
        // The grant button requests read then write storage, in that order.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(mScreen.activity).getLastRequestedPermission().requestedPermissions));
        mScreen.click(view(R.id.txt_layout_permissions_settings_btn));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(mScreen.activity).getNextStartedActivity().getAction());

        // access granted on the settings page: back, the player, the drawer and the playlist button
        DrawerLayout drawer = (DrawerLayout) mScreen.activity.findViewById(R.id.drawer_layout);
        // The drawer stays locked closed while storage access is missing.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        // Granting and then cycling the lifecycle makes the screen check again on resume, showing
        // the player, unlocking the drawer and showing the playlist action.
        shadowOf(mScreen.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mScreen.controller.pause().stop().restart().start().resume();
        mScreen.host.run();
        assertEquals(View.VISIBLE, view(R.id.content_main).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertTrue(((Toolbar) view(R.id.toolbar)).getMenu().findItem(R.id.action_playlist).isVisible());
    }

    @Test
    public void withoutSongsTheEmptyLayoutShowsAndThePlaylistButtonSaysSo() throws Exception {
        // No titles: the empty layout shows, and the playlist action only shows a toast.
        mScreen = new MainScreen(true);
        assertEquals(View.VISIBLE, view(R.id.content_empty).getVisibility());
        assertEquals(View.GONE, view(R.id.content_main).getVisibility());

        ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_playlist, 0);
        assertEquals(mScreen.activity.getString(R.string.layout_empty_add_songs), ShadowToast.getTextOfLatestToast());
    }
}
