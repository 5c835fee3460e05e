/*
 * A group of choices built from a second-API modifier category. It holds the category's name, id,
 * quantity bounds and one value per modifier, and its selection type comes from the maximum
 * quantity.
 */
package com.garrero.booiespizza.model;

import com.garrero.booiespizza.model.api2.Modifier;
import com.garrero.booiespizza.model.api2.ModifierCategory;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class CNMenuItemOption
{

	@SerializedName("category")
	private String							category;

	@SerializedName("type")
	private CNMenuItemOptionType			type	= CNMenuItemOptionType.SINGLE_SELECTION;

	@SerializedName("values")
	private CNMenuItemOptionValue[]			values;

	@SerializedName("min_option_qty")
	private int minQty;

	@SerializedName("max_option_qty")
	private int maxQty;

	@SerializedName("id")
	private String id;

	public CNMenuItemOptionValue[] getValues()
	{
		return this.values;
	}

	public String getCategory()
	{
		return category;
	}

	public CNMenuItemOptionType getType()
	{
		return type;
	}

	public int getMaxQty()
	{
		return this.maxQty;
	}

	public int getMinQty()
	{
		return this.minQty;
	}

	public String getId() {
		return this.id;
	}

	/**
	 * The bounds arrive as text. Integer.parseInt throws NumberFormatException for null or
	 * non-numeric text. A failed maximum falls back to the number of modifiers, so every value can
	 * be chosen, and a failed minimum falls back to 0. Example: max "abc" with 3 modifiers gives
	 * maxQty 3.
	 */
	public CNMenuItemOption(ModifierCategory modifierCategory, HashMap<String, Modifier> modifierMap) {
		this.values = new CNMenuItemOptionValue[modifierCategory.getModifiers().length];
		try {
			this.maxQty = Integer.parseInt(modifierCategory.getMax_qty());
		} catch (NumberFormatException e) {
			this.maxQty = this.values.length;
		}
		try {
			this.minQty = Integer.parseInt(modifierCategory.getMin_qty());
		} catch (NumberFormatException e) {
			this.minQty = 0;
		}

		// Only a maximum of exactly 1 is single selection. Values such as 0 or 3 give
		// multi-selection.
		if (maxQty == 1) {
			this.type = CNMenuItemOptionType.SINGLE_SELECTION;
		} else {
			this.type = CNMenuItemOptionType.MULTI_SELECTION;
		}

		this.category = modifierCategory.getName();

		int i=0;
		// Each value gets its list position as its display order ("0", "1", …) and the category's
		// bounds.
		for (String modifierId : modifierCategory.getModifiers()) {
			values[i] = new CNMenuItemOptionValue(modifierMap.get(modifierId), minQty, maxQty);
			values[i].setOrder(String.valueOf(i));
			i++;
		}

		this.id = modifierCategory.getId();
	}
}
