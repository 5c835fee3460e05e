package com.garrero.booiespizza.controller.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garrero.booiespizza.config.ConfigKeys;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.controller.app.AppShoppingCartController.CartJSONTokens;
import com.garrero.booiespizza.model.CNIdData;
import com.garrero.booiespizza.model.CNLoginCredentials;
import com.garrero.booiespizza.model.CNMenus;
import com.garrero.booiespizza.model.CNPastOrder;
import com.garrero.booiespizza.model.CNPastOrderAddress;
import com.garrero.booiespizza.model.CNRestaurants;
import com.garrero.booiespizza.model.CNShoppingCart;
import com.garrero.booiespizza.model.CNShoppingCartTotals;
import com.garrero.booiespizza.model.CNShoppingCartValidation;
import com.garrero.booiespizza.model.CNUpdateTransport;
import com.garrero.booiespizza.model.CNUser;
import com.garrero.booiespizza.model.CNUserAddress;
import com.garrero.booiespizza.model.CNUserCard;
import com.garrero.booiespizza.model.ForgotPassword;
import com.garrero.booiespizza.util.FailureReason;
import com.garrero.booiespizza.util.OnTaskCompleted;
import com.garrero.booiespizza.util.OnTaskCompletedData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The link to the Garrero API at the config's api_base_url. Each request runs on a background
 * thread; its answer is read by a handler on the UI thread, which then calls the callbacks.
 */
public class GarreroConnectionController {

	private static final String TOKEN_HEADER = "X-Garrero-Token";

	private static GarreroConnectionController instance;

	/**
	 * Idle threads are reused and others created as needed. Requests therefore run in parallel and
	 * may answer in any order.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * All reader and callback work is posted here, so the data the callbacks change is only
	 * written on the UI thread.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public static GarreroConnectionController getInstance() {
		if (instance == null) {
			instance = new GarreroConnectionController();
		}
		return instance;
	}

	public void downloadRestaurants(final CNRestaurants restaurants, OnTaskCompleted callback) {
		send("GET", "restaurants", null, null, 0, new Reader(callback) {
			@Override
			void read(String response) throws Exception {
				restaurants.loadRestaurants(response);
			}
		});
	}

	public void downloadMenus(int restaurantId, final CNMenus menus, OnTaskCompleted callback) {
		send("GET", "restaurants/" + restaurantId + "/menu", null, null, 0, new Reader(callback) {
			@Override
			void read(String response) {
				menus.loadMenusAPI2(response);
			}
		});
	}

	/**
	 * Hands the user's past orders to postProcessResult; on failure the server's messages are in errors.
	 */
	public void downloadOrderHistory(CNUser user, final Map<String, String> errors, final OnTaskCompletedData<CNPastOrder[]> callback) {
		send("GET", "users/me/orders", null, token(user), 0, new Reader(callback) {
			@Override
			void read(String response) throws Exception {
				// The orders come as a JSON array. Only an object, such as {"errors":[...]}, is
				// checked for errors.
				if (response.trim().startsWith("{") && hasErrors(new JSONObject(response), errors)) {
					return;
				}
				Gson gson = new GsonBuilder().registerTypeAdapter(CNPastOrderAddress.class, new CNPastOrderAddress().new Deserializer()).create();
				// Handed over inside read, before success, so the orders are stored before the
				// caller's onSuccess.
				callback.postProcessResult(gson.fromJson(response, CNPastOrder[].class));
			}
		});
	}

	public void login(CNUser user, OnTaskCompleted callback) {
		CNLoginCredentials credentials = user.getCredentials();
		send("POST", "users/login", json("email", credentials.getUsername(), "password", credentials.getPassword()),
				null, 0, new UserReader(user, callback));
	}

	public void createUser(CNUser user, String firstName, String lastName, OnTaskCompleted callback) {
		CNLoginCredentials credentials = user.getCredentials();
		send("POST", "users", json("email", credentials.getUsername(), "password", credentials.getPassword(),
				"first_name", firstName, "last_name", lastName, "is_optout", user.getIsOptOut()),
				null, 0, new UserReader(user, callback));
	}

	public void updateUser(CNUser user, OnTaskCompleted callback) {
		Reader reader = new UserReader(user, callback);
		try {
			// If the user cannot be turned into JSON, nothing is sent and the callback fails at
			// once, on the calling thread.
			send("PUT", "users/me", user.createJSONObjectForUpdate().toString(), token(user), 0, reader);
		} catch (JSONException e) {
			reader.fail(FailureReason.RUN_TIME_EXCEPTION);
		}
	}

