/*
 * A past order's customer, mapped from JSON by Gson.
 */
package com.garrero.booiespizza.model;

import com.google.gson.annotations.SerializedName;

public class CNPastOrderCustomer
{

	@SerializedName("username") private String	username;

	@SerializedName("name") private String	name;

	@SerializedName("member_since") private long memberSince;

	@SerializedName("email") private String	email;

	@SerializedName("id") private int	id;

	/**
	 * Both "primary" fields are booleans, so the JSON must hold true or false for them rather than
	 * a phone number or an address.
	 */
	@SerializedName("primary_phone") private boolean	primaryPhone;

	@SerializedName("photo") private String	photo;

	@SerializedName("primary_delivery_address") private boolean	primaryDeliveryAddress;

	public String getUsername()
	{
		return username;
	}

	public String getName()
	{
		return name;
	}

	public boolean isPrimaryPhone()
	{
		return primaryPhone;
	}

	public long getMemberSince()
	{
		return memberSince;
	}

	public boolean isPrimaryDeliveryAddress()
	{
		return primaryDeliveryAddress;
	}

	public String getEmail()
	{
		return email;
	}

	public String getPhoto()
	{
		return photo;
	}

	public int getId()
	{
		return id;
	}
}
