/*
 * Lets the user pick values for one menu item option, keeping the chosen values in the selected
 * list. The caller sets options, cartItem and onOptionSelected before the dialog is created, and
 * may preset selected. Each pick or unpick is written to the cart item, applied to selected,
 * passed to the callback as that same list, and summarised in the title by join. List clicks reach
 * the base picker through setSelected(position, view).
 */
package com.garrero.booiespizza.view.modal;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.model.CNMenuItemOption;
import com.garrero.booiespizza.model.CNMenuItemOptionType;
import com.garrero.booiespizza.model.CNMenuItemOptionValue;
import com.garrero.booiespizza.model.CNShoppingCartItem;
import com.garrero.booiespizza.model.CNShoppingCartItemOption;
import com.garrero.booiespizza.util.ResourceUtil;
import com.garrero.booiespizza.view.adapters.OptionPickerListAdapter;

import java.util.ArrayList;
import java.util.Locale;

// Picker for single and multi selection menu item options
public class MenuItemOptionPicker extends ModalItemPicker {

	private CNMenuItemOption options;
	private CNShoppingCartItem cartItem;
	private OnOptionSelected onOptionSelected;
	private ArrayList<CNMenuItemOptionValue> selected;

	public interface OnOptionSelected {
		void setData(ArrayList<CNMenuItemOptionValue> selected);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// A null list becomes an empty one, so the size checks and the restore loop below always
		// have a list to read.
		if (selected == null) {
			selected = new ArrayList<CNMenuItemOptionValue>();
		}

		Dialog dialog = super.onCreateDialog(savedInstanceState);
				
		// Multi-selection options never show the description box, and the title summarises the
		// preset values through join.
		if (options != null && options.getType() == CNMenuItemOptionType.MULTI_SELECTION) {
			setIsMultiSelect(true);
			hideDescriptionBox();
			title.setText(MenuItemOptionPicker.join(selected));
		} else {
			// Single selection shows the one preset value's name and keeps the description box
			// only when that value has a description. Zero or several presets fall back to the
			// default title.
			if (selected.size() == 1) {
				CNMenuItemOptionValue value = selected.get(0);
				if (value.getDescription() == null || value.getDescription().length() == 0) {
					hideDescriptionBox();
				}
				title.setText(value.getName());
			} else {
				title.setText(ResourceUtil.getString(R.string.mp_multi_default));
				hideDescriptionBox();
			}
		}


		if (options != null) {
			
			maxSelection = options.getMaxQty();
			OptionPickerListAdapter adapter = new OptionPickerListAdapter(options, getLayoutModule());
			adapter.setSelected(selected);
			adapter.setOnItemClick( new OptionPickerListAdapter.OnItemClick() {
				@Override
				public void onItemClick(View view, int position) {
					setSelected(position, view);
				}
			});
			items.setAdapter(adapter);
			
			// Populate already selected data
			
			for (CNMenuItemOptionValue value: selected) {
				// Matches each preset value to the adapter rows by id and records the row position
				// and row id in selectedViewData, so preset values start out marked.
				for (int i = 0; i < items.getAdapter().getCount(); i++) {
					if (value.getId() == ((CNMenuItemOptionValue)items.getAdapter().getItem(i)).getId()) {
						selectedViewData.add(new SelectedViewData(i, items.getAdapter().getItemId(i)));
					}
				}
			}
			
		}
		
		return dialog;
	}
	
	private void setTitleSelected() {
		title.setText( MenuItemOptionPicker.join(selected) );
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected void onSelected(int position, long id) {
		
		// The cart item is updated first, then the description shows the picked value's text, then
		// the list and the callback are updated, and the title is refreshed last.
		CNMenuItemOptionValue item = (CNMenuItemOptionValue) items.getItemAtPosition(position);
		
		// Add  to cart item
		cartItem.addOption(item, options);
		
		description.setText( item.getDescription() );

		// add because it is selected
		if (selected.indexOf(item) == -1) {
			// The indexOf check keeps a value that is picked again from being added twice.
			selected.add(item);
		}
		
		onOptionSelected.setData(selected);
		setTitleSelected();
	}

	@Override
	protected void onDeSelected(int position, long id) {
		// Reverses onSelected: it removes the value from the cart item and from the list, notifies
		// the callback, and resets the title to the default text once nothing is left.
		CNMenuItemOptionValue item = (CNMenuItemOptionValue) items.getItemAtPosition(position);
		cartItem.removeOption(item);

		// remove because it is no longer selected
		if (selected.indexOf(item) != -1) {
			selected.remove(item);
		}

		onOptionSelected.setData(selected);
		
		if (selected.size() == 0) {
			// Show empty state
			title.setText(getResources().getString(R.string.mp_multi_default));
		} else {
			setTitleSelected();
		}
	}

	public CNMenuItemOption getOptions() {
		return options;
	}

	public void setOptions(CNMenuItemOption options) {
		this.options = options;
	}
	
	
	/**
	 * Returns the live list, the same object the callback receives, not a copy.
	 */
	public ArrayList<CNMenuItemOptionValue> getSelected() {
		return selected;
	}

	/**
	 * Stores the caller's list by reference, so picks made in the dialog change that list
	 * directly.
	 */
	public void setSelected(ArrayList<CNMenuItemOptionValue> selectedValues) {
		this.selected = selectedValues;
	}
	public void setCartItem(CNShoppingCartItem cartItem) {
		this.cartItem = cartItem;
	}

	public void setOnOptionSelected(OnOptionSelected onOptionSelected) {
		this.onOptionSelected = onOptionSelected;
	}

	/**
	 * Summarises the selected values for a title. More than one value fills the mp_count format
	 * with the count, so three values format 3. Exactly one value gives its name, and none gives
	 * the default text.
	 */
	public static String join(ArrayList<CNMenuItemOptionValue> selected) {
		String title = "";

		if (selected.size() > 1) {
			String s = ResourceUtil.getString(R.string.mp_count);
			title = String.format(Locale.US, s, selected.size());
		} else if (selected.size() == 1) {
			title = selected.get(0).getName();
		} else {
			title = ResourceUtil.getString(R.string.mp_multi_default);
		}

		return title;
	}

	/**
	 * Builds the same three-way summary as join, but from cart item options instead of menu option
	 * values.
	 */
	public static String reinit_join(ArrayList<CNShoppingCartItemOption> selected) {
		String title = "";

		if (selected.size() > 1) {
			String s = ResourceUtil.getString(R.string.mp_count);
			title = String.format(Locale.US, s, selected.size());
		} else if (selected.size() == 1) {
			title = selected.get(0).getName();
		} else {
			title = ResourceUtil.getString(R.string.mp_multi_default);
		}

		return title;
	}
}
