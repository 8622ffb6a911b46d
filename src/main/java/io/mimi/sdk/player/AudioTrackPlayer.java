/*
 * One shared player, driven in the order setDataSource, prepare, start, with pause, seekTo and
 * stop called from the caller's thread while a worker thread runs decode. prepare opens the
 * extractor and reads rate, channels and duration; start spawns the worker over that extractor;
 * stop ends and joins the worker but keeps the extractor, while reset and release also close it.
 * Control calls and the worker share state through volatile fields (pause, stop, looping, pending
 * seek, position) and through mLock, which guards the thread reference and wakes a paused worker.
 * Callbacks go through a main-looper Handler whose queue stop() clears.
 */
package io.mimi.sdk.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.mimi.sdk.debug.DebugInfo;
import io.mimi.sdk.helper.MimiHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Plays one file at a time: decodes it with MediaExtractor and MediaCodec on its own thread,
 * resamples to interleaved stereo at the optimal rate through MimiHelper when needed, processes
 * every buffer through MimiHelper at the set intensity and writes it to an AudioTrack. Listeners
 * are called on the main thread.
 */
class AudioTrackPlayer {
    private static final String TAG = AudioTrackPlayer.class.getSimpleName();
    /**
     * Timeout in microseconds for each codec dequeue, so the loop rechecks stop, pause and seek
     * about every 10 ms while the codec has no buffer ready.
     */
    private static final long TIMEOUT_US = 10000;

    /**
     * Created lazily under the class lock in getInstance, so every caller shares this one player.
     */
    private static AudioTrackPlayer sInstance;

    /**
     * Package-private so the static notifier classes can read them when their posts run.
     */
    MimiPlayer.OnCompletionListener mCompletionListener;
    MimiPlayer.OnErrorListener mErrorListener;
    DebugInfo.OnProcessDebugListener mDebugInfoListener;
    DebugInfo mDebugInfo;
    private MimiPlayer.OnPreparedListener mPreparedListener;
    private MimiPlayer.OnSeekCompleteListener mSeekCompleteListener;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final MimiHelper mHelper = MimiHelper.getInstance();
    /**
     * Guards mThread and the pause and stop handshake: the worker waits on it while paused, and
     * start and stop notify it.
     */
    private final Object mLock = new Object();

    private String mDataSource;
    private MediaExtractor mExtractor;
    private MediaFormat mFormat;
    private int mSampleRate;
    private int mChannels;
    private int mOutputSampleRate;
    private long mDurationUs;
    private AudioTrack mAudioTrack;
    private Thread mThread;
    private volatile boolean mPaused;
    private volatile boolean mStopped;
    private volatile boolean mLooping;
    /**
     * Presentation time of the last buffer written, in microseconds.
     */
    private volatile long mPositionUs;
    /**
     * Seek in microseconds waiting for the worker to apply it, or -1 when none is pending.
     */
    private volatile long mSeekToUs = -1;
    /**
     * Kept so the track the worker creates later starts at the volume last set.
     */
    private float mVolume = 1.0F;

    static synchronized AudioTrackPlayer getInstance() {
        if (sInstance == null) {
            sInstance = new AudioTrackPlayer();
        }
        return sInstance;
    }

    void setDataSource(String src) {
        // Ends any worker still playing the old file before the path changes.
        stop();
        mDataSource = src;
    }

