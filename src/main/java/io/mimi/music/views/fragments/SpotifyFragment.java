/*
 * Spotify screen: shows a login prompt until a refresh token is stored in preferences, then the
 * user's Spotify library as artist, album and song tabs. Login runs the Spotify authentication
 * activity; the returned code is exchanged on a background task, after which setLayoutVisibility
 * runs again. setLayoutVisibility is the hub: with a refresh token it binds and starts
 * MusicPlayerService. The connection stores the service and registers mServiceConnected, whose
 * callback builds the pager from the service's song list and also stores that list on the
 * application for the song tab. Logout clears both tokens and returns to the prompt.
 */
package io.mimi.music.views.fragments;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationRequest;
import com.spotify.sdk.android.authentication.AuthenticationResponse;

import io.mimi.music.MimiMusicApplication;
import io.mimi.music.R;
import io.mimi.music.adapters.MySoundsAdapter;
import io.mimi.music.listeners.MimiMusicListeners;
import io.mimi.music.models.datasource.MimiPreference;
import io.mimi.music.models.entities.Category;
import io.mimi.music.models.entities.Song;
import io.mimi.music.services.MusicPlayerService;
import io.mimi.music.tracking.TrackingManager;
import io.mimi.music.utils.CloudUtils;

import java.util.List;

public class SpotifyFragment extends BaseFragment {

    private AppBarLayout mAppBarLayout;
    private TabLayout mTabs;
    private ViewPager mViewPager;
    private Context mContext;
    private CoordinatorLayout mMainLayout;
    private Button loginButton;
    private MenuItem logoutButton;
    private TextView spInfo;
    private TextView noSongs;
    private ImageView spLogo;
    private Toolbar mToolbar;
    private ActionBarDrawerToggle mToggle;
    private MimiMusicApplication mApp = MimiMusicApplication.getInstance();
    private Intent playIntent;
    private MusicPlayerService spSrv;

    /**
     * Registered with the service only after spSrv is assigned in spotifyConnection, so spSrv is
     * set when this runs. No pager is built while the service has no song list.
     */
    private MimiMusicListeners.OnSpotifyServiceConnectedListener mServiceConnected = new MimiMusicListeners.OnSpotifyServiceConnectedListener() {
        @Override
        public void onServiceConnected() {
            if (spSrv.getSpSongList() != null) {
                initializeViewPager();
            }
        }
    };

    public static SpotifyFragment newInstance() {
        return new SpotifyFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_bar_spotify, container, false);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mAppBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
        mTabs = (TabLayout) view.findViewById(R.id.tabs);

        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // Cached for later resource lookups, toasts and dialogs made from callbacks.
        mContext = getActivity();

        // Main layout
        mMainLayout = (CoordinatorLayout) view.findViewById(R.id.spotify_layout);

        ImageView statusBar = (ImageView) view.findViewById(R.id.status_bar);
        statusBar.getLayoutParams().height = getStatusBarHeight();

        // The toolbar and app bar fields are bound above, and initializeMainView must bind the
        // login views before onResume calls setLayoutVisibility.
        initializeToolbar();

        initializeMainView(view);

        initializeLayoutMargin();

        mToolbar.setPadding(0, 0, 0, 0);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and logoutButton stays null.
        setHasOptionsMenu(true);
        setRetainInstance(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        //set checked in navigation view
        NavigationView mNavigator = (NavigationView) getActivity().findViewById(R.id.nav_view);
        if (mNavigator != null && isVisible())
            mNavigator.setCheckedItem(R.id.nav_spotify);

        // Runs on every resume, so a token stored while the screen was away is picked up when it
        // returns.
        setLayoutVisibility();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu may be created before or after onResume, so the logout item's state is set
        // again here once the item exists; if the menu has no such item it stays null and
        // setLayoutVisibility skips it.
        logoutButton = menu.findItem(R.id.action_splogout);
        setLayoutVisibility();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        // Any exception from stopping or unbinding the service is ignored, so super.onDestroy is
        // always reached.
        try {
            if (spSrv != null) {
                spSrv.stopSelf();
                getActivity().unbindService(spotifyConnection);
                spotifyConnection = null;
            }

        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Stops the player service when the view goes, but only if a connection has delivered it.
        if (spSrv != null)
            spSrv.stopService(new Intent(getActivity(), MusicPlayerService.class));
        super.onDestroyView();
    }

    /**
     * Expand the Application Bar in addition to the toolbar. This method can be
     * called from embedded fragments.
     */
    public void expandAppBar() {
        if (mAppBarLayout != null) {
            mAppBarLayout.setExpanded(true);
        }
    }

    /*
    Initialize margin of main layout
     */
    private void initializeLayoutMargin() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMainLayout.getLayoutParams();
        // Bottom margin equal to the soft buttons bar keeps the content above it.
        layoutParams.setMargins(0, 0, 0, getSoftButtonsBarSizePort(getActivity()));
        mMainLayout.setLayoutParams(layoutParams);
    }

