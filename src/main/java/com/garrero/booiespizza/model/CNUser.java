package com.garrero.booiespizza.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.controller.app.AppDataController;
import com.garrero.booiespizza.util.Decoder;
import com.garrero.booiespizza.util.ResourceUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one user's profile, selections and saved phones, addresses and cards. Only the selection
 * ids, notifications flag and credentials go to the encrypted private file; the lists and names do
 * not.
 */
public class CNUser {

    private static final String DATA_FILE = "userdata.cn";

    /**
     * Id for an item the server has not stored yet. addCard, addPhone and addAddress never append
     * an item with this id.
     */
    public static final int NEW_DATA = -1;

    private String first_name;

    private String last_name;

    String id;

	@SerializedName("selectedRestaurantId")
	int selectedRestaurantId;

	@SerializedName("selectedPhoneNumberId")
	int selectedPhoneNumberId = 0;

	@SerializedName("selectedAddressId")
	int selectedAddressId = 0;
		
	@SerializedName("selectedCardId")
	int selectedCardId = 0;
	
	private CNUserPhone selectedPhone;
	
	private CNUserAddress selectedAddress;
	
	private CNUserCard selectedCard;

    private String googlePlusAccountName;

    private boolean hadTempAddress;

	boolean notifications = true;
	
	private boolean isOptOut = false;
	
    @SerializedName("credentials")
    CNLoginCredentials credentials = new CNLoginCredentials();
    
    public CNLoginCredentials getCredentials() {
    	return credentials;
    }

    public void setGoogleLoginToken(String token) {
        getCredentials().setIsGoogleLogin(true);
        getCredentials().setGoogleToken(token);
    }

	public enum DeserializeMode {
		LOGIN,
		REFRESH
	}

	@SerializedName("phone")
	private ArrayList<CNUserPhone> phoneNumbers = new ArrayList<CNUserPhone>();
	
	@SerializedName("delivery")
	private ArrayList<CNUserAddress> addresses = new ArrayList<CNUserAddress>();
	
	@SerializedName("cards")
	private ArrayList<CNUserCard> cards = new ArrayList<CNUserCard>();
	
	/**
	 * Inner class rather than nested, so building one needs an existing CNUser; the result is a
	 * separate new user. LOGIN reads profile fields as well as lists, REFRESH reads only the
	 * lists.
	 */
	public class CNUserDeserializer implements JsonDeserializer<CNUser> {
				
		private DeserializeMode mode;
		public CNUserDeserializer(DeserializeMode mode) {			
			this.mode = mode;
		}
		
		@Override
		public CNUser deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			
			// On an error response this user is returned with empty lists and ANONYMOUS status,
			// carrying one error message per entry.
			CNUser user = new CNUser();

			JsonObject jobject = json.getAsJsonObject();
			
