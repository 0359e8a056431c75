/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here): only
 * the members TotalsTurnoAdapter calls, drawing a pie of the data set's slices in their colours.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

public class PieData {

    private final PieDataSet dataSet;
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 13f;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void setValueTextColor(int valueTextColor) {
        this.valueTextColor = valueTextColor;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    /** In dp. */
    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }
}
