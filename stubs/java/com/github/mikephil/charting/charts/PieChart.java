/*
 * Stand-in for MPAndroidChart v2 (com.github.mikephil.charting), which no registry here serves.
 * Written from the app's callers (ProgressFragment); only the members they and the stand-in use.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * A pie chart view. Slices start at the top and run clockwise, each sized in proportion to its
 * entry's value and filled with the data set's colour for it. With the hole enabled, a white hole of
 * holeRadius percent of the pie's radius is cut out, ringed by a half-transparent white circle of
 * transparentCircleRadius percent. When values are drawn, each slice shows the formatter's text for
 * its value and, under it, its x label. The description is drawn at the bottom right.
 */
public class PieChart extends View {
    private PieData data;
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private String description = "";
    /** Share of each slice's sweep that is drawn; animateXY runs it from 0 to 1. */
    private float phase = 1f;
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    /** In percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    /** Grows the slices from nothing to their full sweep over the longer of the two durations. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        // MPAndroidChart animates its X and Y phases separately, each over its own duration; this
        // stub runs a single phase for the slice sweep over the longer of the two.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(durationMillisX, durationMillisY));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewPortHandler.setChartDimens(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, whereas MPAndroidChart draws its no-data text.
        if (data == null) {
            return;
        }
        IPieDataSet dataSet = data.getDataSet();
        int count = dataSet.getEntryCount();
        float sum = 0f;
        for (int i = 0; i < count; i++) {
            sum += dataSet.getEntryForIndex(i).getVal();
        }
        RectF content = viewPortHandler.getContentRect();
        float radius = Math.min(content.width(), content.height()) / 2f;
        float centerX = content.centerX();
        float centerY = content.centerY();
        if (sum != 0f && radius > 0f) {
            oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            paint.setStyle(Paint.Style.FILL);
            float angle = 270f;
            for (int i = 0; i < count; i++) {
                float sweep = 360f * dataSet.getEntryForIndex(i).getVal() / sum * phase;
                paint.setColor(dataSet.getColor(i));
                canvas.drawArc(oval, angle, sweep, true, paint);
                angle += sweep;
            }
        }
        float hole = drawHole ? radius * holeRadius / 100f : 0f;
        if (drawHole) {
            if (transparentCircleRadius > holeRadius) {
                paint.setColor(Color.argb(105, 255, 255, 255));
                canvas.drawCircle(centerX, centerY, radius * transparentCircleRadius / 100f, paint);
            }
            paint.setColor(Color.WHITE);
            canvas.drawCircle(centerX, centerY, hole, paint);
        }
        if (sum != 0f && data.isDrawValuesEnabled()) {
            drawValues(canvas, dataSet, sum, centerX, centerY, (radius + hole) / 2f);
        }
        // This stub draws no legend, which MPAndroidChart's pie chart draws by default.
        if (description != null && !description.isEmpty()) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setTextSize(dp(9f));
            textPaint.setColor(Color.BLACK);
            canvas.drawText(description, getWidth() - dp(5f), getHeight() - dp(5f), textPaint);
        }
    }

    /** Each slice's value text, and its x label under it, at the middle of the slice. */
    private void drawValues(Canvas canvas, IPieDataSet dataSet, float sum, float centerX, float centerY,
                            float labelRadius) {
        ValueFormatter formatter = data.getValueFormatter();
        List<String> xVals = data.getXVals();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(data.getValueTextSize()));
        textPaint.setColor(data.getValueTextColor());
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float angle = 270f;
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            Entry entry = dataSet.getEntryForIndex(i);
            float sweep = 360f * entry.getVal() / sum * phase;
            double middle = Math.toRadians(angle + sweep / 2f);
            angle += sweep;
            float x = centerX + (float) (labelRadius * Math.cos(middle));
            float y = centerY + (float) (labelRadius * Math.sin(middle));
            String text = formatter != null
                    ? formatter.getFormattedValue(entry.getVal(), entry, 0, viewPortHandler)
                    : String.valueOf(entry.getVal());
            String label = entry.getXIndex() < xVals.size() ? xVals.get(entry.getXIndex()) : "";
            boolean hasLabel = label != null && !label.isEmpty();
            // Centre the one or two lines on the point
            float baseline = y - (metrics.ascent + metrics.descent) / 2f - (hasLabel ? lineHeight / 2f : 0f);
            canvas.drawText(text, x, baseline, textPaint);
            if (hasLabel) {
                canvas.drawText(label, x, baseline + lineHeight, textPaint);
            }
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
