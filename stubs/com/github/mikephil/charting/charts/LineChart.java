// Stand-in for MPAndroidChart's LineChart (MPAndroidChart is not served by Maven Central): a view that
// draws the lines it is given against its left axis, with grid, limit lines and legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends View {
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final XAxis mXAxis = new XAxis();
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    private LineData mData;
    private boolean mDrawGridBackground;
    private boolean mDrawBorders;
    private boolean mDragEnabled = true;
    private boolean mTouchEnabled = true;
    private float mExtraBottomOffset;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setExtraBottomOffset(float offsetDp) {
        mExtraBottomOffset = offsetDp;
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        if (mData == null || mData.getEntryCount() == 0) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextSize(dp(12f));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }

        // Range of the data, overridden by the axes' own limits where they are set.
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (mXAxis.isAxisMinCustom()) xMin = mXAxis.getAxisMinimum();
        if (mXAxis.isAxisMaxCustom()) xMax = mXAxis.getAxisMaximum();
        if (mAxisLeft.isAxisMinCustom()) yMin = mAxisLeft.getAxisMinimum();
        if (mAxisLeft.isAxisMaxCustom()) yMax = mAxisLeft.getAxisMaximum();
        if (xMax <= xMin) xMax = xMin + 1f;
        if (yMax <= yMin) yMax = yMin + 1f;

        float labelSize = dp(mAxisLeft.getTextSize());
        float legendHeight = mLegend.isEnabled() ? dp(mLegend.getTextSize()) * 2f : 0f;
        float left = mAxisLeft.isEnabled() ? labelSize * 3.5f : dp(8f);
        float top = dp(10f);
        float right = getWidth() - dp(10f);
        float bottom = getHeight() - dp(mExtraBottomOffset) - legendHeight
                - (mXAxis.isEnabled() ? labelSize * 1.5f : dp(4f));
        if (bottom <= top || right <= left) {
            return;
        }

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(1f));
            mPaint.setColor(Color.BLACK);
            canvas.drawRect(left, top, right, bottom, mPaint);
        }

        // Left axis grid and labels.
        if (mAxisLeft.isEnabled()) {
            int count = mAxisLeft.getLabelCount();
            mPaint.setTextSize(labelSize);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < count; i++) {
                float value = yMin + (yMax - yMin) * i / (count - 1);
                float y = bottom - (bottom - top) * i / (count - 1);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(dp(0.5f));
                mPaint.setColor(Color.rgb(200, 200, 200));
                float[] dash = mAxisLeft.getGridDash();
                mPaint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0], dash[1]}, dash[2]));
                mPath.reset();
                mPath.moveTo(left, y);
                mPath.lineTo(right, y);
                canvas.drawPath(mPath, mPaint);
                mPaint.setPathEffect(null);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mAxisLeft.getTextColor());
                canvas.drawText(mAxisLeft.getFormattedLabel(value), left - dp(4f), y + labelSize / 3f, mPaint);
            }
        }

        // X axis labels, one per label slot.
        if (mXAxis.isEnabled()) {
            int count = mXAxis.getLabelCount();
            mPaint.setTextSize(labelSize);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mXAxis.getTextColor());
            for (int i = 0; i < count; i++) {
                float value = xMin + (xMax - xMin) * i / (count - 1);
                float x = left + (right - left) * i / (count - 1);
                canvas.drawText(mXAxis.getFormattedLabel(value), x, bottom + labelSize * 1.2f, mPaint);
            }
        }

        if (mAxisLeft.isEnabled() || !mAxisLeft.getLimitLines().isEmpty()) {
            drawLimitLines(canvas, left, top, right, bottom, yMin, yMax);
        }

        // The lines themselves.
        for (ILineDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            mPath.reset();
            float prevX = 0f, prevY = 0f;
            boolean bezier = set instanceof LineDataSet
                    && ((LineDataSet) set).getMode() != LineDataSet.Mode.LINEAR
                    && ((LineDataSet) set).getMode() != LineDataSet.Mode.STEPPED;
            for (int i = 0; i < entries.size(); i++) {
                float x = left + (right - left) * (entries.get(i).getX() - xMin) / (xMax - xMin);
                float y = bottom - (bottom - top) * (entries.get(i).getY() - yMin) / (yMax - yMin);
                if (i == 0) {
                    mPath.moveTo(x, y);
                } else if (bezier) {
                    float midX = (prevX + x) / 2f;
                    mPath.cubicTo(midX, prevY, midX, y, x, y);
                } else {
                    mPath.lineTo(x, y);
                }
                prevX = x;
                prevY = y;
            }
            mPaint.setPathEffect(null);
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(mPath);
                fill.lineTo(prevX, bottom);
                float firstX = left + (right - left) * (entries.get(0).getX() - xMin) / (xMax - xMin);
                fill.lineTo(firstX, bottom);
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor());
                mPaint.setAlpha(85);
                canvas.drawPath(fill, mPaint);
                mPaint.setAlpha(255);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            mPaint.setColor(set.getColor());
            canvas.save();
            canvas.clipRect(left, top - dp(2f), right, bottom + dp(2f));
            canvas.drawPath(mPath, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getCircleColor());
            for (Entry e : entries) {
                float x = left + (right - left) * (e.getX() - xMin) / (xMax - xMin);
                float y = bottom - (bottom - top) * (e.getY() - yMin) / (yMax - yMin);
                canvas.drawCircle(x, y, dp(set.getCircleRadius()), mPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mPaint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, dp(set.getCircleRadius()) / 2f, mPaint);
                    mPaint.setColor(set.getCircleColor());
                }
            }
            canvas.restore();
            if (set.isDrawValuesEnabled()) {
                mPaint.setTextSize(labelSize);
                mPaint.setTextAlign(Paint.Align.CENTER);
                mPaint.setColor(Color.DKGRAY);
                for (Entry e : entries) {
                    float x = left + (right - left) * (e.getX() - xMin) / (xMax - xMin);
                    float y = bottom - (bottom - top) * (e.getY() - yMin) / (yMax - yMin);
                    canvas.drawText(String.valueOf(e.getY()), x, y - dp(5f), mPaint);
                }
            }
        }

        if (mLegend.isEnabled()) {
            drawLegend(canvas, right);
        }
    }

    private void drawLimitLines(Canvas canvas, float left, float top, float right, float bottom, float yMin, float yMax) {
        for (LimitLine line : mAxisLeft.getLimitLines()) {
            float y = bottom - (bottom - top) * (line.getLimit() - yMin) / (yMax - yMin);
            if (y < top || y > bottom) {
                continue;
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(line.getLineWidth()));
            mPaint.setColor(line.getLineColor());
            float[] dash = line.getDash();
            mPaint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0], dash[1]}, dash[2]));
            mPath.reset();
            mPath.moveTo(left, y);
            mPath.lineTo(right, y);
            canvas.drawPath(mPath, mPaint);
            mPaint.setPathEffect(null);
            if (line.getLabel() != null && !line.getLabel().isEmpty()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(line.getTextColor());
                mPaint.setTextSize(dp(line.getTextSize()));
                mPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(line.getLabel(), right, y - dp(3f), mPaint);
            }
        }
    }

    private void drawLegend(Canvas canvas, float right) {
        float textSize = dp(mLegend.getTextSize());
        mPaint.setTextSize(textSize);
        mPaint.setTextAlign(Paint.Align.LEFT);
        float y = getHeight() - textSize / 2f;
        float x = mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT ? right : dp(8f);
        List<ILineDataSet> sets = mData.getDataSets();
        float[] widths = new float[sets.size()];
        float total = 0f;
        for (int i = 0; i < sets.size(); i++) {
            String label = sets.get(i).getLabel() == null ? "" : sets.get(i).getLabel();
            widths[i] = dp(sets.get(i).getFormSize()) + dp(4f) + mPaint.measureText(label) + dp(8f);
            total += widths[i];
        }
        if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
            x -= total;
        }
        for (int i = 0; i < sets.size(); i++) {
            ILineDataSet set = sets.get(i);
            float form = dp(set.getFormSize());
            mPaint.setColor(set.getColor());
            if (mLegend.getForm() == Legend.LegendForm.LINE) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(dp(set.getFormLineWidth()));
                canvas.drawLine(x, y - textSize / 3f, x + form, y - textSize / 3f, mPaint);
            } else if (mLegend.getForm() != Legend.LegendForm.NONE && mLegend.getForm() != Legend.LegendForm.EMPTY) {
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(x, y - textSize / 3f - form / 2f, x + form, y - textSize / 3f + form / 2f, mPaint);
            }
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mLegend.getTextColor());
            canvas.drawText(set.getLabel() == null ? "" : set.getLabel(), x + form + dp(4f), y, mPaint);
            x += widths[i];
        }
    }
}
