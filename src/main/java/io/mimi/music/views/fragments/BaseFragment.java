package io.mimi.music.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import io.mimi.music.R;
import io.mimi.music.utils.UIUtils;
import io.mimi.music.views.activities.BaseActivity;

/**
 * Base of the fragments MainActivity shows: their own toolbar as the activity's action bar with
 * the drawer toggle, and the sizes of the system bars they lay out under.
 */
public class BaseFragment extends Fragment {

    /**
     * Makes the toolbar the support action bar of the host activity and ties the drawer toggle to
     * it.
     */
    protected void initializeToolbar(Toolbar toolbar, String title) {
        toolbar.setTitle(title);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                activity, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
    }

    /**
     * Height of the status bar in pixels, 0 when the system does not tell it.
     */
    protected int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Height of the soft buttons bar in portrait: real display height less the usable height.
     */
    public static int getSoftButtonsBarSizePort(Activity activity) {
        return BaseActivity.getSoftButtonsBarSizePort(activity);
    }

    protected void setToolbarNavigationIconBackgroundColor(Toolbar toolbar, int colorRes) {
        UIUtils.setToolbarNavigationIconBackgroundColor(toolbar, colorRes);
    }
}
