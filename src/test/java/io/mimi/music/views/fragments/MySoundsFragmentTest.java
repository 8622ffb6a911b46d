/*
 * Tests the library fragment tagged "my_sounds" and the category screen it opens. MainScreen
 * builds the main activity with the given titles, and select switches the drawer to this fragment.
 * page moves the view pager and returns the RecyclerView of that page's fragment, clickRow taps a
 * row, and category opens the SoundCategoryActivity from the intent the main activity last
 * started. Playback is read back from the host's service.
 */
package io.mimi.music.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import io.mimi.music.MimiMusicApplication;
import io.mimi.music.R;
import io.mimi.music.adapters.MySoundsAdapter;
import io.mimi.music.models.entities.Category;
import io.mimi.music.views.MainScreen;
import io.mimi.music.views.activities.SoundCategoryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MySoundsFragmentTest {
    private MainScreen mScreen;

    @After
    public void tearDown() {
        mScreen.host.destroy();
    }

    private RecyclerView page(int position) {
        // Looked up afresh on each call, so it always comes from the fragment currently tagged
        // "my_sounds".
        ViewPager pager = mScreen.view("my_sounds", R.id.view_pager);
        pager.setCurrentItem(position);
        // Runs queued work after switching pages, so the chosen page's fragment and view exist
        // before they are read.
        mScreen.host.run();
        return (RecyclerView) ((MySoundsAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private void clickRow(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so only rows on
        // screen can be tapped.
        mScreen.click(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.list_item));
    }

    private String song() {
        return mScreen.host.getService().getCurrentSong().getTitle();
    }

    /**
     * The category screen the started intent asks for, opened.
     */
    private SoundCategoryActivity category() {
        // Consumes the started intent, checks its target and builds the category screen from it.
        Intent intent = shadowOf(mScreen.activity).getNextStartedActivity();
        assertEquals(SoundCategoryActivity.class.getName(), intent.getComponent().getClassName());
        SoundCategoryActivity category = Robolectric.buildActivity(SoundCategoryActivity.class, intent).setup().get();
        // Drains work posted during setup so the list is filled before it is read.
        mScreen.host.run();
        return category;
    }

    @Test
    public void theTabsListTheLibraryAndASongPlays() throws Exception {
        mScreen = new MainScreen(true, "Blue", "Amber", "Coral");
        mScreen.select(R.id.nav_my_sounds);
        TabLayout tabs = mScreen.view("my_sounds", R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Artists Albums Songs Genres", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText() + " " + tabs.getTabAt(3).getText());
        // With Blue, Amber, Coral the artists tab is expected to hold 2 rows and the genres tab 1.
        assertEquals(2, page(0).getAdapter().getItemCount());
        assertEquals(1, page(3).getAdapter().getItemCount());

        RecyclerView songs = page(2);
        assertEquals(3, songs.getAdapter().getItemCount());
        // Row 1 of three songs is expected to play Blue, the middle title of the sorted order.
        clickRow(songs, 1);
        assertEquals("Blue", song());
        assertTrue(mScreen.host.getService().isPlaying());
    }

    @Test
    public void anArtistOpensItsSongsWhosePlayButtonPlaysThemAll() throws Exception {
        mScreen = new MainScreen(true, "Blue", "Amber", "Coral");
        mScreen.select(R.id.nav_my_sounds);
        clickRow(page(0), 0);
        SoundCategoryActivity category = category();
        // The first artist row opens a screen titled "Artist 0" with 2 songs.
        assertEquals("Artist 0", category.getTitle());
        assertEquals("2 songs", ((TextView) category.findViewById(R.id.sub_header)).getText().toString());
        assertEquals(2, ((RecyclerView) category.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // The play button queues the category's 2 songs starting with Blue. It closes the screen
        // with RESULT_OK.
        mScreen.click(category.findViewById(R.id.fab));
        assertEquals("Blue", song());
        assertEquals(2, MimiMusicApplication.getInstance().getPlayList().size());
        assertTrue(category.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(category).getResultCode());
    }

    @Test
    public void thePlaylistButtonOpensTheCurrentPlaylist() throws Exception {
        mScreen = new MainScreen(true, "Blue", "Amber");
        ((Toolbar) mScreen.view("main", R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_playlist, 0);
        SoundCategoryActivity playlist = category();
        assertEquals("Artist 1", playlist.getTitle());
        assertEquals(2, ((RecyclerView) playlist.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void anEmptyPlaylistOpensEmptyAndItsPlayButtonPlaysNothing() throws Exception {
        mScreen = new MainScreen(true);
        // The CATEGORY extra carries the enum's ordinal, not its name.
        Intent intent = new Intent(mScreen.app, SoundCategoryActivity.class).putExtra("CATEGORY", Category.PLAYLIST.ordinal());
        SoundCategoryActivity playlist = Robolectric.buildActivity(SoundCategoryActivity.class, intent).setup().get();
        assertEquals(0, ((RecyclerView) playlist.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // With an empty playlist the play button loads no song and leaves the screen open.
        mScreen.click(playlist.findViewById(R.id.fab));
        assertNull(mScreen.host.getService().getCurrentSong());
        assertFalse(playlist.isFinishing());
    }
}
