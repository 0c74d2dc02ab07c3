/*
 * Fragment that shows the fragment_ajustes_3 layout; the view is inflated unattached, with
 * attachToRoot false, since the fragment manager places the returned view in the container.
 */
package com.torvabex.app.protectedtools.Clases;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.torvabex.app.protectedtools.R;

public class FragmentAjustes3 extends Fragment {
    private static final String TAG = "FragmentAjustes3";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ajustes_3,container,false);
    }
}
