/*
 * A menu item with its serving sizes and option groups. It is filled either by Gson from JSON keys
 * or from second-API data through _Api2_setup. The option helpers look up option groups by id or
 * by required minimum quantity.
 */
package com.garrero.booiespizza.model;

import com.garrero.booiespizza.model.api2.MenuItem;
import com.garrero.booiespizza.model.api2.Modifier;
import com.garrero.booiespizza.model.api2.ModifierCategory;
import com.garrero.booiespizza.util.CNMath;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class CNMenuItem
{

	@SerializedName("name")
	private String								name;

	@SerializedName("description")
	private String								description	= "";

	@SerializedName("is_favorite")
	private boolean								isFavorite	= false;

	@SerializedName("id")
	private String								id			= "";

	/**
	 * Protected so that CNMenuItemMetaCollection can fill it with one size per child item.
	 */
	@SerializedName("serving_sizes")
	protected CNMenuItemServingSize[]				servingSizes;

	@SerializedName("options")
	private CNMenuItemOption[]						options;

	@SerializedName("delivery_charge") 
	private String deliveryCharge;

	public String getName()
	{
		return name;
	}

	public Double getDeliveryCharge() {
		return CNMath.toDouble(deliveryCharge);
	}

	public String getDescription()
	{
		return description;
	}

	public String getId()
	{
		return id;
	}

	public CNMenuItemServingSize[] getServingSizes()
	{
		return servingSizes;
	}

	public CNMenuItemOption[] getOptions()
	{
		return options;
	}

	public CNMenuItem()
	{

	}

	/**
	 * A plain second-API item always gets exactly one serving size, built from its own size text,
	 * price and id.
	 */
	public CNMenuItem(MenuItem item, HashMap<String, Modifier> modifierMap, HashMap<String, ModifierCategory> modifierCategoryMap)
	{
		_Api2_setup(item, modifierMap, modifierCategoryMap);
		servingSizes = new CNMenuItemServingSize[1];
		servingSizes[0] = new CNMenuItemServingSize(item.getSize(), item.getPrice(), item.getId());
	}

	/**
	 * options stays null when the source item had no modifier categories. An option counts as
	 * required when its minimum quantity is above zero.
	 */
	public boolean hasRequiredOptions()
	{
		if (options == null)
		{
			return false;
		}

		for (CNMenuItemOption o : options)
		{
			if (o.getMinQty() > 0) return true;
		}

		return false;
	}

	/**
	 * Expects options to be set. In this class, only hasRequiredOptions checks options for null.
	 */
	public String[] getRequiredOptionIDs()
	{
		ArrayList<String> ids = new ArrayList<String>();

		for (CNMenuItemOption o : options)
		{
			if (o.getMinQty() > 0) ids.add(o.getId());
		}

		return ids.toArray(new String[ids.size()]);
	}

	/**
	 * Returns the minimum of the first option whose id matches, or 0 when no id matches.
	 */
	public int getRequiredCountForID(String id)
	{
		for (CNMenuItemOption o : options)
		{
			if (o.getId().equals(id)) return o.getMinQty();
		}

		return 0;
	}

	/**
	 * Returns the option's category name, or null when no option has this id.
	 */
	public String getOptionName(String id)
	{
		for (CNMenuItemOption o : options)
		{
			if (id.equals(o.getId()))
			{
				return o.getCategory();
			}
		}

		return null;
	}

	/**
	 * If two options share an id, the later one replaces the earlier one in the map.
	 */
	public HashMap<String, CNMenuItemOption> getOptionMap()
	{
		HashMap<String, CNMenuItemOption> map = new HashMap<String, CNMenuItemOption>();

		for (CNMenuItemOption o : options)
		{
			map.put(o.getId(), o);
		}

		return map;
	}
	

	/**
	 * Copies id, name and description, then builds one option per modifier-category id by looking
	 * it up in modifierCategoryMap. If the item lists no categories, options keeps its previous
	 * value.
	 */
	protected void _Api2_setup(MenuItem item, HashMap<String, Modifier> modifierMap, HashMap<String, ModifierCategory> modifierCategoryMap) {
		this.id = item.getId();
		this.name = item.getName();
		this.description = item.getDescription();
		if (item.getModifier_categories() != null) {
			this.options = new CNMenuItemOption[item.getModifier_categories().length];
			for (int i=0; i<item.getModifier_categories().length; i++) {
				options[i] = new CNMenuItemOption(modifierCategoryMap.get(item.getModifier_categories()[i]), modifierMap);
			}
		}
	}

	/**
	 * The check runs one way only. It returns true when each of this item's option ids appears
	 * among the other item's options. Example: this {A} against other {A,B} gives true, and the
	 * reverse gives false.
	 */
	public boolean compareOptions(CNMenuItem item) {
		for (CNMenuItemOption option : options) {
			boolean found = false;
			for (CNMenuItemOption otherOption : item.getOptions()) {
				if (option.getId().equals(otherOption.getId())) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}
}
