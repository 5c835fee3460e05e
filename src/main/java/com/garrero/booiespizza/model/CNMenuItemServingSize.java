/*
 * A priced size of a menu item. It is built directly for second-API items or read from JSON, with
 * an inner deserializer that accepts the price as text.
 */
package com.garrero.booiespizza.model;

import com.garrero.booiespizza.util.CNMath;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

public class CNMenuItemServingSize
{
	@SerializedName("price")
	private double		price;

	@SerializedName("id")
	private String		id;

	@SerializedName("description")
	private String		description;

	@SerializedName("is_taxable")
	private boolean		isTaxable = false;

	public CNMenuItemServingSize()
	{

	}

	/**
	 * The size text, such as a size label, is stored as the description.
	 */
	public CNMenuItemServingSize(String size, double price, String id) {
		this.description = size;
		this.price = price;
		this.id = id;
	}

	public double getPrice()
	{
		return this.price;
	}

	/**
	 * Boxes the primitive flag, so the result is never null.
	 */
	public Boolean getIsTaxable()
	{
		return this.isTaxable;
	}

	public String getDescription()
	{
		return this.description;
	}

	public String getId()
	{
		return id;
	}

	/**
	 * Custom deserializer that reads the price as a string.
	 */
	public class CNMenuItemServingSizeDeserializer implements JsonDeserializer<CNMenuItemServingSize>
	{

		/**
		 * Every key must be present, because JsonObject.get returns null for a missing key. As an
		 * inner class, the deserializer needs an enclosing CNMenuItemServingSize instance to be
		 * created.
		 */
		@Override
		public CNMenuItemServingSize deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException
		{
			JsonObject servingSizeObj = json.getAsJsonObject();

			CNMenuItemServingSize servingSize = new CNMenuItemServingSize();
			servingSize.isTaxable = servingSizeObj.get("is_taxable").getAsBoolean();
			servingSize.description = servingSizeObj.get("description").getAsString();
			servingSize.id = servingSizeObj.get("id").getAsString();

			// The price is read as a string and converted by CNMath.toFloatTruncateString, then
			// widened into the double field.
			String priceStr = servingSizeObj.get("price").getAsString();
			servingSize.price = CNMath.toFloatTruncateString(priceStr);

			return servingSize;
		}
	}

}
