/*
 * ViewPager adapter that shows five settings pages as inflated layouts, not fragments, mapping
 * positions 0 to 4 to fragment_ajustes_1 through fragment_ajustes_5. Each page view also serves as
 * its own key object.
 */
package com.torvabex.app.protectedtools.Clases;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.torvabex.app.protectedtools.R;

public class PageAdapterBackground extends PagerAdapter {

    Context mContext;
    /**
     * Shared across calls and overwritten per position; a position outside 0 to 4 would keep the
     * previous page's layout, or 0 on the first call.
     */
    int resId = 0;

    public PageAdapterBackground(Context context){
        mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){

        LayoutInflater inflater = LayoutInflater.from(mContext);

        switch (position){
            case 0:
                resId = R.layout.fragment_ajustes_1;
                break;
            case 1:
                resId = R.layout.fragment_ajustes_2;
                break;
            case 2:
                resId = R.layout.fragment_ajustes_3;
                break;
            case 3:
                resId = R.layout.fragment_ajustes_4;
                break;
            case 4:
                resId = R.layout.fragment_ajustes_5;
                break;
        }

        ViewGroup layout = (ViewGroup) inflater.inflate(resId,container,false);
        // PagerAdapter leaves attaching the page to the adapter, so it is added here and removed
        // again in destroyItem.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view){
        container.removeView((View)view);
    }

    @Override
    public int getCount(){
        return 5;
    }

    @Override
    public boolean isViewFromObject(View view, Object object){
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }
}
