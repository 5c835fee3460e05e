package com.garrero.booiespizza.model.api2;

/**
 * A group of modifiers, of which an item takes between min_qty and max_qty.
 * An empty or missing quantity means none at least, or no limit.
 */
public class ModifierCategory
{
	private String id;

	private String name;

	/**
	 * Kept as strings, not numbers; read both with a parse that treats null or empty as no bound.
	 */
	private String min_qty;

	private String max_qty;

	private String[] modifiers;

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getMin_qty()
	{
		return min_qty;
	}

	public String getMax_qty()
	{
		return max_qty;
	}

	public String[] getModifiers()
	{
		return modifiers;
	}
}
