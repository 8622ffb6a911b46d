/*
 * Checks two kinds of stored state through the application singleton and MimiPreference: the play
 * list surviving into a new Application object, and the per-version review popup flag with the
 * app-open counter.
 */
package io.mimi.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.mimi.music.models.datasource.MimiPreference;
import io.mimi.music.models.entities.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MimiMusicApplicationTest {

    @Test
    public void playlistIsStoredAndRestoredInTheNextRun() {
        Song song = new Song(4, "/music/4.mp3");
        song.setTitle("Four");
        song.setDuration(1000);
        MimiMusicApplication.getInstance().setPlayList(new ArrayList<>(Arrays.asList(song)));
        // an empty list is kept in memory only
        MimiMusicApplication.getInstance().setPlayList(new ArrayList<Song>());

        // A new instance rather than the running one, so the song read back must come from what
        // the first setPlayList stored; the empty list set after it is expected not to replace it.
        List<Song> restored = new MimiMusicApplication().getPlayList();
        assertEquals(1, restored.size());
        assertEquals(4, restored.get(0).getId());
        assertEquals("/music/4.mp3", restored.get(0).getPath());
        assertEquals("Four", restored.get(0).getTitle());
        assertEquals(1000, restored.get(0).getDuration());
    }

    @Test
    public void reviewPopupIsSeenOncePerVersionAndOpensAreCounted() {
        MimiPreference preference = MimiPreference.getInstance();
        // A fresh test environment starts with the popup unseen for the current version.
        assertFalse(preference.userDidSeePopupForVersion(RuntimeEnvironment.getApplication()));
        preference.setUserDidSeePopupForVersion(RuntimeEnvironment.getApplication(), true);
        assertTrue(preference.userDidSeePopupForVersion(RuntimeEnvironment.getApplication()));

        preference.increaseAppOpens();
        preference.increaseAppOpens();
        // Two increments giving 2 means the count is expected to start at zero.
        assertEquals(2, preference.getAppOpens());
    }
}
