/*
 * Builds a MainActivity for screen tests. It installs the fake media store and adds one silent PCM
 * song per title, with a decoder slowed 10 ms per 64-byte buffer. It optionally grants storage
 * permissions, marks the wizard done, creates the ServiceHost and sets up the activity. host.run()
 * is called after setup, and again after each click() or select(), before the test looks at the
 * result.
 */
package io.mimi.music.views;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.media.MediaFormat;
import android.support.design.widget.NavigationView;
import android.view.View;

import io.mimi.music.FakeMediaStore;
import io.mimi.music.R;
import io.mimi.music.ServiceHost;
import io.mimi.music.models.datasource.MimiPreference;
import io.mimi.music.views.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.locks.LockSupport;

/**
 * The main screen as a user who finished the wizard meets it: storage access given or not, the
 * songs the test puts in the media store (short PCM files, decoded slowly so that a song keeps
 * playing through a test; songs alternate between two artists and albums) and the playback
 * service hosted.
 */
public class MainScreen {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ServiceHost host;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    public MainScreen(boolean storageAccess, String... titles) throws Exception {
        FakeMediaStore.install();
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 44100, 2);
        // Song i gets media-store id i + 1. Artist, album and album id alternate by i % 2, so the
        // second title is Artist 1 on Album 1 with album id 1.
        for (int i = 0; i < titles.length; i++) {
            File file = new File(app.getFilesDir(), titles[i] + ".pcm");
            byte[] pcm = new byte[32000];
            Files.write(file.toPath(), pcm);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, pcm);
            FakeMediaStore.addSong(i + 1, file.getPath(), titles[i], "Artist " + i % 2, "Album " + i % 2, i % 2,
                    180000, "Genre");
        }
        // Always slowed: 32000 / 64 = 500 buffers of at least 10 ms, about 5 s, so a started song
        // is still playing when the test checks.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> {
            LockSupport.parkNanos(10000000);
            out.put(in);
        }));
        if (storageAccess) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Set before the activity is built, so setup opens the main screen rather than the wizard.
        MimiPreference.getInstance().setWizardCompleted(true);
        host = new ServiceHost();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        host.run();
    }

    public Fragment fragment(String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(String tag, int id) {
        // An unchecked cast to the type the caller assigns to. It throws if the fragment with the
        // tag is missing or has no view.
        return (T) fragment(tag).getView().findViewById(id);
    }

    public void click(View view) {
        view.performClick();
        host.run();
    }

    /**
     * Picks the drawer entry.
     */
    public void select(int id) {
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);
        // Calls the activity's selection handler directly with the menu item, without opening the
        // drawer.
        activity.onNavigationItemSelected(navigation.getMenu().findItem(id));
        host.run();
    }
}
