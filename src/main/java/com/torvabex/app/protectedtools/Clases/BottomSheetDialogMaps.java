/*
 * Shows a bottom-sheet dialog fragment whose content comes from a fixed layout with a rounded
 * background. The fragment framework reads getTheme when it builds the dialog, so the app's
 * bottom-sheet style applies without any call from the host.
 */
package com.torvabex.app.protectedtools.Clases;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvabex.app.protectedtools.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomSheetDialogMaps extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View v = inflater.inflate(R.layout.bottom_sheet_maps_layout, container, false);
        v.setBackgroundResource(R.drawable.rounded_background_sheet);
        return v;
    }

    // Override the Theme
    @Override
    public int getTheme() {
        return R.style.AppBottomSheetDialogTheme;
    }
}
