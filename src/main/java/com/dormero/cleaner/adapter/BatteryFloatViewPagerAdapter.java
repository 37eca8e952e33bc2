/*
 * Shows one ImageView per AppItem icon in a ViewPager. Views are created in instantiateItem,
 * recorded by position in an array sized to the list at construction, and removed from that array
 * in destroyItem.
 */
package com.dormero.cleaner.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dormero.cleaner.bean.AppItem;

import java.util.ArrayList;

public class BatteryFloatViewPagerAdapter extends PagerAdapter {

    private Context context = null;
    private ImageView[] imageViews;
    private ArrayList<AppItem> items = null;

    public BatteryFloatViewPagerAdapter(Context context, ArrayList<AppItem> items) {
        this.context = context;
        this.items = items;
        if (items != null) {
            // The array length is fixed to the list size at this point.
            imageViews = new ImageView[items.size()];
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page's key object is the ImageView itself, so identity is the match.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // Removes the view recorded for this position rather than the passed object.
        container.removeView(imageViews[position]);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and recreate every page on each
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // A null icon leaves the ImageView blank.
        if (items.get(position).icon != null) {
            imageView.setImageDrawable(items.get(position).icon);
        }
        imageViews[position] = imageView;
        container.addView(imageView);
        return imageView;
    }
}
