/*
 * Payment breakdown of a past order as read by Gson, one float per JSON key, with the JSON key
 * "subtotal" mapped to subTotal. A key absent from the JSON leaves its field at 0, and the class
 * has no setters, so the values only come from deserialization.
 */
package com.garrero.booiespizza.model;

import com.google.gson.annotations.SerializedName;

public class CNPastOrderPayment {
    @SerializedName("refund")
    private float refund;

    @SerializedName("delivery")
    private float delivery;

    @SerializedName("pay")
    private float pay;

    @SerializedName("tax")
    private float tax;

    @SerializedName("total")
    private float total;

    @SerializedName("tip")
    private float tip;

    @SerializedName("subtotal")
    private float subTotal;

    public float getRefund () {
        return refund;
    }

    public float getDelivery () {
        return delivery;
    }

    public float getPay () {
        return pay;
    }

    public float getTax () {
        return tax;
    }

    public float getTotal () {
        return total;
    }

    public float getTip () {
        return tip;
    }

    public float getSubTotal () {
        return subTotal;
    }

}
