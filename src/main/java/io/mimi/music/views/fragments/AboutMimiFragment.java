/*
 * Shows the About Mimi screen. onCreateView inflates app_bar_about_mimi, binds mToolbar with
 * ButterKnife and makes the status bar transparent on Lollipop and later. It then installs the
 * toolbar as the activity's action bar with the screen title, and links the toolbar to the
 * activity's drawer_layout through a drawer toggle. The host must be an AppCompatActivity that
 * contains a DrawerLayout with id drawer_layout.
 */
package io.mimi.music.views.fragments;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.mimi.music.R;
import io.mimi.music.utils.UIUtils;

public class AboutMimiFragment extends Fragment {

    private static final String TAG = AboutMimiFragment.class.getSimpleName();

    /**
     * Looked up from the host activity each time initializeToolbar runs.
     */
    DrawerLayout mDrawer;

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * The annotation only tells lint about the API level. The runtime check keeps older devices
     * from calling setStatusBarColor, which first exists in Lollipop.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initializeStatusBar() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static AboutMimiFragment newInstance() {
        AboutMimiFragment f = new AboutMimiFragment();
        return f;
    }

    public void initializeToolbar() {

        // getString and getActivity both need an attached activity, so the method does nothing
        // before attachment.
        if (!isAdded()) {
            return;
        }

        mToolbar.setTitle(getString(R.string.toolbar_title_about_mimi));
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(mToolbar);
        android.support.v7.app.ActionBar ab = activity.getSupportActionBar();
        if (ab != null) {
            // The up and home indicators are turned off. The drawer toggle set up below supplies
            // the toolbar's navigation button instead.
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setDisplayShowHomeEnabled(false);
        }

        mDrawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                getActivity(), mDrawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        mDrawer.setDrawerListener(toggle);
        // Registering the toggle as the listener lets it animate its icon as the drawer moves.
        // syncState makes the icon match the drawer's current open or closed state.
        toggle.syncState();

        UIUtils.setToolbarNavigationIconBackgroundColor(mToolbar, android.R.color.transparent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment object survives activity recreation. onCreateView still runs again, so
        // mToolbar is rebound to the new view and the drawer is fetched again.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_bar_about_mimi, container, false);
        // This must come before initializeToolbar, which dereferences mToolbar.
        ButterKnife.bind(this, view);
        initializeStatusBar();
        initializeToolbar();
        return view;
    }
}
