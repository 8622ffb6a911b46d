/*
 * Shows the local music library as four tabs (artists, albums, songs, genres) under a collapsible
 * app bar. onCreateView inflates the layout, fits it between the status bar and the soft buttons
 * bar, sets up the toolbar, then builds the pager, whose pages are SoundListFragments owned by the
 * child fragment manager. The adapter field is shared: onResume and onHiddenChanged walk its pages
 * to hide their menus, and onSoundsScanned replaces it with a fresh set of pages.
 */
package io.mimi.music.views.fragments;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.mimi.music.R;
import io.mimi.music.adapters.MySoundsAdapter;
import io.mimi.music.models.entities.Category;

public class MySoundsFragment extends BaseFragment {
    private AppBarLayout mAppBarLayout;
    private TabLayout mTabs;
    private ViewPager mViewPager;
    private MySoundsAdapter adapter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not retained, so on a configuration change this fragment and its pager are rebuilt along
        // with the activity.
        setRetainInstance(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_bar_my_sounds, container, false);

        mAppBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
        mTabs = (TabLayout) view.findViewById(R.id.tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);

        ImageView statusBar = (ImageView) view.findViewById(R.id.status_bar);
        statusBar.getLayoutParams().height = getStatusBarHeight();

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.msToolbar);
        initializeToolbar(toolbar, getString(R.string.toolbar_title_my_sounds));

        toolbar.setPadding(0, 0, 0, 0);

        //keep the content above the soft buttons bar
        RelativeLayout.LayoutParams contLayoutParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.mysounds_content).getLayoutParams();
        // The layout params object is changed in place before the first layout pass, so the margin
        // takes effect without a setLayoutParams call.
        contLayoutParams.setMargins(0, 0, 0, getSoftButtonsBarSizePort(getActivity()));

        initializeStatusBar();

        initializeLayout();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        //set checked in navigation view
        NavigationView mNavigator = (NavigationView) getActivity().findViewById(R.id.nav_view);
        // A fragment hidden with hide() still receives onResume, so isVisible keeps a hidden
        // instance from overriding the drawer item of the fragment that is actually on screen.
        if (mNavigator != null && getUserVisibleHint() && isVisible()) {
            mNavigator.setCheckedItem(R.id.nav_my_sounds);
        }

        if (isVisible())
            setChildMenuVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment does not trigger onResume, so the page menus are hidden again
        // here and the app bar is reopened in case it was collapsed before hiding.
        if (!hidden) {
            setChildMenuVisibility();

            expandAppBar();
        }
    }

    /**
     * For each page whose user-visible hint is set, calls setMenuVisibility(false);
     * SoundListFragment reloads only on a true value, so this hides menus without touching list
     * data. Does nothing before initializeViewPager has created the adapter.
     */
    private void setChildMenuVisibility() {
        if (adapter != null) {
            int numFragments = adapter.getCount();
            for (int i = 0; i < numFragments; i++) {
                Fragment fragment = adapter.getItem(i);
                if (fragment.getUserVisibleHint())
                    fragment.setMenuVisibility(false);
            }
        }
    }

    /**
     * Expand the Application Bar in addition to the toolbar. This method can be
     * called from embedded fragments.
     */
    public void expandAppBar() {
        // Null until onCreateView has run, so an early call from a child fragment is ignored.
        if (mAppBarLayout != null) {
            mAppBarLayout.setExpanded(true);
        }
    }

    /**
     * Initialize everything in this fragment the ViewPager in particular.
     */
    public void initializeLayout() {

        // Must run after the view fields are bound in onCreateView, because the pager and tabs are
        // used directly.
        initializeViewPager();

    }

    /**
     * Initialize the status bar if API >= 21
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initializeStatusBar() {
        // @TargetApi only silences lint, so the runtime check is what keeps setStatusBarColor from
        // being called below API 21. The translucent flag is cleared and the
        // draws-system-bar-backgrounds flag set because the window ignores the status bar color
        // otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }


    /**
     * Initialize the ViewPager basically create the view.
     */
    private void initializeViewPager() {
        // With four pages, any page is at most three positions from the current one, so a limit of
        // 4 keeps every page alive and swiping never destroys a list.
        int MY_SOUNDS_TAB_COUNT = 4;
        mViewPager.setOffscreenPageLimit(MY_SOUNDS_TAB_COUNT);

        // Each call builds a new adapter with new pages; the false flag makes each page read the
        // local library rather than Spotify data.
        adapter = new MySoundsAdapter(getChildFragmentManager());
        adapter.addFragment(SoundListFragment.newInstance(Category.ARTIST, false), getString(R.string.label_artists));
        adapter.addFragment(SoundListFragment.newInstance(Category.ALBUM, false), getString(R.string.label_albums));
        adapter.addFragment(SoundListFragment.newInstance(Category.SONG, false), getString(R.string.label_songs));
        adapter.addFragment(SoundListFragment.newInstance(Category.GENRE, false), getString(R.string.label_genres));

        mViewPager.setAdapter(adapter);
        // The tabs take their labels from the page titles given to addFragment, so the order here
        // is the tab order.
        mTabs.setupWithViewPager(mViewPager);
        mViewPager.setVisibility(View.VISIBLE);
        mViewPager.onSaveInstanceState();
    }

    /*
    Called when sounds are scanned again
     */
    public void onSoundsScanned() {
        // Rebuilds the whole pager, so every tab is recreated with data from the new scan.
        initializeViewPager();
    }
}
