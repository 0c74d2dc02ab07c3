/*
 * A small stand-in for the Dynamic Toasts library (com.pranavpandey.android.dynamic.toasts), which
 * the package registries do not serve. Only the method the app calls is here.
 */
package com.pranavpandey.android.dynamic.toasts;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

public class DynamicToast {

    /**
     * A toast whose text, in textColor, sits on a rounded box of backgroundColor. duration is
     * Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). The caller shows it.
     */
    public static Toast make(Context context, CharSequence text, int textColor, int backgroundColor, int duration) {
        float dp = context.getResources().getDisplayMetrics().density;
        GradientDrawable fondo = new GradientDrawable();
        fondo.setColor(backgroundColor);
        fondo.setCornerRadius(24 * dp);

        TextView vista = new TextView(context);
        vista.setText(text);
        vista.setTextColor(textColor);
        vista.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        vista.setBackground(fondo);
        vista.setPadding((int) (16 * dp), (int) (10 * dp), (int) (16 * dp), (int) (10 * dp));

        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(vista);
        return toast;
    }
}
