/*
 * Builds one menu's entries from second-API lookup maps keyed by id. Each meta item becomes a
 * CNMenuItemMetaCollection that stands for its child items, and every other item becomes a plain
 * CNMenuItem. Children of a collection are kept only inside that collection and are not listed
 * again on their own.
 */
package com.garrero.booiespizza.model;

import com.garrero.booiespizza.model.api2.MenuItem;
import com.garrero.booiespizza.model.api2.Modifier;
import com.garrero.booiespizza.model.api2.ModifierCategory;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class CNMenu
{

	@SerializedName("name") private String	name;

	@SerializedName("items") private CNMenuItem[] items;

	private String id;

	public String getName()
	{
		return this.name;
	}

	public CNMenuItem[] getItems()
	{
		return this.items;
	}

	public String getId()
	{
		return id;
	}

	public CNMenu(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Children can come before or after their collection in the map's iteration order. The check
	 * in the loop only skips children that come after their collection. The backward pass removes
	 * the ones already added. Example: with iteration order [small, pizza-meta], small is added
	 * first, then pizza-meta records small's id, and the backward pass removes small.
	 */
	public void addApi2Items(
		HashMap<String, Modifier> modifierMap,
		HashMap<String, ModifierCategory> modifierCategoryMap,
		HashMap<String, MenuItem> itemMap)
	{
		ArrayList<CNMenuItem> items = new ArrayList<CNMenuItem>();
		ArrayList<String> metaIds = new ArrayList<String>();
		for (MenuItem item : itemMap.values()) {
			if (item.isMeta()) {
				CNMenuItemMetaCollection metaCollection = new CNMenuItemMetaCollection(item, modifierMap, modifierCategoryMap, itemMap);
				items.add(metaCollection);
				metaIds.addAll(metaCollection.getIds());
			} else {
				if (!metaIds.contains(item.getId())) {
					CNMenuItem menuItem = new CNMenuItem(item, modifierMap, modifierCategoryMap);
					items.add(menuItem);
				}
			}
		}
		// Walking from the end means a removal shifts only entries that have already been checked,
		// so no index is skipped.
		for (int i = items.size() - 1; i>=0; i--) {
			if (!(items.get(i) instanceof CNMenuItemMetaCollection) && metaIds.contains(items.get(i).getId())) {
				items.remove(i);
			}
		}
		// Replaces any earlier items array. An empty itemMap gives a zero-length array, not null.
		this.items = items.toArray(new CNMenuItem[items.size()]);
	}
}
