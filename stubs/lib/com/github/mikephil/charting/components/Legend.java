/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here): only
 * the members TotalsTurnoAdapter calls, drawing a pie of the data set's slices in their colours.
 */
package com.github.mikephil.charting.components;

/** One coloured square and label per slice, laid out by PieChart. */
public class Legend {

    public enum LegendVerticalAlignment { BOTTOM }

    public enum LegendHorizontalAlignment { CENTER }

    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.CENTER;
    private boolean drawInside;
    private boolean wordWrapEnabled;
    private float textSize = 10f;

    public void setVerticalAlignment(LegendVerticalAlignment verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    /** Inside: the legend is drawn over the pie; outside: the pie shrinks to leave room for it. */
    public void setDrawInside(boolean drawInside) {
        this.drawInside = drawInside;
    }

    public boolean isDrawInsideEnabled() {
        return drawInside;
    }

    /** With word wrap, entries that do not fit the width go on to the next line. */
    public void setWordWrapEnabled(boolean wordWrapEnabled) {
        this.wordWrapEnabled = wordWrapEnabled;
    }

    public boolean isWordWrapEnabled() {
        return wordWrapEnabled;
    }

    /** In dp. */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getTextSize() {
        return textSize;
    }
}
