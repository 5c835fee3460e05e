/*
 * Holds the priced totals of a validated cart. Gson fills the annotated fields, or parseJson fills
 * them from an order response whose keys differ, such as subtotal, total_due and tax_amt.
 * Discounts, credits and coupons share one items array and are told apart by their type string,
 * which the has and get scanners compare. getFees turns the delivery fee, the gratuity or service
 * fee, and the sales tax into display rows named from string resources. Besides the numbers, text
 * copies of the total and of the charged amount are kept as the response gave them.
 */
package com.garrero.booiespizza.model;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.util.ResourceUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CNShoppingCartTotals {

	/**
	 * Type values that mark an item as a coupon or a discount; parseJson assigns them and the
	 * scanners compare against them with equals, so both sides must use these constants.
	 */
	private static final String COUPON = "coupon";
	private static final String DISCOUNT = "discount";
	
	@SerializedName("cart_items")
	private CNShoppingCartValidationItem[] items;
	
	@SerializedName("order_id")
	private String orderId;
	
	@SerializedName("pre_discount")
	private double preDiscountSubTotal;
	
	@SerializedName("sub_total")
	private double subTotal;
	
	@SerializedName("total")
	private double total;
	
	@SerializedName("sales_tax")
	private double salesTax;
	
	@SerializedName("delivery_fee")
	private double deliveryFee;
	
	@SerializedName("delivery_fee_items")
	private double deliveryFeeItems; //We don't use this here in android.
	
	@SerializedName("tip")
	private double additionalTip;
	
	@SerializedName("delivery")
	private boolean delivery;
	
	@SerializedName("service_fee")
	private CNShoppingCartServiceFee serviceFee;

	@SerializedName("gratuity")
	private CNShoppingCartServiceFee gratuity;
	
	/**
	 * Tip as text, written by setAdditionalTip or setAdditionalTipString.
	 */
	private String tipString;
	/**
	 * Raw text of the response's total key, set only by parseJson.
	 */
	private String validatedTotal;
	
	/**
	 * Text of the amount actually charged: total_due when the response has it, otherwise total.
	 */
	private String actualCharge;
	
	public String getOrderId() {
		return orderId;
	}
	
	/**
	 * Returns true at the first coupon item; a null items array means no coupon.
	 */
	public boolean hasCoupon() {
		if (items != null) {
			for (CNShoppingCartValidationItem item : items) {
				if (item.getType().equals(COUPON)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * First coupon in array order, or null when there is none or items is null.
	 */
	public CNShoppingCartValidationItem getCoupon() {
		if (items != null) {
			for (CNShoppingCartValidationItem item : items) {
				if (item.getType().equals(COUPON)) {
					return item;
				}
			}
		}
		
		return null;
	}
	
	public boolean isDelivery() {
		return delivery;
	}

	public void setDelivery(boolean delivery) {
		this.delivery = delivery;
	}

	public CNShoppingCartServiceFee getServiceFee() {
		return serviceFee;
	}

	public void setServiceFee(CNShoppingCartServiceFee serviceFee) {
		this.serviceFee = serviceFee;
	}

	public CNShoppingCartServiceFee getGratuity() {
		return gratuity;
	}
	
	public void setGratuity(CNShoppingCartServiceFee gratuity) {
		this.gratuity = gratuity;
	}

	public CNShoppingCartValidationItem[] getItems() {
		return items;
	}

	public void setItems(CNShoppingCartValidationItem[] items) {
		this.items = items;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public double getPreDiscountSubTotal() {
		return preDiscountSubTotal;
	}

	public double getDeliveryFee() {
		return deliveryFee;
	}

	public void setDeliveryFee(double deliveryFee) {
		this.deliveryFee = deliveryFee;
	}

	public double getSalesTax() {
		return salesTax;
	}
	
	public void setSalesTax(double salesTax) {
		this.salesTax = salesTax;
	}

	public double getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(double subTotal) {
		this.subTotal = subTotal;
	}

	public double getTotal() {
		return total;
	}
	
	public void setTotal(double total) {
		this.total = total;
	}
	
	/**
	 * Everything in the total that is neither tip nor subtotal; for example, total 25.00, tip 3.00
	 * and subtotal 18.00 give 4.00. Double arithmetic can leave tiny remainders.
	 */
	public double getTaxesAndFees() {
		return (total - additionalTip) - subTotal;
	}
	
	public double getAdditionalTip() {
		return additionalTip;
	}
	
	/**
	 * Also reformats tipString with the mp_price_clean resource pattern under Locale.US, so text
	 * and number stay in step; setAdditionalTipString alone changes only the text.
	 */
	public void setAdditionalTip(double additionalTip) {
		this.additionalTip = additionalTip;
		setAdditionalTipString(String.format(
				Locale.US,
				ResourceUtil.getString(R.string.mp_price_clean),
				additionalTip));
	}
	
	public void setAdditionalTipString(String dollarsAmount) {
		this.tipString = dollarsAmount;
	}
	
	private void setValidatedTotal(String dollarsAmount) {
		this.validatedTotal = dollarsAmount;
	}
	
	public String getValidatedTotal() {
		return this.validatedTotal;
	}
	
	/**
	 * Counts a positive delivery fee without checking the delivery flag that getFees requires.
	 */
	public boolean hasFees() {
		return (salesTax > 0) || (deliveryFee > 0) || hasServiceFee() || hasGratFee();
	}
	
	public boolean hasServiceFee() { 
		return serviceFee != null && serviceFee.getValue() > 0; 
	}
	
	public boolean hasGratFee() {
		return gratuity != null && gratuity.getValue() > 0; 
	}
	
	/**
	 * Builds rows in a fixed order. The delivery fee comes first, only when delivery is set and
	 * the fee is positive. Next comes at most one of gratuity or service fee, and gratuity wins
	 * when both are positive. Sales tax comes last. Zero amounts give no row, so an empty list
	 * means nothing to show.
	 */
	public ArrayList<CNShoppingCartValidationFee> getFees() {
		ArrayList<CNShoppingCartValidationFee> fees =
                new ArrayList<CNShoppingCartValidationFee>();
		
		if (delivery && deliveryFee > 0) {
			fees.add(new CNShoppingCartValidationFee(
					ResourceUtil.getString(R.string.mc_delivery_fee), deliveryFee, ""));
		} 
		if (gratuity != null && gratuity.getValue() > 0) {
			fees.add(new CNShoppingCartValidationFee(gratuity.getName(), gratuity.getValue(), gratuity.getDescription()));
		} else if (serviceFee != null && serviceFee.getValue() > 0) {
			fees.add(new CNShoppingCartValidationFee(serviceFee.getName(), serviceFee.getValue(), serviceFee.getDescription()));
		}	
		
		if (salesTax > 0) {
			fees.add(new CNShoppingCartValidationFee(
					ResourceUtil.getString(R.string.mc_sales_tax), salesTax, ""));
		}
		
		return fees;
	}
	
	/**
	 * Coupons carry their own type and are not counted as discounts here.
	 */
	public boolean hasDiscounts() {
		boolean hasDiscounts = false;
		if (items != null) {
			for (CNShoppingCartValidationItem item : items) {
				if (item.getType().equals(DISCOUNT)) {
					return true;
				}
			}
		}
		
		return hasDiscounts;
	}
	
	/**
	 * Collects every discount item in array order, excluding coupons; returns an empty list rather
	 * than null.
	 */
	public ArrayList<CNShoppingCartValidationItem> getDiscounts() {
		ArrayList<CNShoppingCartValidationItem> discountsArrayList =
                new ArrayList<CNShoppingCartValidationItem>();
		
		if (items != null) {
			for (CNShoppingCartValidationItem item : items) {
				if (item.getType().equals(DISCOUNT)) {
					discountsArrayList.add(item);
				}
			}
		}
		
		return discountsArrayList;
	}
	
	/**
	 * subtotal and tip are required, since getDouble throws JSONException when either is missing;
	 * every other key is optional and leaves its field unchanged when absent.
	 */
	public void parseJson(JSONObject response) throws JSONException {
		setSubTotal(response.getDouble("subtotal"));
		
		// total_due wins over total for both the charge text and the numeric total, while
		// validatedTotal below is always taken from total.
		if (response.has("total_due")) {
			actualCharge = response.getString("total_due");
			setTotal(response.getDouble("total_due"));
		} else if (response.has("total")) {
			actualCharge = response.getString("total");
			setTotal(response.getDouble("total"));
		}
		
		if (response.has("total")) {
			setValidatedTotal(response.getString("total"));
		}
		
		// tax_amt is preferred; sales_tax is the fallback key.
		if (response.has("tax_amt")) {
			setSalesTax(response.getDouble("tax_amt"));
		} else if (response.has("sales_tax")) {
			setSalesTax(response.getDouble("sales_tax"));
		}
		
		if (response.has("gratuity")) {
			setGratuity(new CNShoppingCartServiceFee(response.getDouble(
					"gratuity"), ResourceUtil.getString(R.string.gratuity)));
		}
		
		if (response.has("service_fee")) {
			setServiceFee(new CNShoppingCartServiceFee(response.getDouble(
					"service_fee"), ResourceUtil.getString(R.string.service_fee)));
		}
		
		// Only ever sets delivery to true; any other method leaves the earlier value in place.
		if (response.has("fulfill_method") && response
				.getString("fulfill_method").compareTo("delivery") == 0) {
			this.delivery = true;
		}
		
		// An explicit JSON null fee becomes 0 instead of making getDouble throw.
		if (response.has("delivery_fee")) {
			setDeliveryFee((response.get("delivery_fee") == JSONObject
					.NULL ? 0 : response.getDouble("delivery_fee")));
		}
		
		if (response.has("id")) {
			setOrderId(response.getString("id"));
		}
		
		// Discounts and credits are both collected as cart items.
		ArrayList<CNShoppingCartValidationItem> items = new ArrayList<CNShoppingCartValidationItem>();
		if (response.has("discounts")) {
			JSONArray discounts = response.getJSONArray("discounts");
			
			for (int i = 0; i < discounts.length(); i++) {
				JSONObject discount = discounts.getJSONObject(i);
				CNShoppingCartValidationItem item = new CNShoppingCartValidationItem();
				item.getServing_size().setName(discount.getString("description"));
				item.getServing_size().setPrice(discount.getDouble("amount"));
				item.getServing_size().setIs_taxable(discount.getBoolean("taxed"));
				item.setId(discount.getString("id"));
				// A promo_code entry becomes a coupon, found by hasCoupon and getCoupon; any other
				// type is a plain discount.
				if ("promo_code".equals(discount.getString("type"))) {
					item.setType(COUPON);
				} else {
					item.setType(DISCOUNT);
				}
				item.setTotal(discount.getDouble("amount"));
				item.setQuantity(1);
				item.setName(discount.getString("name"));
				items.add(item);
			}
		}
		
		// Credits are treated as untaxed discounts
		if (response.has("credits")) {
			JSONArray discounts = response.getJSONArray("credits");
			
			for (int i = 0; i < discounts.length(); i++) {
				JSONObject discount = discounts.getJSONObject(i);
				CNShoppingCartValidationItem item = new CNShoppingCartValidationItem();
				item.getServing_size().setName(discount.getString("description"));
				item.getServing_size().setPrice(discount.getDouble("amount"));
				// Credits are always untaxed and named Discount, whatever the response says.
				item.getServing_size().setIs_taxable(false);
				item.setId(discount.getString("id"));
				item.setType(DISCOUNT);
				item.setTotal(discount.getDouble("amount"));
				item.setQuantity(1);
				item.setName("Discount");
				items.add(item);
			}
		}

		// The items array is replaced only when at least one discount or credit arrived; otherwise
		// the previous items stay.
		if (items.size() > 0) {
			this.items = items.toArray(new CNShoppingCartValidationItem[items.size()]);
		}
		
		setAdditionalTip(response.getDouble("tip"));
	}
	
	public String getValidatedTotalActualCharge() {
		return actualCharge;
	}
	
	/**
	 * Read-only row pairing a fee's display name, amount and description.
	 */
	public class CNShoppingCartValidationFee {
		private String name;
		private double price;
		private String desc;
		
		public CNShoppingCartValidationFee(String name, double price, String desc) {
			this.name = name;
			this.price = price;
			this.desc = desc;
		}
		
		public String getName() {
			return name;
		}
		
		public double getPrice() {
			return price;
		}
		
		public String getDescription() {
			return desc;
		}
	}
}
