package com.garrero.booiespizza.model.api2;

import com.google.gson.annotations.SerializedName;

/**
 * A menu item of the Garrero API 2. A meta item groups other items as its serving sizes.
 */
public class MenuItem
{
	private String id;

	private String name;

	private String description;

	private String size;

	/**
	 * A boxed Double, so a missing price stays null; unboxing it to double throws a
	 * NullPointerException.
	 */
	private Double price;

	/**
	 * The JSON key is is_meta; Gson maps it to this field.
	 */
	@SerializedName("is_meta")
	private boolean isMeta;

	private String[] modifier_categories;

	private MetaItemDetails meta_item_details;

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public String getSize()
	{
		return size;
	}

	public Double getPrice()
	{
		return price;
	}

	public boolean isMeta()
	{
		return isMeta;
	}

	public String[] getModifier_categories()
	{
		return modifier_categories;
	}

	public MetaItemDetails getMeta_item_details()
	{
		return meta_item_details;
	}

	public static class MetaItemDetails
	{
		private ServingSizeGroup serving_size_group;

		public ServingSizeGroup getServing_size_group()
		{
			return serving_size_group;
		}
	}
}
