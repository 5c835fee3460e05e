package com.garrero.booiespizza.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for a response payload with arrays of menus, past orders and restaurants under the
 * keys "menus", "orders" and "restaurants". A key missing from the JSON leaves its array null, and
 * orders have no setter.
 */
public class ResponseObject {

    @SerializedName("menus")
    private CNMenu[] menus;
    @SerializedName("orders")
    private CNPastOrder[] orders;
    @SerializedName("restaurants")
    private CNRestaurant[] restaurants;

    public CNPastOrder[] getOrders() {
        return orders;
    }

    public CNMenu[] getMenus ( ) {
        return menus;
    }

    public CNRestaurant[] getRestaurants ( ) {
        return restaurants;
    }

    public void setMenus(CNMenu[] cnMenus ){
        this.menus = cnMenus;
    }

    public void setRestaurants(CNRestaurant[] cnRestaurants){
        this.restaurants = cnRestaurants;
    }
}
