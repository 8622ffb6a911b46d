package io.mimi.music.utils;

import android.content.Context;
import android.os.AsyncTask;

import io.mimi.music.listeners.MimiMusicListeners;
import io.mimi.music.models.datasource.SongListDS;

/**
 * Rescans the media store off the main thread, then tells the listener (if any) on the main thread.
 */
public class ScanTask extends AsyncTask<Void, Void, Void> {
    private final MimiMusicListeners.OnSoundsScannedListener mListener;

    public ScanTask(Context context, MimiMusicListeners.OnSoundsScannedListener listener) {
        mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        SongListDS.getInstance().scanSongs();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (mListener != null) {
            mListener.onSoundsScanned();
        }
    }
}
