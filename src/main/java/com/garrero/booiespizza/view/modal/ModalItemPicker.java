package com.garrero.booiespizza.view.modal;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.view.extension.CNTextView;

import java.util.ArrayList;

/**
 * A modal to pick rows of a list, with a box above it that describes the pick. Single select
 * replaces the pick; multi select toggles rows, up to maxSelection of them (0: no limit).
 * Subclasses fill items and hear of each change through onSelected and onDeSelected.
 */
public class ModalItemPicker extends BaseModal {

	/** A picked row. */
	protected static class SelectedViewData {
		final int position;
		final long id;

		public SelectedViewData(int position, long id) {
			this.position = position;
			this.id = id;
		}
	}

	protected ListView items;
	protected CNTextView description;
	protected int maxSelection;
	protected ArrayList<SelectedViewData> selectedViewData = new ArrayList<SelectedViewData>();
	private boolean isMultiSelect = false;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		setOkButton(getResources().getString(R.string.modal_done));

		description = new CNTextView(getActivity());
		description.setGravity(Gravity.CENTER);
		description.setCustomTypeface("fonts/BerninoSans-NarrowRegular.otf");
		description.setTextColor(getResources().getColor(R.color.modal_content_text));
		content.addView(description);
		getLayoutModule().layoutTextSize(description, FIELD_SUB_TEXT_RATIO);
		getLayoutModule().layoutMarginBottom(description, FIELD_MARGIN_HEIGHT);

		items = new ListView(getActivity());
		items.setDividerHeight(0);
		content.addView(items);

		return dialog;
	}

	public void setIsMultiSelect(boolean isMultiSelect) {
		this.isMultiSelect = isMultiSelect;
	}

	public void hideDescriptionBox() {
		description.setVisibility(View.GONE);
	}

	/** A tap on the row at position, whose view is view. */
	protected void setSelected(int position, View view) {
		// The adapter's id for the row, stored with the pick and passed to the callbacks.
		long id = items.getAdapter().getItemId(position);
		SelectedViewData tapped = null;
		// Picks are matched by row position, not by id.
		for (SelectedViewData data : selectedViewData) {
			if (data.position == position) {
				tapped = data;
			}
		}

		// Tapping a picked row unpicks it in multi select. In single select the tap does nothing.
		if (tapped != null) {
			if (isMultiSelect) {
				selectedViewData.remove(tapped);
				onDeSelected(position, id);
			}
		} else if (!isMultiSelect) {
			// Single select: every earlier pick is reported as deselected before the new pick is
			// reported as selected.
			for (SelectedViewData data : selectedViewData) {
				onDeSelected(data.position, data.id);
			}
			selectedViewData.clear();
			selectedViewData.add(new SelectedViewData(position, id));
			onSelected(position, id);
		} else if (maxSelection <= 0 || selectedViewData.size() < maxSelection) {
			selectedViewData.add(new SelectedViewData(position, id));
			onSelected(position, id);
		}

		// the adapters draw each row as picked or not
		((BaseAdapter) items.getAdapter()).notifyDataSetChanged();
	}

	protected void onSelected(int position, long id) {
	}

	protected void onDeSelected(int position, long id) {
	}
}