			// check for errors
			if (jobject.has("errors")) {
				JsonElement errorArray = jobject.get("errors");
				JsonArray errorList = errorArray.getAsJsonArray();
				for (int i = 0 ; i < errorList.size() ; i++) {
					JsonObject errorJson = errorList.get(i).getAsJsonObject();
					JsonElement errorCode = errorJson.get("code");
					
				    // check for specific error on password
				    if ("20103".equals(errorCode.getAsString())) {
				        user.getCredentials().setErrorMessage(
				        		"password", // code
				        		errorJson.get("message").getAsString()); // message
				    // check for error on username
				    } else if ("20100".equals(errorCode.getAsString())) {
				        user.getCredentials().setErrorMessage("user_name", 
				        		errorJson.get("message").getAsString());
				    // check for invalid name
				    } else if ("20801".equals(errorCode.getAsString()) || "10202".equals(errorCode.getAsString()) || "10101".equals(errorCode.getAsString())) {
				    	// These three codes share one local message; the server's message text is
				    	// dropped.
				    	user.getCredentials().setErrorMessage("name", ResourceUtil.getString(R.string.error_name));
				    // unknown error
				    } else {
				        user.getCredentials().setErrorMessage("unknown_457843534", 
				        		errorJson.get("message").getAsString()+" [ ERR0R C0DE: "+errorCode.getAsString()+" ]"); // code
				    }
				}

				// login errors so user is logged out
				user.getCredentials().setStatus(CNLoginState.ANONYMOUS);
			} else {

				// In REFRESH mode name, id, opt-out and login status keep their defaults, so the
				// caller copies only what it needs.
				if (mode == DeserializeMode.LOGIN) {
					JsonElement aFirstName = jobject.get("first_name");
					JsonElement aLastName = jobject.get("last_name");
					JsonElement aEmail = jobject.get("email");
					JsonElement aIsOptOut = jobject.get("is_optout");
					// Full name is first and last joined by one space, e.g. "Ann" and "Lee" give
					// "Ann Lee".
					user.getCredentials().setName(aFirstName.getAsString() + " " +
							aLastName.getAsString());
					user.first_name = aFirstName.getAsString();
					user.last_name = aLastName.getAsString();
					user.isOptOut = aIsOptOut.getAsBoolean();
					user.getCredentials().setUsername(aEmail.getAsString());
					user.getCredentials().setStatus(CNLoginState.LOGGED_IN);
					user.id = jobject.get("id").getAsString();
				}
				
				// A response without errors must hold both delivery and billing objects; a missing
				// one makes the calls below throw.
				JsonObject delivery = jobject.getAsJsonObject("delivery"); 
				JsonArray jAddresses = delivery.getAsJsonArray("addresses");
				
				JsonObject billing = jobject.getAsJsonObject("billing");
				JsonElement jbCards = billing.get("cards");
				
                // make sure phone is not null
                if (jobject.has("phone") && !(jobject.get("phone") instanceof JsonNull)) {
                    JsonObject jPhone = jobject.getAsJsonObject("phone");
                    if (jPhone.has("id") && jPhone.has("number")) {
                        user.phoneNumbers = new ArrayList<CNUserPhone>();
                        user.phoneNumbers.add(new CNUserPhone(jPhone.get("id").getAsString(), jPhone.get("number").getAsString()));
                    }

                }

				Type AddressesType = new TypeToken<ArrayList<CNUserAddress>>(){}.getType();
				user.addresses = context.deserialize(jAddresses, AddressesType);
			    
				Type CardType = new TypeToken<ArrayList<CNUserCard>>(){}.getType();
				user.cards = context.deserialize(jbCards, CardType);
			}
			return user;
		}
	}
	
	
	public void setSelectedRestaurantId(int selectedRestaurantId) {
		this.selectedRestaurantId = selectedRestaurantId;
		saveToDisk();
	}
	
	public int getSelectedRestaurantId() {
		return this.selectedRestaurantId;
	}
	
	/**
	 * Runs on every selection change. Each write replaces the whole file, and a failed write is
	 * only printed, so the caller never learns of it.
	 */
	public void saveToDisk() {
		// a copy taken now: the UI thread goes on changing the user while the file is written
		final CNUser dataCopy = new CNUser();
		dataCopy.id = id;
		dataCopy.selectedAddressId = selectedAddressId;
		dataCopy.selectedCardId = selectedCardId;
		dataCopy.selectedPhoneNumberId = selectedPhoneNumberId;
		dataCopy.selectedRestaurantId = selectedRestaurantId;
		dataCopy.notifications = notifications;
		dataCopy.credentials.setFromCredentials(credentials);
		dataCopy.credentials.setSensitiveDataFromCredentials(credentials);
		AsyncTaskInstrumentation.execute(new AsyncTask<Void, Void, Void>() {

    		@Override
    		protected Void doInBackground(Void... params) {
    			Context context = GarreRoApplication.getAppContext();
    			try {
    				// the same fields that loadFromDisk reads back
    				JSONObject dataObject = new JSONObject();
    				dataObject.put("id", dataCopy.id);
    				dataObject.put("selectedAddressId", dataCopy.selectedAddressId);
    				dataObject.put("selectedCardId", dataCopy.selectedCardId);
    				dataObject.put("selectedPhoneNumberId", dataCopy.selectedPhoneNumberId);
    				dataObject.put("selectedRestaurantId", dataCopy.selectedRestaurantId);
    				// Credentials go in as a nested object, not a string, because loadFromDisk
    				// reads them back with getJSONObject.
    				dataObject.put("credentials", new JSONObject(new Gson().toJson(dataCopy.getCredentials())));
    				dataObject.put("notifications", dataCopy.notifications);
    		    	FileOutputStream fos = context.openFileOutput(DATA_FILE, Context.MODE_PRIVATE);
    				fos.write(Decoder.encrypt(dataObject.toString()));
    				fos.close();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			
    			return null;
    		}
    		
    	}, new Void[0]);
	}
	
	/**
	 * Clears lists, ids and names only. Credentials, notifications, opt-out and the selected
	 * objects stay, and nothing is written to disk.
	 */
	public void resetData() {
		this.phoneNumbers = new ArrayList<CNUserPhone>();
		this.addresses = new ArrayList<CNUserAddress>();
		this.cards = new ArrayList<CNUserCard>();
		this.selectedAddressId = 0;
		this.selectedCardId = 0;
		this.selectedPhoneNumberId = 0;
		this.selectedRestaurantId = 0;
        this.id = null;
        this.first_name = null;
        this.last_name = null;
	}
	
	/**
	 * Returns false and leaves this user unchanged when the file is missing, cannot be decrypted,
	 * or lacks any of the keys read with get methods. Lists are not restored here.
	 */
	public boolean loadFromDisk() {
		Context context = GarreRoApplication.getAppContext();
		CNUser data = null;
		
		try {
			InputStream inputStream = context.openFileInput(DATA_FILE);
			data = new CNUser();
			
			JSONObject dataObject = JSONObjectInstrumentation.init(Decoder.decrypt(inputStream));
			
			Gson gson = new Gson();

			// an anonymous user's id is null, which leaves the key out of the file
			data.id = dataObject.optString("id", null);
			data.selectedAddressId = dataObject.getInt("selectedAddressId");
			data.selectedCardId = dataObject.getInt("selectedCardId");
			data.selectedPhoneNumberId = dataObject.getInt("selectedPhoneNumberId");
			data.selectedRestaurantId = dataObject.getInt("selectedRestaurantId");

			
			JSONObject dataCredentials = dataObject.getJSONObject("credentials");
			String credentialsAsString = JSONObjectInstrumentation.toString(dataCredentials);
	        
			CNLoginCredentials credentials = GsonInstrumentation.fromJson(gson, credentialsAsString, CNLoginCredentials.class);
			data.credentials = credentials;
			data.notifications = dataObject.getBoolean("notifications");
			
			if (data == null) {
				throw new Exception("Failed to load");
			}
			
		} catch (Exception e) {
			Log.e("CNUser Load", "Load failed", e);
			return false;
		}
		
		this.id = data.id;
		this.selectedAddressId = data.selectedAddressId;
		this.selectedCardId = data.selectedCardId;
		this.selectedPhoneNumberId = data.selectedPhoneNumberId;
		this.selectedRestaurantId = data.selectedRestaurantId;
		this.notifications = data.notifications;
		
		this.getCredentials().setSensitiveDataFromCredentials(data.getCredentials());
		this.getCredentials().setFromCredentials(data.getCredentials());
		
		// Pushes the restored restaurant id into the app data controller, including 0 when none
		// was chosen.
		AppDataController.getInstance().setSelectedRestaurantById(selectedRestaurantId);
		
		return true;
	}

	/**
	 * The lists are taken by reference, so this user and the argument share them afterwards. Null
	 * does nothing.
	 */
	public void loadFromExsistingUser(CNUser user) {

		if (user != null) {
            this.first_name = user.first_name;
            this.last_name = user.last_name;
            this.isOptOut = user.isOptOut;
            this.id = user.id;
			this.credentials.setFromCredentials(user.getCredentials());
			// copy complex data
			this.addresses = (ArrayList<CNUserAddress>) user.getMutableAddresses();

            // set all addresses in the list to want validation
            for (CNUserAddress address : this.addresses) {
                address.setHasBeenValidated(false);
            }

			this.cards = (ArrayList<CNUserCard>) user.getMutableCards();
			
			this.phoneNumbers = (ArrayList<CNUserPhone>) user.getMutablePhoneNumbers();

            // Each default selection goes through a setter that writes to disk, so up to three
            // saves start here.
            if (getSelectedAddressId() == 0 && this.addresses.size() > 0) {
                // set hte addressid to the first of the addresses loaded from the user
                setSelectedAddressId(this.addresses.get(0).getCnID());
            } // end if

            if (getSelectedCardId() == 0 && this.cards.size() > 0) {
                // set the card id to the first in the list
                setSelectedCardId(this.cards.get(0).getCnID());
            } // end if

            if (getSelectedPhoneNumberId() == 0 && this.phoneNumbers.size() > 0) {
                // set the phone id to the first phone in the list
                setSelectedPhoneNumberId(this.phoneNumbers.get(0).getCnID());
            } // end if
			
			if (this.selectedCard != null) {
				// A selected card the server list lacks gets NEW_DATA. If no stored card equals
				// it, it stays selected with that id and is not added to the list.
				if (hasCard(this.selectedCard) == false) {
					// set the id to new as it would be fetched from the server later with
					// a generated id. even though the current user logged on has used the card
					// this data is new to the user from the server 
					this.selectedCard.setCnID(NEW_DATA);
					// check to see if this is a card that matches one already saved on the server
					if (checkForMerger(this.selectedCard)) {
						// the local card matches one on the server so add it to the array list
						// then it can be selected as the card id would be a match. 
						this.addCard(this.selectedCard);
						// set this as the selected card
						this.setSelectedCard(this.selectedCard);
					} // end if - check for merger 
				} // end if - check for card in list of cards	
			} // end if - selectedCard
			
			if (this.selectedAddress != null) {
				if (hasAddress(this.selectedAddress) == false) {
					// set the id to new as it would be fetched from the server later with
					// a generated id. even though the current user logged on has used the address
					// this data is new to the user from the server 
					this.selectedAddress.setCnID(NEW_DATA);
					// check to see if this is a address that matches one already saved on the server
					if (checkForMerger(this.selectedAddress)) {
						// the local address matches one on the server so add it to the array list
						// then it can be selected as the address id would be a match. 
						this.addAddress(this.selectedAddress);
						// set this as the selected address
						this.setSelectedAddress(this.selectedAddress);
					} // end if - check for merger
				} // end if - check for address in list of addresses
				// force the app to validate this address
				this.selectedAddress.setHasBeenValidated(false);
			} // end if - selectedAddress
			
			if (this.selectedPhone != null) {
				if (hasPhoneNumber(this.selectedPhone) == false) {
					// set the id to new as it would be fetched from the server later with
					// a generated id. even though the current user logged on has used the phone
					// this data is new to the user from the server 
					this.selectedPhone.setCnID(NEW_DATA);
					// check to see if this is a phone that matches one already saved on the server
					if (checkForMerger(this.selectedPhone)) {
						// the local phone matches one on the server so add it to the array list
						// then it can be selected as the phone id would be a match. 
						this.addPhone(this.selectedPhone);
						// set this as the selected phone
						this.setSelectedPhone(this.selectedPhone);
					} // end if - check for merger
				} // end if - check for phone in list of phones
			} // end if - selectedPhone
		} // end if - user ! null
	}
	
	// Default Constructor
	public CNUser() {
	}

	// Instance Methods
	
	public CNUserPhone[] getPhoneNumbers() {
		// Shallow copy; the returned array holds the same phone objects. An unsaved selected
		// phone, e.g. one with NEW_DATA, is placed last.
		ArrayList<CNUserPhone> inPhones = (ArrayList<CNUserPhone>) this.phoneNumbers.clone();
        if (!hasPhoneNumber(this.selectedPhone) && this.selectedPhone != null) {
            // the selected phone is not saved in the list of phones.
            // add it to the list. the list isnt returned directly so the selectedphone will not be double added.
            inPhones.add(this.selectedPhone);
        }
        return inPhones.toArray(new CNUserPhone[inPhones.size()]);
	}

	public CNUserAddress[] getAddresses() {
        ArrayList<CNUserAddress> inAddresses = (ArrayList<CNUserAddress>) this.addresses.clone();
        if (!hasAddress(this.selectedAddress) && this.selectedAddress != null) {
            // the selected address is not saved in the list of addresses.
            // add it to the list. the list isnt returned directly so the selectedaddress will not be double added.
            inAddresses.add(this.selectedAddress);
        }
        return inAddresses.toArray(new CNUserAddress[inAddresses.size()]);
	}

	public CNUserCard[] getCards() {
        ArrayList<CNUserCard> inCards = (ArrayList<CNUserCard>) this.cards.clone();
        if (!hasCard(this.selectedCard) && this.selectedCard != null) {
            // the selected card is not saved in the list of cards.
            // add it to the list. the list isnt returned directly so the selectedCard will not be double added.
            inCards.add(this.selectedCard);
        }
		return inCards.toArray(new CNUserCard[inCards.size()]);
	}

	public int getSelectedPhoneNumberId() {
		return selectedPhoneNumberId;
	}
	private void setSelectedPhoneNumberId(int selectedPhoneNumberId) {
		this.selectedPhoneNumberId = selectedPhoneNumberId;
		saveToDisk();

	}
	
	public int getSelectedAddressId() {
		return selectedAddressId;
	}	
	private void setSelectedAddressId(int selectedAddressId) {
		this.selectedAddressId = selectedAddressId;
		saveToDisk();
	}
	
	public int getSelectedCardId() {
		return selectedCardId;
	}

	private void setSelectedCardId(int selectedCardId) {
		this.selectedCardId = selectedCardId;
		saveToDisk();
	}	
	
	public CNUserCard getCardById(int card_id) {
		return (CNUserCard) getById(card_id, this.cards);	
	}
	
	public CNUserAddress getAddressById(int address_id) {
		return (CNUserAddress) getById(address_id, this.addresses);
	}
	
	public CNUserPhone getPhoneById(int phone_id) {
		return (CNUserPhone) getById(phone_id, this.phoneNumbers);
	}	
	
	/**
	 * NEW_DATA is also 0 or less, so looking it up returns the first entry, not the new item. An
	 * empty list gives null for any id.
	 */
	private CNIdData getById(int id, ArrayList<? extends CNIdData> list) {
		// an id of 0 or less falls back to the first entry in the list.
		// loop through the list and return the result if the ids match.
		// default return is null.
		if (id <= 0 && list.size() > 0) {
			id = list.get(0).getCnID();
		}
		for (CNIdData entry : list) {
			if (entry.getCnID() == id) {
				return entry;
			}
		}
		return null;
	}
	
	// Extra Methods
	
	public boolean isLoggedIn() {
		return this.getCredentials().getStatus().equals(CNLoginState.LOGGED_IN);
	}
	
	public void updateAddress(CNUserAddress address) {
		// The id must match a stored address; otherwise indexOf gives -1 and set throws. An id of
		// 0 or less replaces the first address.
		CNUserAddress oldAddy = this.getAddressById(address.getCnID());
		
		// replace address in list
		this.addresses.set(this.addresses.indexOf(oldAddy), address);
	}
	
	public void updatePhone(CNUserPhone phone) {
		CNUserPhone oldPhone = this.getPhoneById(phone.getCnID());
		
		// replace phone in list
		this.phoneNumbers.set(this.phoneNumbers.indexOf(oldPhone), phone);
	}
	
	
	public void updateCard(CNUserCard card) {
		CNUserCard oldCard = this.getCardById(card.getCnID());
		
		// replace card in list
		this.cards.set(this.cards.indexOf(oldCard), card);
		
		// set selecteCard to card
		setSelectedCard(card);
	}
	
	public void deleteCard(CNUserCard card) {
		// An id of 0 or less resolves to the first card, which is then the one removed.
		int iCard = this.cards.indexOf(this.getCardById(card.getCnID()));
		// bounds check
		if (iCard >= 0 && iCard < this.cards.size() && this.cards.size() > 0) {
			this.cards.remove(this.cards.indexOf(getCardById(card.getCnID())));
		}
	}
	
	public int getCardIndex(CNUserCard card) {
		return this.cards.indexOf(this.getCardById(card.getCnID()));
	}
	
	public CNUserCard getCardAtIndex(int cardIndex) {
		return this.cards.get(cardIndex);
	}	
	
	public void deletePhone(CNUserPhone phone) {
		// Removing null, when no phone matches, leaves the list unchanged.
		this.phoneNumbers.remove(this.getPhoneById(phone.getCnID()));
	}
	
	public void deleteAddress(CNUserAddress address) {
		int iAddy = this.addresses.indexOf(this.getAddressById(address.getCnID()));
		// bounds check
		if (iAddy < this.addresses.size() && iAddy >= 0 && this.addresses.size() > 0) {
			this.addresses.remove(iAddy);	
		}
		
	}

	public int getAddressIndex(CNUserAddress address) {
		return this.addresses.indexOf(this.getAddressById(address.getCnID()));
	}
	
	public CNUserAddress getAddressAtIndex(int addressIndex) {
		return this.addresses.get(addressIndex);
	}
	
	/**
	 * Not saved here; the flag reaches disk only with the next saveToDisk.
	 */
	public void setNotificationsOn(boolean on) {
		this.notifications = on;
	}
	
	public boolean getNotificationsOn() {
		return this.notifications;
	}
	
	public boolean hasAddress(CNUserAddress address) {
		return hasCNData(address, this.addresses);
	}
	
	public boolean hasCard(CNUserCard card) {
		return hasCNData(card, this.cards);
	}
	
	public boolean hasPhoneNumber(CNUserPhone phone) {
		return hasCNData(phone, this.phoneNumbers);
	}
	
	/**
	 * Matches on id alone, not content. A null item or list gives false.
	 */
	private boolean hasCNData(CNIdData data, ArrayList<? extends CNIdData> list) {
		boolean result = false;
		if ((data == null) || list == null) {
			return false;
		}
		
		for (CNIdData list_data : list) {
			if (list_data.getCnID() == data.getCnID()) {
				result = true;
				break;
			}
		}
		return result;
	}

    /**
     * Used to retrieve a saved google account name
     * @return String Google account name
     */
    public String getGooglePlusAccountName() {
        return googlePlusAccountName;
    }

    /**
     * Used to save google account name for later use
     */
    public void setGooglePlusAccountName(String name) {
        googlePlusAccountName = name;
    }

    public String getCnId() {
        return id;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

	public boolean getIsOptOut() {
		return this.isOptOut;
	}
	
	/**
	 * Unboxing a null argument throws.
	 */
	public void setIsOptOut(Boolean optOut) {
		isOptOut = optOut;
	}

    /**
     * A card with a stored id replaces that entry and also becomes the selected card through
     * updateCard. addPhone and addAddress replace without changing the selection.
     */
    public void addCard(CNUserCard newcard) {
        // loop through existing cards
        for (CNUserCard card : this.cards) {
            // if the ids match then update the local data and return
            if (card.getCnID() == newcard.getCnID()) {
                this.updateCard(newcard);
                return;
            }
        }
		// was not matched so add this card to the list unless it is new data
		if (newcard.getCnID() != NEW_DATA) this.cards.add(newcard);
    }

    public void addPhone(CNUserPhone newPhone) {
        for (CNUserPhone phone : this.phoneNumbers) {
            if (phone.getCnID() == newPhone.getCnID()) {
                this.updatePhone(newPhone);
                return;
            }
        }
		if (newPhone.getCnID() != NEW_DATA) this.phoneNumbers.add(newPhone);
    }

    public void addAddress(CNUserAddress newAddress) {
        for (CNUserAddress address : this.addresses) {
            if (address.getCnID() == newAddress.getCnID()) {
                this.updateAddress(newAddress);
                return;
            }
        }
		if (newAddress.getCnID() != NEW_DATA) {
			this.addresses.add(newAddress);
        }
    }

    private List getMutableAddresses() {
        return this.addresses;
    }

    private List getMutableCards() {
        return this.cards;
    }

    private List getMutablePhoneNumbers() {
        return this.phoneNumbers;
    }

    /**
     * Null stores id 0, which getCardById later reads as the first card.
     */
    public void setSelectedCard(CNUserCard selectedCard) {
        this.selectedCard = selectedCard;
		if (this.selectedCard == null) setSelectedCardId(0);
		else setSelectedCardId(this.selectedCard.getCnID());
		saveToDisk();
    }

    public void setSelectedAddress(CNUserAddress newSelectedAddress) {
        this.selectedAddress = newSelectedAddress;
		if (this.selectedAddress == null) setSelectedAddressId(0);
		else setSelectedAddressId(this.selectedAddress.getCnID());
		saveToDisk();
    }

    public void setSelectedPhone(CNUserPhone newSelectedPhone) {
        this.selectedPhone = newSelectedPhone;
		if (this.selectedPhone == null) setSelectedPhoneNumberId(0);
		else setSelectedPhoneNumberId(this.selectedPhone.getCnID());
		saveToDisk();
    }

	/**
	 * May change the selection and write to disk: an empty selected address is swapped for the
	 * first stored one. With no selected object, id 0 yields the first address.
	 */
	public CNUserAddress getSelectedAddress() {
		CNUserAddress selAddress;
		if (this.selectedAddress != null) {
			if (this.selectedAddress.isEmpty() && this.addresses.size() > 0) {
				this.setSelectedAddress(addresses.get(0));
			}
			
			selAddress = this.selectedAddress;
		} else {
			selAddress = getAddressById(selectedAddressId);
		}

		return selAddress;
	}

    public CNUserCard getSelectedCard() {
        return this.selectedCard != null ? 
        		this.selectedCard : 
        			getCardById(selectedCardId);
    }

    public CNUserPhone getSelectedPhone() {
        return this.selectedPhone != null ?
        		this.selectedPhone : 
        			getPhoneById(selectedPhoneNumberId);
    }
    
    /**
     * Uses the item class's equals, not ids. Types other than card, address and phone give false.
     */
    public boolean checkForMerger(CNIdData object) {
    	boolean retVal = false;

    	if (object != null) {
	    	if (object instanceof CNUserCard) {
	    		retVal = checkForMerger(cards, object);
	    	} else if (object instanceof CNUserAddress) {
	    		retVal = checkForMerger(addresses, object);
	    	} else if (object instanceof CNUserPhone) {
	    		retVal = checkForMerger(phoneNumbers, object);
	    	}
    	}
    	return retVal;
    }
    
    /**
     * The stored list is not modified; only the id of the passed object changes.
     */
    private boolean checkForMerger(ArrayList<? extends CNIdData> list, CNIdData object) {
		for (CNIdData localObj : list) {
			// on a match the object takes over the id of the stored entry
			if (object.equals(localObj)) {
				object.setCnID(localObj.getCnID());
				return true;
			}
		}    
		return false;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Used to invalidate address data.
     * Just sets HasBeenValidated to false for all addresses and the selected address
     */
    public void invalidateAddresses() {
        // iterate all addresses in the list
        for (CNUserAddress address : this.addresses) {
            address.setHasBeenValidated(false);
        }

        // if the selected address is there
        if (this.selectedAddress != null) {
            // set hasBeenvalidated to false
            this.selectedAddress.setHasBeenValidated(false);
        }
    }
    
    /**
     * Used to create a JSON object for updating this user.
     * Holds only first name, last name, id and the opt-out flag.
     */
    public JSONObject createJSONObjectForUpdate() throws JSONException {
    	JSONObject user = new JSONObject();

    	user.put("first_name", first_name);
    	user.put("last_name", last_name);
    	user.put("id", id);
    	user.put("is_optout", isOptOut);

    	return user;
    }

}
