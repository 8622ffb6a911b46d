/*
 * Builds a tabbed screen whose view pager holds a playlists page and four song-list pages for
 * songs, artists, albums and genres, each tab titled from a string resource. The view-creation
 * method looks up the views, then setupViewPager fills the adapter's parallel fragment and title
 * lists in matching order. When the fragment is hidden, selection highlights in the pages are
 * cleared and the app bar is expanded again.
 */
package io.mimi.music.presentation.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.music.core.data.model.Category;
import app.music.core.ui.adapter.SoundsPagerAdapter;
import app.music.core.ui.fragment.BaseFragment;
import app.music.core.ui.fragment.PlaylistsFragment;
import app.music.core.ui.fragment.SoundListFragment;

import b.j.a.h_2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import io.mimi.music.R;

public class MySoundsFragment extends BaseFragment {

    public ViewPager viewPager;
    public SoundsPagerAdapter adapter;
    public TabLayout tabs;
    public Toolbar toolbar;
    public ImageView headerImage;

    public AppBarLayout appBar;

    @Override
    public void V() {

        I = true;

        if (O()) {

            clearSelection();
        }
    }

    /**
     * Clear any selection highlighting from the fragments in
     * view pager
     */
    public final void clearSelection() {
        // Loop through the fragments in the view pager and
        // clear their selection highlights
        if (adapter != null) {

            for (int i = 0; i < adapter.a(); i++) {

                h_2 fragment = adapter.fragments.get(i);

                if (fragment.D()) {

                    fragment.h(false);
                }
            }
        }
    }

    /**
     * Add a number of fragments to the view pager
     */
    public void setupViewPager() {
        // Set the view pager so that it doesn't destroy neighbouring fragments
        viewPager.setOffscreenPageLimit(4);

        // With five pages and an offscreen limit of four, every page stays alive once created.
        // Each title must be added right after its fragment so both lists share indices, e.g.
        // index 2 holds the artist list and label_artists.
        adapter = new SoundsPagerAdapter(l());
        adapter.fragments.add(new PlaylistsFragment());
        adapter.titles.add(a(R.string.label_playlist));
        adapter.fragments.add(SoundListFragment.newInstance(Category.SONG, false));
        adapter.titles.add(a(R.string.label_songs));
        adapter.fragments.add(SoundListFragment.newInstance(Category.ARTIST, false));
        adapter.titles.add(a(R.string.label_artists));
        adapter.fragments.add(SoundListFragment.newInstance(Category.ALBUM, false));
        adapter.titles.add(a(R.string.label_albums));
        adapter.fragments.add(SoundListFragment.newInstance(Category.GENRE, false));
        adapter.titles.add(a(R.string.label_genres));

        // The tabs are built from this adapter's titles, so the adapter is filled before it is
        // set.
        viewPager.setAdapter(adapter);
        tabs.setupWithViewPager(viewPager);

        // Make the view pager visible
        viewPager.setVisibility(View.VISIBLE);

        viewPager.onSaveInstanceState();

    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        // The view is not attached here because the caller adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_my_sounds, container, false);

        // Make the root view focusable
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        // All views are looked up before setupViewPager runs, since it dereferences viewPager and
        // tabs.
        appBar = view.findViewById(R.id.appbar);
        tabs = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.view_pager);
        toolbar = view.findViewById(R.id.msToolbar);

        // Sets up the Toolbar with its title
        setupToolbar(toolbar, a(R.string.toolbar_title_my_sounds));

        // Add fragments to the viewpager
        setupViewPager();

        return view;
    }

    @Override
    public void a(boolean visible) {

        if (!visible) { //Coming out screen

            clearSelection();
            expandAppBar();
        }
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        i(false);
    }

    public void expandAppBar() {
        // appBar is assigned only once the view is created, so a call made before that does
        // nothing instead of throwing.
        if (appBar != null) {
            appBar.setExpanded(true);
        }
    }

}
