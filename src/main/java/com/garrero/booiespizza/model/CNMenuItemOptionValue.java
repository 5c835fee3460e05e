/*
 * One choice inside an option group, copied from a modifier. It also stores the group's quantity
 * bounds and a text display order.
 */
package com.garrero.booiespizza.model;

import com.garrero.booiespizza.model.api2.Modifier;
import com.garrero.booiespizza.util.CNMath;
import com.google.gson.annotations.SerializedName;

public class CNMenuItemOptionValue
{

	@SerializedName("description")
	private String description;

	@SerializedName("max_qty")
	private int maxQty;

	@SerializedName("min_qty")
	private int minQty;

	@SerializedName("is_taxable")
	private boolean isTaxable;

	@SerializedName("id")
	private String id;

	@SerializedName("price")
	private double			price;

	@SerializedName("display_order")
	private String displayOrder;

	@SerializedName("name")
	private String name;

	/**
	 * Has no SerializedName. The second-API constructor sets it from the modifier's default flag.
	 */
	private boolean isDefault = false;

	public boolean isDefault() {
		return this.isDefault;
	}

	public String getDescription()
	{
		return description;
	}

	public boolean getIsTaxable()
	{
		return isTaxable;
	}

	public double getPrice()
	{
		return price;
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

	public String getName() {
		return this.name;
	}

	/**
	 * Converts the stored text through CNMath.toInt. CNMenuItemOption sets this text to the
	 * value's list index.
	 */
	public int getDisplayOrder() {
		return CNMath.toInt(this.displayOrder);
	}

	public void setOrder(String order) {
		this.displayOrder = order;
	}

	/**
	 * minQty and maxQty are the enclosing category's bounds, passed in by CNMenuItemOption, not
	 * the modifier's own limits.
	 */
	public CNMenuItemOptionValue(Modifier modifier, int minQty, int maxQty) {
		this.id = modifier.getId();
		this.isTaxable = modifier.isIs_taxable();
		this.isDefault = modifier.isIs_default();
		this.price = modifier.getPrice();
		this.maxQty = maxQty;
		this.minQty = minQty;
		this.description = modifier.getDescription();
		this.name = modifier.getName();
	}
}
