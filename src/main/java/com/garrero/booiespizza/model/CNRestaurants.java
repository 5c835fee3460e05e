/*
 * Turns a company JSON document into this list of CNRestaurant objects. loadRestaurants parses the
 * string, clears the list, and passes each entry of "locations" to loadRestaurant together with
 * the top-level company "name". loadRestaurant maps contact data, special instructions,
 * fulfillment hours, delivery and pickup settings, any delivery-only zone and order-ahead limits
 * onto a new restaurant, then appends it. Required keys are read with get* calls, which throw
 * JSONException when a key is absent. A failure partway through leaves the list holding only the
 * locations parsed before it.
 */
package com.garrero.booiespizza.model;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CNRestaurants extends ArrayList<CNRestaurant> {

    private static final long serialVersionUID = -8992899564406695522L;

    /**
     * Copies the list into a new array of exactly size() elements.
     */
    public CNRestaurant[] getArray() {
        return this.toArray(new CNRestaurant[this.size()]);
    }

    /**
     * Load and parse a JSON-formatted string into CNRestaurant data
     * This method will clear the current array list, so call this if you want
     * to reset the list and reuse it.
     *
     * @param jsonString - The JSON string of restaurants
     * @throws JSONException - Thrown when the restaurants JSON string cannot be decoded.
     */
    public void loadRestaurants(String jsonString) throws JSONException {
        // The string is parsed before clear(), so malformed JSON throws here and leaves the
        // current contents untouched.
        JSONObject jsonObj = JSONObjectInstrumentation.init(jsonString);
        this.clear();

        JSONArray jsonArr = jsonObj.getJSONArray("locations");
        for (int i = 0; i < jsonArr.length(); i++) {
            // Every location gets the same company name, read from the top-level object.
            loadRestaurant(jsonArr.getJSONObject(i), jsonObj.getString("name"));
        }
    }

    private void loadRestaurant(JSONObject jsonObj, String companyName) throws JSONException {

        CNRestaurant newRestaurant = new CNRestaurant();
        newRestaurant.setName(jsonObj.getString("name"));
        newRestaurant.setId(jsonObj.getInt("id"));
        newRestaurant.setPhone(jsonObj.getString("phone"));
        // Requires display_properties and its enable_special_instructions flag. Either one missing
        // throws.
        boolean hasSpecInstr = jsonObj.getJSONObject("display_properties")
                .getBoolean("enable_special_instructions");

        // Use the text provided by the API if it is available.
        if(hasSpecInstr) {
            // If instructions are enabled but the text is null, setSpecialInstructions is never
            // called, and the restaurant keeps whatever CNRestaurant starts with.
            if(!jsonObj.getJSONObject("display_properties").isNull("special_instructions_text")) {
                String instrString = jsonObj.getJSONObject("display_properties")
                        .getString("special_instructions_text");
                newRestaurant.setSpecialInstructions(hasSpecInstr, instrString);
            }
        }
        // If this restaurant does not support instructions, use an empty text.
        else {
            String instrString = new String();
            newRestaurant.setSpecialInstructions(hasSpecInstr, instrString);
        }

		// Stores cash-only as an int: 1 when is_post_pay is true, 0 otherwise.
		newRestaurant.setCashOnly((jsonObj.getBoolean("is_post_pay")) ? 1 : 0);
        newRestaurant.setAddress(new CNRestaurantAddress(jsonObj.getJSONObject("address")));
        JSONObject fulfillment = jsonObj.getJSONObject("fulfillment");
        newRestaurant.setHours(new CNRestaurantHoursCollective(fulfillment));

        // Delivery information
        if (!fulfillment.isNull("delivery") && fulfillment.has("delivery") && fulfillment.getJSONObject("delivery").has("hours") && fulfillment.getJSONObject("delivery").getJSONArray("hours").length() > 0) {
            // Delivery counts only when the delivery object exists and has a non-empty hours
            // array.
            newRestaurant.setHasDelivery(true);
            // Once delivery is on, tip.allows_tip is required.
            newRestaurant.setDeliveryHasTip(fulfillment.getJSONObject("delivery").getJSONObject("tip").getBoolean("allows_tip"));

            // Get order_ahead information
            if(!fulfillment.getJSONObject("delivery").isNull("order_ahead")) {
                // A null order_ahead gives a delivery lead time of 0.
                newRestaurant.setMinLeadTimeDelivery(fulfillment.getJSONObject("delivery").getJSONObject("order_ahead").getInt("min_lead_time"));
            } else {
                newRestaurant.setMinLeadTimeDelivery(0);
            }

            // Left unset when managed_delivery_id is null.
            if (!fulfillment.getJSONObject("delivery").isNull("managed_delivery_id"))
                newRestaurant.setManagedDeliveryID(fulfillment.getJSONObject("delivery").getString("managed_delivery_id"));
        } else {
            newRestaurant.setHasDelivery(false);
        }

        // Pickup information
        if (!fulfillment.isNull("pickup") && fulfillment.has("pickup") && fulfillment.getJSONObject("pickup").has("hours") && fulfillment.getJSONObject("pickup").getJSONArray("hours").length() > 0) {
            // If delivery also exists, clear the delivery only flag
            if(newRestaurant.getHasDelivery()) {
                // If there is pickup but no delivery, deliveryOnly is not touched here.
                newRestaurant.setDeliveryOnly(0);
            }
            // Get order_ahead information
            if(!fulfillment.getJSONObject("pickup").isNull("order_ahead")) {
                newRestaurant.setMinLeadTimePickup(fulfillment.getJSONObject("pickup").getJSONObject("order_ahead").getInt("min_lead_time"));
            } else {
                newRestaurant.setMinLeadTimePickup(0);
            }

            newRestaurant.setPickupHasTip(fulfillment.getJSONObject("pickup").getJSONObject("tip").getBoolean("allows_tip"));
        } else {
            if(newRestaurant.getHasDelivery()) {
                // This branch covers delivery without pickup. Only the first entry of
                // delivery_only_maps is read, and it must exist.
                newRestaurant.setDeliveryOnly(1);

                // Get delivery only maps data
                JSONObject delOnlyMap = jsonObj.getJSONArray("delivery_only_maps")
                        .getJSONObject(0);

                // Encode the map shape as a type flag followed by its coordinates
                if (delOnlyMap.getString("type").compareTo("radius") == 0) { // Circle
                    // Encodes a circle as {1, radius, center[0], center[1]}. For example, radius 5
                    // with center [40.1, -75.2] becomes {1, 5, 40.1, -75.2}.
                    double[] tempArr = {1, delOnlyMap.getDouble("radius"),
                            delOnlyMap.getJSONArray("center").getDouble(0),
                            delOnlyMap.getJSONArray("center").getDouble(1)};
                    newRestaurant.setDeliveryOnlyArray(tempArr);
                } else if (delOnlyMap.getString("type").compareTo("polygon") == 0) { // Polygon
                    // A polygon of n points needs 1 + 2n slots: a type flag of 2, then one
                    // coordinate pair per point. For n = 3 that is 7 doubles, with point i stored
                    // at 1+2i and 2+2i. Any other type sets no array.
                    double[] tempArr = new double[1 + 2 *
                            delOnlyMap.getJSONArray("points").length()];
                    tempArr[0] = 2;
                    for(int i = 0; i < delOnlyMap.getJSONArray("points").length(); i++) {
                        tempArr[1 + 2 * i] = delOnlyMap.getJSONArray("points")
                                .getJSONArray(i).getDouble(0);
                        tempArr[1 + 2 * i + 1] = delOnlyMap.getJSONArray("points")
                                .getJSONArray(i).getDouble(1);
                    }
                    newRestaurant.setDeliveryOnlyArray(tempArr);
                }
            }
        }

        // Top-level order-ahead limits. Each one is set only when it is not null.
        if(jsonObj.has("order_ahead")
                && !jsonObj.isNull("order_ahead")) {
            JSONObject currentObj = jsonObj.getJSONObject("order_ahead");

            if (!currentObj.isNull("max_lead_time")) {
                newRestaurant.setMaxLeadTime(currentObj.getInt("max_lead_time"));
            }
            if (!currentObj.isNull("min_lead_time")) {
                newRestaurant.setMinLeadTime(currentObj.getInt("min_lead_time"));
            }
        } else if(jsonObj.isNull("order_ahead")) {
            // org.json's isNull also returns true for an absent key, so this runs whenever
            // order_ahead is missing or null.
            newRestaurant.setNoOrderAhead(true);
        }

        // payment_processor_id is required for every location.
        newRestaurant.setPayment_processor_id(jsonObj.getString("payment_processor_id"));

        // Associate this location with a company name
        newRestaurant.setCompany(companyName);

        // Restaurants are appended in the order of the locations array.
        this.add(newRestaurant);
    }
}
