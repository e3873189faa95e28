/*
 * Converts dp and sp sizes to whole device pixels with TypedValue.applyDimension and the injected
 * Context's display metrics.
 */
package com.aldaria.android.util;

import android.content.Context;
import android.util.TypedValue;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class DimenUtil {

    @Inject
    Context context;

    public int dpToPx(int dp) {
        // The int cast truncates, so at density 1.5, 10 dp gives 15 and 3 dp gives 4.5, returned
        // as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
