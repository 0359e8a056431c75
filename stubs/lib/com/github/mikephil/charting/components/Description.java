/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here): only
 * the members TotalsTurnoAdapter calls, drawing a pie of the data set's slices in their colours.
 */
package com.github.mikephil.charting.components;

/** The chart's description label; this app only switches it off, and no text is ever set. */
public class Description {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
