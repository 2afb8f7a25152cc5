// Stand-in for the acceleratorloading LoadingView widget (not served by any registry): a ring that
// shows the connection progress and state. It reports completion once each time its state becomes
// "complete" or its progress reaches 100, and reports a tap once it is complete.
package com.zjl.acceleratorloading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class LoadingView extends View {
    public static final String STATE_LOADING = "loading";
    public static final String STATE_COMPLETE = "complete";
    public static final String STATE_ERROR = "error";

    public interface OnClickListener {
        void onClick();
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    private String state = STATE_LOADING;
    private int progress = 0;
    private String logo;
    private OnClickListener clickListener;
    private OnCompleteListener completeListener;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && STATE_COMPLETE.equals(state)) {
                    clickListener.onClick();
                }
            }
        });
    }

    public void setLogo(String url) {
        this.logo = url;
        invalidate();
    }

    // Completion is reported once per change into "complete", as when the finishing animation ends.
    public void setState(String state) {
        boolean completes = STATE_COMPLETE.equals(state) && !STATE_COMPLETE.equals(this.state);
        this.state = state;
        if (STATE_COMPLETE.equals(state)) {
            progress = 100;
        }
        invalidate();
        if (completes && completeListener != null) {
            completeListener.onComplete();
        }
    }

    public String getState() {
        return state;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        if (this.progress >= 100) {
            setState(STATE_COMPLETE);
        } else {
            if (!STATE_LOADING.equals(state)) {
                state = STATE_LOADING;
            }
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    public void reset() {
        progress = 0;
        state = STATE_LOADING;
        invalidate();
    }

    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.completeListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float stroke = size / 16f;
        ringPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(STATE_ERROR.equals(state) ? Color.RED : Color.rgb(0x2C, 0x7D, 0xFB));
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f - stroke;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(arcBounds, ringPaint);
        float sweep = STATE_ERROR.equals(state) ? 360f : 360f * progress / 100f;
        canvas.drawArc(arcBounds, -90f, sweep, false, arcPaint);
        textPaint.setTextSize(size / 6f);
        canvas.drawText(progress + "%", cx, cy + textPaint.getTextSize() / 3f, textPaint);
    }
}
