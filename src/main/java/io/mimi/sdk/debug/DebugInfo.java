/*
 * Collects timing samples for the decoding, resampling and processing stages of an audio run,
 * along with its source, MIME type and sample rate, and flattens them into a Bundle on request.
 * Each set*Info call appends one sample to that stage's list, creating the list on first use, and
 * adds the time to a running total. setProcessingInfo also adds up buffer duration and keeps a
 * processing-to-duration ratio. getInfo then writes the sum, minimum, maximum, mean and standard
 * deviation of every list into one shared Bundle.
 */
package io.mimi.sdk.debug;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Keep track of, and report, important information for debugging peoposes.
 */

public class DebugInfo {

    private String mDataSource;
    private String mMime;
    private int mSampleRate;

    private double mBufferDurationMs;
    /**
     * Running total over all three stages, so it equals the decoding, resampling and processing
     * list sums added together.
     */
    private double mTotalProcessMs;
    private ArrayList<Double> mProcessing;
    private ArrayList<Double> mDecoding;
    private ArrayList<Double> mResampling;
    /**
     * Holds one ratio, processingMs / durationMs, for each processing sample. It is created only
     * together with mProcessing, so both lists keep the same size. A zero duration stores Infinity
     * or NaN.
     */
    private ArrayList<Double> mProcessingRelative;

    /**
     * Reused by every getInfo call, so each call overwrites the same keys and returns the same
     * Bundle instance.
     */
    private Bundle mData = new Bundle();

    public interface OnProcessDebugListener {
        void onProcessDebug(DebugInfo debugInfo);
    }

    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }

    public void setMimeType(String mime) {
        mMime = mime;
    }

    public void setDataSource(String path) {
        mDataSource = path;
    }

    public void setProcessingInfo(double processingMs, double durationMs) {
        if (mProcessing == null) {
            mProcessing = new ArrayList<>();
            mProcessingRelative = new ArrayList<>();
        }
        mProcessing.add(processingMs);
        mBufferDurationMs += durationMs;
        mTotalProcessMs += processingMs;
        // Example: 5 ms of processing for a 20 ms buffer adds 0.25, and 10 ms for 20 ms adds 0.5.
        mProcessingRelative.add(processingMs / durationMs);
    }

    public void setResamplingInfo(double ms) {
        if (mResampling == null) {
            mResampling = new ArrayList<>();
        }
        mResampling.add(ms);
        mTotalProcessMs += ms;
    }

    public void setDecodingInfo(double ms) {
        if (mDecoding == null) {
            mDecoding = new ArrayList<>();
        }
        mDecoding.add(ms);
        mTotalProcessMs += ms;
    }

    public Bundle getInfo() {
        mData.putString("dataSourcePath", mDataSource);
        mData.putString("mime", mMime);
        mData.putDouble("sampleRate", mSampleRate);

        mData.putDouble("bufferDurationMs", mBufferDurationMs);
        mData.putDouble("totalProcessMs", mTotalProcessMs);

        // Empty lists are created so the statistics below need no null checks. An empty list gives
        // 0 for sum, min and max, and NaN for mean and standard deviation because they divide 0 by
        // 0.
        if (mDecoding == null) {
            mDecoding = new ArrayList<>();
        }
        mData.putDouble("decodingMs", getMs(mDecoding));
        // getMin must run before getMax. getMin sorts the list ascending in place and getMax only
        // reverses it, which puts the largest value at index 0. Samples [10, 5] give min 5, then
        // max 10. After getInfo the stored lists are no longer in insertion order.
        mData.putDouble("decodingMinMs", getMin(mDecoding));
        mData.putDouble("decodingMaxMs", getMax(mDecoding));
        mData.putDouble("decodingMeanMs", getMean(mDecoding));
        mData.putDouble("decodingStdMs", getStdDev(mDecoding));

        if (mResampling == null) {
            mResampling = new ArrayList<>();
        }
        mData.putDouble("resamplingMs", getMs(mResampling));
        mData.putDouble("resamplingMinMs", getMin(mResampling));
        mData.putDouble("resamplingMaxMs", getMax(mResampling));
        mData.putDouble("resamplingMeanMs", getMean(mResampling));
        mData.putDouble("resamplingStdMs", getStdDev(mResampling));

        if (mProcessing == null) {
            mProcessing = new ArrayList<>();
            mProcessingRelative = new ArrayList<>();
        }
        mData.putDouble("processingMs", getMs(mProcessing));
        mData.putDouble("processingMinMs", getMin(mProcessing));
        mData.putDouble("processingMaxMs", getMax(mProcessing));
        mData.putDouble("processingMeanMs", getMean(mProcessing));
        mData.putDouble("processingStdMs", getStdDev(mProcessing));

        mData.putDouble("processingRelativeMs", getMs(mProcessingRelative));
        mData.putDouble("processingRelativeMinMs", getMin(mProcessingRelative));
        mData.putDouble("processingRelativeMaxMs", getMax(mProcessingRelative));
        mData.putDouble("processingRelativeMeanMs", getMean(mProcessingRelative));
        mData.putDouble("processingRelativeStdMs", getStdDev(mProcessingRelative));

        return mData;
    }

    private double getMs(ArrayList<Double> data) {
        double ms = 0;
        for (Double value : data) {
            ms += value;
        }
        return ms;
    }

    private double getMin(ArrayList<Double> data) {
        Collections.sort(data);
        return (data.size() > 0) ? data.get(0) : 0;
    }

    private double getMax(ArrayList<Double> data) {
        Collections.reverse(data);
        return (data.size() > 0) ? data.get(0) : 0;
    }

    private double getMean(ArrayList<Double> data) {
        double sum = 0.0;
        for (double number : data) {
            sum += number;
        }
        return sum / data.size();
    }

    /**
     * Population variance, which divides by the count rather than count minus one. For [5, 10] the
     * mean is 7.5, each squared deviation is 6.25, the variance is 6.25 and the standard deviation
     * is 2.5.
     */
    private double getVariance(ArrayList<Double> data) {
        double mean = getMean(data);
        double temp = 0;
        for (double number : data) {
            temp += (number - mean)*(number - mean);
        }
        return temp / data.size();
    }

    private double getStdDev(ArrayList<Double> data) {
        return Math.sqrt(getVariance(data));
    }
}
