/*
 * Backs a picker list for one menu option. Each row shows an option value's name and its price
 * formatted by StringFormats.formatAdditivePrice. Rows whose value id is in the selected list get
 * bold fonts and the selected background. The selection and click listener are supplied afterwards
 * through setSelected and setOnItemClick, and a row shows a new selection only when it is bound
 * again. Row sizes come from LayoutModule on every bind.
 */
package com.garrero.booiespizza.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.StringFormats;
import com.garrero.booiespizza.config.TactileColors;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.model.CNMenuItemOption;
import com.garrero.booiespizza.model.CNMenuItemOptionValue;
import com.garrero.booiespizza.util.TactileUtil;
import com.garrero.booiespizza.view.extension.CNTextView;
import com.garrero.booiespizza.view.module.LayoutModule;

import java.util.ArrayList;

public class OptionPickerListAdapter extends BaseAdapter {

    /**
     * Each row index maps directly to an index in option.getValues().
     */
    private CNMenuItemOption option;
    /**
     * Stays null until setSelected is called; while null, no row counts as selected.
     */
    private ArrayList<CNMenuItemOptionValue> selected;
    private LayoutInflater inflater;
    private LayoutModule layoutModule;

    private OnItemClick onItemClick;

    public interface OnItemClick {
        public void onItemClick(View view, int position);
    }

    public OptionPickerListAdapter(CNMenuItemOption option, LayoutModule layoutModule) {
        this.option = option;
        // The inflater comes from the application context, not from the list's context.
        this.inflater = (LayoutInflater) GarreRoApplication.getAppContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutModule = layoutModule;
    }

    @Override
    public int getCount() {
        return option.getValues().length;
    }

    @Override
    public Object getItem(int position) {
        return option.getValues()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses a recycled row if there is one; touch feedback is set up only on inflation.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.modal_picker_item, parent, false);
            TactileUtil.setupTactileButton((ViewGroup) convertView, convertView, TactileColors.HIT_LIGHT, false, false, false, false);
        }

        final CNTextView price = (CNTextView) convertView.findViewById(R.id.mp_item_price);
        final CNTextView text = (CNTextView) convertView.findViewById(R.id.mp_item_text);

        text.setText(option.getValues()[position].getName());
        price.setText(StringFormats.formatAdditivePrice(option.getValues()[position].getPrice()));

        // The selected and unselected branches differ in fonts and row background.
        if(isSelected(option.getValues()[position])) {
            text.setCustomTypeface("fonts/BerninoSans-NarrowBold.otf");
            price.setCustomTypeface("fonts/BerninaSans-CompressedBold.otf");
            text.setTextColor(parent.getResources().getColor(R.color.mp_unselected_text));
            convertView.setBackgroundColor(parent.getResources().getColor(R.color.mp_selected_bg));
        } else {
            text.setCustomTypeface("fonts/BerninoSans-NarrowRegular.otf");
            price.setCustomTypeface("fonts/BerninaSans-CompressedSemibold.otf");
            text.setTextColor(parent.getResources().getColor(R.color.mp_unselected_text));
            convertView.setBackgroundColor(parent.getResources().getColor(R.color.mp_unselected_bg));
        }

        // Sizes are applied on every bind, whether the row is new or recycled.
        layoutModule.layoutHeight(convertView, 0.10036496350364964f);
        layoutModule.layoutTextSize(text, 0.03620438f);
        layoutModule.layoutTextSize(price, 0.041635036f);
        layoutModule.layoutMarginLeft(text, 0.0625f);
        layoutModule.layoutMarginRight(price, 0.0625f);
        layoutModule.layoutWidth(text, 0.6125f);

        final View view = convertView;
        // The click is forwarded only when a listener has been set; the position is captured at
        // bind time.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClick != null) {
                    onItemClick.onItemClick(view, position);
                }
            }
        });

        return convertView;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Every row is reported as enabled, so each one can be clicked.
     */
    public boolean isEmpty() {
        return option.getValues().length == 0;
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Stores the given list itself, so later changes to it affect highlighting at the next bind.
     */
    public void setSelected(ArrayList<CNMenuItemOptionValue> selected) {
        this.selected = selected;
    }

    /**
     * Matches by id, so a different object with the same id counts as selected.
     */
    public boolean isSelected(CNMenuItemOptionValue value) {
        if(selected != null) {
            for(CNMenuItemOptionValue selectedOption : selected) {
                if(value.getId() == selectedOption.getId()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}
