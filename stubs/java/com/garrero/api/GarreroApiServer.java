/*
 * Stand-in for the Garrero ordering API, the app's server, which cannot be had here.
 * A small HTTP server (the JDK's com.sun.net.httpserver and gson) that keeps all its state in memory,
 * seeded from stubs/garrero-data.json. Tests and the start command drive it through the static methods.
 */
package com.garrero.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class GarreroApiServer implements HttpHandler {

    static final String SEED_FILE = "stubs/garrero-data.json";

    private static HttpServer server;
    private static GarreroStore store;
    private static GarreroCarts carts;
    /** The billing stand-in: card charges are refused unless a test approves them. */
    static boolean chargesApproved;
    /** Switches of a test: no location is listed; the locations take no pickup orders (only deliver). */
    static boolean restaurantsHidden, pickupClosed;

    private final String prefix;

    private GarreroApiServer(String prefix) {
        this.prefix = prefix;
    }

    /** Listens on the host, port and path of the base URL; a second call while running does nothing. */
    public static synchronized void start(String baseUrl) {
        if (server != null) {
            return;
        }
        URI uri = URI.create(baseUrl);
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        if (!path.endsWith("/")) {
            path += "/";
        }
        if (store == null) {
            reset();
        }
        try {
            server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot listen on " + baseUrl, e);
        }
        server.createContext(path, new GarreroApiServer(path));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Drops all users, sessions, orders and codes, reloads the seed, refuses card charges again and clears the switches. */
    public static synchronized void reset() {
        try {
            JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED_FILE)),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            store = new GarreroStore(seed);
            carts = new GarreroCarts(store);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + SEED_FILE, e);
        }
        chargesApproved = false;
        restaurantsHidden = false;
        pickupClosed = false;
    }

    public static synchronized void setChargesApproved(boolean approved) {
        chargesApproved = approved;
    }

    public static synchronized void setRestaurantsHidden(boolean hidden) {
        restaurantsHidden = hidden;
    }

    public static synchronized void setPickupClosed(boolean closed) {
        pickupClosed = closed;
    }

    /** The device token stored with the user of that email, or null. */
    public static synchronized String deviceToken(String email) {
        return store == null ? null : store.deviceToken(email);
    }

    /** The last message "mailed" to that address (a password reset code), or null. */
    public static synchronized String mailbox(String email) {
        return store == null ? null : store.mailbox(email);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement body;
        try {
            String path = exchange.getRequestURI().getPath();
            path = path.length() > prefix.length() ? path.substring(prefix.length()) : "";
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject in = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            synchronized (GarreroApiServer.class) {
                body = route(exchange.getRequestMethod(), path.split("/"),
                        exchange.getRequestHeaders().getFirst("X-Garrero-Token"), in);
            }
        } catch (ApiError e) {
            status = e.status;
            body = e.body;
        } catch (RuntimeException e) {
            status = 400;
            body = errors(error("bad_request", null, "The request could not be read: " + e.getMessage()));
        }
        byte[] out = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream stream = exchange.getResponseBody();
        stream.write(out);
        stream.close();
    }

    private static JsonElement route(String method, String[] p, String token, JsonObject in) {
        boolean get = "GET".equals(method), post = "POST".equals(method);
        String path = String.join("/", p);
        if (get && path.equals("restaurants")) {
            return carts.restaurants();
        }
        if (get && p.length == 3 && p[0].equals("restaurants") && p[2].equals("menu")) {
            return carts.menu(p[1]);
        }
        if (post && path.equals("users")) {
            return store.signUp(in);
        }
        if (post && path.equals("users/login")) {
            return store.login(in);
        }
        if (p.length > 1 && p[0].equals("users") && p[1].equals("me")) {
            GarreroStore.User user = store.user(token);
            if (p.length == 2 && get) {
                return store.userJson(user);
            }
            if (p.length == 2 && "PUT".equals(method)) {
                return store.update(user, in);
            }
            if (p.length == 3 && post && p[2].equals("logout")) {
                return store.logout(token);
            }
            if (p.length == 3 && post && p[2].equals("device_token")) {
                return store.deviceToken(user, in);
            }
            if (p.length == 3 && get && p[2].equals("orders")) {
                return carts.history(user);
            }
            if (p.length == 3 && post) {
                return store.create(user, p[2], in);
            }
            if (p.length == 4 && "PUT".equals(method)) {
                return store.change(user, p[2], p[3], in);
            }
            if (p.length == 4 && "DELETE".equals(method)) {
                return store.delete(user, p[2], p[3]);
            }
        }
        if (post && path.equals("delivery/validate")) {
            return carts.validateDelivery(in);
        }
        if (post && path.equals("carts/validate")) {
            return carts.validate(in);
        }
        if (post && path.equals("orders")) {
            return carts.order(in);
        }
        if (get && p.length == 2 && p[0].equals("orders")) {
            return carts.poll(p[1]);
        }
        if (post && path.equals("password/forgot")) {
            return store.forgotPassword(in);
        }
        if (post && path.equals("password/reset")) {
            return store.resetPassword(in);
        }
        if (get && path.equals("braintree/token")) {
            throw fail(400, "braintree", null, "No Braintree client token is handed out");
        }
        throw fail(404, "not_found", null, "No such resource: " + method + " " + path);
    }

    /** An error answer: the status and the whole body (errors, and for carts the totals too). */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonObject body;

        ApiError(int status, JsonObject body) {
            super(body.toString(), null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    static JsonObject error(String code, String field, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        if (field != null) {
            error.addProperty("field", field);
        }
        error.addProperty("message", message);
        return error;
    }

    static JsonObject errors(JsonObject... list) {
        JsonArray array = new JsonArray();
        for (JsonObject error : list) {
            array.add(error);
        }
        JsonObject body = new JsonObject();
        body.add("errors", array);
        return body;
    }

    static ApiError fail(int status, String code, String field, String message) {
        return new ApiError(status, errors(error(code, field, message)));
    }

    /** Answers 400 with the collected validation errors, if there are any. */
    static void check(JsonArray errors) {
        if (errors.size() > 0) {
            JsonObject body = new JsonObject();
            body.add("errors", errors);
            throw new ApiError(400, body);
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The trimmed text of a value, "" when absent. */
    static String text(JsonObject o, String key) {
        String s = str(o, key);
        return s == null ? "" : s.trim();
    }

    static double num(JsonObject o, String key) {
        try {
            return Double.parseDouble(text(o, key).replaceAll("[^0-9.\\-]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(JsonObject o, String key) {
        return "true".equals(str(o, key));
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }
}
