/*
 * An address record with a numeric id, plus a Gson deserializer that tolerates non-object JSON.
 */
package com.garrero.booiespizza.model;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

public class CNPastOrderAddress extends CNBaseAddress
{

	@SerializedName("id")
	private int	id;

	public int getId()
	{
		return id;
	}

	/**
	 * An inner class, so it needs an enclosing CNPastOrderAddress instance to be created.
	 */
	public class Deserializer implements JsonDeserializer<CNPastOrderAddress>
	{
		@Override
		public CNPastOrderAddress deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException
		{
			// Non-object values yield an empty address
			if (!json.isJsonObject()) return new CNPastOrderAddress();

			// A plain Gson is used instead of the context, so parsing the object does not call
			// this deserializer again if it is registered for the same type.
			Gson gson = new Gson();

			return gson.fromJson(json, CNPastOrderAddress.class);
		}
	}
}
