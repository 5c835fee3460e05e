/*
 * Part of the stand-in for the Garrero ordering API: the accounts it keeps in memory (users, sessions,
 * addresses, phones, cards, password reset codes and the mail that carries them).
 */
package com.garrero.api;

import static com.garrero.api.GarreroApiServer.array;
import static com.garrero.api.GarreroApiServer.check;
import static com.garrero.api.GarreroApiServer.error;
import static com.garrero.api.GarreroApiServer.fail;
import static com.garrero.api.GarreroApiServer.num;
import static com.garrero.api.GarreroApiServer.obj;
import static com.garrero.api.GarreroApiServer.str;
import static com.garrero.api.GarreroApiServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.YearMonth;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

final class GarreroStore {

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern ZIP = Pattern.compile("^(\\d{5}(-\\d{4})?|[A-Za-z]\\d[A-Za-z] ?\\d[A-Za-z]\\d)$");
    private static final String[] CARD_TYPES = {"Visa", "MasterCard", "American Express", "Discover"};
    private static final String[] ADDRESS_FIELDS = {"street_address1", "street_address2", "city", "state", "zip", "country"};

    static final class User {
        int id;
        String email, password, firstName, lastName, deviceToken, resetCode;
        boolean optOut;
        long memberSince;
        final Map<Integer, JsonObject> addresses = new LinkedHashMap<>();
        final Map<Integer, JsonObject> phones = new LinkedHashMap<>();
        final Map<Integer, JsonObject> cards = new LinkedHashMap<>();
    }

    final JsonObject seed;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, String> mail = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    GarreroStore(JsonObject seed) {
        this.seed = seed;
    }

    JsonObject signUp(JsonObject in) {
        String email = text(in, "email").toLowerCase(Locale.US);
        String password = str(in, "password");
        JsonArray errors = new JsonArray();
        if (!EMAIL.matcher(email).matches()) {
            errors.add(error("20100", "user_name", "Please enter a valid email address"));
        } else if (users.containsKey(email)) {
            errors.add(error("20100", "user_name", "An account already exists for this email address"));
        }
        if (password == null || password.length() < 6) {
            errors.add(error("20103", "password", "Your password must be at least 6 characters long"));
        }
        if (text(in, "first_name").isEmpty() || text(in, "last_name").isEmpty()) {
            errors.add(error("20801", "name", "Please enter your first and last name"));
        }
        check(errors);
        User user = new User();
        user.id = nextId++;
        user.email = email;
        user.password = password;
        user.firstName = text(in, "first_name");
        user.lastName = text(in, "last_name");
        user.optOut = GarreroApiServer.bool(in, "is_optout");
        user.memberSince = System.currentTimeMillis() / 1000;
        users.put(email, user);
        return session(user);
    }

    JsonObject login(JsonObject in) {
        User user = users.get(text(in, "email").toLowerCase(Locale.US));
        if (user == null) {
            throw fail(400, "20100", "user_name", "No account was found for this email address");
        }
        if (!user.password.equals(str(in, "password"))) {
            throw fail(400, "20103", "password", "The password is incorrect");
        }
        return session(user);
    }

    private JsonObject session(User user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        sessions.put(token.toString(), user);
        JsonObject json = userJson(user);
        json.addProperty("token", token.toString());
        return json;
    }

    /** The user of a session token; an unknown token answers 401. */
    User user(String token) {
        User user = token == null ? null : sessions.get(token);
        if (user == null) {
            throw fail(401, "token", "token", "Your session has expired, please log in again");
        }
        return user;
    }

    /** The user of a cart's token, or null for a guest (no token). */
    User userOrGuest(String token) {
        return token == null || token.isEmpty() ? null : user(token);
    }

    JsonObject logout(String token) {
        sessions.remove(token);
        return new JsonObject();
    }

    JsonObject deviceToken(User user, JsonObject in) {
        user.deviceToken = text(in, "device_token");
        return new JsonObject();
    }

    JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("first_name", user.firstName);
        json.addProperty("last_name", user.lastName);
        json.addProperty("email", user.email);
        json.addProperty("is_optout", user.optOut);
        JsonElement phone = JsonNull.INSTANCE;
        for (JsonObject p : user.phones.values()) {
            phone = p.deepCopy();
        }
        json.add("phone", phone);
        JsonObject delivery = new JsonObject();
        delivery.add("addresses", list(user.addresses, "addresses"));
        json.add("delivery", delivery);
        JsonObject billing = new JsonObject();
        billing.add("cards", list(user.cards, "cards"));
        json.add("billing", billing);
        return json;
    }

    private static JsonArray list(Map<Integer, JsonObject> items, String kind) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items.values()) {
            array.add(shown(kind, item));
        }
        return array;
    }

    /** What the app sees of a stored item: a card's full number stays here. */
    private static JsonObject shown(String kind, JsonObject item) {
        JsonObject copy = item.deepCopy();
        if (kind.equals("cards")) {
            copy.remove("number");
        }
        return copy;
    }

    JsonObject update(User user, JsonObject in) {
        if ((in.has("first_name") && text(in, "first_name").isEmpty())
                || (in.has("last_name") && text(in, "last_name").isEmpty())) {
            throw fail(400, "20801", "name", "Please enter your first and last name");
        }
        if (in.has("first_name")) {
            user.firstName = text(in, "first_name");
        }
        if (in.has("last_name")) {
            user.lastName = text(in, "last_name");
        }
        if (in.has("is_optout")) {
            user.optOut = GarreroApiServer.bool(in, "is_optout");
        }
        return userJson(user);
    }

    JsonObject create(User user, String kind, JsonObject in) {
        Map<Integer, JsonObject> items = items(user, kind);
        JsonObject item = build(kind, in, null);
        int id = nextId++;
        item.addProperty("id", id);
        items.put(id, item);
        return shown(kind, item);
    }

    JsonObject change(User user, String kind, String id, JsonObject in) {
        Map<Integer, JsonObject> items = items(user, kind);
        JsonObject old = items.get(parseId(id));
        if (old == null) {
            throw fail(404, "not_found", "id", "No such " + kind + " entry: " + id);
        }
        JsonObject item = build(kind, in, old);
        item.add("id", old.get("id"));
        items.put(old.get("id").getAsInt(), item);
        return shown(kind, item);
    }

    JsonObject delete(User user, String kind, String id) {
        JsonObject old = items(user, kind).remove(parseId(id));
        if (old == null) {
            throw fail(404, "not_found", "id", "No such " + kind + " entry: " + id);
        }
        JsonObject json = new JsonObject();
        json.add("id", old.get("id"));
        return json;
    }

    private static Map<Integer, JsonObject> items(User user, String kind) {
        if (kind.equals("addresses")) {
            return user.addresses;
        } else if (kind.equals("phones")) {
            return user.phones;
        } else if (kind.equals("cards")) {
            return user.cards;
        }
        throw fail(404, "not_found", null, "No such resource: users/me/" + kind);
    }

    static int parseId(String id) {
        try {
            return Integer.parseInt(id == null ? "" : id.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private JsonObject build(String kind, JsonObject in, JsonObject old) {
        JsonArray errors = new JsonArray();
        JsonObject item;
        if (kind.equals("addresses")) {
            item = address(in, errors, true);
            item.addProperty("is_google_place", GarreroApiServer.bool(in, "is_google_place"));
        } else if (kind.equals("phones")) {
            item = new JsonObject();
            item.addProperty("number", phoneDigits(text(in, "number"), errors));
        } else {
            item = card(in, old, errors);
        }
        check(errors);
        return item;
    }

    /** A stored address from the app's JSON, placed on the map (see locate); checks the fields a delivery needs. */
    JsonObject address(JsonObject in, JsonArray errors, boolean complete) {
        JsonObject address = new JsonObject();
        for (String field : ADDRESS_FIELDS) {
            address.addProperty(field, text(in, field));
        }
        if (complete) {
            String[] required = {"street_address1", "city", "state"};
            for (String field : required) {
                if (text(in, field).isEmpty()) {
                    errors.add(error(field, field, "Please fill in the " + field.replace('_', ' ').replace("1", "")));
                }
            }
        }
        if (!ZIP.matcher(text(in, "zip")).matches()) {
            errors.add(error("zip", "zip", "Please enter a valid zip code"));
        }
        double[] point = locate(in);
        address.addProperty("latitude", point == null ? 0 : point[0]);
        address.addProperty("longitude", point == null ? 0 : point[1]);
        return address;
    }

    /**
     * Where an address lies: its own latitude/longitude when the app sent them, else the centre of its
     * zip code from the seed (the app sends typed addresses without coordinates); null when unknown.
     */
    double[] locate(JsonObject address) {
        if (address == null) {
            return null;
        }
        double lat = num(address, "latitude"), lng = num(address, "longitude");
        if (lat != 0 || lng != 0) {
            return new double[] {lat, lng};
        }
        String zip = text(address, "zip");
        JsonArray centre = array(obj(seed, "zip_codes"), zip.length() > 5 ? zip.substring(0, 5) : zip);
        return centre.size() < 2 ? null : new double[] {centre.get(0).getAsDouble(), centre.get(1).getAsDouble()};
    }

    /** A phone number's ten digits (a leading 1 dropped), or an error keyed "number". */
    static String phoneDigits(String number, JsonArray errors) {
        String digits = number.replaceAll("\\D", "");
        if (digits.length() == 11 && digits.startsWith("1")) {
            digits = digits.substring(1);
        }
        if (digits.length() != 10) {
            errors.add(error("number", "number", "Please enter a 10-digit phone number"));
        }
        return digits;
    }

    /**
     * A card from the app's reshaped card JSON (CNUpdateTransport.Serializer): name, number, type, exp_month,
     * exp_year, cvv and a billing address. On an update the number may come masked ("... 1234"): the stored
     * one stays.
     */
    private JsonObject card(JsonObject in, JsonObject old, JsonArray errors) {
        String number = text(in, "number").replaceAll("[\\s-]", "");
        if (old != null && !number.matches("\\d+")) {
            number = str(old, "number");
        }
        String type = cardType(number);
        if (!number.matches("\\d{12,19}") || !luhn(number)) {
            errors.add(error("number", "number", "Please check the card number"));
        } else if (type == null) {
            errors.add(error("card_type", "card_type", "This card type is not accepted"));
        }
        int month = (int) num(in, "exp_month"), year = (int) num(in, "exp_year");
        if (month < 1 || month > 12 || YearMonth.of(year < 100 ? 2000 + year : year, month).isBefore(YearMonth.now())) {
            errors.add(error("expiration_date", "expiration_date", "Please check the expiration date"));
        }
        if (!text(in, "cvv").matches("\\d{3,4}|")) {
            errors.add(error("cvv", "cvv", "Please check the security code"));
        }
        JsonObject address = address(obj(in, "address") == null ? new JsonObject() : obj(in, "address"), errors, false);
        JsonObject oldAddress = obj(old, "address");
        address.addProperty("id", oldAddress != null ? oldAddress.get("id").getAsInt() : nextId++);
        JsonObject card = new JsonObject();
        card.addProperty("number", number);
        card.addProperty("last_four", number.length() > 4 ? number.substring(number.length() - 4) : number);
        card.addProperty("type", type == null ? "UnKnown" : type);
        card.addProperty("type_id", type == null ? 0 : Arrays.asList(CARD_TYPES).indexOf(type) + 1);
        card.addProperty("name", text(in, "name"));
        card.addProperty("exp_month", month);
        card.addProperty("exp_year", year);
        card.addProperty("cvv_valid", old != null && GarreroApiServer.bool(old, "cvv_valid"));
        card.add("address", address);
        return card;
    }

    /** The accepted card type of a number by its prefix and length, or null. */
    static String cardType(String number) {
        int length = number.length();
        if (number.startsWith("4") && (length == 13 || length == 16 || length == 19)) {
            return CARD_TYPES[0];
        } else if (number.startsWith("5") && length == 16) {
            return CARD_TYPES[1];
        } else if ((number.startsWith("34") || number.startsWith("37")) && length == 15) {
            return CARD_TYPES[2];
        } else if (number.startsWith("6") && length == 16) {
            return CARD_TYPES[3];
        }
        return null;
    }

    static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** Keeps a 6-digit code with the user and "mails" it (kept in the mailbox and printed). */
    JsonObject forgotPassword(JsonObject in) {
        User user = users.get(text(in, "email").toLowerCase(Locale.US));
        if (user == null) {
            throw fail(400, "20100", "user_name", "No account was found for this email address");
        }
        user.resetCode = String.format(Locale.US, "%06d", random.nextInt(1000000));
        String message = "Your Booie's Pizza password reset code is " + user.resetCode + ".";
        mail.put(user.email, message);
        System.out.println("[Garrero API mail to " + user.email + "] " + message);
        return new JsonObject();
    }

    JsonObject resetPassword(JsonObject in) {
        User user = users.get(text(in, "email").toLowerCase(Locale.US));
        String password = str(in, "new_password");
        JsonArray errors = new JsonArray();
        if (user == null || user.resetCode == null || !user.resetCode.equals(text(in, "password_code"))) {
            errors.add(error("verify", "verify", "The verification code is not correct"));
        }
        if (password == null || password.length() < 6) {
            errors.add(error("20103", "password", "Your password must be at least 6 characters long"));
        } else if (!password.equals(str(in, "confirm_password"))) {
            errors.add(error("20103", "password", "The passwords do not match"));
        }
        check(errors);
        user.password = password;
        user.resetCode = null;
        return new JsonObject();
    }

    String deviceToken(String email) {
        User user = users.get(email.trim().toLowerCase(Locale.US));
        return user == null ? null : user.deviceToken;
    }

    String mailbox(String email) {
        return email == null ? null : mail.get(email.trim().toLowerCase(Locale.US));
    }
}
