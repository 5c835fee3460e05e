/*
 * A past order as Gson maps it from JSON. It holds status and timing fields, payment, customer,
 * addresses and the ordered items, and getters expose part of them read-only. Nested objects use
 * their own model classes.
 */
package com.garrero.booiespizza.model;

import com.google.gson.annotations.SerializedName;

public class CNPastOrder
{

	@SerializedName("adjusted_notes")
	private String					adjustedNotes;

	/**
	 * The JSON key "id" maps to this int field, so a non-integer id makes Gson fail to parse the
	 * order.
	 */
	@SerializedName("id")
	private int						orderId;

	@SerializedName("is_delivery")
	private boolean					isDelivery;

	@SerializedName("is_grabbed")
	private boolean					isGrabbed;

	/**
	 * Both times are kept as raw long numbers. No conversion happens in this class.
	 */
	@SerializedName("requested_delivery_time")
	private long					requestedDeliveryTime;

	@SerializedName("ordered_time")
	private long					orderedTime;

	@SerializedName("cancelled_reason")
	private String					cancelledReason;

	@SerializedName("adjusted_time")
	private String					adjustedTime;

	@SerializedName("source")
	private String					source;
	
	@SerializedName("payment")
	private CNPastOrderPayment		payment;

	/**
	 * Primitive fields such as this one keep 0 or false when their key is missing from the JSON.
	 */
	@SerializedName("faxes_sent")
	private int						faxesSent;

	@SerializedName("grabbed_by")
	private String[]				grabbedBy;

	@SerializedName("status")
	private String					status;

	@SerializedName("customer")
	private CNPastOrderCustomer		customer;

	@SerializedName("items")
	private CNPastOrderItem[]		items;

	/**
	 * Both addresses use CNPastOrderAddress, which provides a Deserializer that turns non-object
	 * values into an empty address.
	 */
	@SerializedName("location_address")
	private CNPastOrderAddress		locationAddress;

	@SerializedName("delivery_address")
	private CNPastOrderAddress		deliveryAddress;

	@SerializedName("phone") 
	private String	phone;

	@SerializedName("is_adjusted") 
	private boolean	isAdjusted;

	@SerializedName("ordered_at_date_time") 
	private String orderedAtDateTime;

	@SerializedName("ordered_at_time") 
	private String orderedAtTime;

	@SerializedName("ordered_at_date_time_day") 
	private String orderedAtDateTimeDay;

	@SerializedName("status_id") 
	private int statusId;

	/**
	 * The subtotal is stored as a float, unlike the double prices in the menu model.
	 */
	@SerializedName("sub_total") 
	private float subTotal;

	@SerializedName("is_advanced") 
	private boolean isAdvanced;

	public String getAdjustedNotes()
	{
		return adjustedNotes;
	}
	
	public String getCancelledReason() {
		return cancelledReason;
	}

	public String getAdjustedTime()
	{
		return adjustedTime;
	}

	public String getSource()
	{
		return source;
	}

	public CNPastOrderAddress getDeliveryAddress()
	{
		return deliveryAddress;
	}

	public boolean isAdjusted()
	{
		return isAdjusted;
	}

	public int getOrderId()
	{
		return orderId;
	}

	public boolean isDelivery()
	{
		return isDelivery;
	}

	public long getOrderedTime()
	{
		return orderedTime;
	}

	public boolean isGrabbed()
	{
		return isGrabbed;
	}

	public String getStatus()
	{
		return status;
	}

	public long getRequestedDeliveryTime()
	{
		return requestedDeliveryTime;
	}

	public String[] getGrabbedBy()
	{
		return grabbedBy;
	}

	public CNPastOrderCustomer getCustomer()
	{
		return customer;
	}

	public CNPastOrderPayment getPayment()
	{
		return payment;
	}

	/**
	 * Each item implements ICNItem, and its options come from its first serving size.
	 */
	public CNPastOrderItem[] getItems()
	{
		return items;
	}
}
