/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here): only
 * the members TotalsTurnoAdapter calls, drawing a pie of the data set's slices in their colours.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A donut chart: slices start at the top and run clockwise, each sized by its share of the total;
 * values are drawn on the slices through the data set's formatter and the legend below the pie.
 * A tap on a slice reports it to the selection listener, a tap elsewhere reports nothing selected.
 */
public class PieChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private PieData data;
    private OnChartValueSelectedListener selectionListener;
    private boolean drawEntryLabels = true;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float transparentCircleRadius = 55f;
    private float phaseY = 1f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDrawEntryLabels(boolean drawEntryLabels) {
        this.drawEntryLabels = drawEntryLabels;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    /** In dp. */
    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** In percent of the pie's radius; the slices leave it empty, filled with the hole colour. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** In percent of the pie's radius; the ring between it and the hole is drawn translucent over the slices. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /** No centre text is ever set here, so there is none to draw either way. */
    public void setDrawCenterText(boolean enabled) {
    }

    /** This stand-in never turns the pie by touch, which is what false asks for. */
    public void setRotationEnabled(boolean enabled) {
    }

    /** Gestures other than the slice tap are not reported; the app only clears this listener. */
    public void setOnChartGestureListener(OnChartGestureListener listener) {
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    /** Grows the slices from nothing to full size over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private List<PieEntry> entries() {
        return data == null ? new ArrayList<PieEntry>() : data.getDataSet().getEntries();
    }

    private float total() {
        float total = 0f;
        for (PieEntry entry : entries()) {
            total += Math.abs(entry.getY());
        }
        return total;
    }

    /** Height of the legend, in pixels, when it is drawn below the pie. */
    private float legendHeight() {
        if (legend.isDrawInsideEnabled() || entries().isEmpty()) {
            return 0f;
        }
        return legendLines().size() * legend.getTextSize() * density * 1.5f;
    }

    /** The legend entries per line: one line without word wrap, as many as fit the width with it. */
    private List<List<PieEntry>> legendLines() {
        List<List<PieEntry>> lines = new ArrayList<>();
        List<PieEntry> line = new ArrayList<>();
        float used = 0f;
        paint.setTextSize(legend.getTextSize() * density);
        for (PieEntry entry : entries()) {
            float width = legendEntryWidth(entry);
            if (legend.isWordWrapEnabled() && !line.isEmpty() && used + width > getWidth()) {
                lines.add(line);
                line = new ArrayList<>();
                used = 0f;
            }
            line.add(entry);
            used += width;
        }
        if (!line.isEmpty()) {
            lines.add(line);
        }
        return lines;
    }

    private float legendEntryWidth(PieEntry entry) {
        String label = entry.getLabel() == null ? "" : entry.getLabel();
        return legend.getTextSize() * density * 2f + paint.measureText(label);
    }

    private RectF pieBounds() {
        float height = getHeight() - legendHeight();
        float radius = Math.max(0f, Math.min(getWidth(), height) / 2f - 4f * density);
        float cx = getWidth() / 2f;
        float cy = height / 2f;
        RectF bounds = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        viewPortHandler.getContentRect().set(bounds);
        return bounds;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<PieEntry> entries = entries();
        float total = total();
        if (entries.isEmpty() || total <= 0f) {
            return;
        }
        PieDataSet dataSet = data.getDataSet();
        RectF bounds = pieBounds();
        float radius = bounds.width() / 2f;
        float inner = drawHole ? radius * holeRadius / 100f : 0f;
        RectF innerBounds = new RectF(bounds.centerX() - inner, bounds.centerY() - inner, bounds.centerX() + inner, bounds.centerY() + inner);
        float angle = 270f;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.abs(entries.get(i).getY()) / total * 360f * phaseY;
            Path slice = new Path();
            slice.arcTo(bounds, angle, sweep);
            if (inner > 0f) {
                slice.arcTo(innerBounds, angle + sweep, -sweep);
            } else {
                slice.lineTo(bounds.centerX(), bounds.centerY());
            }
            slice.close();
            paint.setColor(dataSet.getColor(i));
            canvas.drawPath(slice, paint);
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), inner, paint);
            Path ring = new Path();
            ring.setFillType(Path.FillType.EVEN_ODD);
            ring.addCircle(bounds.centerX(), bounds.centerY(), radius * transparentCircleRadius / 100f, Path.Direction.CW);
            ring.addCircle(bounds.centerX(), bounds.centerY(), inner, Path.Direction.CW);
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawPath(ring, paint);
        }
        drawValues(canvas, bounds, entries, total);
        drawLegend(canvas, dataSet);
    }

    /** Each value, and its label when entry labels are on, at the middle of its slice's ring. */
    private void drawValues(Canvas canvas, RectF bounds, List<PieEntry> entries, float total) {
        float radius = bounds.width() / 2f;
        float inner = drawHole ? radius * holeRadius / 100f : 0f;
        float textRadius = (radius + inner) / 2f;
        float angle = 270f;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            float sweep = Math.abs(entry.getY()) / total * 360f * phaseY;
            double middle = Math.toRadians(angle + sweep / 2f);
            float x = bounds.centerX() + (float) (textRadius * Math.cos(middle));
            float y = bounds.centerY() + (float) (textRadius * Math.sin(middle));
            paint.setColor(data.getValueTextColor());
            paint.setTextSize(data.getValueTextSize() * density);
            canvas.drawText(data.getDataSet().getValueFormatter().getFormattedValue(entry.getY(), entry, 0, viewPortHandler), x, y, paint);
            if (drawEntryLabels && entry.getLabel() != null) {
                paint.setColor(entryLabelColor);
                paint.setTextSize(entryLabelTextSize * density);
                canvas.drawText(entry.getLabel(), x, y + paint.getTextSize(), paint);
            }
            angle += sweep;
        }
    }

    /** Rows of coloured squares and labels, centred at the bottom of the view. */
    private void drawLegend(Canvas canvas, PieDataSet dataSet) {
        List<List<PieEntry>> lines = legendLines();
        float textSize = legend.getTextSize() * density;
        float lineHeight = textSize * 1.5f;
        float y = getHeight() - lines.size() * lineHeight;
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        int index = 0;
        for (List<PieEntry> line : lines) {
            float width = 0f;
            for (PieEntry entry : line) {
                width += legendEntryWidth(entry);
            }
            float x = (getWidth() - width) / 2f;
            for (PieEntry entry : line) {
                paint.setColor(dataSet.getColor(index++));
                canvas.drawRect(x, y + textSize * 0.2f, x + textSize, y + textSize * 1.2f, paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(entry.getLabel() == null ? "" : entry.getLabel(), x + textSize * 1.5f, y + textSize, paint);
                x += legendEntryWidth(entry);
            }
            y += lineHeight;
        }
    }

    /** The slice under a point, or -1 outside the ring. */
    private int getIndexForPoint(float x, float y) {
        List<PieEntry> entries = entries();
        float total = total();
        RectF bounds = pieBounds();
        float radius = bounds.width() / 2f;
        double distance = Math.hypot(x - bounds.centerX(), y - bounds.centerY());
        if (total <= 0f || distance > radius || (drawHole && distance < radius * holeRadius / 100f)) {
            return -1;
        }
        double angle = (Math.toDegrees(Math.atan2(y - bounds.centerY(), x - bounds.centerX())) - 270d + 720d) % 360d;
        float start = 0f;
        for (int i = 0; i < entries.size(); i++) {
            start += Math.abs(entries.get(i).getY()) / total * 360f;
            if (angle < start) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = getIndexForPoint(event.getX(), event.getY());
            if (selectionListener != null) {
                if (index >= 0) {
                    selectionListener.onValueSelected(entries().get(index), new Highlight(index));
                } else {
                    selectionListener.onNothingSelected();
                }
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
