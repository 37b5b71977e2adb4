/*
 * Shows short toasts from string resources, either plain or as a custom dark label with an icon on
 * its left; the id argument never affects what is shown.
 */
package com.bytedance.ug.sdk.share.impl.utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {

    /**
     * The id names the toast for the caller; it doesn't change what is shown.
     */
    public static void showToast(Context context, int id, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_SHORT).show();
    }

    public static void showToastWithIcon(Context context, int id, int iconRes, int textRes) {
        // makeText only supplies the Toast; setView below replaces its default view, which is why
        // the text is set again on the TextView.
        Toast toast = Toast.makeText(context, textRes, Toast.LENGTH_SHORT);
        TextView view = new TextView(context);
        view.setText(textRes);
        view.setTextColor(Color.WHITE);
        // Alpha 0xCC is 204 of 255, so the black is about 80% opaque; the padding values are
        // pixels, not dp.
        view.setBackgroundColor(0xCC000000);
        view.setPadding(24, 16, 24, 16);
        view.setCompoundDrawablePadding(16);
        view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        toast.setView(view);
        toast.show();
    }
}
