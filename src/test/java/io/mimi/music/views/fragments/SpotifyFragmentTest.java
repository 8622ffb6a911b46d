/*
 * Tests the Spotify fragment against a local SpotifyServer that serves a saved-tracks JSON file.
 * System properties point the accounts and API URLs at that server. logIn taps the login button,
 * builds the SDK's LoginActivity from the intent started for a result, taps its page and waits for
 * it to finish. It returns a runnable that delivers the login result to the main activity. The
 * tests then check the track tabs, playback and logout, and that leaving the screen while the
 * login code is exchanged does not crash. The screen and the server are both torn down after each
 * test.
 */
package io.mimi.music.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.spotify.sdk.android.authentication.LoginActivity;

import io.mimi.music.R;
import io.mimi.music.adapters.MySoundsAdapter;
import io.mimi.music.models.datasource.MimiPreference;
import io.mimi.music.views.MainScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.SpotifyServer;

@RunWith(RobolectricTestRunner.class)
public class SpotifyFragmentTest {
    /**
     * Created in logIn, which every test calls before tearDown stops it.
     */
    private SpotifyServer mServer;
    private MainScreen mScreen;

    @After
    public void tearDown() {
        mScreen.host.destroy();
        mServer.stop();
    }

    private View view(int id) {
        return mScreen.view("spotify", id);
    }

    /**
     * Polls up to 300 times, sleeping 10 ms and draining the host between checks, so about three
     * seconds. Fails if the condition is still false.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            mScreen.host.run();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The Spotify screen with its login tapped and the login page answered; the code is handed
     * back when the returned runnable runs.
     */
    private Runnable logIn() throws Exception {
        mServer = new SpotifyServer(new File(getClass().getResource("/spotify/saved_tracks.json").toURI()), 2);
        String url = mServer.start(0);
        // Set before the screen is built so both account and API calls go to the local server.
        System.setProperty("spotify.accounts.url", url);
        System.setProperty("spotify.api.url", url);
        mScreen = new MainScreen(true, "Amber");
        mScreen.select(R.id.nav_spotify);
        assertEquals(View.VISIBLE, view(R.id.spotifylogin).getVisibility());
        assertEquals(View.GONE, view(R.id.tabs).getVisibility());

        mScreen.click(view(R.id.spotifylogin));
        // Peeked, not consumed, so the same intent can later be passed to receiveResult.
        Intent intent = shadowOf(mScreen.activity).peekNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        waitFor(login::isFinishing);
        // Delivery is deferred so a test can decide when the result arrives, for example with
        // AsyncTasks held back.
        return () -> shadowOf(mScreen.activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
    }

    @Test
    public void logInListsTheSavedTracksOneOfWhichPlaysThenLogOut() throws Exception {
        logIn().run();
        ViewPager pager = (ViewPager) view(R.id.view_pager);
        // The pager gets its adapter only once the saved tracks have loaded.
        waitFor(() -> pager.getAdapter() != null);
        TabLayout tabs = (TabLayout) view(R.id.tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("Artists Albums Songs", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText());
        // The songs tab is at index 2 and is expected to list the 3 saved tracks.
        pager.setCurrentItem(2);
        mScreen.host.run();
        RecyclerView songs = (RecyclerView) ((MySoundsAdapter) pager.getAdapter()).getItem(2).getView();
        assertEquals(3, songs.getAdapter().getItemCount());
        mScreen.click(songs.findViewHolderForAdapterPosition(0).itemView);
        // Tapping a track plays it by its spotify:track: URI.
        assertTrue(mScreen.host.getService().getCurrentSong().getPath().startsWith("spotify:track:"));
        assertTrue(mScreen.host.getService().isPlaying());
        assertTrue(mScreen.fragment("main").isVisible());
        // paused at a dragged position, the next song starts at 0:00
        mScreen.click(mScreen.view("main", R.id.play));
        SeekBar bar = mScreen.view("main", R.id.seek_bar);
        bar.setProgress(300);
        mScreen.click(mScreen.view("main", R.id.skip_next));
        assertEquals(0, bar.getProgress());
        assertEquals("0:00", ((TextView) mScreen.view("main", R.id.time_current_position)).getText().toString());

        // Back on the Spotify fragment, logout is chosen from the toolbar and confirmed in the
        // dialog.
        mScreen.select(R.id.nav_spotify);
        ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_splogout, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mScreen.host.run();
        // Logout clears the refresh token, shows the login button again and stops playback.
        assertNull(MimiPreference.getInstance().getSpotifyRefresh());
        assertEquals(View.VISIBLE, view(R.id.spotifylogin).getVisibility());
        assertFalse(mScreen.host.getService().isPlaying());
        // the screen goes without a crash
        mScreen.controller.pause().stop().destroy();
    }

    @Test
    public void aScreenLeftWhileTheCodeIsExchangedGoesWithoutACrash() throws Exception {
        Runnable result = logIn();
        List<Runnable> exchange = new ArrayList<>();
        // AsyncTasks are queued instead of run, so the code exchange started by the result runs
        // only after the activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(exchange::add);
        result.run();
        mScreen.controller.pause().stop().destroy();
        exchange.forEach(Runnable::run);
        // Delivers anything the exchange posted. The refresh token is still stored, though the
        // screen has gone.
        ShadowLooper.idleMainLooper();
        assertNotNull(MimiPreference.getInstance().getSpotifyRefresh());
    }
}
