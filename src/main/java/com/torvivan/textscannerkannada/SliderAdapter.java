/*
 * Supplies the four pages of a ViewPager slide show, each an image with a heading and description
 * from string resources. The page count comes from the images array, and instantiateItem indexes
 * the heading and content arrays by the same position. All three arrays must therefore keep the
 * same length and order.
 */
package com.torvivan.textscannerkannada;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

public class SliderAdapter extends PagerAdapter {

    Context context;
    LayoutInflater layoutInflater;

    /**
     * Drawables for the pages, in display order; the length of this array sets getCount.
     */
    public int[] images={
            R.drawable.a1,
            R.drawable.a2,
            R.drawable.a3,
            R.drawable.a4

    };



    public SliderAdapter(Context cin) {
        this.context = cin;
    }

    @Override
    public int getCount() {
        return images.length;
    }


    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the inflated view itself as the page key, so an identity check
        // matches a page to its view.
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // Read from resources on each call, so the texts follow the current locale; positions 0 to
        // 3 pick the matching entries.
        String[] heading = {
                context.getString(R.string.title1),
                context.getString(R.string.title2),
                context.getString(R.string.title3),
                context.getString(R.string.title4)
        };

        String[] content = {
                context.getString(R.string.desc1),
                context.getString(R.string.desc2),
                context.getString(R.string.desc3),
                context.getString(R.string.desc4)
        };

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching to the container, then added explicitly below, because the
        // pager expects the adapter to add the page.
        View view = layoutInflater.inflate(R.layout.sliderlayout,container,false);

        ImageView iview = view.findViewById(R.id.imgg1);
        TextView tv = view.findViewById(R.id.heading);
        TextView cn = view.findViewById(R.id.content);

        iview.setImageResource(images[position]);
        tv.setText(heading[position]);
        cn.setText(content[position]);

        container.addView(view);

        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position,Object object) {
        // The cast requires the root of sliderlayout to be a RelativeLayout.
        container.removeView((RelativeLayout)object);
    }
}
