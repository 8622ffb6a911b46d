/*
 * Shows one tab of music, the songs, artists, albums or genres of either the local or the Spotify
 * library, in a RecyclerView. The category and source flag travel in the argument bundle set by
 * newInstance and are read lazily by initializeData, which must run before getMusicPerCategory
 * because its switch reads mCategory. The list adapter is built once in onCreateView; a scan
 * callback later swaps in a new adapter with fresh data.
 */
package io.mimi.music.views.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.mimi.music.MimiMusicApplication;
import io.mimi.music.R;
import io.mimi.music.adapters.SoundRecyclerViewAdapter;
import io.mimi.music.listeners.MimiMusicListeners;
import io.mimi.music.models.datasource.AlbumListDS;
import io.mimi.music.models.datasource.ArtistListDS;
import io.mimi.music.models.datasource.GenreListDS;
import io.mimi.music.models.entities.Category;
import io.mimi.music.models.entities.Song;
import io.mimi.music.utils.SoundUtils;

import java.util.ArrayList;
import java.util.List;

public class SoundListFragment extends BaseFragment implements MimiMusicListeners.OnSoundsScannedListener {

    /**
     * Bundle keys for the arguments; the bundle survives fragment recreation, so the fields are
     * restored from it.
     */
    private static final String ARGUMENTS_KEY_CATEGORY = "io.mimi.music.arguments.KEY_CATEGORY";
    private static final String ARGUMENTS_KEY_SPOTIFY = "io.mimi.music.arguments.KEY_SPOTIFY";

    /**
     * Taken once at construction; it holds the Spotify song list that the SONG tab reads in
     * Spotify mode.
     */
    private MimiMusicApplication mApp = MimiMusicApplication.getInstance();
    private RecyclerView mRecyclerView;

    private Category mCategory;
    private boolean mIsSpotify;
    /**
     * Lets the first visible setMenuVisibility(true) after the category is known pass without
     * reloading.
     */
    private boolean firstTime = true;

    /**
     * putSerializable requires Category to be Serializable. The fragment must be created here,
     * because initializeData reads getArguments without a null check.
     */
    public static SoundListFragment newInstance(@NonNull Category category, boolean isSpotifyFg) {
        SoundListFragment fragment = new SoundListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENTS_KEY_CATEGORY, category);
        args.putBoolean(ARGUMENTS_KEY_SPOTIFY, isSpotifyFg);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);

        // mCategory stays null until onCreateView has run initializeData, so a call before that
        // does nothing. After that, the first visible call only clears firstTime and later visible
        // calls re-run both initializers.
        if (mCategory != null && visible) {
            // only update data and recyclerview when category has already initialized
            if (!firstTime) {
                initializeData();
                initializeRecyclerView();
            } else
                firstTime = false;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sound_list, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setPersistentDrawingCache(ViewGroup.PERSISTENT_NO_CACHE);
        // Item changes never resize the RecyclerView itself, so it can skip a full relayout when
        // the adapter changes.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setDrawingCacheEnabled(true);
        // Order matters: the adapter built in initializeRecyclerView reads mCategory and
        // mIsSpotify, which initializeData sets.
        initializeData();
        initializeRecyclerView();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Initialize data related to this fragment
     */
    private void initializeData() {
        // Reads the arguments only the first time; later calls keep the fields already set.
        if (mCategory == null) {
            Bundle args = getArguments();

            mCategory = (Category) args.getSerializable(ARGUMENTS_KEY_CATEGORY);
            mIsSpotify = args.getBoolean(ARGUMENTS_KEY_SPOTIFY);
        }
    }

    /**
     * Initialize the RecyclerView with the adapter
     * and a LinearLayoutManager.
     */
    private void initializeRecyclerView() {
        // The adapter is attached only once, so repeat calls leave the current list in place;
        // onSoundsScanned is what replaces it.
        if (mRecyclerView.getAdapter() == null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
            mRecyclerView.setAdapter(new SoundRecyclerViewAdapter(getActivity(), mCategory, getMusicPerCategory(), false, mIsSpotify));
        }
    }

    /**
     * Get Music based on the current Category
     */
    List<Song> getMusicPerCategory() {
        // Returned empty if mCategory matches none of the cases below. A null mCategory would
        // throw in the switch, so initializeData must run first.
        List<Song> music = new ArrayList<>();

        switch (mCategory) {
            case SONG:
                // In Spotify mode the songs come from the list SpotifyFragment stores on the
                // application before building its pager. For example, with ten Spotify songs
                // stored, the SONG tab shows those ten rather than locally scanned files.
                if (mIsSpotify)
                    music = mApp.getSpSongs();
                else
                    music = SoundUtils.getSoundsSortBy(Category.SONG);
                break;

            case ARTIST:
                music = ArtistListDS.getInstance().getArtists(mIsSpotify);
                break;

            case ALBUM:
                music = AlbumListDS.getInstance().getAlbums(mIsSpotify);
                break;

            case GENRE:
                // Genres are read the same way in both modes; mIsSpotify is not passed here.
                music = GenreListDS.getInstance().getGenRes();
                break;
        }

        return music;
    }

    /***
     * Called when a sound scan is complete
     */
    @Override
    public void onSoundsScanned() {
        // update the list
        mRecyclerView.swapAdapter(new SoundRecyclerViewAdapter(getActivity(), mCategory, getMusicPerCategory(),
                false, mIsSpotify), false);
    }
}
