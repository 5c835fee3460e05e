/*
 * Carries a user and id data for an update request, plus a map of error messages by key that
 * callers fill through getErrors. The inner Serializer, a Gson JsonSerializer, normally emits the
 * data object as Gson would. For transport type card, it rebuilds that data into a card object
 * with a nested address object and converts selected fields to numbers and booleans.
 */
package com.garrero.booiespizza.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.HashMap;

public class CNUpdateTransport {

	private HashMap<String, String> errors;
	private CNUser user;
	private CNIdData data;

	public CNUpdateTransport(CNUser user, CNIdData data) {
		this.user = user;
		this.data = data;
		errors = new HashMap<String, String>();
	}

	public CNUser getUser() {
		return user;
	}

	public void setUser(CNUser user) {
		this.user = user;
	}

	public CNIdData getData() {
		return data;
	}

	public void setData(CNIdData data) {
		this.data = data;
	}

	public HashMap<String, String> getErrors() {
		return errors;
	}

	public String getError(String key) {
		return errors.get(key);
	}

	/**
	 * Joins messages with a comma and space in the map's iteration order; an empty map gives an
	 * empty string.
	 */
	public String getErrorMessage() {
		String errorMessage = new String();

		int index = 0;
		for (String key : errors.keySet()) {
			errorMessage += errors.get(key);

			if (index != errors.size() - 1) {
				errorMessage += ", ";
			}

			index++;
		}

		return errorMessage;
	}

	/**
	 * A key counts only when its message is non-null and non-empty.
	 */
	public boolean hasError(String error) {
		return getError(error) != null && getError(error).length() > 0;
	}

	/**
	 * True as soon as any listed key has an error; an empty key list gives false.
	 */
	public boolean hasAnyError(String... errorKeys)
	{
		boolean hasError = false;
		for (String errorKey : errorKeys) {
			if (hasError(errorKey)) {
				hasError = true;
				break;
			}
		}

		return hasError;
	}

	/**
	 * Inner non-static class, so an instance needs an enclosing CNUpdateTransport.
	 */
	public class Serializer implements JsonSerializer<CNUpdateTransport> {
		@Override
		public JsonElement serialize(CNUpdateTransport value, Type type, JsonSerializationContext jsc) {

			JsonElement jsonPackage = jsc.serialize(value.getData());

			// The data is serialized again as an object so its fields can be read back by key and
			// renamed, for example cardholder_name becomes name.
			if (value.getData().getTransportType().equals("card")) {
				JsonObject jsonData = jsc.serialize(value.getData()).getAsJsonObject();

				JsonObject jsonCardData = new JsonObject();

				// Numeric fields go through Integer.parseInt or Double.parseDouble, so a missing
				// key, read as the empty string, throws NumberFormatException; Boolean.valueOf
				// gives false instead.
				jsonCardData.addProperty("addressId", Integer.parseInt(getValueWithKey(jsonData, "addressId")));
				jsonCardData.addProperty("name", getValueWithKey(jsonData, "cardholder_name"));
				jsonCardData.addProperty("number", getValueWithKey(jsonData, "number"));
				jsonCardData.addProperty("type", getValueWithKey(jsonData, "type"));
				jsonCardData.addProperty("cardTypeId", getValueWithKey(jsonData, "cardTypeId"));
				jsonCardData.addProperty("select", Integer.parseInt(getValueWithKey(jsonData, "select")));
				jsonCardData.addProperty("cvv_valid", Boolean.valueOf(getValueWithKey(jsonData, "cvv_valid")));
				jsonCardData.addProperty("exp_month", Integer.parseInt(getValueWithKey(jsonData, "exp_month")));
				jsonCardData.addProperty("exp_year", Integer.parseInt(getValueWithKey(jsonData, "exp_year")));
				jsonCardData.addProperty("cvv", getValueWithKey(jsonData, "cvv"));

				JsonObject jsonAddressData = new JsonObject();
				jsonAddressData.addProperty("country", getValueWithKey(jsonData, "country"));
				jsonAddressData.addProperty("street_address1", getValueWithKey(jsonData, "street_address1"));
				jsonAddressData.addProperty("street_address2", getValueWithKey(jsonData, "street_address2"));
				jsonAddressData.addProperty("city", getValueWithKey(jsonData, "city"));
				jsonAddressData.addProperty("latitude", Double.parseDouble(getValueWithKey(jsonData, "latitude")));
				jsonAddressData.addProperty("longitude", Double.parseDouble(getValueWithKey(jsonData, "longitude")));
				jsonAddressData.addProperty("state", getValueWithKey(jsonData, "state"));
				jsonAddressData.addProperty("zip", getValueWithKey(jsonData, "zip"));

				jsonCardData.add("address", jsonAddressData);

				jsonPackage = jsonCardData;
			}

			return jsonPackage;
		}

		// Reads the value of the key as text, or "" when the key is missing.
		private String getValueWithKey(JsonObject jsonData, String key) {

			String value = "";
			// A JSON null is treated like a missing key; getAsString also turns numbers and
			// booleans into their text.
			if (jsonData.has(key) && !jsonData.get(key).isJsonNull()) {
				value = jsonData.get(key).getAsString();
			}

			return value;

		}
	}
}
