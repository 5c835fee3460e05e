/*
 * Pages through restaurants, building one MapDetailsFragment for each index. Each fragment gets
 * its index as the "LOCATION_INDEX" argument and its restaurant through a setter. Icon clicks in a
 * fragment are forwarded to whatever listener the pager holds at the time of the click.
 */
package com.garrero.booiespizza.view.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garrero.booiespizza.model.CNRestaurant;
import com.garrero.booiespizza.view.fragment.MapDetailsFragment;

public class MapDetailsPager extends FragmentStatePagerAdapter {

    private int restaurantCount;
    private CNRestaurant[] restaurants;

    private OnIconClick onIconClick;

    public MapDetailsPager(FragmentManager fm, CNRestaurant[] restaurants) {
        super(fm);
        restaurantCount = restaurants.length;
        this.restaurants = restaurants;
    }

    @Override
    public Fragment getItem(int index) {
        MapDetailsFragment details = new MapDetailsFragment();
        // The pager's listener field is read when the click happens, so setOnIconClick also works
        // for pages that already exist, and clicks are dropped while the field is null. The index
        // forwarded is the one the fragment reports.
        details.setOnIconClick(new MapDetailsFragment.OnIconClick() {
            @Override
            public void onIconClick(int index) {
                if (onIconClick != null) {
                    onIconClick.onIconClick(index);
                }
            }
        });

        // The index goes into the arguments, which the framework keeps with the fragment's saved
        // state.
        Bundle args = new Bundle();
        args.putInt("LOCATION_INDEX", index);
        details.setArguments(args);

        details.setRestaurant(restaurants[index]);
        return details;
    }

    public void setOnIconClick(OnIconClick onIconClick) {
        this.onIconClick = onIconClick;
    }

    @Override
    public int getCount() {
        return restaurantCount;
    }

    public interface OnIconClick {
        void onIconClick(int index);
    }
}
