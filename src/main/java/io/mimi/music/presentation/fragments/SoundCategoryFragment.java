package io.mimi.music.presentation.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.music.core.data.callback.SpotifyCallback;
import app.music.core.data.model.Category;
import app.music.core.data.model.PlaylistState;
import app.music.core.data.model.Song;
import app.music.core.data.repository.AlbumRepository;
import app.music.core.data.repository.ArtistRepository;
import app.music.core.data.repository.GenreRepository;
import app.music.core.data.repository.ServiceHolder;
import app.music.core.data.repository.SongRepository;
import app.music.core.data.repository.SpotifyRepository;
import app.music.core.data.repository.spotify.SpotifyPlaylistSongs;
import app.music.core.ui.adapter.list.AlbumSongsAdapter;
import app.music.core.ui.adapter.list.ArtistSongsAdapter;
import app.music.core.ui.adapter.list.GenreSongsAdapter;
import app.music.core.ui.adapter.list.PlaylistSongsAdapter;
import app.music.core.ui.adapter.list.SongsAdapter;
import app.music.core.ui.adapter.list.SpotifyPlaylistAdapter;
import app.music.core.ui.fragment.BaseFragment;
import app.music.core.ui.fragment.SoundCategoryCallback;

import c.c.a.c.b.r;
import c.c.a.g.f_2;
import c.c.a.k;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.mimi.music.R;
import io.mimi.music.controller.services.MusicPlayerService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kaaes.spotify.webapi.android.models.PlaylistSimple;

/**
 * The SoundCategoryFragment displays lists of
 * collections of music, such as albums, or playlists
 *
 */
