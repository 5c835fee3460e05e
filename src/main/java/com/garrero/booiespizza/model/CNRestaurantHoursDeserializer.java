/*
 * Gson deserializer that builds a CNRestaurantHours from an object's day_of_week, from and to
 * values, passing to before from as the constructor expects.
 */
package com.garrero.booiespizza.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class CNRestaurantHoursDeserializer implements JsonDeserializer<CNRestaurantHours> {
    public CNRestaurantHours deserialize(JsonElement json, Type typeOf,
                                         JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();

        JsonElement id = object.get("day_id");
        JsonElement from = object.get("from");
        JsonElement to = object.get("to");
        JsonElement displayName = object.get("day_of_week");

        // All three keys must be present: a missing one makes get return null, and getAsString
        // then throws.
        return new CNRestaurantHours(displayName.getAsString(), to.getAsString(), from.getAsString());
    }
}
