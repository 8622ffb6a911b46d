/*
 * Shows the songs of one category (artist, album, genre or the current playlist) and lets the user
 * play them all. onCreate reads a category index, a Spotify flag and the selected Song from the
 * launching intent's extras. It then picks the matching song list from the artist, album or genre
 * data source or from the application playlist, and fills the title, subheader and header artwork.
 * The recycler view is built from that list. The floating button copies the list into the
 * application playlist, starts MusicPlayerService with the same extras and closes with RESULT_OK a
 * second later, while back and the home button close with RESULT_CANCELED.
 */
package io.mimi.music.views.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.mimi.music.MimiMusicApplication;
import io.mimi.music.R;
import io.mimi.music.adapters.SoundRecyclerViewAdapter;
import io.mimi.music.models.datasource.AlbumListDS;
import io.mimi.music.models.datasource.ArtistListDS;
import io.mimi.music.models.datasource.GenreListDS;
import io.mimi.music.models.entities.Category;
import io.mimi.music.models.entities.Song;
import io.mimi.music.services.MusicPlayerService;

import java.util.List;

/**
 * Activity listing the songs of a category
 */
public class SoundCategoryActivity extends BaseActivity {

    /**
     * Category chosen by the caller; it decides which data source setData asks and is handed to
     * the list adapter.
     */
    private Category mCategory;
    /**
     * Songs shown in the list and queued by the play button; filled by setData, so every step that
     * reads it must run after setData.
     */
    private List<Song> mMusic;
    private CoordinatorLayout mMainLayout;
    private ImageView mBackgroundView;
    /**
     * Song the caller selected; its artist, album, genre or artwork drive the header. For a
     * non-empty playlist it is replaced by the playlist's first song.
     */
    private Song mSelectedItem;
    /**
     * Extras of the launching intent, kept so the play button can forward them to the service.
     */
    private Bundle extras;
    /**
     * Set from the SPOTIFY extra; it switches the artist and album lookups from keys and ids to
     * names and is passed to the adapter.
     */
    private boolean mIsSpotify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sound_category);
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        mMainLayout = (CoordinatorLayout) findViewById(R.id.category_layout);
        mBackgroundView = (ImageView) findViewById(R.id.background_header);
        setToolbar();
        initializeLayoutMargin();
        // setData must run before initializeRecyclerView and setFab, since the adapter is built
        // from mCategory, mMusic and mIsSpotify and the button's click reads mMusic and extras.
        setData();
        initializeRecyclerView();
        setFab();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the window lay out beyond the screen limits; applied again on each resume.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back button listener from actions
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        // The caller gets RESULT_CANCELED on back, as opposed to RESULT_OK after the play button
        // starts playback.
        setResult(Activity.RESULT_CANCELED, returnIntent);
        super.onBackPressed();
    }

    /**
     * On menu item clicked listener
     *
     * @param item item clicked
     * @return true if action was performed
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean performed;
        // The toolbar's navigation icon arrives as android.R.id.home and is handled exactly like
        // the back key, so it also returns RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            performed = true;
        } else {
            performed = super.onOptionsItemSelected(item);
        }
        return performed;
    }

    /**
     * Sets the layout margins
     */
    private void initializeLayoutMargin() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                mMainLayout.getLayoutParams();
        // Only the bottom margin is set, to the value getSoftButtonsBarSizePort returns for this
        // activity; the other three sides stay at zero.
        layoutParams.setMargins(0, 0, 0, getSoftButtonsBarSizePort(this));
        mMainLayout.setLayoutParams(layoutParams);
    }

    /**
     * Initializes the recyclerView with custom adapter
     */
    private void initializeRecyclerView() {
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setPersistentDrawingCache(ViewGroup.PERSISTENT_NO_CACHE);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setDrawingCacheEnabled(true);
        // The layout manager and adapter are installed only when the view has no adapter yet.
        if (mRecyclerView.getAdapter() == null) {
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(
                    mRecyclerView.getContext());
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(new SoundRecyclerViewAdapter(this, mCategory,
                    mMusic, true, mIsSpotify));
        }
    }

    /**
     * Sets the current artWork from an Song
     */
    private void setArtwork() {
        // Loads the selected song's artwork URI into the header image, showing ic_no_artwork while
        // loading and when loading fails; the image skips the memory cache but is kept in the disk
        // cache. mSelectedItem must be set before this runs.
        Glide.with(this)
                .load(Uri.parse(mSelectedItem.getArtWorkUri()))
                .placeholder(R.drawable.ic_no_artwork)
                .error(R.drawable.ic_no_artwork)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mBackgroundView);
    }

    /**
     * Sets the data in order to make the layout
     */
    private void setData() {
        extras = getIntent().getExtras();
        if (extras != null) {
            int cat = extras.getInt("CATEGORY");
            mIsSpotify = extras.getBoolean("SPOTIFY");
            mSelectedItem = (Song) extras.getSerializable("selectedItem");
            // CATEGORY holds a Category ordinal used as an array index, so 0 selects the first
            // constant; Bundle.getInt also yields 0 when the key is absent.
            mCategory = Category.values()[cat];
        }
        switch (mCategory) {
            case ARTIST:
                setTitle(mSelectedItem.getArtist());
                // Spotify songs are looked up by artist name, local songs by artist key.
                if (mIsSpotify) {
                    mMusic = ArtistListDS.getInstance()
                            .getSongsPerArtist(mSelectedItem.getArtist(), mIsSpotify);
                } else {
                    mMusic = ArtistListDS.getInstance()
                            .getSongsPerArtist(mSelectedItem.getArtistKey(), mIsSpotify);
                }
                // The subheader is the count followed by the lowercased songs label, e.g. 12 songs
                // give "12 " plus that label.
                setSubHeader(mMusic.size() + " " + getString(R.string.label_songs).toLowerCase());
                setArtwork();
                break;
            case ALBUM:
                setTitle(mSelectedItem.getAlbum());
                setSubHeader(mSelectedItem.getArtist());
                // As with artists, Spotify albums are found by album name and local ones by album
                // id. Here the subheader is the artist, not a count.
                if (mIsSpotify) {
                    mMusic = AlbumListDS.getInstance()
                            .getSongsPerAlbum(mSelectedItem.getAlbum());
                } else {
                    mMusic = AlbumListDS.getInstance()
                            .getSongsPerAlbum(mSelectedItem.getAlbumId());
                }
                setArtwork();
                break;
            case GENRE:
                setTitle(mSelectedItem.getGenre());
                // Genres are looked up by genre name whatever mIsSpotify is.
                mMusic = GenreListDS.getInstance().getSongsPerGenre(mSelectedItem.getGenre());
                setSubHeader(mMusic.size() + " " + getString(R.string.label_songs).toLowerCase());
                setArtwork();
                break;
            case PLAYLIST:
                // With an empty playlist, the list is empty and the title, the subheader and the
                // artwork are left unset.
                mMusic = MimiMusicApplication.getInstance().getPlayList();
                if (MimiMusicApplication.getInstance().getPlayList().size() > 0) {
                    // The first playlist song is taken as the selected item, so its artist becomes
                    // the title and its artwork the header.
                    mSelectedItem = MimiMusicApplication.getInstance().getPlayList().get(0);
                    setTitle(mSelectedItem.getArtist());
                    setSubHeader(mMusic.size() + " " + getString(R.string.label_songs).toLowerCase());
                    setArtwork();
                }
                break;
        }
    }

    /**
     * Sets the play button in order to stream current songs lists
     */
    private void setFab() {
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty list (an empty playlist) has nothing to play.
                if (mMusic.isEmpty())
                    return;
                // The whole shown list replaces the application playlist before the service
                // starts.
                MimiMusicApplication.getInstance().setPlayList(mMusic);
                Intent intent = new Intent(getApplicationContext(), MusicPlayerService.class);
                intent.setAction("action_service_play");
                // Adds SongSelected, the first song of the new playlist, to the Bundle from the
                // launching intent, so the service also receives CATEGORY, SPOTIFY and
                // selectedItem. That Bundle object is changed in place.
                extras.putSerializable("SongSelected",
                        MimiMusicApplication.getInstance().getPlayList().get(0));
                intent.putExtras(extras);
                getApplicationContext().startService(intent);
                // After 1000 ms the activity finishes with RESULT_OK, telling the caller that
                // playback was started.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent returnIntent = new Intent();
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Sets the layout of the category activity
     */
    private void setToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        initializeToolbar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_back_white_24dp);
        ImageView statusBar = (ImageView) findViewById(R.id.status_bar);
        // The status bar image is sized to the height getStatusBarHeight returns.
        statusBar.getLayoutParams().height = getStatusBarHeight();
    }

    /**
     * Sets a subheader text for the category layout
     *
     * @param text text for the subheader
     */
    private void setSubHeader(String text) {
        TextView mSubHeader = (TextView) findViewById(R.id.sub_header);
        mSubHeader.setText(text);
    }
}
