/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here): only
 * the members TotalsTurnoAdapter calls, drawing a pie of the data set's slices in their colours.
 */
package com.github.mikephil.charting.listener;

/** The app only clears this listener (passes null), so no gesture callback is declared. */
public interface OnChartGestureListener {
}
