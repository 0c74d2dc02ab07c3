/*
 * ViewPager adapter with three guest information pages, mapping positions 0 to 2 to
 * fragment_info_invitado_1 through fragment_info_invitado_3 and using each inflated view as its
 * own key.
 */
package com.torvabex.app.protectedtools.Clases;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.torvabex.app.protectedtools.R;

public class PageAdapterInvitadoInfo extends PagerAdapter {

    Context mContext;
    /**
     * Overwritten on every instantiateItem; a position outside 0 to 2 would reuse the last layout,
     * or 0 on the first call.
     */
    int resId = 0;

    public PageAdapterInvitadoInfo(Context context){
        mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){

        LayoutInflater inflater = LayoutInflater.from(mContext);

        switch (position){
            case 0:
                resId = R.layout.fragment_info_invitado_1;
                break;
            case 1:
                resId = R.layout.fragment_info_invitado_2;
                break;
            case 2:
                resId = R.layout.fragment_info_invitado_3;
                break;
        }

        ViewGroup layout = (ViewGroup) inflater.inflate(resId,container,false);
        // The adapter must attach the page itself; destroyItem removes the same view when the
        // pager drops it.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view){
        container.removeView((View)view);
    }

    @Override
    public int getCount(){
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object){
        // True only for the exact view returned by instantiateItem.
        return view == object;
    }
}
