/*
 * Shows the user's sounds in four tabs, for artists, albums, songs and genres, each backed by its
 * own list fragment. onCreate binds the views, colours the status bar and starts a task: the task
 * first sets up the toolbar and shows the spinner, then builds the pager and tabs and hides the
 * spinner. While the activity is resumed it is registered on the shared bus. When a sound-selected
 * event arrives, it closes itself and then posts a play event for that sound.
 */
package io.mimi.music.views.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.a.h;

import io.mimi.music.R;
import io.mimi.music.a.PlaySoundEvent;
import io.mimi.music.a.SoundSelectedEvent;
import io.mimi.music.utils.BusHolder;
import io.mimi.music.utils.HockeyAppHelper;
import io.mimi.music.views.fragments.SoundListFragment;

import java.util.ArrayList;
import java.util.List;

public class MySoundsActivity extends AppCompatActivity
{
    // Private Static Final Constants
    private static final String TAG = MySoundsActivity.class.getSimpleName();

    private static final int REQUEST_CODE_SOUND_LIST = 1;

    private static final int INDEX_ARTISTS = 0;
    private static final int INDEX_ALBUMS = 1;
    private static final int INDEX_SONGS  = 2;
    private static final int INDEX_GENRES = 3;

    // Private Attributes
    private Context mContext;

    // Private Views
    @Bind(R.id.toolbar) Toolbar   mToolbar;
    @Bind(R.id.progress_spinner) ProgressBar mProgressSpinner;
    @Bind(R.id.tabs) TabLayout    mTabs;
    @Bind(R.id.view_pager) ViewPager   mViewPager;

    /**
     * Holds fragments and titles in two parallel lists that only addFragment appends to, so index
     * i in each list belongs to the same page, and the page count is the size of the fragment
     * list.
     */
    static class Adapter extends FragmentPagerAdapter
    {
        private final List<Fragment> mFragments      = new ArrayList<>();
        private final List<String>   mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager manager) {
            super(manager);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread, so they can touch views. The
     * background step does nothing, so the layout is built right after the spinner is shown.
     */
    class ScanSoundFilesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            initializeToolbar();
            mProgressSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // No-Op
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            initializeLayout();
        }
    }

    /**
     * The adapter must be set on the pager before setupWithViewPager, because the tabs are built
     * from the adapter's page count and getPageTitle.
     */
    private void initializeLayout() {
        initializeViewPager(mViewPager);
        mTabs.setupWithViewPager(mViewPager);
        mProgressSpinner.setVisibility(View.GONE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initializeStatusBar() {
        // The runtime check is what stops these calls on older releases; TargetApi only affects
        // lint, so below Lollipop the status bar is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Translucent status must be cleared and system-bar background drawing enabled, or
            // setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    private void initializeToolbar() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        // Enabling home-as-up shows the toolbar arrow; onOptionsItemSelected handles it as
        // android.R.id.home and finishes the activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    private void initializeViewPager(ViewPager viewPager) {
        // Tab positions follow the order of addFragment calls: 0 artists, 1 albums, 2 songs, 3
        // genres.
        Adapter adapter = new Adapter(getSupportFragmentManager());
        adapter.addFragment(new SoundListFragment(), getString(R.string.label_artists));
        adapter.addFragment(new SoundListFragment(), getString(R.string.label_albums));
        adapter.addFragment(new SoundListFragment(), getString(R.string.label_songs));
        adapter.addFragment(new SoundListFragment(), getString(R.string.label_genres));
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sounds);
        // Binding has to come before the task starts, because its onPreExecute uses mToolbar and
        // mProgressSpinner.
        ButterKnife.bind(this);

        mContext = getApplicationContext();

        initializeStatusBar();

        // execute calls onPreExecute at once on this thread, so the toolbar and spinner are set
        // during onCreate; the pager appears only when onPostExecute runs.
        new ScanSoundFilesTask().execute(null, null, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HockeyAppHelper.unregister();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Register and unregister are paired with onResume and onPause, so onSoundSelected
        // receives events only while this activity is in the foreground.
        BusHolder.getInstance().unregister(this);
        HockeyAppHelper.unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusHolder.getInstance().register(this);
        HockeyAppHelper.register(this);
    }

    /**
     * The activity is finished first, and the play event carrying the event's sound is posted 100
     * ms later through a Handler on the calling thread's looper, so it is sent after finish has
     * been called.
     */
    @h
    public void onSoundSelected(final SoundSelectedEvent event) {
        finish();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BusHolder.getInstance().post(new PlaySoundEvent(event.sound));
            }
        }, 100);
    }
}
