/*
 * Holds a payment card on top of its billing address: holder, number, expiry, security code,
 * brand, server ids and a visibility flag. The brand comes from the number's prefix through the
 * nested CreditCardType enum. Stored cards keep only "... " plus the last four digits, and for
 * those the server's type is kept. getJSON builds either a wallet payload with a gateway token or
 * a card payload with number, expiry and CVV. The inner deserializer builds cards from server
 * records, taking the address from a nested "address" object.
 */
package com.garrero.booiespizza.model;

import com.garrero.booiespizza.controller.app.AppDataController;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CNUserCard extends CNBaseAddressMutable implements CNIdData {
    public static final String CARD_TYPE = "card_type";
    public static final String EXPIRY = "expiration_date";
    public static final String EXPIRY_MONTH = "exp_month";
    public static final String EXPIRY_YEAR = "exp_year";
    public static final String CARDHOLDER = "cardholder_name";
    public static final String TYPE = "type";
    public static final String CARDNUMBER = "number";
    public static final String CVC = "cvv";
    public static final String EXP_DELIM = "/";
    public static final String TRANSPORT_TYPE = "card";
    /**
     * 0 means the address has no server id, and getJSON then sends a null address id.
     */
    public int addressId;
    public int cardTypeId;
    @SerializedName("exp_month")
    private int expirationMonth;
    @SerializedName("exp_year")
    private int expirationYear;
    /**
     * Used only on the wallet branch of getJSON.
     */
    private String paymentGatewayToken = null;
    private boolean deleteItem = false;

    @SerializedName("select")
    private int cnID = CNUser.NEW_DATA;
    @SerializedName(CARDHOLDER)
    private String cardHolderName = "";
    @SerializedName(CARDNUMBER)
    private String cardNumber = "";
    @SerializedName(EXPIRY)
    private String expirationDate = "";
    @SerializedName(CVC)
    private String securityCode = "";
    @SerializedName(TYPE)
    private String cardType = CreditCardType.UnKnown.toString();
    /**
     * Copied from the server by the deserializer and sent back unchanged in the card payload.
     */
    public boolean cvv_valid = false;

    public CNUserCard () {
    }

    public String getPaymentGatewayToken() {
        return paymentGatewayToken;
    }

    public void setPaymentGatewayToken(String token) {
        paymentGatewayToken = token;
    }

    public static CreditCardType getCardType(String number) {
       return CreditCardType.getEnumFromCardNumber( number );
    }
    @Override
    public int getCnID() {
        return cnID;
    }

    public String getCardHolderName ( ) {
        return cardHolderName;
    }

    public void setCardHolderName ( String cardHolderName ) {
        this.cardHolderName = cardHolderName;
    }

    public String getCardNumber ( ) {
        return cardNumber;
    }

    /**
     * Keeps the type in step with the number. For example "4111…" gives Visa, and "" or an
     * unmatched prefix gives UnKnown.
     */
    public void setCardNumber ( String cardNumber ) {
        this.cardNumber = cardNumber;
        setCardType( getCardType(cardNumber).toString() );
    }

    public String getExpirationDate ( ) {
        return expirationDate;
    }

    /**
     * Expects a "MM/YY"-style string: the month comes from the first two digits and the year from
     * the text after "/". For example "07/26" gives month 7 and year 26. Any other shape throws
     * NumberFormatException.
     */
    public void setExpirationDate ( String expirationDate ) {
        this.expirationDate = expirationDate;
        this.expirationMonth  = getExpiryMonth();
        this.expirationYear = getExpiryYear();

    }

    public String getSecurityCode ( ) {
        return securityCode;
    }

    public void setSecurityCode ( String securityCode ) {
        this.securityCode = securityCode;
    }

    public String getCardType ( ) {
        return cardType;
    }

    public void setCardType ( String cardType ) {
        this.cardType = cardType;
    }

    @Override
    public String getTransportType() {
        return TRANSPORT_TYPE;
    }

    @Override
    public void setIsDelete( boolean isDelete ) {
        deleteItem = isDelete;
    }

    @Override
    public boolean getIsDelete() {
        return deleteItem;
    }

    @Override
    public void setCnID( int cnID ) {
        this.cnID = cnID;
    }

    /**
     * A number starting with four digits becomes "xxxx-" plus its last four, so "4111111111111111"
     * gives "xxxx-1111". A stored "... 1234" becomes "xxxx-1234", and anything else is returned
     * unchanged.
     */
    public static String maskCard(String cardNumber) {
       return (cardNumber.matches("^[0-9]{4}.+") ? "xxxx-" + cardNumber.substring(cardNumber.length() - 4, cardNumber.length()) : (cardNumber.startsWith("... ") ? cardNumber.replace("... ", "xxxx-") : cardNumber));
    }

    public String getSvg() {

        // Matches the brand name case-insensitively. Any other type falls through to the
        // unknown-card image.
        return (getCardType().equalsIgnoreCase(CreditCardType.AmericanExpress.toString()) ? "svg/amex.svg" : (getCardType().equalsIgnoreCase(CreditCardType.Visa.toString()) ? "svg/visa.svg" : (getCardType().equalsIgnoreCase(CreditCardType.MasterCard.toString()) ? "svg/mastercard.svg" : (getCardType().equalsIgnoreCase(CreditCardType.Discover.toString()) ? "svg/discover.svg" : (getCardType().equalsIgnoreCase(CreditCardType.JCB.toString()) ? "svg/jcb.svg" : (getCardType().equalsIgnoreCase(CreditCardType.Diners.toString()) ? "svg/diners.svg" : "svg/unknowncard.svg"))))));

    }

    public Boolean isAmex() {
        return getCardType().equalsIgnoreCase(CreditCardType.AmericanExpress.toString());
    }

     public boolean hasBeenChargedSuccessfully() {
         // True only when the security code is exactly "...".
         return  (securityCode.equals("..."));
     }

     public Object getJSON(boolean useGoogleWalet) throws JSONException {
        JSONObject json = new JSONObject();

        JSONObject address =  (JSONObject)super.getJSON();
        // Address id 0 is sent as JSON null, and the address name is always null.
        address.put("id", (addressId == 0) ? JSONObject.NULL : String.valueOf(addressId));
        address.put("name", JSONObject.NULL);
        json.put("address", address);

        if( cnID != CNUser.NEW_DATA ){
            json.put("id", String.valueOf(cnID));
        }else{
            json.put("id", JSONObject.NULL);
        }

        json.put("name", cardHolderName);
        // The wallet payload carries the token and the selected restaurant's payment processor id,
        // with no number, expiry or CVV. The other branch sends the card details.
        if( useGoogleWalet ){
            json.put("type", "AndroidPay");
            json.put("token",getPaymentGatewayToken());
            AppDataController apc = AppDataController.getInstance();
            json.put("payment_processor_id",apc.getSelectedRestaurant().getPayment_processor_id());

        }else{
            json.put("type_id", cardTypeId);
            json.put("type", getCardType());
            json.put("cvv_valid", cvv_valid);
            // Both expiry values are parsed from expirationDate, so that field must already hold
            // "MM/YY" text. The default "" throws NumberFormatException.
            json.put("exp_month", getExpiryMonth());
            json.put("exp_year",getExpiryYear());
            json.put("last_four", getLastFour());
            json.put("cvv", ((securityCode == null || securityCode.isEmpty()) ? JSONObject.NULL : securityCode));
            // The full number is sent only when it is longer than 8 characters. A stored card
            // holding "... 1234" sends null.
            json.put("number", ((this.getCardNumber().length() > "... 1234".length() ) ? getCardNumber() : JSONObject.NULL));

        }
        // "is_visible" is added only when false. A visible card omits the key.
        if( ! getVisible() ){
            json.put("is_visible", false);
        }
        return json;
    }

    private Object getLastFour() {
        // If the text ends in four digits, only those four are kept: "... 1234" gives "1234".
        // Otherwise the whole string comes back.
        return  cardNumber.replaceAll("^.*([0-9]{4})$", "$1" );
    }

    private int getExpiryYear() {
        return Integer.valueOf(
                expirationDate.substring(expirationDate.indexOf(EXP_DELIM) + 1 )
        );
    }

    private int getExpiryMonth() {
        // Keeps the first two digits, so "07/26" gives "07", which parses to 7. A one-digit month
        // such as "7/26" does not match and fails to parse.
        return Integer.valueOf(
                expirationDate.replaceAll( "^([0-9]{2}).*$", "$1" )
        );
    }

    /**
     * Cards are equal when their number strings match exactly, so two stored cards with the same
     * last four compare equal. When the other number is null, the parent's equality is used.
     */
    @Override
    public boolean equals(Object o) {
        if( o instanceof CNUserCard ){
            CNUserCard other = (CNUserCard)o;
            if( other.getCardNumber() != null ){
                return other.getCardNumber().equals( getCardNumber() );
            }
        }
        return super.equals(o);
    }

    public boolean getCVV_Valid(){
        return cvv_valid;
    }

    /**
     * Checks only the brand's minimum length. For example a 13-digit number starting with 4 passes
     * as Visa.
     */
    public boolean isCardNumberLengthValid(){
        CreditCardType cc_type = getCardAsType();
        return (cc_type != null ) ? cc_type.checkLength(cardNumber) : false;
    }

    /**
     * May rewrite cardType as a side effect, except for stored "... " numbers.
     */
    public CreditCardType getCardAsType() {
        // a stored card's number is only its last four ("... 1234"): its type is the server's
        if (!cardNumber.startsWith("... ")) setCardType( getCardType(cardNumber).toString() );
        return CreditCardType.getEnum(cardType);
    }

    public int getCardMaxLength() {
        // For example AmericanExpress gives 15, Diners gives 14 and Visa gives 16.
        return getCardAsType().maxLength;
    }

    /**
     * Each constant holds a display name, a minimum and maximum number length, and its number
     * prefixes. toString returns the display name, which is the form stored in cardType.
     */
    public static enum CreditCardType {
        Visa("Visa"        , 13, 16, new int[]{4}),
        MasterCard("MasterCard"  , 16, 16, new int[]{5}),
        AmericanExpress("American Express", 15, 15, new int[]{34, 37}),
        Discover("Discover"    , 16, 16, new int[]{6}),
        JCB("JCB"         , 16, 16, new int[]{35, 1800, 2131}),
        Diners("Diners Club"  , 14, 14, new int[]{30, 36, 38}),
        UnKnown("UnKnown"     , 16, 16, new int[]{});

        private String value;
        private int minLength;
        private int maxLength;
        private int[] prefixes;

        CreditCardType(String text, int minlen, int maxlen, int[] prefixes){
            this.value = text;
            this.minLength = minlen;
            this.maxLength = maxlen;
            this.prefixes = prefixes;
        }

        public String getValue() {
            return this.value;
        }

        public String toString(){
            return getValue();
        }

        /**
         * Matches the display name case-insensitively, so "american express" gives
         * AmericanExpress. No match gives UnKnown, and a null argument throws.
         */
        public static CreditCardType getEnum(String text) {
            for ( CreditCardType cct : CreditCardType.values() ) {
                if (text.equalsIgnoreCase(cct.getValue())) return cct;
            }
            return UnKnown;
        }

        public boolean checkLength(String string){
            return string.length() >= minLength;
        }

        /**
         * Constants and prefixes are tried in declaration order, and the first startsWith match
         * wins. "3530…" skips AmericanExpress (34, 37) and Discover (6) and lands on JCB (35).
         * UnKnown has no prefixes, so it is reached only as the fallback.
         */
        public static CreditCardType getEnumFromCardNumber(String cardNumber) {
            if( cardNumber != null && ! cardNumber.isEmpty() ){
                for ( CreditCardType cct : CreditCardType.values() ) {
                    for( Integer prefix:cct.prefixes ){
                        if (cardNumber.startsWith(prefix.toString())) return cct;
                    }
                }
            }
            return UnKnown;
        }

        /**
         * Prefix-matches a trimmed, uppercased name. "Visa Debit" gives Visa and "MC" gives
         * MasterCard. Only these four brands are recognised, so a JCB or Diners name gives
         * UnKnown.
         */
        public static CreditCardType getCardByNames( final String cardName ) {

            CreditCardType retval = UnKnown;

            if ( cardNameCheck( cardName, "VISA" ) ) retval = Visa;
            else if ( cardNameCheck( cardName, "MASTERCARD" ) || cardNameCheck( cardName, "MC" ) ) retval = MasterCard;
            else if ( cardNameCheck( cardName, "DISCOVER" ) ) retval = Discover;
            else if ( cardNameCheck( cardName, "AMEX" ) || cardNameCheck( cardName, "AMERICAN EXPRESS" ) || cardNameCheck( cardName, "AMERICANEXPRESS" ) ) retval = AmericanExpress;

            return retval;
        }

        private static boolean cardNameCheck( final String match, final String check ) {
            return match.toUpperCase( Locale.US ).trim().startsWith( check.toUpperCase( Locale.US ).trim() );
        }
    }

    /**
     * Each element's nested "address" object is turned into the card by Gson, which fills the
     * address fields. The card fields are then copied by hand from the outer object.
     */
    public class CreditCardDeserializer implements JsonDeserializer<ArrayList<CNUserCard>>
    {

        @Override
        public ArrayList<CNUserCard> deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException
        {
            final ArrayList<CNUserCard> retval = new ArrayList<CNUserCard>();

            final JsonArray jArray = json.getAsJsonArray();

            for ( int i = 0; i < jArray.size(); i++ )
            {
                final JsonObject jObject = jArray.get(i).getAsJsonObject();

                final JsonObject jAddress = jObject.getAsJsonObject("address");
                final CNUserCard card = context.deserialize( jAddress, CNUserCard.class );

                card.addressId = jAddress.get("id").getAsInt();
                card.cnID = jObject.get("id").getAsInt();
                // Rebuilds the expiry as two-digit month and year with "/", so 7 and 26 give
                // "07/26". A four-digit year gives "07/2026".
                card.expirationDate = String.format(Locale.US, "%02d", jObject.get("exp_month").getAsInt()) + EXP_DELIM + String.format(Locale.US, "%02d", jObject.get("exp_year").getAsInt());

                card.cardHolderName = jObject.get("name").getAsString();

                card.cardType = jObject.get("type").getAsString();
                card.cardTypeId = jObject.get("type_id").getAsInt();
                card.cvv_valid = jObject.get("cvv_valid").getAsBoolean();
                // Only the last four digits are known for stored cards
                card.cardNumber = "... " + jObject.get("last_four").getAsString();
                // The position is rebuilt from the latitude and longitude that were read from the
                // address object.
                card.setLatLng(new LatLng(card.latitude, card.longitude));
                retval.add( card );
            }

            return retval;
        }
    }

    /**
     * Defaults to true. A hidden card sends "is_visible": false in getJSON.
     */
    public void setVisible( boolean visible ){
        this.visible = visible;
    }

    public boolean getVisible(){ return visible; }

    private boolean visible = true;

}
