/*
 * Builds display text for prices, price ranges and phone numbers. Price methods read format
 * patterns and the "free" label from string resources through ResourceUtil and always format with
 * Locale.US, so decimals use a dot on any device. A price of exactly zero is replaced by the
 * "free" label, which most methods color with a ForegroundColorSpan.
 */
package com.garrero.booiespizza.config;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.util.ResourceUtil;

import java.util.Locale;

public class StringFormats {

    /**
     * Wraps the whole "free" label in one color span, from index 0 to its length.
     */
    public static CharSequence getFreeString() {
        int color = ResourceUtil.getColor(R.color.menu_item_option_free);
        String freeText = ResourceUtil.getString(R.string.mp_free);
        Spannable spannable = new SpannableString(freeText);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        spannable.setSpan(span, 0, freeText.length(), 0);
        return spannable;
    }

    /**
     * The zero check is an exact double comparison, so 0.001 is formatted as a price, not shown as
     * free; negative values go straight into the pattern.
     */
    public static CharSequence formatAdditivePrice(double price) {
        CharSequence priceText;
        if (price == 0) {
            priceText = getFreeString();
        } else {
            priceText = String.format(Locale.US, ResourceUtil.getString(R.string.mp_additive_price), price);
        }
        return priceText;
    }

    public static CharSequence formatSubtractivePrice(double price) {
        CharSequence priceText;
        if (price == 0) {
            priceText = getFreeString();
        } else {
            priceText = String.format(Locale.US, ResourceUtil.getString(R.string.mp_subtractive_price), price);
        }
        return priceText;
    }

    /**
     * Unlike the additive and subtractive forms, zero here returns the plain uncolored "free"
     * string.
     */
    public static CharSequence formatPrice(double price) {
        CharSequence priceText;
        if (price == 0) {
            priceText = ResourceUtil.getString(R.string.mp_free);
        } else {
            priceText = String.format(Locale.US, ResourceUtil.getString(R.string.mp_price), price);
        }
        return priceText;
    }

    /**
     * Trims the input, then reformats by length: "5551234567" becomes "(555) 123-4567" and
     * "5551234" becomes "555-1234"; any other length comes back trimmed but unchanged. A null
     * argument throws NullPointerException at trim.
     */
    public static CharSequence getFormattedPhoneNumber(String phoneDigits) {
        phoneDigits = phoneDigits.trim();
        CharSequence formattedPhoneNumber = phoneDigits;
        if (phoneDigits.length() == 10) {
            formattedPhoneNumber = String.format(Locale.US,
                "(%s) %s-%s", phoneDigits.substring(0, 3), phoneDigits.substring(3, 6), phoneDigits.substring(6, 10));
        } else if (phoneDigits.length() == 7) {
            formattedPhoneNumber = String.format(Locale.US,
                "%s-%s", phoneDigits.substring(0, 3), phoneDigits.substring(3, 7));
        }
        return formattedPhoneNumber;
    }

    /**
     * Same length rules with dots: "5551234567" becomes "555.123.4567" and "5551234" becomes
     * "555.1234".
     */
    public static CharSequence getFormattedPhoneNumber2(String phoneDigits) {
        phoneDigits = phoneDigits.trim();
        CharSequence formattedPhoneNumber = phoneDigits;
        if (phoneDigits.length() == 10) {
            formattedPhoneNumber = String.format(Locale.US,
                "%s.%s.%s", phoneDigits.substring(0, 3), phoneDigits.substring(3, 6), phoneDigits.substring(6, 10));
        } else if (phoneDigits.length() == 7) {
            formattedPhoneNumber = String.format(Locale.US,
                "%s.%s", phoneDigits.substring(0, 3), phoneDigits.substring(3, 7));
        }
        return formattedPhoneNumber;
    }

    /**
     * Both ends zero gives the colored "free" label alone; only a zero lower end embeds the label
     * in the range-end pattern and colors just that label.
     */
    public static CharSequence formatAdditivePriceRange(double lowerPrice, double upperPrice) {
        CharSequence priceRangeText;
        if (lowerPrice == 0 && upperPrice == 0) {
            priceRangeText = getFreeString();
        } else if (lowerPrice == 0) {
            int color = ResourceUtil.getColor(R.color.menu_item_option_free);
            String freeText = ResourceUtil.getString(R.string.mp_free);
            priceRangeText = String.format(Locale.US, ResourceUtil.getString(R.string.mp_range_end), freeText, upperPrice);
            Spannable spannable = new SpannableString(priceRangeText);
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            // indexOf finds the first match of the label in the formatted text, so the span covers
            // that occurrence even if the pattern repeats the word.
            int freeStart = priceRangeText.toString().indexOf(freeText);
            spannable.setSpan(span, freeStart, freeStart + freeText.length(), 0);
            priceRangeText = spannable;
        } else {
            priceRangeText = String.format(Locale.US, ResourceUtil.getString(R.string.mp_range), lowerPrice, upperPrice);
        }
        return priceRangeText;
    }
}
