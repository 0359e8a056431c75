/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here): only
 * the members TotalsTurnoAdapter calls, drawing a pie of the data set's slices in their colours.
 */
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

public final class ColorTemplate {

    private ColorTemplate() {
    }

    /** Resolves colour resource ids to colour values, in order. */
    public static List<Integer> createColors(Resources r, int[] colors) {
        List<Integer> result = new ArrayList<>();
        for (int id : colors) {
            result.add(r.getColor(id));
        }
        return result;
    }
}
