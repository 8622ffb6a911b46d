/*
 * Tests MainActivity through MainScreen. It covers drawer navigation between fragments and to
 * other activities, logout, the rating dialog and sharing. It also covers opening an audio file
 * from another app and rescans after media store changes. Fragments are found by tag. started()
 * takes the next activity the screen started, one per call in start order. tearDown restores the
 * default locale and destroys the service host.
 */
package io.mimi.music.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;

import io.mimi.music.FakeMediaStore;
import io.mimi.music.MimiMusicApplication;
import io.mimi.music.R;
import io.mimi.music.models.datasource.MimiPreference;
import io.mimi.music.views.MainScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Captured when the test object is built, so the German locale one test sets does not carry
     * over.
     */
    private final Locale mLocale = Locale.getDefault();
    private MainScreen mScreen;

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
        mScreen.host.destroy();
    }

    private String started() {
        Intent intent = shadowOf(mScreen.activity).getNextStartedActivity();
        // For an explicit intent this gives the short class name, for example
        // .views.activities.SettingsActivity, and otherwise the action. Reading it consumes the
        // intent, so the next call sees the following start.
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction();
    }

    private boolean visible(String tag) {
        return mScreen.fragment(tag).isVisible();
    }

    @Test
    public void drawerEntriesShowTheirScreens() throws Exception {
        Locale.setDefault(Locale.GERMANY);
        mScreen = new MainScreen(true, "One");
        assertTrue(visible("main"));
        mScreen.select(R.id.nav_my_sounds);
        assertTrue(visible("my_sounds"));
        assertFalse(visible("main"));
        mScreen.select(R.id.nav_spotify);
        assertTrue(visible("spotify"));
        assertFalse(visible("my_sounds"));
        mScreen.select(R.id.nav_mimi);
        assertTrue(visible("main"));
        assertFalse(visible("spotify"));

        // These three entries start separate activities instead of swapping fragments.
        mScreen.select(R.id.nav_legal);
        assertEquals(".views.activities.LegalListActivity", started());
        mScreen.select(R.id.nav_settings);
        assertEquals(".views.activities.SettingsActivity", started());
        mScreen.select(R.id.nav_partnership);
        assertEquals(".views.activities.BarmerActivity", started());
    }

    @Test
    public void logOutClearsTheUserAndOpensTheWizard() throws Exception {
        mScreen = new MainScreen(true, "One");
        NavigationView navigation = (NavigationView) mScreen.activity.findViewById(R.id.nav_view);
        assertFalse(navigation.getMenu().findItem(R.id.nav_partnership).isVisible());
        // A user token for logout to clear.
        MimiPreference.getInstance().setUserToken("token");

        mScreen.select(R.id.nav_logout);
        assertNull(MimiPreference.getInstance().getUserToken());
        assertFalse(MimiPreference.getInstance().getWizardCompleted());
        assertEquals(".views.activities.WizardStepOne", started());
        assertTrue(mScreen.activity.isFinishing());
    }

    @Test
    public void theReviewDialogRatesSendsFeedbackOrGoesAndOffersItselfOnTheThirdOpen() throws Exception {
        // Two opens recorded before the screen exists; building it makes the third, on which the
        // dialog is offered.
        MimiPreference.getInstance().increaseAppOpens();
        MimiPreference.getInstance().increaseAppOpens();
        mScreen = new MainScreen(true, "One");
        // back from another screen within the 20 s: still one dialog
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        mScreen.controller.pause().resume();
        // Thirty seconds idled in all, with a pause and resume in between, still yield a single
        // shown dialog.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Showing the dialog marks it as seen for this app version.
        assertTrue(MimiPreference.getInstance().userDidSeePopupForVersion(mScreen.app));
        dialog.findViewById(R.id.dismiss_view).performClick();
        assertFalse(dialog.isShowing());

        // The drawer's rate entry opens the dialog again on demand; rate opens the store page, and
        // feedback starts a send-to intent.
        mScreen.select(R.id.nav_rate);
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_view).performClick();
        assertEquals("market://details?id=io.mimi.music", shadowOf(mScreen.activity).getNextStartedActivity().getDataString());
        mScreen.select(R.id.nav_rate);
        ShadowDialog.getLatestDialog().findViewById(R.id.feedback_view).performClick();
        assertEquals(Intent.ACTION_SENDTO, started());
    }

    @Test
    public void shareOpensAChooserWithSubjectAndText() throws Exception {
        mScreen = new MainScreen(true, "One");
        // Clicking the action button starts a chooser wrapping a share intent with subject and
        // body from resources.
        mScreen.click(mScreen.activity.findViewById(R.id.action_button));
        Intent chooser = shadowOf(mScreen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(mScreen.activity.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(mScreen.activity.getString(R.string.share_body), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anAudioFileOpenedFromAnotherAppPlays() throws Exception {
        mScreen = new MainScreen(true, "Blue", "Amber");
        File file = new File(mScreen.app.getFilesDir(), "Blue.pcm");
        // A file URI for a song already in the media store starts playing it at once.
        mScreen.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        mScreen.host.run();
        assertEquals(file.getPath(), mScreen.host.getService().getCurrentSong().getPath());
        assertTrue(mScreen.host.getService().isPlaying());

        // a content URI the media store has no row for changes nothing
        mScreen.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("content://io.mimi.other/audio/999")));
        mScreen.host.run();
        assertEquals(file.getPath(), mScreen.host.getService().getCurrentSong().getPath());
        assertTrue(mScreen.host.getService().isPlaying());
    }

    @Test
    public void aChangeInTheMediaStoreRescansTheLibraryForTheLiveScreenOnly() throws Exception {
        // AsyncTasks run inline, so a rescan finishes within changeMediaStore.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // a fresh install: the wizard is open, the main screen has no fragments yet
        FakeMediaStore.install();
        // The wizard is not completed here, so no fragments exist, yet a change still rescans and
        // finds the one song.
        ActivityController<MainActivity> wizardOpen = Robolectric.buildActivity(MainActivity.class).setup();
        FakeMediaStore.addSong(8, "/music/old.mp3", "Old", "Artist", "Album", 8, 1000, "Pop");
        changeMediaStore();
        assertEquals(1, MimiMusicApplication.getInstance().getSongs().size());
        // Destroyed before the main screen is built, so only that screen hears the next change.
        wizardOpen.pause().stop().destroy();

        mScreen = new MainScreen(true, "Blue");
        FakeMediaStore.addSong(9, "/music/new.mp3", "New", "Artist", "Album", 9, 1000, "Pop");
        changeMediaStore();
        // The song from MainScreen plus the new row.
        assertEquals(2, MimiMusicApplication.getInstance().getSongs().size());

        // a screen that is gone hears of no change
        mScreen.controller.pause().stop().destroy();
        FakeMediaStore.addSong(10, "/music/newer.mp3", "Newer", "Artist", "Album", 10, 1000, "Pop");
        changeMediaStore();
        // Still two, although the store now holds three rows, because no live screen rescans.
        assertEquals(2, MimiMusicApplication.getInstance().getSongs().size());
    }

    private void changeMediaStore() {
        // Notifies observers of the external audio URI; idling then runs the observer callbacks
        // and, with the inline executor, the rescan before this returns.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        ShadowLooper.idleMainLooper();
    }
}
