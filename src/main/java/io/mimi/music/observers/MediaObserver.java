/*
 * Watches for content changes and answers each notification by starting a new ScanTask with the
 * stored context and listener. The one-argument onChange delegates to the two-argument form, so
 * both platform callbacks start the same task, and the selfChange and uri values are not used.
 */
package io.mimi.music.observers;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import io.mimi.music.listeners.MimiMusicListeners;
import io.mimi.music.utils.ScanTask;

public class MediaObserver extends ContentObserver {
    private Context mContext;
    private MimiMusicListeners.OnSoundsScannedListener mListener;

    public MediaObserver(Context context, Handler handler, MimiMusicListeners.OnSoundsScannedListener listener) {
        super(handler);
        mContext = context;
        mListener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        this.onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        ScanTask scanTask = new ScanTask(mContext, mListener);
        // THREAD_POOL_EXECUTOR lets scan tasks run concurrently instead of one after another on
        // AsyncTask's default serial executor.
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
