/*
 * Feeds a list of the user's saved addresses, with an extra "add address" row at the top. Rows are
 * recycled through a ViewHolder. A LayoutModule sizes each newly inflated row once it is ready.
 * Every bind resets the fields that differ between the add row, the selected row and plain rows,
 * then picks the look by comparing each address's CnID with the user's selected address.
 */
package com.garrero.booiespizza.view.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.Icon;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.controller.app.AppCredentialsController;
import com.garrero.booiespizza.model.CNUserAddress;
import com.garrero.booiespizza.util.ResourceUtil;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.util.ViewUtil;
import com.garrero.booiespizza.view.extension.CNIcon;
import com.garrero.booiespizza.view.extension.CNTextView;
import com.garrero.booiespizza.view.mainscreens.MapActivity;
import com.garrero.booiespizza.view.module.LayoutModule;
import com.nineoldandroids.view.ViewHelper;

import java.util.Locale;

public class AddressListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The address array reference is taken once, when the adapter is built, from the current user.
     */
    private CNUserAddress[] addresses = AppCredentialsController.getInstance().getUser()
            .getAddresses();
    private LayoutModule layoutModule;
    private Resources resources;

    public AddressListAdapter(LayoutModule layoutModule) {
        inflater = (LayoutInflater)GarreRoApplication.getAppContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.layoutModule = layoutModule;

        resources = GarreRoApplication.getAppContext().getResources();
    }

    @Override
    public int getCount() {
        // The extra count is the add row, so two addresses give a count of 3.
        return addresses.length + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 returns a new empty address on every call; position n maps to addresses[n -
        // 1], so position 2 gives addresses[1].
        return (position == 0) ? new CNUserAddress() : addresses[position - 1];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final CNUserAddress addy = (CNUserAddress)getItem(position);

        View view;
        final ViewHolder holder;

        // Only freshly inflated rows get a holder, an oval background and the sizing below;
        // recycled rows keep what they were given the first time.
        if (convertView == null) {
            view = inflater.inflate(R.layout.map_activity_address, parent, false);

            holder = new ViewHolder();

            holder.line1 = (CNTextView)view.findViewById(R.id.map_address_selection_line1);
            holder.line2 = (CNTextView)view.findViewById(R.id.map_address_selection_line2);

            holder.selectedIcon = (CNIcon)view.findViewById(R.id.map_address_selector_selected_icon);

            holder.selected = view.findViewById(R.id.map_address_selector_selected);
            holder.unselected = view.findViewById(R.id.map_address_selector_unselected);

            // Each holder owns its own oval, tinted with the selector icon color, which is used as
            // the background of the add row's plus badge.
            OvalShape ovalShape = new OvalShape();
            ShapeDrawable shapeD = new ShapeDrawable(ovalShape);
            Paint paint = shapeD.getPaint();
            paint.setColor(resources.getColor(R.color.map_address_selector_icon));
            holder.addBg = shapeD;

            view.setTag(holder);

            // The sizing is deferred until LayoutModule is ready. The ratios are passed through as
            // they stand, for the row height, the two text lines and the square badge and icon.
            layoutModule.onReady(new SimpleCallback() {
                @Override
                public void call() {

                    layoutModule.layoutHeight(view, MapActivity.ADDRESS_ITEM_HEIGHT);

                    layoutModule.layoutTextSize(holder.line1, MapActivity.ADDRESS_LINE1);
                    layoutModule.layoutTextSize(holder.line2, MapActivity.ADDRESS_LINE2);

                    layoutModule.layoutHeightFromWidthRatio(holder.unselected, 0.0625f);
                    layoutModule.layoutHeightFromWidthRatio(holder.selected, 0.0625f);

                    layoutModule.layoutWidth(holder.unselected, 0.0625f);
                    layoutModule.layoutWidth(holder.selected, 0.0625f);

                    layoutModule.layoutTextSize(holder.selectedIcon, 0.032f);

                    layoutModule.layoutWidth(holder.selectedIcon, 0.0625f);
                    layoutModule.layoutHeightFromWidthRatio(holder.selectedIcon, 0.0625f);

                    // This moves the icon glyph down by a third of its font's descent.
                    ViewHelper.setTranslationY(holder.selectedIcon, holder.selectedIcon.getPaint().descent() / 3);
                }
            });
        } else {
            view = convertView;

            holder = (ViewHolder)view.getTag();
        }

        // A null selection leaves every address row unselected.
        CNUserAddress chosen = AppCredentialsController.getInstance().getUser().getSelectedAddress();

        // A recycled view may have shown any row before. Each branch therefore sets visibility,
        // typeface and text for the views it uses, and line2 is hidden here and shown again below.
        if (position == 0) {
            holder.selected.setVisibility(View.VISIBLE);
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.selectedIcon.setIcon(Icon.PLUS);
            holder.selectedIcon.setTextColor(resources.getColor(R.color.map_address_divider));

            ViewUtil.setBackground(holder.selected, holder.addBg);

            holder.line1.setCustomTypeface("fonts/BerninaSans-CondensedSemibold.otf");
            holder.line1.setText(ResourceUtil.getString(R.string.ma_add_address));

            holder.line2.setVisibility(View.GONE);
        } else {
            // Addresses are matched by CnID, not by object, because the selected address comes
            // from the user record and not from this array.
            if (chosen != null && addy.getCnID() == chosen.getCnID()) {
                holder.line1.setCustomTypeface("fonts/BerninaSans-CondensedBold.otf");

                holder.selected.setVisibility(View.VISIBLE);
                holder.selectedIcon.setVisibility(View.VISIBLE);
                holder.selectedIcon.setTextColor(resources.getColor(R.color.map_address_selector_icon));

                ViewUtil.setBackground(holder.selected, resources
                        .getDrawable(R.drawable.map_address_selector_selected));
            } else {
                holder.line1.setCustomTypeface("fonts/BerninaSans-CondensedRegular.otf");
                holder.selected.setVisibility(View.GONE);
                holder.selectedIcon.setVisibility(View.GONE);
            }

            holder.selectedIcon.setIcon(Icon.LOCATION2);
            holder.line1.setText(addy.getStreetAddress1());
            // Locale.US fixes the formatting, giving "city, state zip" on the second line.
            holder.line2.setText(String.format(Locale.US, "%s, %s %s", addy.getCity(),
                    addy.getState(), addy.getZip()));
            holder.line2.setVisibility(View.VISIBLE);

        }

        return view;
    }

    /**
     * Caches the row's child lookups and the per-row oval drawable so that binding does no
     * findViewById.
     */
    static class ViewHolder {
        CNTextView line1;
        CNTextView line2;
        View unselected;
        CNIcon selectedIcon;
        View selected;

        Drawable addBg;
    }
}
