/*
 * Single-choice modal for a menu item's serving sizes, shown with a fixed title and no description
 * box. The caller sets sizes, cartItem and onOptionSelected, and may preset selected, before the
 * dialog is created. A pick sets the size on the cart item and reads the cart's size back as the
 * new selection. It then highlights that size in the adapter and reports it together with the item
 * held before the change.
 */
package com.garrero.booiespizza.view.modal;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.model.CNMenuItem;
import com.garrero.booiespizza.model.CNMenuItemServingSize;
import com.garrero.booiespizza.model.CNShoppingCartItem;
import com.garrero.booiespizza.model.CNShoppingCartItemSize;
import com.garrero.booiespizza.view.adapters.SizePickerListAdapter;

/**
 * Picker for a menu item's serving sizes
 */
public class MenuItemSizePicker extends ModalItemPicker {
	private CNShoppingCartItem cartItem;
	private CNMenuItemServingSize[] sizes;
	private CNShoppingCartItemSize selected;
	private SizePickerListAdapter adapter;
	private OnOptionSelected onOptionSelected;

	public interface OnOptionSelected {
		void setData(CNShoppingCartItemSize selected, CNMenuItem oldItem);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		hideDescriptionBox();
		title.setText( getResources().getString(R.string.mp_select_your_size) );

		// With no sizes, no adapter is built and the list stays empty.
		if (sizes != null && sizes.length > 0) {
			adapter = new SizePickerListAdapter(sizes, getLayoutModule());
			adapter.setSelected(selected);
			items.setAdapter(adapter);

			// Populate already selected data
			if (selected != null) {
				// Marks the row whose id matches the preset size, so it starts out selected.
				for (int i = 0; i < items.getAdapter().getCount(); i++) {
					if (selected.getId() == ((CNMenuItemServingSize)items.getAdapter().getItem(i)).getId()) {
						selectedViewData.add(new SelectedViewData(i, items.getAdapter().getItemId(i)));
					}
				}
			}

			// Setup the on selected callback
			adapter.setOnItemClick(new SizePickerListAdapter.OnItemClick() {
				@Override
				public void onItemClick(View view, int position) {
					setSelected(position, view);
				}
			});
		
		}
	
		return dialog;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected void onSelected(int position, long id) {

		CNMenuItemServingSize item = (CNMenuItemServingSize) items.getItemAtPosition(position);
		
		// Keep the item from before the size change for the callback
		CNMenuItem oldItem = cartItem.getItem();

		// Add  to cart item
		cartItem.setSize(item);

		// since we can only have 1
		selected = cartItem.getSize();
		
		// The adapter gets the size object that the cart item returned, not the serving size that
		// was clicked.
		adapter.setSelected(selected);
		onOptionSelected.setData(selected, oldItem);
	}

	public void setSizes(CNMenuItemServingSize[] sizes) {
		this.sizes = sizes;
	}

	/**
	 * Only stores the preset. It affects the list only if it is set before the dialog is created.
	 */
	public void setSelected(CNShoppingCartItemSize size) {
		selected = size;
	}
	
	public void setCartItem(CNShoppingCartItem cartItem) {
		this.cartItem = cartItem;
	}

	public void setOnOptionSelected(OnOptionSelected onOptionSelected) {
		this.onOptionSelected = onOptionSelected;
	}
	
}