	public void logout(CNUser user) {
		// The answer is ignored; the "{}" body gives the POST some content.
		send("POST", "users/me/logout", "{}", token(user), 0, new InputStreamReaderReadyDoNothing());
	}

	public void postDeviceToken(CNUser user, String deviceToken) {
		send("POST", "users/me/device_token", json("device_token", deviceToken), token(user), 0, new InputStreamReaderReadyDoNothing());
	}

	/**
	 * The server mails a reset code; its errors are stored in credentials.
	 */
	public void forgotPassword(String email, CNLoginCredentials credentials, OnTaskCompleted callback) {
		send("POST", "password/forgot", json("email", email), null, 0, new ErrorReader(credentials, callback));
	}

	public void resetPassword(ForgotPassword forgotPassword, CNLoginCredentials credentials, OnTaskCompleted callback) {
		send("POST", "password/reset", new Gson().toJson(forgotPassword), null, 0, new ErrorReader(credentials, callback));
	}

	/**
	 * Fails with SERVER_SIDE_VALIDATION_ERROR when the address is outside the restaurant's delivery zone.
	 */
	public void validateDeliveryAddress(int restaurantId, CNUserAddress address, OnTaskCompleted callback) {
		Reader reader = new ErrorReader(null, callback);
		try {
			send("POST", "delivery/validate", json("restaurant_id", "" + restaurantId, "address", address.getJSON()), null, 0, reader);
		} catch (JSONException e) {
			reader.fail(FailureReason.RUN_TIME_EXCEPTION);
		}
	}

	public void validateCart(JSONObject cartJson, CNShoppingCart cart, OnTaskCompleted callback) {
		send("POST", "carts/validate", cartJson.toString(), null, 0, new CartReader(cart, callback));
	}

	public void completeOrder(JSONObject cartJson, CNShoppingCart cart, OnTaskCompleted callback) {
		send("POST", "orders", cartJson.toString(), null, 0, new CartReader(cart, callback));
	}

	/**
	 * After delayMillis, reads the order's status into the cart's validation.
	 */
	public void pollOrderStatus(String orderId, int delayMillis, final CNShoppingCart cart, OnTaskCompleted callback) {
		send("GET", "orders/" + orderId, null, null, delayMillis, new Reader(callback) {
			@Override
			void read(String response) throws Exception {
				JSONObject json = new JSONObject(response);
				if (!hasErrors(json, new HashMap<String, String>())) {
					cart.getValidation().setStatus(json.getString("status"));
				}
			}
		});
	}

	/**
	 * Creates (id -1), updates or deletes the user's address, phone or card. A new one gets its id
	 * from the server; validation errors go to the transport's errors.
	 */
	public void updateCNIdData(final CNUpdateTransport transport, OnTaskCompleted callback) {
		CNIdData data = transport.getData();
		String type = data.getTransportType();
		// "card" and "phone" have their own paths; any other type goes to addresses.
		String path = "users/me/" + ("card".equals(type) ? "cards" : "phone".equals(type) ? "phones" : "addresses");
		String method = "POST";
		// A new item is posted to the collection. An existing one gets its id in the path:
		// deleting card 12 sends DELETE users/me/cards/12.
		if (data.getCnID() != CNUser.NEW_DATA) {
			path += "/" + data.getCnID();
			method = data.getIsDelete() ? "DELETE" : "PUT";
		}
		// A delete has no body.
		String body = data.getIsDelete() ? null : new GsonBuilder()
				.registerTypeAdapter(CNUpdateTransport.class, transport.new Serializer()).create().toJson(transport);

		send(method, path, body, token(transport.getUser()), 0, new Reader(callback) {
			@Override
			void read(String response) throws Exception {
				JSONObject json = new JSONObject(response);
				// A new id is taken only from an answer without errors.
				if (!hasErrors(json, transport.getErrors()) && json.has("id")) {
					transport.getData().setCnID(json.getInt("id"));
				}
			}
		});
	}

