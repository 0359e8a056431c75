/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here): only
 * the members TotalsTurnoAdapter calls, drawing a pie of the data set's slices in their colours.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float y;

    public Entry(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }
}
