/*
 * Stand-in for the CircularSeekBar widget (com.devadvance.circularseekbar), which no registry
 * serves: a small working circular seek control with only the members the app calls. Progress
 * 0..100 is drawn as an arc clockwise from the top; a touch on the ring sets the progress from its
 * angle.
 */
package com.devadvance.circularseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CircularSeekBar extends View {
    private static final int MAX = 100;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private int mProgress;
    private boolean mTracking;
    private OnCircularSeekBarChangeListener mListener;

    /**
     * The attrs are only passed on to View: colors, stroke width and the maximum of 100 are fixed
     * here, whereas the library's widget reads them from its XML attributes and lets setMax change
     * the maximum.
     */
    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 6 * getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(Color.LTGRAY);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(0xFF4FC3F7);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        mListener = listener;
    }

    private void setProgress(int progress, boolean fromUser) {
        progress = Math.max(0, Math.min(MAX, progress));
        if (progress != mProgress) {
            mProgress = progress;
            if (mListener != null) {
                mListener.onProgressChanged(this, progress, fromUser);
            }
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mTrackPaint.getStrokeWidth();
        mArcRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(mArcRect, mTrackPaint);
        canvas.drawArc(mArcRect, 270, 360f * mProgress / MAX, false, mProgressPaint);
    }

    /**
     * Only touches on the ring take part, so a view inside the circle still gets its own taps.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float radius = Math.min(getWidth(), getHeight()) / 2f;
                float distance = (float) Math.hypot(dx, dy);
                if (distance < radius - 4 * mTrackPaint.getStrokeWidth() || distance > radius) {
                    return false;
                }
                mTracking = true;
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                // falls through: the touch point sets the progress too
            case MotionEvent.ACTION_MOVE:
                if (mTracking) {
                    // angle clockwise from the top, 0..360
                    double angle = (Math.toDegrees(Math.atan2(dx, -dy)) + 360) % 360;
                    setProgress((int) Math.round(angle * MAX / 360), true);
                }
                return mTracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTracking) {
                    mTracking = false;
                    if (mListener != null) {
                        mListener.onStopTrackingTouch(this);
                    }
                }
                return true;
            default:
                return mTracking;
        }
    }

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar seekBar);

        void onStartTrackingTouch(CircularSeekBar seekBar);
    }
}
