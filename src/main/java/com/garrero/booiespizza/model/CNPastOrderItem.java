/*
 * A past-order line item exposed through ICNItem. Its size and all option queries go through the
 * first serving size.
 */
package com.garrero.booiespizza.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class CNPastOrderItem implements ICNItem
{
	@SerializedName("serving_sizes")
	private CNPastOrderItemSize[]	servingSizes;

	@SerializedName("notes")
	private String					notes;

	@SerializedName("description")
	private String					description;

	@SerializedName("quantity")
	private int						quantity;

	@SerializedName("name")
	private String					name;

	@SerializedName("id")
	private String					id;

	@Override
	public String getName()
	{
		return this.name;
	}

	public String getNotes()
	{
		return notes;
	}

	public String getDescription()
	{
		return description;
	}

	@Override
	public String getId()
	{
		return id;
	}

	@Override
	public int getQuantity()
	{
		return quantity;
	}

	public CNPastOrderItemSize[] getServingSizes()
	{
		return servingSizes;
	}

	/**
	 * Returns null for an empty array. The array itself must be set, because its length is read
	 * without a null check.
	 */
	@Override
	public CNPastOrderItemSize getSize()
	{
		return servingSizes.length > 0 ? getServingSizes()[0] : null;
	}

	@Override
	public ICNOption[] getOptions()
	{
		// With no size, returns an empty array instead of null.
		return getSize() == null ? new ICNOption[0] : getSize().getAllOptions();
	}

	@Override
	public String getInstructions()
	{
		return this.notes;
	}

	@Override
	public void setQuantity(int qty) {
		this.quantity = qty;
	}

	/**
	 * Always true for past orders.
	 */
	@Override
	public boolean needsToShowSize() {
		return true;
	}

	/**
	 * Always empty, so every option of a past item shows up through getRequiredOptions instead.
	 */
	@Override
	public HashMap<String, ArrayList<ICNOption>> getNotRequiredOptions() {
		// only returns required options
		return new HashMap<String,ArrayList<ICNOption>>();
	}

	@Override
	public HashMap<String, ArrayList<ICNOption>> getRequiredOptions() {
		// Returns the first size's options grouped by category, or an empty map when there is no
		// size.
		return this.getSize() == null ? new HashMap<String,ArrayList<ICNOption>>() : this.getSize().getCategorizedOptions();
	}

}
