/*
 * Part of the stand-in for the Garrero ordering API: the locations and menus of the seed, delivery zones,
 * cart pricing, orders with their payment (through the billing stand-in) and order history.
 */
package com.garrero.api;

import static com.garrero.api.GarreroApiServer.array;
import static com.garrero.api.GarreroApiServer.bool;
import static com.garrero.api.GarreroApiServer.error;
import static com.garrero.api.GarreroApiServer.fail;
import static com.garrero.api.GarreroApiServer.num;
import static com.garrero.api.GarreroApiServer.obj;
import static com.garrero.api.GarreroApiServer.round;
import static com.garrero.api.GarreroApiServer.str;
import static com.garrero.api.GarreroApiServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class GarreroCarts {

    private static final class Order {
        int id;
        GarreroStore.User user;
        String status;
        int polls;
        JsonObject history;
    }

    private final GarreroStore store;
    private final Map<String, JsonObject> locations = new LinkedHashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private int nextOrderId = 10001;

    GarreroCarts(GarreroStore store) {
        this.store = store;
        for (JsonElement location : array(store.seed, "locations")) {
            locations.put(text(location.getAsJsonObject(), "id"), location.getAsJsonObject());
        }
    }

    private JsonObject location(String id) {
        JsonObject location = locations.get(id == null ? "" : id.trim());
        if (location == null) {
            throw fail(404, "not_found", "restaurant_id", "No such restaurant: " + id);
        }
        return location;
    }

    /** The company and its locations, as CNRestaurants.loadRestaurants reads them. */
    JsonObject restaurants() {
        JsonArray list = new JsonArray();
        for (JsonObject l : GarreroApiServer.restaurantsHidden ? new ArrayList<JsonObject>() : locations.values()) {
            JsonObject json = new JsonObject();
            json.add("id", l.get("id"));
            json.add("name", l.get("name"));
            json.add("phone", l.get("phone"));
            JsonObject display = new JsonObject();
            display.addProperty("enable_special_instructions", str(l, "special_instructions") != null);
            display.add("special_instructions_text", l.get("special_instructions"));
            json.add("display_properties", display);
            json.addProperty("is_post_pay", bool(l, "is_post_pay"));
            json.add("address", l.get("address").deepCopy());
            JsonObject fulfillment = new JsonObject();
            fulfillment.add("pickup", GarreroApiServer.pickupClosed ? JsonNull.INSTANCE : fulfillment(obj(l, "pickup")));
            fulfillment.add("delivery", fulfillment(obj(l, "delivery")));
            json.add("fulfillment", fulfillment);
            JsonArray maps = new JsonArray();
            if (obj(l, "delivery_zone") != null) {
                maps.add(obj(l, "delivery_zone").deepCopy());
            }
            json.add("delivery_only_maps", maps);
            json.add("order_ahead", l.get("order_ahead").deepCopy());
            json.add("payment_processor_id", l.get("payment_processor_id"));
            list.add(json);
        }
        JsonObject json = new JsonObject();
        json.add("name", store.seed.get("name"));
        json.add("locations", list);
        return json;
    }

    /** Pickup or delivery: the weekly hours (display_hours) and the dated hours of the next 14 days. */
    private static JsonElement fulfillment(JsonObject seed) {
        if (seed == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject weekly = obj(seed, "hours");
        JsonArray display = new JsonArray();
        for (DayOfWeek day : DayOfWeek.values()) {
            String name = day.getDisplayName(TextStyle.FULL, Locale.US);
            if (weekly.has(name)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("dow", name);
                entry.add("ranges", ranges(weekly, name));
                display.add(entry);
            }
        }
        JsonArray hours = new JsonArray();
        LocalDate today = LocalDate.now();
        for (int i = 0; i < 14; i++) {
            LocalDate date = today.plusDays(i);
            String name = date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
            if (weekly.has(name)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("date", date.toString());
                entry.add("ranges", ranges(weekly, name));
                hours.add(entry);
            }
        }
        JsonObject json = new JsonObject();
        json.add("hours", hours);
        json.add("display_hours", display);
        JsonObject tip = new JsonObject();
        tip.addProperty("allows_tip", true);
        json.add("tip", tip);
        JsonObject orderAhead = new JsonObject();
        orderAhead.add("min_lead_time", seed.get("min_lead_time"));
        json.add("order_ahead", orderAhead);
        json.add("managed_delivery_id", JsonNull.INSTANCE);
        return json;
    }

    private static JsonArray ranges(JsonObject weekly, String day) {
        JsonArray ranges = new JsonArray();
        for (JsonElement range : weekly.getAsJsonArray(day)) {
            JsonObject json = new JsonObject();
            json.add("from", range.getAsJsonArray().get(0));
            json.add("to", range.getAsJsonArray().get(1));
            ranges.add(json);
        }
        return ranges;
    }

    JsonObject menu(String restaurantId) {
        return obj(location(restaurantId), "menu").deepCopy();
    }

    JsonObject validateDelivery(JsonObject in) {
        if (!delivers(location(str(in, "restaurant_id")), obj(in, "address"))) {
            throw fail(400, "delivery_range", "address", "This address is outside the delivery area");
        }
        return new JsonObject();
    }

    /** Whether the location delivers to the address: inside its radius (miles) or its polygon. */
    private boolean delivers(JsonObject location, JsonObject address) {
        JsonObject zone = obj(location, "delivery_zone");
        double[] point = store.locate(address);
        if (zone == null || obj(location, "delivery") == null || point == null) {
            return false;
        }
        if ("radius".equals(str(zone, "type"))) {
            JsonArray centre = array(zone, "center");
            return miles(point[0], point[1], centre.get(0).getAsDouble(), centre.get(1).getAsDouble()) <= num(zone, "radius");
        }
        JsonArray points = array(zone, "points");
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            double latI = points.get(i).getAsJsonArray().get(0).getAsDouble(), lngI = points.get(i).getAsJsonArray().get(1).getAsDouble();
            double latJ = points.get(j).getAsJsonArray().get(0).getAsDouble(), lngJ = points.get(j).getAsJsonArray().get(1).getAsDouble();
            if ((lngI > point[1]) != (lngJ > point[1])
                    && point[0] < (latJ - latI) * (point[1] - lngI) / (lngJ - lngI) + latI) {
                inside = !inside;
            }
        }
        return inside;
    }

    private static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Totals of the cart JSON (AppShoppingCartController.createJsonObject). An item error (code = the item's
     * client_id) drops that item from the totals; an unknown promo code alone is a passable error (200).
     */
    JsonObject validate(JsonObject in) {
        store.userOrGuest(str(in, "token"));
        JsonArray errors = new JsonArray();
        JsonObject totals = totals(in, location(str(in, "restaurant_id")), errors, null);
        if (errors.size() > 0) {
            totals.add("errors", errors);
            if (blocking(errors).size() > 0) {
                throw new GarreroApiServer.ApiError(400, totals);
            }
        }
        return totals;
    }

    private static JsonArray blocking(JsonArray errors) {
        JsonArray blocking = new JsonArray();
        for (JsonElement error : errors) {
            if (!"promo_code".equals(str(error.getAsJsonObject(), "code"))) {
                blocking.add(error);
            }
        }
        return blocking;
    }

    private JsonObject totals(JsonObject in, JsonObject location, JsonArray errors, JsonArray lines) {
        JsonObject menu = obj(location, "menu");
        Map<String, JsonObject> items = new HashMap<>();
        for (JsonElement category : array(menu, "categories")) {
            items.putAll(byId(array(category.getAsJsonObject(), "items")));
        }
        Map<String, JsonObject> categories = byId(array(menu, "modifier_categories"));
        Map<String, JsonObject> modifiers = byId(array(menu, "modifiers"));

        double subtotal = 0, taxable = 0;
        for (JsonElement element : array(in, "items")) {
            JsonObject sent = element.getAsJsonObject();
            String clientId = text(sent, "client_id");
            JsonObject item = items.get(text(sent, "id"));
            int quantity = (int) num(sent, "quantity");
            if (item == null || bool(item, "is_meta") || quantity < 1) {
                errors.add(error(clientId, "items", "This item is not available"));
                continue;
            }
            String name = text(item, "name");
            List<String> offered = strings(array(item, "modifier_categories"));
            Map<String, List<String>> chosen = new LinkedHashMap<>();
            String problem = null;
            for (JsonElement c : array(sent, "modifier_categories")) {
                String categoryId = text(c.getAsJsonObject(), "id");
                JsonObject category = categories.get(categoryId);
                List<String> ids = strings(array(c.getAsJsonObject(), "modifiers"));
                if (category == null || !offered.contains(categoryId)) {
                    problem = "An option group chosen for " + name + " is not offered";
                } else if (!strings(array(category, "modifiers")).containsAll(ids)) {
                    problem = "An option chosen for " + name + " is not offered in " + text(category, "name");
                } else {
                    chosen.put(categoryId, ids);
                }
            }
            for (int i = 0; i < offered.size() && problem == null; i++) {
                JsonObject category = categories.get(offered.get(i));
                int count = chosen.containsKey(offered.get(i)) ? chosen.get(offered.get(i)).size() : 0;
                int modifierCount = array(category, "modifiers").size();
                if (count < limit(category, "min_qty", 0)) {
                    problem = "Please choose an option for " + text(category, "name");
                } else if (count > limit(category, "max_qty", modifierCount)) {
                    problem = "Please choose at most " + limit(category, "max_qty", modifierCount)
                            + " options for " + text(category, "name");
                }
            }
            if (problem != null) {
                errors.add(error(clientId, "items", problem));
                continue;
            }
            double unit = num(item, "price"), unitTaxable = unit;
            JsonArray options = new JsonArray();
            for (Map.Entry<String, List<String>> entry : chosen.entrySet()) {
                JsonArray selection = new JsonArray();
                for (String id : entry.getValue()) {
                    JsonObject modifier = modifiers.get(id);
                    unit += num(modifier, "price");
                    unitTaxable += bool(modifier, "is_taxable") ? num(modifier, "price") : 0;
                    JsonObject json = new JsonObject();
                    json.addProperty("id", Integer.parseInt(id));
                    json.add("name", modifier.get("name"));
                    json.add("price", modifier.get("price"));
                    json.addProperty("quantity", 1);
                    selection.add(json);
                }
                JsonObject option = new JsonObject();
                option.add("category", categories.get(entry.getKey()).get("name"));
                option.add("selection", selection);
                options.add(option);
            }
            subtotal += unit * quantity;
            taxable += unitTaxable * quantity;
            if (lines != null) {
                JsonObject size = new JsonObject();
                size.addProperty("name", text(item, "size").isEmpty() ? name : text(item, "size"));
                size.add("price", item.get("price"));
                size.add("options", options);
                JsonArray sizes = new JsonArray();
                sizes.add(size);
                JsonObject line = new JsonObject();
                line.add("id", item.get("id"));
                line.addProperty("name", name);
                line.add("description", item.get("description"));
                line.addProperty("quantity", quantity);
                line.add("notes", sent.get("special_instructions"));
                line.add("serving_sizes", sizes);
                lines.add(line);
            }
        }
        subtotal = round(subtotal);

        double discount = 0;
        JsonArray discounts = new JsonArray();
        String code = str(in, "promo_code");
        if (code != null) {
            JsonObject promo = null;
            for (JsonElement p : array(store.seed, "promo_codes")) {
                if (text(p.getAsJsonObject(), "code").equalsIgnoreCase(code.trim())) {
                    promo = p.getAsJsonObject();
                }
            }
            if (promo == null) {
                errors.add(error("promo_code", "promo_code", "The promo code " + code + " is not valid"));
            } else if (subtotal < num(promo, "min_subtotal")) {
                errors.add(error("promo_code", "promo_code", String.format(Locale.US,
                        "The promo code %s needs a subtotal of at least $%.2f", code, num(promo, "min_subtotal"))));
            } else {
                discount = "percent".equals(str(promo, "type")) ? round(subtotal * num(promo, "amount") / 100)
                        : Math.min(num(promo, "amount"), subtotal);
                JsonObject line = new JsonObject();
                line.add("id", promo.get("id"));
                line.add("name", promo.get("name"));
                line.add("description", promo.get("description"));
                line.addProperty("amount", discount);
                line.addProperty("taxed", true);
                line.addProperty("type", "promo_code");
                discounts.add(line);
            }
        }

        boolean delivery = "delivery".equals(str(in, "fulfill_method"));
        if (delivery && !delivers(location, deliveryAddress(in))) {
            errors.add(error("delivery_range", "address", "This address is outside the delivery area"));
        }
        double tax = round(num(location, "tax_rate") * Math.max(0, taxable - discount));
        double fee = delivery ? num(location, "delivery_fee") : 0;
        double tip = Math.max(0, round(num(in, "tip")));
        double total = round(subtotal - discount + tax + fee + tip);

        JsonObject totals = new JsonObject();
        totals.addProperty("subtotal", subtotal);
        totals.addProperty("tax_amt", tax);
        if (delivery) {
            totals.addProperty("delivery_fee", fee);
        } else {
            totals.add("delivery_fee", JsonNull.INSTANCE);
        }
        totals.addProperty("tip", tip);
        totals.addProperty("total", total);
        totals.addProperty("total_due", total);
        totals.addProperty("fulfill_method", delivery ? "delivery" : "pickup");
        totals.add("discounts", discounts);
        totals.add("credits", new JsonArray());
        return totals;
    }

    private static JsonObject deliveryAddress(JsonObject in) {
        return obj(obj(obj(in, "customer"), "delivery"), "address");
    }

    private static Map<String, JsonObject> byId(JsonArray array) {
        Map<String, JsonObject> map = new HashMap<>();
        for (JsonElement element : array) {
            map.put(text(element.getAsJsonObject(), "id"), element.getAsJsonObject());
        }
        return map;
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(element.getAsString());
        }
        return list;
    }

    /** A modifier category's min_qty or max_qty; "" or null mean zero or all, as the app reads them. */
    private static int limit(JsonObject category, String key, int fallback) {
        try {
            return Integer.parseInt(text(category, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Stores a finished cart as an order: priced again, its validated_total checked, then paid in cash
     * (is_post_pay) or charged through the billing stand-in. Answers the totals, the id and IN_PROGRESS.
     */
    JsonObject order(JsonObject in) {
        GarreroStore.User user = store.userOrGuest(str(in, "token"));
        JsonObject location = location(str(in, "restaurant_id"));
        JsonArray errors = new JsonArray(), lines = new JsonArray();
        JsonObject totals = totals(in, location, errors, lines);
        if (blocking(errors).size() > 0) {
            totals.add("errors", errors);
            throw new GarreroApiServer.ApiError(400, totals);
        }
        if (!in.has("validated_total") || Math.abs(num(in, "validated_total") - num(totals, "total")) >= 0.005) {
            throw fail(400, "20921", "validated_total", "The order total has changed, please review your order");
        }
        JsonObject customer = obj(in, "customer");
        JsonArray phoneErrors = new JsonArray();
        String phone = GarreroStore.phoneDigits(text(obj(customer, "phone"), "number"), phoneErrors);
        if (phoneErrors.size() > 0) {
            throw fail(400, "phone", "phone", "Please enter a 10-digit phone number");
        }

        Order order = new Order();
        order.id = nextOrderId++;
        order.user = user;
        order.status = charge(location, user, obj(obj(customer, "billing"), "card"));
        order.history = history(order, in, location, totals, lines, phone);
        orders.put(order.id, order);
        totals.addProperty("id", String.valueOf(order.id));
        totals.addProperty("status", "IN_PROGRESS");
        return totals;
    }

    /** SUBMITTED when paid in cash or when the billing stand-in approves the card charge, else DECLINED. */
    private static String charge(JsonObject location, GarreroStore.User user, JsonObject card) {
        if (bool(location, "is_post_pay")) {
            return "SUBMITTED";
        }
        if (card == null) {
            throw fail(400, "card", "card", "Please choose a card to pay with");
        }
        JsonObject stored = null;
        if (!"AndroidPay".equals(str(card, "type"))) {
            stored = user == null ? null : user.cards.get(GarreroStore.parseId(str(card, "id")));
            String number = text(card, "number");
            if (stored == null && !(number.matches("\\d{12,19}") && GarreroStore.luhn(number))) {
                throw fail(400, "card", "card", "This card could not be found, please enter it again");
            }
            if (!(stored != null && bool(stored, "cvv_valid")) && !text(card, "cvv").matches("\\d{3,4}")) {
                throw fail(400, "security_code", "security_code", "Please enter the card's security code");
            }
        }
        if (!GarreroApiServer.chargesApproved) {
            return "DECLINED";
        }
        if (stored != null) {
            stored.addProperty("cvv_valid", true);
        }
        return "SUBMITTED";
    }

    /** The order as CNPastOrder reads it (Gson names of CNPastOrder and its CNPastOrder* parts). */
    private JsonObject history(Order order, JsonObject in, JsonObject location, JsonObject totals, JsonArray lines, String phone) {
        LocalDateTime now = LocalDateTime.now();
        String when = str(in, "when");
        long requested = when == null ? 0 : LocalDateTime.parse(when, DateTimeFormatter.ofPattern("yyyyMMddHHmm"))
                .atZone(ZoneId.systemDefault()).toEpochSecond();
        JsonObject json = new JsonObject();
        json.addProperty("id", order.id);
        json.addProperty("is_delivery", "delivery".equals(str(totals, "fulfill_method")));
        json.addProperty("is_advanced", when != null);
        json.addProperty("requested_delivery_time", requested);
        json.addProperty("ordered_time", now.atZone(ZoneId.systemDefault()).toEpochSecond());
        json.addProperty("ordered_at_date_time", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        json.addProperty("ordered_at_time", now.format(DateTimeFormatter.ofPattern("h:mm a", Locale.US)));
        json.addProperty("ordered_at_date_time_day", now.format(DateTimeFormatter.ofPattern("EEEE", Locale.US)));
        json.addProperty("source", "android");
        json.addProperty("status", order.status);
        json.add("sub_total", totals.get("subtotal"));
        JsonObject payment = new JsonObject();
        payment.add("subtotal", totals.get("subtotal"));
        payment.add("tax", totals.get("tax_amt"));
        payment.addProperty("delivery", num(totals, "delivery_fee"));
        payment.add("tip", totals.get("tip"));
        payment.add("total", totals.get("total"));
        payment.addProperty("pay", "SUBMITTED".equals(order.status) ? num(totals, "total") : 0);
        payment.addProperty("refund", 0);
        json.add("payment", payment);
        JsonObject customer = new JsonObject();
        JsonObject sent = obj(in, "customer");
        customer.addProperty("id", order.user == null ? 0 : order.user.id);
        customer.addProperty("email", order.user == null ? text(sent, "email") : order.user.email);
        customer.addProperty("username", order.user == null ? text(sent, "email") : order.user.email);
        customer.addProperty("name", order.user == null ? text(sent, "first_name") + " " + text(sent, "last_name")
                : order.user.firstName + " " + order.user.lastName);
        customer.addProperty("member_since", order.user == null ? 0 : order.user.memberSince);
        json.add("customer", customer);
        json.add("items", lines);
        json.add("location_address", obj(location, "address").deepCopy());
        JsonObject address = deliveryAddress(in);
        if (address != null && bool(json, "is_delivery")) {
            JsonObject placed = store.address(address, new JsonArray(), false);
            placed.addProperty("id", GarreroStore.parseId(str(address, "id")));
            json.add("delivery_address", placed);
        } else {
            json.add("delivery_address", JsonNull.INSTANCE);
        }
        json.addProperty("phone", phone);
        return json;
    }

    /** The order's status: IN_PROGRESS on the first poll, then SUBMITTED or DECLINED. */
    JsonObject poll(String id) {
        Order order = orders.get(GarreroStore.parseId(id));
        if (order == null) {
            throw fail(404, "not_found", "id", "No such order: " + id);
        }
        order.polls++;
        JsonObject json = new JsonObject();
        json.addProperty("id", String.valueOf(order.id));
        json.addProperty("status", order.polls == 1 ? "IN_PROGRESS" : order.status);
        return json;
    }

    /** The user's orders, newest first. */
    JsonArray history(GarreroStore.User user) {
        JsonArray list = new JsonArray();
        for (Order order : orders.values()) {
            if (order.user == user) {
                list.add(order.history.deepCopy());
            }
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            newestFirst.add(list.get(i));
        }
        return newestFirst;
    }
}
