/*
 * A menu entry for a group of items that differ by serving size. It holds one CNMenuItem and one
 * serving size per child id. Its own id, name, description and options come only from the default
 * child. CNMenu reads getIds to keep those children from also appearing as separate entries.
 */
package com.garrero.booiespizza.model;

import com.garrero.booiespizza.model.api2.MenuItem;
import com.garrero.booiespizza.model.api2.Modifier;
import com.garrero.booiespizza.model.api2.ModifierCategory;
import com.garrero.booiespizza.model.api2.ServingSizeGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class CNMenuItemMetaCollection extends CNMenuItem {

	/**
	 * Stays empty unless the item is meta and has a serving-size group. In that case getIds
	 * returns nothing and getItem returns the collection itself.
	 */
	private ArrayList<CNMenuItem> items = new ArrayList<CNMenuItem>();

	public CNMenuItemMetaCollection(MenuItem item, HashMap<String, Modifier> modifierMap,
								HashMap<String,ModifierCategory> modifierCategoryMap,
								HashMap<String, MenuItem> itemMap) {
		if (item.isMeta() && item.getMeta_item_details() != null) {
			ServingSizeGroup servingSizeGroup = item.getMeta_item_details().getServing_size_group();
			if (servingSizeGroup != null) {
				servingSizeSetup(servingSizeGroup, modifierMap, modifierCategoryMap, itemMap);
			}
		}
	}

	private void servingSizeSetup(ServingSizeGroup servingSizeGroup, HashMap<String, Modifier> modifierMap,
							  HashMap<String, ModifierCategory> modifierCategoryMap, HashMap<String, MenuItem> itemMap) {
		items = new ArrayList<CNMenuItem>();
		// The array length equals the number of child ids, so every id must be found in itemMap.
		servingSizes = new CNMenuItemServingSize[servingSizeGroup.getChild_ids().length];
		int i=0;
		for (String id : servingSizeGroup.getChild_ids()) {
			MenuItem item = itemMap.get(id);
			// If the default id is not among the children, identity fields and options keep their
			// defaults.
			if (id.equals(servingSizeGroup.getDefault_id())) {
				_Api2_setup(item, modifierMap, modifierCategoryMap);
			}
			servingSizes[i] = new CNMenuItemServingSize(item.getSize(), item.getPrice(), item.getId());
			items.add(new CNMenuItem(item, modifierMap, modifierCategoryMap));
			i++;
		}
		// Move the default serving size to the front
		if (!servingSizes[0].getId().equals(servingSizeGroup.getDefault_id())) {
			for (i=0; i<servingSizes.length; i++) {
				if (i > 0 && servingSizes[i].getId().equals(servingSizeGroup.getDefault_id())) {
					CNMenuItemServingSize temp = servingSizes[0];
					servingSizes[0] = servingSizes[i];
					servingSizes[i] = temp;
					break;
				}
			}
		}
	}

	public Collection<? extends String> getIds() {
		ArrayList<String> ids = new ArrayList<String>();
		for (CNMenuItem item : items) {
			ids.add(item.getId());
		}
		return ids;
	}

	/**
	 * Falls back to the collection itself when no child has this id.
	 */
	public CNMenuItem getItem(String id) {
		for (CNMenuItem item : items) {
			if (item.getId().equals(id)) {
				return item;
			}
		}
		return this;
	}
}
