package com.garrero.booiespizza.model.api2;

import com.garrero.booiespizza.model.CNMenu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * A restaurant's menu as the Garrero API 2 sends it: categories of items, and the
 * modifier categories and modifiers that the items refer to by id.
 */
public class Menu
{
	private String id;

	private Category[] categories;

	private ModifierCategory[] modifier_categories;

	private Modifier[] modifiers;

	public String getId()
	{
		return id;
	}

	/**
	 * @return one CNMenu a category, in the order of the API
	 */
	public Collection<? extends CNMenu> getAPI1Model()
	{
		// All three arrays must be present; a missing one is null and its loop throws a
		// NullPointerException. A duplicate id keeps the later entry.
		HashMap<String, Modifier> modifierMap = new HashMap<String, Modifier>();
		for (Modifier modifier : modifiers) {
			modifierMap.put(modifier.getId(), modifier);
		}

		HashMap<String, ModifierCategory> modifierCategoryMap = new HashMap<String, ModifierCategory>();
		for (ModifierCategory modifierCategory : modifier_categories) {
			modifierCategoryMap.put(modifierCategory.getId(), modifierCategory);
		}

		ArrayList<CNMenu> menus = new ArrayList<CNMenu>();
		for (Category category : categories) {
			// A meta item's children are items of the same category
			LinkedHashMap<String, MenuItem> itemMap = new LinkedHashMap<String, MenuItem>();
			// The LinkedHashMap keeps the API's item order; a repeated id keeps its first position
			// but the later item.
			for (MenuItem item : category.items) {
				itemMap.put(item.getId(), item);
			}

			// One CNMenu per category, in the order the API lists them.
			CNMenu menu = new CNMenu(category.id, category.name);
			menu.addApi2Items(modifierMap, modifierCategoryMap, itemMap);
			menus.add(menu);
		}
		return menus;
	}

	private static class Category
	{
		private String id;

		private String name;

		private MenuItem[] items;
	}
}
