/*
 * Shows the current playing queue. onCreate sets the toolbar title. If the queue holds songs, it
 * fills a vertical RecyclerView from SongRepository's queue through a QueueAdapter and hides the
 * empty message; otherwise it shows the empty message. queueItems keeps the list handed to the
 * adapter, and getCachedView stores view lookups by id.
 */
package io.mimi.music.presentation.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import player.app.core.ViewIds;
import player.app.core.data.media.Song;
import player.app.core.data.source.SongRepository;
import player.app.core.ui.adapters.queue.QueueAdapter;
import player.app.core.ui.base.ToolbarActivity;

import kotlin.jvm.internal.Intrinsics;

import io.mimi.music.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PlayingQueueActivity extends ToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_playing_queue);

        Toolbar toolbar = (Toolbar) this.getCachedView(ViewIds.barmer_toolbar);
        Intrinsics.a(toolbar, "barmer_toolbar");
        String queueTitleString = this.getString(R.string.queue_title);
        Intrinsics.a(queueTitleString, "getString(R.string.queue_title)");
        this.setupToolbar(toolbar, queueTitleString);

        SongRepository songRepository = SongRepository.getInstance();
        Intrinsics.a(songRepository, "QueueDS.getInstance()");

        // Show the queue if it holds any songs
        if ( songRepository.getQueue().size() > 0 ) {
            // The list shown is the one read here when the activity is created. Nothing in this
            // activity reads the queue again.
            List<Song> songItems = songRepository.getQueue();
            Intrinsics.a(songItems, "QueueDS.getInstance().queue");
            this.queueItems = songItems;

            // Set up the RecyclerView to show the queue items
            RecyclerView queueRecycler = (RecyclerView) this.getCachedView(ViewIds.playingQueueRecyclerView);
            Intrinsics.a(queueRecycler, "playingQueueRecyclerView");
            // The layout is vertical and not reversed, so the first song in the queue appears at
            // the top.
            queueRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            queueRecycler.setAdapter(new QueueAdapter(this, (List) queueItems));

            TextView emptyMessage = (TextView) this.getCachedView(ViewIds.empty_queue_message);
            Intrinsics.a(emptyMessage, "empty_queue_message");
            emptyMessage.setVisibility(View.GONE);

        } else {

            TextView emptyMessage = (TextView) this.getCachedView(ViewIds.empty_queue_message);
            Intrinsics.a(emptyMessage, "empty_queue_message");
            emptyMessage.setVisibility(View.VISIBLE);

        }

    }

    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A cached null counts as a miss, so an id missing from the layout is looked up on every
        // call.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Starts as an empty list, so the field is non-null before onCreate. It stays empty when the
     * queue has no songs.
     */
    public List<? extends Song> queueItems = new ArrayList();

    /**
     * Created on the first getCachedView call.
     */
    public HashMap viewCache;
}
