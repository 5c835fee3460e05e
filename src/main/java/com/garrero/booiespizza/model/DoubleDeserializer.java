/*
 * Gson deserializer for Double that reads the value as a string and parses it. It turns JSON null
 * or text that does not parse into 0.0. For example "12.5" or 12.5 gives 12.5, while "" or "abc"
 * gives 0.0.
 */
package com.garrero.booiespizza.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class DoubleDeserializer implements JsonDeserializer<Double> {

    @Override
    public Double deserialize(JsonElement ele,
                                Type typeOf,
                                JsonDeserializationContext context)
            throws JsonParseException {
        Double retval = 0d;

        if ( ! ele.isJsonNull() ) {
            String value = ele.getAsString();

            try {
                retval = Double.parseDouble(value);
            }catch (NumberFormatException e){
                retval = 0d;
            }
        }
        return retval;
    }
}
