/*
 * A list of menus loaded from second-API JSON. The JSON is parsed with a Gson instance whose boxed
 * Double and Integer adapters read text or numbers and turn unparsable values into zero. The
 * parsed Menu converts itself into CNMenu objects, which replace the list's contents, and its id
 * is kept as menuId.
 */
package com.garrero.booiespizza.model;

import com.garrero.booiespizza.model.api2.Menu;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

public class CNMenus extends ArrayList<CNMenu>
{
	private static final long	serialVersionUID	= 6358191545292244426L;

	public CNMenu[] getArray()
	{
		return this.toArray(new CNMenu[this.size()]);
	}

	private String menuId;
	

	/**
	 * Clears first, so a parse failure leaves the list empty instead of partly old. menuId changes
	 * only after a successful parse.
	 */
	public void loadMenusAPI2(String json)
	{
		this.clear();

		Gson gson = getNumberSafeGsonReader();
		Menu rawMenu = gson.fromJson(json, Menu.class);

		this.addAll(rawMenu.getAPI1Model());
		this.menuId = rawMenu.getId();
	}

	public String getMenuId() {
		return this.menuId;
	}
	
	public void setMenuId(String id) {
		this.menuId = id;
	}

	// Numbers that cannot be parsed are read as zero
	public Gson getNumberSafeGsonReader() {
        // Registered for the boxed Double and Integer types. reader.nextString returns the text of
        // either a string or a number token. Example: "12.50" reads as 12.5, while "" or "n/a"
        // reads as 0.0. A JSON null stays null instead of becoming zero.
        return new GsonBuilder().registerTypeAdapter(Double.class, new TypeAdapter<Double>() {
            @Override
            public Double read(JsonReader reader) throws IOException {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return null;
                }
                String stringValue = reader.nextString();
                try {
                    return Double.parseDouble(stringValue);
                } catch (NumberFormatException e) {
                    return 0.0;
                }
            }
            @Override
            public void write(JsonWriter writer, Double value) throws IOException {
                // A null value is written as JSON null, so write does not fail on a missing
                // number.
                if (value == null) {
                    writer.nullValue();
                    return;
                }
                writer.value(value);
            }
        }).registerTypeAdapter(Integer.class, new TypeAdapter<Integer>() {
            @Override
            public Integer read(JsonReader reader) throws IOException {
                // Integer.parseInt rejects decimals, so "3.5" reads as 0, just like non-numeric
                // text.
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return null;
                }
                String stringValue = reader.nextString();
                try {
                    return Integer.parseInt(stringValue);
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
            @Override
            public void write(JsonWriter writer, Integer value) throws IOException {
                if (value == null) {
                    writer.nullValue();
                    return;
                }
                writer.value(value);
            }
        }).create();
    }

}