public class SoundCategoryFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public FloatingActionButton fab;
    public Toolbar toolbar;
    public TextView toolbarTitle;
    public TextView subHeader;
    public ImageView headerImage;
    public AppBarLayout appBar;
    public CollapsingToolbarLayout collapsingToolbar;

    public Category category;
    public List<Song> songs = new ArrayList<>();
    public PlaylistState selectedCollection;
    public Song selectedItem;

    public PlaylistSimple playlist;
    public Bundle arguments;
    public long soundId;
    public boolean spotify;
    public TextView noSongsText;
    public ProgressBar progressBar;
    public SpotifyPlaylistSongs songSource;
    // The selection mode indicates that the user
    // is deleting items, rather than playing items
    public boolean selectionMode = false;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_sound_category, container, false);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {

        headerImage = view.findViewById(R.id.background_header);
        appBar = view.findViewById(R.id.app_bar_layout);
        progressBar = view.findViewById(R.id.playlistProgressBar);
        noSongsText = view.findViewById(R.id.spotify_no_playlist_songs);
        recyclerView = view.findViewById(R.id.sound_category_recycler_view);
        fab = view.findViewById(R.id.floatingActionButton);
        subHeader = view.findViewById(R.id.sub_header);
        collapsingToolbar = view.findViewById(R.id.sound_category_collapsing_toolbar);

        // Retrieve a Bundle containing music data
        arguments = k();

        if (arguments != null) {

            // Get the category of music (e.g. Artists, Albums, etc)
            int catId = arguments.getInt("CATEGORY");
            // The id of a selected song, used to scroll the list of songs
            // to that song
            soundId = arguments.getLong("SOUNDID");

            // catId indexes Category by declaration order. getInt returns 0 when the key is
            // absent, so a missing CATEGORY selects the first constant, and a value outside the
            // enum's range throws ArrayIndexOutOfBoundsException.
            category = Category.values()[catId];
            spotify = arguments.getBoolean("SPOTIFY");
            if (category != Category.PLAYLIST) {
                // The user has either selected an Artist, Album, Genre, etc,
                // and the selectedItem can be used to load the songs for that
                // item
                selectedItem = (Song) arguments.getSerializable("SELECTEDITEM");
            } else {
                // For playlists the SELECTEDITEM key holds a Parcelable playlist when SPOTIFY is
                // set and a Serializable PlaylistState otherwise, so the flag must match what the
                // caller stored.
                if (spotify) {
                    playlist = arguments.getParcelable("SELECTEDITEM");
                } else {

                    selectedCollection = (PlaylistState) arguments.getSerializable("SELECTEDITEM");
                }

            }

        }

        // Get the Spotify playlist songs
        if (playlist != null) {

            // For a playlist that was read from the Parcelable, only the load request is made
            // here, with playlistSongsCallback as its callback. The list, song count and fab setup
            // below run only when playlist is null.
            songSource = SpotifyPlaylistSongs.instance;

            progressBar.setVisibility(View.VISIBLE);
            SpotifyRepository.getInstance().loadPlaylistSongs(playlistSongsCallback, playlist.id);
        }

        // toolbar
        toolbar = view.findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.categoryToolbarTitle);

        // Apply the toolbar to the activity
        b.a.a.m activity = (b.a.a.m) f();
        if (activity != null) {

            // Apply the toolbar
            activity.a(toolbar);

            // Clear the activity title
            activity.setTitle("");

            b.a.a.a_2 ab = activity.i();
            if (ab != null) {

                ab.c(false);
                ab.d(false);
            }
        }

        // Set the font for the collapsing toolbar layout
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Resources.getFont needs API 26, so older devices keep the default title typefaces.
            collapsingToolbar.setCollapsedTitleTypeface(y().getFont(R.font.noway_light));
            collapsingToolbar.setExpandedTitleTypeface(y().getFont(R.font.noway_medium));

        }

        // Set up the recycler view and populate song data
        if (playlist == null) {

            // loadSongs must run before setupRecyclerView. The adapter is built with a reference
            // to the songs list, and loadSongs replaces that list instead of filling it.
            loadSongs();
            setupRecyclerView();
            updateFabVisibility();
        }

        setFabForSelection(false);
    }

    /**
     * Sets up the fab, clicking it plays the songs
     */
    public void setupFab() {

        toolbar.setBackgroundColor(b.g.b.a_2.a(f(), R.color.colorPrimary));
        appBar.setBackgroundColor(b.g.b.a_2.a(f(), R.color.colorPrimary));

        // The listener set further down replaces the one installed by setFabForSelection, so only
        // that later listener handles clicks.
        setFabForSelection(false);

        fab.setImageDrawable(b.g.b.a_2.c(f(), R.drawable.ic_play_arrow_white_fab));
        fab.setOnClickListener((View view) -> {

            // The delete path is disabled, the fab always plays the songs
            if (false) {

                if (selectionMode) {

                    AlbumSongsAdapter adapter = (AlbumSongsAdapter) recyclerView.getAdapter();
                    adapter.prepareSelection();
                    adapter.deleteSelected();
                    adapter = (AlbumSongsAdapter) recyclerView.getAdapter();
                    adapter.prepareSelection();
                    adapter.clearSelection();
                    setupFab();

                    String st = songs.size() + " " + a(R.string.label_songs).toLowerCase();
                    subHeader.setText(st);

                } else {
                    ArtistSongsAdapter adapter = (ArtistSongsAdapter) recyclerView.getAdapter();
                    adapter.prepareSelection();
                    adapter.deleteSelected();
                    adapter = (ArtistSongsAdapter) recyclerView.getAdapter();
                    adapter.prepareSelection();
                    adapter.clearSelection();
                    setupFab();

                    String st = songs.size() + " " + a(R.string.label_songs).toLowerCase();
                    subHeader.setText(st);

                }
            } else {
                // Pass the songs to the repository so the playing service can access them
                SongRepository.getInstance().setSongs(songs);

                playSongs();
            }
        });

        // Hide the fab when there are no songs to play
        if (songs.size() == 0) {

            // Remove the anchor and collapse the fab
            CoordinatorLayout.e_2 params = (CoordinatorLayout.e_2) fab.getLayoutParams();
            params.l = null;
            params.k = null;
            params.f = -1;
            params.height = 0;
            params.width = 0;

            fab.setLayoutParams(params);
            fab.b();
        }
    }

    /**
     * Sets the fab to either play, or delete
     *
     * @param isSelectionMode true if the fab should delete the checked
     *                        list items when pressed
     */
    public final void setFabForSelection(boolean isSelectionMode) {

        if (isSelectionMode) {

            fab.setImageDrawable(b.g.b.a_2.c(f(), R.drawable.ic_delete));

        } else {

            fab.setImageDrawable(b.g.b.a_2.c(f(), R.drawable.ic_play_arrow_white_fab));
        }

        // The listener captures isSelectionMode at call time, so switching modes means calling
        // this method again. Each call replaces the previous listener.
        fab.setOnClickListener((View view) -> {

            if (isSelectionMode) {

                // Check which items are marked for deletion
                PlaylistSongsAdapter adapter = (PlaylistSongsAdapter) recyclerView.getAdapter();

                if (adapter != null) {

                    // selectedSongs is keyed by list position. keyAt(i) gives the position, and
                    // get(pos) gives the song stored under it.
                    for (int i = 0; i < adapter.selectedSongs.size(); i++) {

                        int pos = adapter.selectedSongs.keyAt(i);

                        long id = adapter.selectedSongs.get(pos).id;

                        // Remove from the adapter's list
                        Iterator<Song> iterator = adapter.songs.iterator();
                        while (iterator.hasNext()) {
                            // Every song with a matching id is removed, not just the first, so all
                            // duplicates of a selected song leave the list.
                            if (iterator.next().id == id) {
                                iterator.remove();
                            }
                        }

                        ServiceHolder.getInstance().removeSong(adapter.selectedSongs.get(pos), adapter.playlistId);

                        // Notify the adapter
                        adapter.a_5.c(pos, 1);

                    }

                    // Clear the selection array
                    adapter.selectedSongs = new SparseArray<>();

                    // Reset the selection mode
                    adapter.selectionMode = false;

                    // Notify the adapter
                    adapter.a_5.a();

                    adapter = (PlaylistSongsAdapter) recyclerView.getAdapter();
                    adapter.prepareSelection();
                    adapter.selectedSongs = new SparseArray<>();

                    // Reset the selection mode
                    adapter.selectionMode = false;

                    // Notify the adapter
                    adapter.a_5.a();
                }

                setupFab();

                String st = songs.size() + " " + a(R.string.label_songs).toLowerCase();
                subHeader.setText(st);

            } else if (songs.size() > 0) {

                // A streamed playlist's songs may still be loading; until then nothing plays.
                // Pass the songs to the repository so the playing service can access them
                SongRepository.getInstance().setSongs(songs);

                playSongs();
            }
        });
    }

    /**
     * Sets up the recycler view with an adapter for the category
     */
    public final void setupRecyclerView() {

        recyclerView.setPersistentDrawingCache(ViewGroup.PERSISTENT_NO_CACHE);
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);

        // Only set the adapter if it doesn't exist already
        RecyclerView.Adapter ad = recyclerView.getAdapter();
        // Because an existing adapter is kept, a later loadSongs that assigns a new list to songs
        // does not reach it. The adapter still holds the old list.
        if (ad == null) {

            // Apply a layout manager to the list
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

            // The cases match Category ordinals, so reordering the enum changes which adapter is
            // used. Ordinal 2 and anything above 5 get no adapter.
            switch (category.ordinal()) {

                case 0:

                    recyclerView.setAdapter(new AlbumSongsAdapter(f(), songs, spotify));
                    break;

                case 1:

                    recyclerView.setAdapter(new ArtistSongsAdapter(f(), songs, spotify));
                    break;

                case 3:

                    recyclerView.setAdapter(new GenreSongsAdapter(f(), songs));
                    break;

                case 4:

                    if (selectedCollection != null) {

                        // Set up the adapter so all the songs are shown
                        recyclerView.setAdapter(new PlaylistSongsAdapter(f(), songs, selectedCollection.id));

                    } else if (playlist != null) {

                        // Set up the adapter so all the songs are shown
                        recyclerView.setAdapter(new SpotifyPlaylistAdapter(f(), songs));
                    }

                    break;

                case 5:

                    // Check which song has the saved ID and scroll the list
                    // to that song
                    for (int i = 0; i < songs.size(); i++) {

                        // Only the first song whose id equals soundId is used. If none matches, no
                        // scroll is requested.
                        if (songs.get(i).id == soundId) {

                            recyclerView.h(i);
                            break;
                        }
                    }

                    // Set up the adapter so all the songs are shown
                    recyclerView.setAdapter(new SongsAdapter(f(), songs));
                    break;

                default:

                    break;
            }

        } // End of check for nil adapter
    }

    /**
     * Sets the header image for the collapsing toolbar using the URL of the image
     */
    public final void loadHeaderImage() {

        String artUrl;

        if (playlist != null) {

            if (playlist.images.size() > 0) {

                artUrl = playlist.images.get(0).url;

            } else {

                artUrl = "";
            }

        } else {

            artUrl = selectedItem.artworkUrl;
        }

        // Load the artwork into the header
        ((k) ((k) ((k) ((k) c.c.a.c_2.a(this)
                .a(Uri.parse(artUrl))
                .a(R.drawable.ic_no_artwork))
                .a(true))
                .a())
                .a(r.a))
                .a(headerImage);
    }

    /**
     * Puts a placeholder image into the header ImageView
     */
    public final void loadPlaceholderArtwork() {

        c.c.a.m requestManager = c.c.a.c_2.a(this);
        Integer artwork = R.drawable.ic_no_artwork;
        k request = requestManager.d();
        request.F = artwork;
        request.L = true;

        ((k) ((k) ((k) ((k) ((k) request
                .a(f_2.b(c.c.a.h.a_2.a(request.A)))
                .b(R.drawable.ic_placeholder_artwork))
                .a(R.drawable.ic_no_artwork))
                .a(true))
                .a())
                .a(r.a))
                .a(headerImage);

    }

    /**
     * Get the songs of an artist, album etc
     */
    public final void loadSongs() {

        String st;

        // This uses the same ordinal mapping as setupRecyclerView. The artist, album and non-local
        // playlist cases fall through to loadHeaderImage. The local playlist, genre and default
        // cases return early with placeholder artwork or nothing.
        switch (category.ordinal()) {

            case 1:

                if (selectedItem != null) {

                    toolbarTitle.setText(selectedItem.artist);

                    // The artist view shows the selected song's album as the sub-header instead of
                    // a song count.
                    String album = selectedItem.album;
                    subHeader.setText(album);
                }

                if (spotify) {

                    // For Spotify, artists are looked up by name and local ones by artistId. The
                    // album case below follows the same split.
                    songs = ArtistRepository.getInstance().getSongs(selectedItem.artist);

                } else {

                    songs = ArtistRepository.getInstance().getSongs(selectedItem.artistId);
                }

                break;

            case 0:

                if (selectedItem != null) {

                    toolbarTitle.setText(selectedItem.album);
                }

                if (spotify) {

                    songs = AlbumRepository.getInstance().getSongs(selectedItem.album, spotify);

                } else {

                    songs = AlbumRepository.getInstance().getSongs(selectedItem.albumId, spotify);
                }

                st = songs.size() + " " + a(R.string.label_songs).toLowerCase();
                subHeader.setText(st);

                break;

            case 4:

                if (playlist == null) {

                    if (selectedCollection == null) return;
                    toolbarTitle.setText(selectedCollection.name);
                    songs = selectedCollection.songs;

                    st = songs.size() + " " + a(R.string.label_songs).toLowerCase();
                    subHeader.setText(st);

                    loadPlaceholderArtwork();

                    return;

                } else {

                    toolbarTitle.setText(playlist.name);
                    // songSource is assigned only where playlist is non-null, so this branch
                    // depends on that assignment having run first.
                    songs = songSource.getSongs();

                    st = songs.size() + " " + a(R.string.label_songs).toLowerCase();
                    subHeader.setText(st);
                }

                break;

            case 3:

                if (selectedItem != null) {

                    toolbarTitle.setText(selectedItem.genre);
                }

                // The genre repository is created on first use and reused through its static
                // instance afterwards.
                if (GenreRepository.instance == null) {

                    GenreRepository.instance = new GenreRepository();
                }
                songs = GenreRepository.instance.getSongs(selectedItem.genre);

                st = songs.size() + " " + a(R.string.label_songs).toLowerCase();
                subHeader.setText(st);

                loadPlaceholderArtwork();

                return;

            default:

                return;
        }

        // Set the header image using the Artist's or Album's artwork
        loadHeaderImage();
    }

    /**
     * Start a background service to play a list of
     * songs
     */
    public final void playSongs() {

        // Start the service to begin playing the passed-in songs
        Intent playIntent = new Intent(f(), MusicPlayerService.class);
        // The first song is read back from SongRepository, so callers must store a non-empty list
        // there first. Both fab handlers call setSongs(songs) just before this.
        playIntent.setAction("action_service_play");

        // Pass the first song to the service via a bundle
        arguments.putSerializable("SongSelected", (Serializable) SongRepository.getInstance().getSongs().get(0));
        // The SongSelected entry is written into the fragment's own arguments bundle, and that
        // same bundle is attached to the intent.
        playIntent.putExtras(arguments);

        f().startService(playIntent);

        // Navigate to the player
        a.a.a.a.c_2.a(f(), R.id.navHostMimiMusic)
                .a(R.id.action_soundCategoryFragment_to_bottomNavMimiPlayer, null, null);

    }

    @Override
    public boolean b(MenuItem item) {

        // Handle presses on the action bar menu items
        switch (item.getItemId()) {

            // The home item is consumed without any navigation here. Every other item returns
            // false.
            case android.R.id.home:

                // Return success
                return true;
        }

        return false;
    }

    /**
     * This field is initialised when the fragment object is constructed, before any view callback
     * runs, so it already exists when the playlist load starts. It holds a reference to this
     * fragment.
     */
    public SpotifyCallback playlistSongsCallback = new SoundCategoryCallback(this);

    /**
     * These static helpers take the fragment as a parameter and forward to its fields or methods.
     * They keep no state of their own.
     */
    public static ProgressBar getProgressBar(SoundCategoryFragment fragment) {
        return fragment.progressBar;
    }

    public static void refreshFabVisibility(SoundCategoryFragment fragment) {
        fragment.updateFabVisibility();
    }

    public static SpotifyPlaylistSongs getSongSource(SoundCategoryFragment fragment) {
        return fragment.songSource;
    }

    public static void reloadSongs(SoundCategoryFragment fragment) {
        fragment.loadSongs();
    }

    public static void reloadRecyclerView(SoundCategoryFragment fragment) {
        fragment.setupRecyclerView();
    }

    public static TextView getNoSongsText(SoundCategoryFragment fragment) {
        return fragment.noSongsText;
    }

    public static RecyclerView getRecyclerView(SoundCategoryFragment fragment) {
        return fragment.recyclerView;
    }

    public static void reloadPlaceholderArtwork(SoundCategoryFragment fragment) {
        fragment.loadPlaceholderArtwork();
    }

    /**
     * Show or hide the fab
     */
    public final void updateFabVisibility() {

        // A null list shows the fab; only a non-null empty list hides it.
        if (songs != null && songs.size() == 0) {

            // Hide the fab
            fab.b();

        } else {

            fab.e();
        }

    }

}