	/**
	 * Hands the Braintree client token to postProcessResult.
	 */
	public void getBrainTreeToken(final OnTaskCompletedData<String> callback) {
		send("GET", "braintree/token", null, null, 0, new Reader(callback) {
			@Override
			void read(String response) throws Exception {
				JSONObject json = new JSONObject(response);
				if (!hasErrors(json, new HashMap<String, String>())) {
					callback.postProcessResult(json.getString("token"));
				}
			}
		});
	}

	private static String token(CNUser user) {
		return user.getCredentials().getToken();
	}

	/**
	 * Arguments alternate name and value, with names as Strings. An odd count throws
	 * ArrayIndexOutOfBoundsException. Field order is not kept.
	 */
	private static String json(Object... namesAndValues) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			map.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return new JSONObject(map).toString();
	}

	/**
	 * Sends the request on a background thread, then hands the answer to the reader on the UI thread.
	 */
	private void send(final String method, final String path, final String body, final String token,
			final int delayMillis, final InputStreamReaderReady reader) {
		// The path is appended as it is, so api_base_url must end with "/". The setting is read on
		// every call. With no setting the URL is malformed and the request fails as a network
		// failure.
		final String url = GarreRoApplication.getConfigString(ConfigKeys.API_BASE_URL, "") + path;

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// These stay 0 and null when anything below throws, which the UI side reports as
				// NETWORK_CONNECTION_FAILED.
				int status = 0;
				String response = null;
				Cookie[] cookies = new Cookie[0];
				try {
					// The delay is slept on the worker thread, never on the UI thread. An
					// interrupt counts as a network failure.
					Thread.sleep(delayMillis);
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod(method);
					connection.setRequestProperty("Content-Type", "application/json");
					if (token != null) {
						connection.setRequestProperty(TOKEN_HEADER, token);
					}
					if (body != null) {
						connection.setDoOutput(true);
						OutputStream out = connection.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					status = connection.getResponseCode();
					// An answer with status 400 or above is read from the error stream. That
					// stream may be null, which counts as an empty answer. 4xx answers still reach
					// the reader, which finds the errors in them.
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					response = in == null ? "" : readAll(in);
					cookies = Cookie.fromHeaders(connection.getHeaderFields().get("Set-Cookie"));
					connection.disconnect();
				} catch (Exception e) {
					Log.e("GarreroConnection", method + " " + url + " failed", e);
				}

				final int answerStatus = status;
				final String answer = response;
				final Cookie[] answerCookies = cookies;
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// answer is null only after an exception. A status of 500 or above fails
						// without the answer being read.
						if (answer == null) {
							reader.fail(FailureReason.NETWORK_CONNECTION_FAILED);
						} else if (answerStatus >= 500) {
							reader.fail(FailureReason.UNANTICIPATED_SERVER_BEHAVIOUR);
						} else {
							// Cookies come first, then the answer is read, then success. read may
							// force a failure, and that happens before success() is called.
							reader.setCookies(answerCookies);
							reader.onInputStreamReaderReady(answer);
							reader.success();
						}
					}
				});
			}
		});
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, count);
		}
		in.close();
		// Decoded as UTF-8 whatever the response headers say.
		return bytes.toString("UTF-8");
	}

	/**
	 * Reads an answer of the Garrero API. An answer it cannot read fails as unanticipated.
	 */
	private abstract static class Reader extends AbstractInputStreamReaderReady {

		Reader(OnTaskCompleted callback) {
			super(callback);
		}

		@Override
		public void onInputStreamReaderReady(String response) {
			try {
				read(response);
			} catch (Exception e) {
				// Any exception from read, including a JSON or Gson parse error, is logged with
				// the answer and fails as unanticipated.
				Log.e("GarreroConnection", "Unreadable answer: " + response, e);
				forceInherentFailure(FailureReason.UNANTICIPATED_SERVER_BEHAVIOUR);
			}
		}

		abstract void read(String response) throws Exception;

		/**
		 * Puts the answer's errors (field, or else code => message) into errors and fails with
		 * SERVER_SIDE_VALIDATION_ERROR.
		 *
		 * @return true if the answer had errors
		 */
		boolean hasErrors(JSONObject json, Map<String, String> errors) throws JSONException {
			// A missing "errors" entry, or one that is not an array, means no errors.
			JSONArray list = json.optJSONArray("errors");
			if (list == null) {
				return false;
			}
			for (int i = 0; i < list.length(); i++) {
				JSONObject error = list.getJSONObject(i);
				// When two errors share a key, the later message is kept. An error with neither
				// field nor code throws here and fails as unanticipated.
				errors.put(error.has("field") ? error.getString("field") : error.getString("code"), error.getString("message"));
			}
			// Even an empty "errors" array counts as having errors and fails the call.
			forceInherentFailure(FailureReason.SERVER_SIDE_VALIDATION_ERROR);
			return true;
		}
	}

	/**
	 * Reads an answer that is only checked for errors, which go to the credentials when given.
	 */
	private static class ErrorReader extends Reader {
		private CNLoginCredentials credentials;

		ErrorReader(CNLoginCredentials credentials, OnTaskCompleted callback) {
			super(callback);
			this.credentials = credentials;
		}

		@Override
		void read(String response) throws Exception {
			HashMap<String, String> errors = new HashMap<String, String>();
			// Without credentials, as in delivery validation, the messages are dropped and only
			// the failure reason tells the caller.
			if (hasErrors(new JSONObject(response), errors) && credentials != null) {
				for (Map.Entry<String, String> error : errors.entrySet()) {
					credentials.setErrorMessage(error.getKey(), error.getValue());
				}
			}
		}
	}

	/**
	 * Reads a user (login, sign-up, update) into the app's user, with the session token;
	 * errors go to the user's credentials.
	 */
	private static class UserReader extends Reader {
		private CNUser user;

		UserReader(CNUser user, OnTaskCompleted callback) {
			super(callback);
			this.user = user;
		}

		@Override
		void read(String response) throws Exception {
			Gson gson = new GsonBuilder()
					.registerTypeAdapter(CNUser.class, user.new CNUserDeserializer(CNUser.DeserializeMode.LOGIN))
					.registerTypeAdapter(new TypeToken<ArrayList<CNUserAddress>>(){}.getType(), new CNUserAddress().new AddressDeserializer())
					.registerTypeAdapter(new TypeToken<ArrayList<CNUserCard>>(){}.getType(), new CNUserCard().new CreditCardDeserializer())
					.create();
			// The answer is parsed twice: Gson builds the user, and the JSONObject tells whether
			// errors and a token are present.
			CNUser answer = gson.fromJson(response, CNUser.class);
			JSONObject json = new JSONObject(response);

			if (json.has("errors")) {
				// On errors only the credentials are copied, since they carry the messages; the
				// rest of the user is left as it was.
				user.getCredentials().setFromCredentials(answer.getCredentials());
				forceInherentFailure(FailureReason.SERVER_SIDE_VALIDATION_ERROR);
			} else {
				user.loadFromExsistingUser(answer);
				// The token is replaced only when the answer has one; otherwise the current token
				// is kept.
				if (json.has("token")) {
					user.getCredentials().setToken(json.getString("token"));
				}
			}
		}
	}

	/**
	 * Reads the totals and errors of a cart validation or a finished order into the cart.
	 * Only a promo code error leaves the totals usable (SERVER_SIDE_VALIDATION_PASSABLE_ERROR).
	 */
	private static class CartReader extends Reader {
		private CNShoppingCart cart;

		CartReader(CNShoppingCart cart, OnTaskCompleted callback) {
			super(callback);
			this.cart = cart;
		}

		@Override
		void read(String response) throws Exception {
			JSONObject json = new JSONObject(response);
			CNShoppingCartValidation validation = new CNShoppingCartValidation();
			validation.parseErrors(json.has("errors") ? json.getJSONArray("errors") : new JSONArray());
			// Starts with the cart's current totals, so the validation has totals even when the
			// answer has none.
			validation.setTotals(cart.getTotals());

			// An answer with a subtotal carries new totals, which replace the cart's.
			if (json.has("subtotal")) {
				CNShoppingCartTotals totals = new CNShoppingCartTotals();
				totals.parseJson(json);
				validation.setTotals(totals);
				cart.setTotals(totals);
			}
			cart.setValidation(validation);

			if (validation.hasErrors()) {
				// Passable only when totals came back and the single error is on the promo code. A
				// promo code error alongside any other error fails outright.
				boolean onlyPromoCode = json.has("subtotal") && validation.getErrors().size() == 1
						&& validation.hasError(CartJSONTokens.JSON_PROMO_CODE);
				forceInherentFailure(onlyPromoCode ? FailureReason.SERVER_SIDE_VALIDATION_PASSABLE_ERROR
						: FailureReason.SERVER_SIDE_VALIDATION_ERROR);
			}
		}
	}
}
