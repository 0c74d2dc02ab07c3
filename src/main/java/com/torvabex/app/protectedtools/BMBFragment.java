/*
 * Shows its position number and fills each of two BoomMenuButtons with one simple circle button
 * builder per piece that the button's current piece-place setting requires. position() must be
 * called before the view is created, because onCreateView reads the field, which defaults to 0.
 */
package com.torvabex.app.protectedtools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class BMBFragment extends Fragment {
    private int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bmb, container, false);
        ((TextView) root.findViewById(R.id.text)).setText(String.valueOf(position));
        BoomMenuButton bmb1 = root.findViewById(R.id.bmb1);
        // pieceNumber() decides how many builders are added, so changing the piece-place setting
        // in the layout changes the count here.
        for (int i = 0; i < bmb1.getPiecePlaceEnum().pieceNumber(); i++) {
            bmb1.addBuilder(BuilderManager.getSimpleCircleButtonBuilder());
        }

        BoomMenuButton bmb2 = root.findViewById(R.id.bmb2);
        for (int i = 0; i < bmb2.getPiecePlaceEnum().pieceNumber(); i++) {
            bmb2.addBuilder(BuilderManager.getSimpleCircleButtonBuilder());
        }

        return root;
    }

    /**
     * Returns this fragment so it can be chained right after construction.
     */
    public Fragment position(int position) {
        this.position = position;
        return this;
    }
}
