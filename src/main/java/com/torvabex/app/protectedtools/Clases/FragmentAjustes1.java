/*
 * A fragment that only inflates the fragment_ajustes_1 layout. It passes false so that the
 * fragment framework, not this call, attaches the view to the container. It keeps no state and
 * handles no input.
 */
package com.torvabex.app.protectedtools.Clases;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.torvabex.app.protectedtools.R;

public class FragmentAjustes1 extends Fragment {

    private static final String TAG = "FragmentAjustes1";

    public FragmentAjustes1(){
        super();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_ajustes_1, container, false);
    }


}
