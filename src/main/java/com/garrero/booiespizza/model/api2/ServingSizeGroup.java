package com.garrero.booiespizza.model.api2;

/**
 * The items that a meta item offers as its serving sizes, and the one shown first.
 */
public class ServingSizeGroup
{
	/**
	 * Item ids, one per size; the class itself keeps no order or check.
	 */
	private String[] child_ids;

	private String default_id;

	public String[] getChild_ids()
	{
		return child_ids;
	}

	public String getDefault_id()
	{
		return default_id;
	}
}
