/*
 * Holds the result of a cart validation call: error code and message pairs, extra field and value
 * details keyed by code, a status and the priced totals. parseErrors fills the pairs and extras
 * from a JSON array; getErrors turns the pairs into a map once, and getErrorMessage joins that
 * map's messages for display.
 */
package com.garrero.booiespizza.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CNShoppingCartValidation {
	// Error key and data separated by array[n].
	@SerializedName("errors")
	private String[][] errors;
	// Error code => extra field and value data
	private HashMap<String, ExtraErrorData> errorExtra = new HashMap<String, ExtraErrorData>();

	private String status;
	@SerializedName("items")
	private CNShoppingCartTotals totals =
            new CNShoppingCartTotals();

	@SuppressWarnings("unused")
	private class ExtraErrorData {
		String field;
		String value;
	}

	public boolean hasErrors() {
		return errors != null && errors.length > 0;
	}

	public CNShoppingCartTotals getTotals() {
		return totals;
	}

	// built once, so that messages put into it (CNShoppingCart.resolveItemValidationErrors) stay
	private HashMap<String, String> errorsHashMap;

	/**
	 * Built on the first call and reused after that; when two pairs share a code, the later
	 * message replaces the earlier one.
	 */
	public HashMap<String, String> getErrors() {
		if (errorsHashMap == null) {
			errorsHashMap = new HashMap<String, String>();

			for (String[] errKeys : errors) {
				errorsHashMap.put(errKeys[0], errKeys[1]);
			}
		}

		return errorsHashMap;
	}

	/**
	 * Matches the name against error codes first, then against field names recorded in errorExtra,
	 * so callers may ask by code or by field; nothing matches while errors is null.
	 */
	public boolean hasError(String error) {
		if (errors != null) {
			for (String[] errKeys : errors) {
				if (errKeys[0].equals(error)) {
					return true;
				}
			}

            for(String code:errorExtra.keySet()) {
				if (error.equals(errorExtra.get(code).field))
					return true;
			}
		}

		return false;
	}

	/**
	 * String.matches must match the whole code, so a prefix test needs a trailing .*.
	 */
	public boolean hasErrorRegex(String regularExpression) {
		if (errors != null) {
			for (String[] errKeys : errors) {
				if (errKeys[0].matches(regularExpression)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Joins messages with a comma and newline in the map's iteration order, not the response
	 * order; code 20921 shows a fixed prompt instead of its server message.
	 */
	public String getErrorMessage() {
		String message = "";

		int index = 0;
		for (String errKey : getErrors().keySet()) {
			if ("20921".equals(errKey)) {
				message += "Please double-check your order details";
			} else {
				message += getErrors().get(errKey);
			}

			if (index < getErrors().size() - 1) {
				message += ", \n";
			}

			index++;
		}

		return message;
	}

	public String getOrderId() {
		return totals.getOrderId();
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Replaces both errors and errorExtra. Each entry needs code and message; field and value are
	 * optional, and an entry with neither gets no extra record.
	 */
	public void parseErrors(JSONArray jsonArray) throws JSONException {

		errorExtra = new HashMap<String, ExtraErrorData>();
		// double array => {[code.., message..],[code.., message..]...}
		errors = new String[jsonArray.length()][2];

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject error = jsonArray.getJSONObject(i);
			errors[i][0] = error.getString("code");
			errors[i][1] = error.getString("message");

			if (error.has("field") || error.has("value")) {
				ExtraErrorData data = new ExtraErrorData();
				if (error.has("field"))
					data.field = error.getString("field");
				if (error.has("value"))
					data.value = error.getString("value");
				errorExtra.put(errors[i][0], data);
			}
		}

	}

	public void setTotals(CNShoppingCartTotals totals) {
		this.totals = totals;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
