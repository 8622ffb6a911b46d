/*
 * Checks how DebugInfo sums per-stage timings and summarises them in its Bundle. The first test
 * records one decoding time and three processing times, each with a second argument of 20, and
 * checks the totals and statistics. The second checks that a stage never recorded reads 0.
 */
package io.mimi.sdk.debug;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugInfoTest {

    @Test
    public void infoSumsAndSummarisesEachStage() {
        DebugInfo debugInfo = new DebugInfo();
        debugInfo.setSampleRate(44100);
        debugInfo.setDecodingInfo(1);
        debugInfo.setProcessingInfo(2, 20);
        debugInfo.setProcessingInfo(6, 20);
        debugInfo.setProcessingInfo(4, 20);

        Bundle info = debugInfo.getInfo();
        assertEquals(44100, info.getDouble("sampleRate"), 0);
        // 60 is the sum of the three second arguments: 20 + 20 + 20.
        assertEquals(60, info.getDouble("bufferDurationMs"), 0);
        // 13 is decoding 1 plus processing 2 + 6 + 4 = 12.
        assertEquals(13, info.getDouble("totalProcessMs"), 0);
        assertEquals(12, info.getDouble("processingMs"), 0);
        assertEquals(2, info.getDouble("processingMinMs"), 0);
        assertEquals(6, info.getDouble("processingMaxMs"), 0);
        assertEquals(4, info.getDouble("processingMeanMs"), 1e-9);
        // Deviations from the mean 4 are -2, 2 and 0; their squares sum to 8, divided by the count
        // 3 before the root.
        assertEquals(Math.sqrt(8 / 3.0), info.getDouble("processingStdMs"), 1e-9);
        // 0.3 is the slowest processing time 6 divided by 20.
        assertEquals(0.3, info.getDouble("processingRelativeMaxMs"), 1e-9);
        // No resampling time was recorded, so it reads 0.
        assertEquals(0, info.getDouble("resamplingMs"), 0);
    }

    @Test
    public void aStageNotRecordedYetCountsZero() {
        DebugInfo onlyProcessed = new DebugInfo();
        onlyProcessed.setProcessingInfo(2, 20);
        assertEquals(0, onlyProcessed.getInfo().getDouble("decodingMs"), 0);

        DebugInfo onlyDecoded = new DebugInfo();
        onlyDecoded.setDecodingInfo(1);
        assertEquals(0, onlyDecoded.getInfo().getDouble("processingMs"), 0);
    }
}