    /**
     * Reads the file's audio format; the prepared listener hears of it, or the error listener gets
     * ERROR_DATASOURCE when the file can't be read.
     */
    void prepare() {
        // Stopping and closing the old extractor first lets prepare run again on the same or a new
        // file, and a seek left from the old file is dropped.
        stop();
        releaseExtractor();
        mSeekToUs = -1;
        try {
            mExtractor = new MediaExtractor();
            mExtractor.setDataSource(mDataSource);
            mFormat = null;
            // Selects the first track whose MIME type starts with audio/; the loop condition ends
            // the search as soon as one is chosen.
            for (int i = 0; i < mExtractor.getTrackCount() && mFormat == null; i++) {
                MediaFormat format = mExtractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    mExtractor.selectTrack(i);
                    mFormat = format;
                }
            }
            if (mFormat == null) {
                throw new IllegalArgumentException("no audio track in " + mDataSource);
            }
            mSampleRate = mFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            mChannels = mFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // A format without a duration gives 0, which getDuration then reports.
            mDurationUs = mFormat.containsKey(MediaFormat.KEY_DURATION) ? mFormat.getLong(MediaFormat.KEY_DURATION) : 0;
            // When this differs from the file's rate, write resamples every buffer.
            mOutputSampleRate = mHelper.getOptimalSampleRate(mSampleRate);
            mPositionUs = 0;
            mDebugInfo = new DebugInfo();
            mDebugInfo.setDataSource(mDataSource);
            mDebugInfo.setMimeType(mFormat.getString(MediaFormat.KEY_MIME));
            mDebugInfo.setSampleRate(mSampleRate);
            if (mPreparedListener != null) {
                // The listener is copied into a local so the post calls the one set now, even if
                // it is replaced before the post runs.
                final MimiPlayer.OnPreparedListener listener = mPreparedListener;
                mHandler.post(() -> listener.onPrepared());
            }
        } catch (Exception e) {
            Log.e(TAG, "Can't read " + mDataSource, e);
            releaseExtractor();
            if (mErrorListener != null) {
                final MimiPlayer.OnErrorListener listener = mErrorListener;
                mHandler.post(() -> listener.onError(MimiPlayer.ERROR_DATASOURCE));
            }
        }
    }

    void start() {
        synchronized (mLock) {
            // A live worker is only resumed: the flag is cleared, the track restarted and the wait
            // in decode woken; no second thread starts.
            if (mThread != null && mThread.isAlive()) {
                mPaused = false;
                if (mAudioTrack != null) {
                    mAudioTrack.play();
                }
                mLock.notifyAll();
                return;
            }
            // Without a prepared extractor (before prepare, after a failed prepare or after reset)
            // start does nothing.
            if (mExtractor == null) {
                return;
            }
            mPaused = false;
            mStopped = false;
            mThread = new Thread(this::decode, TAG);
            mThread.start();
        }
    }

    void pause() {
        synchronized (mLock) {
            // The worker sees the flag at its next loop turn and waits on mLock; pausing the track
            // stops the buffered audio at once.
            mPaused = true;
            if (mAudioTrack != null) {
                mAudioTrack.pause();
            }
        }
    }

    /**
     * Ends the playback thread and drops what it has not reported yet; the file stays open, so
     * start() plays it again (as after a permanent audio focus loss).
     */
    void stop() {
        Thread thread;
        synchronized (mLock) {
            mStopped = true;
            mPaused = false;
            // Wakes a worker waiting while paused so it sees mStopped and leaves its loop.
            mLock.notifyAll();
            thread = mThread;
            mThread = null;
        }
        // Joining is skipped on the worker itself, which would otherwise wait for its own end
        // forever.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Drops every pending post, so prepared, seek, error and completion callbacks not yet
        // delivered never run.
        mHandler.removeCallbacksAndMessages(null);
    }

    void reset() {
        stop();
        releaseExtractor();
        mDataSource = null;
        mPositionUs = 0;
        mDurationUs = 0;
    }

    void release() {
        reset();
    }

    int getCurrentPosition() {
        // Microseconds to milliseconds; 185000000 gives 185000.
        return (int) (mPositionUs / 1000);
    }

    int getDuration() {
        return (int) (mDurationUs / 1000);
    }

    void seekTo(int msec) {
        synchronized (mLock) {
            // With a live worker the seek is only recorded; the worker applies it at its next loop
            // turn and flushes the codec.
            if (mThread != null && mThread.isAlive()) {
                mSeekToUs = msec * 1000L;
                return;
            }
        }
        // With no worker the extractor seeks at once; SEEK_TO_CLOSEST_SYNC can land on an earlier
        // sync sample, yet the position is set to the requested time.
        if (mExtractor != null) {
            mExtractor.seekTo(msec * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            mPositionUs = msec * 1000L;
            postSeekComplete();
        }
    }

    void setLooping(boolean looping) {
        mLooping = looping;
    }

    boolean isPlaying() {
        Thread thread = mThread;
        // mThread is read once into a local, so the null check and isAlive see the same thread.
        return thread != null && thread.isAlive() && !mPaused;
    }

    void setVolume(float volume) {
        mVolume = volume;
        // A local copy, because the worker clears mAudioTrack when it ends.
        AudioTrack track = mAudioTrack;
        if (track != null) {
            track.setVolume(volume);
        }
    }

    void setMimificationIntensity(int mimificationIntensity) {
        mHelper.setMimificationIntensity(mimificationIntensity);
    }

    int getMimificationIntensity() {
        return mHelper.getMimificationIntensity();
    }

    void setOnPreparedListener(MimiPlayer.OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    void setOnCompletionListener(MimiPlayer.OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    void setOnErrorListener(MimiPlayer.OnErrorListener listener) {
        mErrorListener = listener;
    }

    void setOnSeekCompleteListener(MimiPlayer.OnSeekCompleteListener listener) {
        mSeekCompleteListener = listener;
    }

    void setOnProcessDebugListener(DebugInfo.OnProcessDebugListener listener) {
        mDebugInfoListener = listener;
    }

    /**
     * The playback thread: runs until the end of the file (or, when looping, until stopped), then
     * reports the debug info and completion (which may prepare the next file); a failure on the way
     * reports ERROR_PLAYING.
     */
    private void decode() {
        MediaCodec codec = null;
        AudioTrack track = null;
        boolean completed = false;
        try {
            codec = MediaCodec.createDecoderByType(mFormat.getString(MediaFormat.KEY_MIME));
            codec.configure(mFormat, null, null, 0);
            codec.start();
            // The helper is set up with the output rate and the minimum buffer size before any
            // process call, and the track gets twice that size.
            int bufferSize = AudioTrack.getMinBufferSize(mOutputSampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT);
            mHelper.setup(mOutputSampleRate, bufferSize);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, mOutputSampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2, AudioTrack.MODE_STREAM);
            track.setVolume(mVolume);
            track.play();
            // Published only once playing, so pause, start and setVolume from other threads reach
            // a live track.
            mAudioTrack = track;

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (!mStopped) {
                synchronized (mLock) {
                    while (mPaused && !mStopped) {
                        mLock.wait();
                    }
                }
                if (mStopped) {
                    break;
                }
                // Applying a seek moves the extractor, flushes buffers the codec holds from the
                // old position and clears inputDone so input is fed again even after end of
                // stream, which looping relies on.
                if (mSeekToUs >= 0) {
                    mExtractor.seekTo(mSeekToUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    mPositionUs = mSeekToUs;
                    mSeekToUs = -1;
                    codec.flush();
                    inputDone = false;
                    postSeekComplete();
                }
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer input = codec.getInputBuffer(inIndex);
                        int size = mExtractor.readSampleData(input, 0);
                        // A negative size means no samples are left; an empty buffer flagged end
                        // of stream is queued once and input stops.
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, mExtractor.getSampleTime(), 0);
                            mExtractor.advance();
                        }
                    }
                }
                long decodeStart = System.nanoTime();
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                // A negative index means a timeout or a format or buffer change, so the loop turns
                // again.
                if (outIndex < 0) {
                    continue;
                }
                ByteBuffer output = codec.getOutputBuffer(outIndex);
                output.position(info.offset);
                output.limit(info.offset + info.size);
                // The samples are copied out before the buffer goes back to the codec, which
                // reuses it; 4096 bytes give 2048 shorts.
                ShortBuffer pcm = output.order(ByteOrder.nativeOrder()).asShortBuffer();
                short[] samples = new short[pcm.remaining()];
                pcm.get(samples);
                codec.releaseOutputBuffer(outIndex, false);
                mDebugInfo.setDecodingInfo(elapsedMs(decodeStart));
                // An empty buffer, such as a bare end-of-stream marker, leaves the position
                // unchanged.
                if (samples.length > 0) {
                    mPositionUs = info.presentationTimeUs;
                    write(track, samples);
                }
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!mLooping) {
                        completed = true;
                        break;
                    }
                    // When looping, the pending seek to 0 makes the next turn rewind and flush
                    // instead of ending.
                    mSeekToUs = 0;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while playing " + mDataSource, e);
            if (mErrorListener != null) {
                // The error is posted without stopping the thread reference, and a following stop
                // drops the post if it has not run yet.
                mHandler.post(new ErrorNotifier(this));
            }
        } finally {
            // Cleared before the track is released, so control calls no longer reach it.
            mAudioTrack = null;
            if (track != null) {
                track.release();
            }
            if (codec != null) {
                codec.release();
            }
        }
        if (completed) {
            // like MediaPlayer: the position stays at the end, and a new start plays from the beginning
            mPositionUs = mDurationUs;
            mExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            // under the lock, so that a stop() either waits for these posts or drops them
            synchronized (mLock) {
                // Cleared only if no stop or newer start has replaced the reference, so isPlaying
                // turns false after completion.
                if (mThread == Thread.currentThread()) {
                    mThread = null;
                }
                mHandler.post(new DebugInfoNotifier(this));
                if (mCompletionListener != null) {
                    mHandler.post(new CompletionNotifier(this));
                }
            }
        }
    }

    /**
     * Resamples (when the rate is not the output rate, or the file is not stereo), processes at the
     * set intensity and writes one decoded buffer.
     */
    private void write(AudioTrack track, short[] samples) {
        // A file at another rate or not stereo is resampled; mono 44100 Hz into 48000 Hz passes
        // samples.length frames of one channel.
        if (mSampleRate != mOutputSampleRate || mChannels != 2) {
            long start = System.nanoTime();
            samples = mHelper.resample(samples, samples.length / mChannels, mChannels, mSampleRate, mOutputSampleRate);
            mDebugInfo.setResamplingInfo(elapsedMs(start));
        }
        long start = System.nanoTime();
        // From here the buffer is interleaved stereo, so half its length is the frame count.
        short[] processed = mHelper.process(samples, samples.length / 2);
        // The frame count is divided as an integer before scaling; 4096 shorts at 48000 Hz give
        // 2048 frames and about 42.67 ms.
        double durationMs = processed.length / 2 * 1000.0 / mOutputSampleRate;
        mDebugInfo.setProcessingInfo(elapsedMs(start), durationMs);
        track.write(processed, 0, processed.length);
    }

    private void postSeekComplete() {
        if (mSeekCompleteListener != null) {
            final MimiPlayer.OnSeekCompleteListener listener = mSeekCompleteListener;
            mHandler.post(() -> listener.onSeekComplete());
        }
    }

    private void releaseExtractor() {
        if (mExtractor != null) {
            // Nulled after release, so start and seekTo treat the player as unprepared.
            mExtractor.release();
            mExtractor = null;
        }
    }

    private static double elapsedMs(long startNanos) {
        // Nanoseconds to milliseconds with fractions; 1500000 ns gives 1.5.
        return (System.nanoTime() - startNanos) / 1000000.0;
    }

    /**
     * Hands the debug info of the finished file to the debug listener when run.
     */
    private static class DebugInfoNotifier implements Runnable {
        final AudioTrackPlayer player;

        DebugInfoNotifier(AudioTrackPlayer player) {
            this.player = player;
        }

        public void run() {
            // Any exception thrown by the debug listener is swallowed here.
            try {
                this.player.mDebugInfoListener.onProcessDebug(this.player.mDebugInfo);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Reports a playback error to the player's error listener when run.
     */
    private static class ErrorNotifier implements Runnable {
        final AudioTrackPlayer player;

        ErrorNotifier(AudioTrackPlayer player) {
            this.player = player;
        }

        public void run() {
            // The listener is read when this runs, not when it was posted, so a listener replaced
            // in between gets the call.
            this.player.mErrorListener.onError(MimiPlayer.ERROR_PLAYING);
        }
    }

    private static class CompletionNotifier implements Runnable {
        final AudioTrackPlayer player;

        /**
         * Forwards playback completion to the player's completion listener when run.
         */
        CompletionNotifier(AudioTrackPlayer player) {
            this.player = player;
        }

        public void run() {
            // Reads the completion listener at run time, so it may prepare and start the next file
            // on the main thread.
            this.player.mCompletionListener.onCompletion();
        }
    }
}