    /**
     * Initialize this Fragments Toolbar.
     */
    public void initializeToolbar() {
        // getString and getActivity need the fragment to be attached; when it is not, the toolbar
        // is left untouched.
        if (isAdded()) {
            mToolbar.setTitle(getString(R.string.toolbar_title_spotify));

            AppCompatActivity activity = (AppCompatActivity) getActivity();
            // Makes this toolbar the activity's action bar, so the options menu with the logout
            // item appears in it.
            activity.setSupportActionBar(mToolbar);

            ActionBar mActionBar = activity.getSupportActionBar();

            if (mActionBar != null) {
                // The up arrow is hidden so that the drawer toggle created below provides the
                // navigation icon.
                mActionBar.setDisplayHomeAsUpEnabled(false);
                mActionBar.setDisplayShowHomeEnabled(false);
            }

            // Initialize the hamburger state
            DrawerLayout mDrawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
            // The drawer toggle is tied to this toolbar so its icon opens the drawer, in place of
            // the one an earlier call made. syncState makes the icon match the drawer's current
            // open or closed state.
            mDrawer.removeDrawerListener(mToggle);
            mToggle = new ActionBarDrawerToggle(
                    getActivity(), mDrawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            mDrawer.addDrawerListener(mToggle);
            mToggle.syncState();
            setToolbarNavigationIconBackgroundColor(mToolbar, android.R.color.transparent);

            mAppBarLayout.setPadding(0, 0, 0, 0);
        }
    }

    private void initializeViewPager() {
        List<Song> songs = spSrv.getSpSongList();
        // Stored on the application before the adapter is set, so the SONG tab reads this list
        // when its view is created.
        mApp.setSpSongs(songs);

        MySoundsAdapter adapter = new MySoundsAdapter(getChildFragmentManager());
        // Only three tabs here; there is no genre tab in Spotify mode.
        adapter.addFragment(SoundListFragment.newInstance(Category.ARTIST, true), mContext.getResources().getString(R.string.label_artists));
        adapter.addFragment(SoundListFragment.newInstance(Category.ALBUM, true), mContext.getResources().getString(R.string.label_albums));
        adapter.addFragment(SoundListFragment.newInstance(Category.SONG, true), mContext.getResources().getString(R.string.label_songs));

        mViewPager.setAdapter(adapter);
        mTabs.setupWithViewPager(mViewPager);
        mViewPager.setVisibility(View.VISIBLE);
        // An empty list shows the no-songs message over the tabs; for example, size 0 shows it and
        // size 12 hides it.
        if (songs.size() < 1) {
            noSongs.setVisibility(View.VISIBLE);
        } else {
            noSongs.setVisibility(View.GONE);
        }
    }

    private void initializeMainView(View view) {
        spLogo = (ImageView) view.findViewById(R.id.spotifylogo);
        spInfo = (TextView) view.findViewById(R.id.spotifytext);
        noSongs = (TextView) view.findViewById(R.id.spotify_no_songs);
        loginButton = (Button) view.findViewById(R.id.spotifylogin);
        // Tapping the login button starts the authentication flow.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spotifyAuth();
            }
        });
    }

    private void initSpotifyPlayerService() {
        if (playIntent == null) {
            playIntent = new Intent(getActivity(), MusicPlayerService.class);
            playIntent.setAction("action_service_startspotify");
            // BIND_AUTO_CREATE creates the service if needed, and startService keeps it running
            // past an unbind; the connection then delivers the binder to spotifyConnection.
            getActivity().bindService(playIntent, spotifyConnection, Context.BIND_AUTO_CREATE);
            getActivity().startService(playIntent);

            playIntent = null;

        }
    }

    private void setLayoutVisibility() {
        // A stored refresh token is taken to mean the user is logged in.
        if (MimiPreference.getInstance().getSpotifyRefresh() != null) {
            initSpotifyPlayerService();
            spLogo.setVisibility(View.GONE);
            spInfo.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
            mViewPager.setVisibility(View.VISIBLE);
            mTabs.setVisibility(View.VISIBLE);
            if (logoutButton != null) {
                logoutButton.setEnabled(true);
                logoutButton.setVisible(true);
                logoutButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        showLogoutDialog();
                        // Returning false leaves the click unconsumed, so normal menu dispatch
                        // still continues.
                        return false;
                    }
                });
            }
        } else {
            spLogo.setVisibility(View.VISIBLE);
            spInfo.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            // In the logged-out state the no-songs message is always hidden; in the logged-in
            // state initializeViewPager decides it.
            noSongs.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);
            mTabs.setVisibility(View.GONE);
            if (logoutButton != null) {
                logoutButton.setEnabled(false);
                logoutButton.setVisible(false);
            }
        }
    }

    //connect to the service
    private ServiceConnection spotifyConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because MusicPlayerService returns a MusicBinder from the same
            // process.
            MusicPlayerService.MusicBinder binder = (MusicPlayerService.MusicBinder) service;
            spSrv = binder.getService();
            // Set after spSrv so that the callback can read the song list from it.
            spSrv.setOnSpotifyServiceConnected(mServiceConnected);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private void spotifyAuth() {
        TrackingManager.getInstance().trackEOSpotifyLoginEvent();
        // Disabled and greyed out while the login activity runs; onActivityResult re-enables it.
        loginButton.setEnabled(false);
        loginButton.setBackgroundColor(mContext.getResources().getColor(R.color.scrollbar_background));
        Toast.makeText(mContext, mContext.getResources().getString(R.string.spotify_logging), Toast.LENGTH_SHORT).show();
        // Asks for an authorization code rather than a token; the code is exchanged for tokens in
        // getAccessFromCode. The redirect URI must match the one registered with Spotify and
        // handled by the app.
        AuthenticationRequest request = new AuthenticationRequest.Builder("YOUR_SPOTIFY_CLIENT_ID", AuthenticationResponse.Type.CODE, "io.mimi.spotify://returnafterlogin")
                .setScopes(new String[]{
                        "user-library-read",
                        "user-read-private",
                        "playlist-read",
                        "playlist-read-private",
                        "streaming"})
                .build();
        Intent intent = AuthenticationClient.createLoginActivityIntent(getActivity(), request);
        // The request code must match the one checked in onActivityResult.
        startActivityForResult(intent, 1337);
    }

    private void spotifyLogout() {
        // Clearing the cookies makes the next login ask for credentials again instead of reusing
        // the web session.
        AuthenticationClient.clearCookies(getActivity());
        MimiPreference.getInstance().setSpotifyToken(null);
        MimiPreference.getInstance().setSpotifyRefresh(null);
        spSrv.spotifyLogout();
        // Both tokens are now null, so this switches back to the login prompt.
        setLayoutVisibility();
        Toast.makeText(mContext, mContext.getResources().getString(R.string.spotify_logged_out), Toast.LENGTH_SHORT).show();
    }

    private void showLogoutDialog() {
        AlertDialog logoutDialog = new AlertDialog.Builder(mContext)
                .setMessage(mContext.getResources().getString(R.string.spotify_logout_message))
                .setCancelable(true)
                .setPositiveButton(mContext.getResources().getString(R.string.spotify_logout_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only the positive button logs out; cancelling the dialog leaves the
                        // session as it is.
                        spotifyLogout();
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.spotify_logout_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create();
        logoutDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Other request codes are ignored here.
        if (requestCode == 1337) {
            // Restored for every outcome, so the user can retry after an error or a cancel.
            loginButton.setEnabled(true);
            loginButton.setBackgroundColor(mContext.getResources().getColor(R.color.lightblue));
            final AuthenticationResponse response = AuthenticationClient.getResponse(resultCode, intent);
            switch (response.getType()) {
                // Response was successful and contains an auth code
                case CODE:
                    // The thread pool executor runs the exchange alongside other AsyncTasks
                    // instead of waiting in the default serial queue.
                    new getAccessFromCode().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response.getCode());
                    break;

                // Auth flow returned an error
                case ERROR:
                    // An error is only logged; the prompt stays and the button is already enabled
                    // again.
                    Log.i("SpotifyFragment", "error: " + response.getError());
                    break;

                // Probably UNKNOWN
                default:
                    Log.i("SpotifyFragment", "other: ¯\\_(ツ)_/¯");
            }
        }
    }

    /**
     * Exchanges the code in the background. onPostExecute then re-runs setLayoutVisibility on the
     * main thread, which shows the library only if a refresh token has been stored by then; a
     * screen left in the meantime checks the token when it is shown again.
     */
    private class getAccessFromCode extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // params[0] is the authorization code from the login result; any result is read back
            // later through the stored refresh token.
            CloudUtils.requestAccessTokenFromCode(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The fragment may have detached while the exchange ran, and setLayoutVisibility needs
            // its views and activity.
            if (isAdded())
                setLayoutVisibility();
        }
    }
}
