/*
 * Describes a restaurant for ordering: contact data, delivery and payment flags, lead times, tip
 * rules, and an address and hours object, mostly filled by Gson, which keeps the field defaults
 * when a key is absent. Hour lookups are passed straight to the CNRestaurantHoursCollective held
 * in hours, and the map location comes from the address. Fields without a serialized name, such as
 * the lead times and tip flags, keep their defaults unless a setter changes them or the JSON uses
 * the field's own name.
 */
package com.garrero.booiespizza.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class CNRestaurant {
    /**
     * Defaults to false; only setNoOrderAhead changes it.
     */
    private boolean noOrderAhead;

    @SerializedName("phone")
    private String phone = "";

    /**
     * These boxed flags start with a default, so they are non-null when the JSON omits the key.
     */
    @SerializedName("is_favorite")
    private Boolean isFavorite = false;

    @SerializedName("is_open")
    private Boolean isOpen = true;

    @SerializedName("id")
    private int id = 0;

    @SerializedName("managed_delivery_id")
    private String managedDeliveryID = "";

    @SerializedName("name")
    private String name = "";

    @SerializedName("has_delivery")
    private Boolean hasDelivery = true;

    @SerializedName("delivery_only")
    private int deliveryOnly = 0;

    /**
     * Starts as a one-element array holding 0, not as an empty array.
     */
    @SerializedName("delivery_only_array")
    private double[] deliveryOnlyArray = {0};

    @SerializedName("cash_only")
    private int cashOnly = 0;

    @SerializedName("delivery_min_amt")
    private double deliveryMinAmt = 0;

    @SerializedName("company")
    private String company = "";

    private Boolean specialInstructionsBoolean = true;

    /**
     * Default text; setSpecialInstructions replaces it, or sets it to an empty string when
     * instructions are turned off.
     */
    private String specialInstructions = "e.g. No salt. (Add food items via options above.)";

    /**
     * Has no default, so it stays null unless the JSON or the setter supplies it.
     */
    @SerializedName("payment_processor_id")
    private String payment_processor_id;

    private boolean pickupHasTip = true;

    private boolean deliveryHasTip = true;

    private int minLeadTime = 0;

    private int maxLeadTime = 0;

    private int minLeadTimeDelivery = 0;

    private int minLeadTimePickup = 0;

    /**
     * The default comes from the collective's no-arg constructor, which leaves its four arrays
     * unset until Gson or setHours supplies a filled collective.
     */
    @SerializedName("hours")
    private CNRestaurantHoursCollective hours = new CNRestaurantHoursCollective();

    @SerializedName("address")
    private CNRestaurantAddress address = new CNRestaurantAddress();

    public int getMinLeadTimeDelivery() {
        return this.minLeadTimeDelivery;
    }

    public void setMinLeadTimeDelivery (int minLeadTime) {
        this.minLeadTimeDelivery = minLeadTime;
    }

    public int getMinLeadTimePickup() {
        return this.minLeadTimePickup;
    }

    public void setMinLeadTimePickup (int minLeadTime) {
        this.minLeadTimePickup = minLeadTime;
    }

    public void setMinLeadTime(int minLeadTime) {
        this.minLeadTime = minLeadTime;
    }

    public int getMaxLeadTime() {
        return this.maxLeadTime;
    }

    public void setMaxLeadTime(int maxLeadTime) { this.maxLeadTime = maxLeadTime; }

    public CNRestaurantAddress getAddress() {
        return this.address;
    }

    /**
     * Returns the collective's display delivery hours, not the dated hours used by the per-day
     * lookups.
     */
    public CNRestaurantHours[] getDeliveryHours() {
        return this.hours.getDeliveryHours();
    }

    public CNRestaurantHours[] getPickUpHours() {
        return this.hours.getPickUpHours();
    }

    public String getPhone() {
        return this.phone;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public Boolean getHasDelivery() {
        return this.hasDelivery;
    }

    /**
     * Delegates to the collective's dated delivery hours; the previous-day variant below wraps
     * from Sunday back to Saturday there.
     */
    public CNRestaurantHours[] getDeliveryHoursForDayOfWeek (int dayOfWeek) {
        return this.hours.getDeliveryHoursForDayOfWeek(dayOfWeek);
    }

    public CNRestaurantHours[] getDeliveryHoursForDayOfWeekAndPreviousDay(int dayOfWeek) {
        return this.hours.getDeliveryHoursForDayOfWeekAndPreviousDay(dayOfWeek);
    }

    /**
     * PICK_UP selects the pickup lead time; any other order type, including null, falls through to
     * the delivery lead time.
     */
    public int getMinLeadTimeForOrderType(CNOrderType orderType) {
        return (orderType == CNOrderType.PICK_UP) ? this.minLeadTimePickup : this.minLeadTimeDelivery;
    }

    public CNRestaurantHours[] getPickupHoursForDayOfWeek (int dayOfWeek) {
        return this.hours.getPickupHoursForDayOfWeek(dayOfWeek);
    }

    public CNRestaurantHours[] getPickupHoursForDayOfWeekAndPreviousDay(int dayOfWeek) {
        return this.hours.getPickupHoursForDayOfWeekAndPreviousDay(dayOfWeek);
    }

    /**
     * Formats only a phone of exactly ten characters, for example "1234567890" becomes "(123)
     * 456-7890"; any other length is returned as stored.
     */
    public CharSequence getFormattedPhoneNumber () {
        String number = this.phone;
        if (this.phone.length() == 10) {
            number = String.format(Locale.US, "(%s) %s-%s",
                    number.substring(0, 3), number.substring(3,6),
                    number.substring(6,10));
        }
        return number;
    }

    /**
     * Builds a new LatLng from the address's latitude and longitude on every call.
     */
    public LatLng getLatLng() {
        return new LatLng(this.getAddress().getLatitude(), this.getAddress().getLongitude());
    }

    public int getDeliveryOnly() {
        return this.deliveryOnly;
    }

    public double[] getDeliveryOnlyArray() {
        return this.deliveryOnlyArray;
    }

    public int getCashOnly() {
        return this.cashOnly;
    }

    /**
     * Any positive cashOnly counts as cash only; 0 and negative values do not.
     */
    public boolean isCashOnly() { return this.getCashOnly() > 0; }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public CNRestaurantHoursCollective getHours() {
        return this.hours;
    }

    public void setHours(CNRestaurantHoursCollective hours) {
        this.hours = hours;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHasDelivery(Boolean hasDelivery) {
        this.hasDelivery = hasDelivery;
    }

    public void setDeliveryOnly(int deliveryOnly) { this.deliveryOnly = deliveryOnly; }

    public void setCashOnly(int cashOnly) {
        this.cashOnly = cashOnly;
    }

    public void setCompany(String company) {this.company = company;}

    public void setAddress(CNRestaurantAddress address) {
        this.address = address;
    }

    public Boolean getSpecialInstructionsBoolean() {
        return this.specialInstructionsBoolean;
    }

    public String getSpecialInstructions() {
        return this.specialInstructions;
    }

    /**
     * Stores the flag either way, but keeps the given text only when the flag is true; false
     * replaces the text with an empty string. The flag is unboxed, so a null Boolean throws
     * NullPointerException.
     */
    public void setSpecialInstructions(Boolean specialInstructionsBoolean, String specialInstructions) {
        if (specialInstructionsBoolean) {
            this.specialInstructions = specialInstructions;
        } else {
            this.specialInstructions = "";
        }

        this.specialInstructionsBoolean = specialInstructionsBoolean;
    }

    public boolean isPickupHasTip () {
        return this.pickupHasTip;
    }

    public void setPickupHasTip(boolean pickupTip) {
        this.pickupHasTip = pickupTip;
    }

    public boolean isDeliveryHasTip () {
        return this.deliveryHasTip;
    }

    public void setDeliveryHasTip(boolean deliveryTip) {
        this.deliveryHasTip = deliveryTip;
    }

    public void setDeliveryOnlyArray(double[] deliveryOnlyArray) {
        this.deliveryOnlyArray = deliveryOnlyArray;
    }

    public String getPayment_processor_id () {
        return this.payment_processor_id;
    }

    public void setPayment_processor_id (String payment_processor_id) {
        this.payment_processor_id = payment_processor_id;
    }

    public void setNoOrderAhead (boolean isSet) {
        this.noOrderAhead = isSet;
    }

    public boolean getNoOrderAhead () {
        return this.noOrderAhead;
    }

    public String getManagedDeliveryID() {
        return this.managedDeliveryID;
    }

    public void setManagedDeliveryID(String managedDeliveryID) {
        this.managedDeliveryID = managedDeliveryID;
    }

    /**
     * True when the ID is non-empty; the default "" gives false.
     */
    public Boolean hasManagedDelivery() {
        return this.managedDeliveryID.length() > 0;
    }
}
