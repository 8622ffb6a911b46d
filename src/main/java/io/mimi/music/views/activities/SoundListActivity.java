/*
 * Lists the application's sounds for the one category carried in the launching intent.
 * startActivity stores the category as an extra; onCreate reads it back, titles the toolbar from
 * it, sorts the sound list with that category's comparator and shows it. Tapping a row closes the
 * screen and, 100 ms later, posts a selected-sound event for the sound at that position.
 */
package io.mimi.music.views.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import io.mimi.music.MimiMusicApplication;
import io.mimi.music.R;
import io.mimi.music.a.SoundSelectedEvent;
import io.mimi.music.models.entities.Sound;
import io.mimi.music.utils.BusHolder;
import io.mimi.music.utils.Category;
import io.mimi.music.utils.HockeyAppHelper;
import io.mimi.music.utils.sound.SoundUtils;
import io.mimi.music.views.adapters.SoundAdapter;

import java.util.Collections;
import java.util.List;

public class SoundListActivity extends AppCompatActivity
{
    // Private Static Final Constants
    private static final String TAG = SoundListActivity.class.getSimpleName();

    // Private Views
    @Bind(R.id.list_view) ListView mListView;

    // Private Attributes
    private Category     mCategory;

    /**
     * Each of the four categories maps to its label; any other enum value skips every case and
     * returns the empty string.
     */
    private String getActivityTitle() {
        String title = "";
        switch (mCategory) {
            case ARTIST:
                title = getString(R.string.label_artists);
                break;
            case ALBUM:
                title = getString(R.string.label_albums);
                break;
            case SONG:
                title = getString(R.string.label_songs);
                break;
            case GENRE:
                title = getString(R.string.label_genres);
                break;
            default:
                break;
        }
        return title;
    }

    private void initializeData() {
        Intent intent = getIntent();
        // The key must match the one written in startActivity; if the extra is absent, mCategory
        // is null.
        mCategory = (Category) intent.getSerializableExtra("io.mimi.music.EXTRA_KEY_CATEGORY");
    }

    private void initializeLayout() {
        List<Sound> sounds = MimiMusicApplication.getInstance().getSounds();
        // The click handler calls getSounds() again and indexes the result by row position, so a
        // row maps to the right sound only if that call returns the sounds in this sorted order.
        Collections.sort(sounds, SoundUtils.getComparator(mCategory));
        SoundUtils.logSounds(sounds, mCategory);
        SoundAdapter mSoundAdapter = new SoundAdapter(getApplicationContext(), sounds, mCategory);
        mListView.setAdapter(mSoundAdapter);
    }

    private void initializeToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar may return null, so the title and up arrow are set only when an
        // action bar exists.
        if (actionBar != null) {
            actionBar.setTitle(getActivityTitle());
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    public static void startActivity(Activity activity, Category category) {
        Intent intent = new Intent(activity, SoundListActivity.class);
        intent.putExtra("io.mimi.music.EXTRA_KEY_CATEGORY", category);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_list);
        ButterKnife.bind(this);
        initializeData();
        initializeToolbar();
        initializeLayout();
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
                // The result is set before finish, so a caller that started this screen for a
                // result sees a cancellation.
                setResult(RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        HockeyAppHelper.unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HockeyAppHelper.register(this);
    }

    @OnItemClick(R.id.list_view)
    public void onSoundItemClick(final int position) {
        // The clicked position is the row index from the list view's listener. The event is posted
        // 100 ms after finish, through a Handler on the calling thread's looper.
        finish();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                List<Sound> sounds = MimiMusicApplication.getInstance().getSounds();
                BusHolder.getInstance().post(new SoundSelectedEvent(sounds.get(position)));
            }
        }, 100);
    }
}
