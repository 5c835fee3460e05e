/*
 * Gathers the string keys for configurable settings, plus two small enums for currency and
 * country. Several constant names differ from their values (NET_EMULATION holds
 * "emulate_garrero_api"), so search by value when tracing a key.
 */
package com.garrero.booiespizza.config;

// Configurable Keys
public class ConfigKeys {
    public static final String KEEP_ALIVE_MINUTES = "keep_alive_minutes";
    public static final String NET_EMULATION = "emulate_garrero_api";
    public static final String SHUT_OFF_SSL = "shut_off_ssl";
    public static final String ABOUT_REST = "activate_about_restaurant";
    public static final String ORDER_HIST = "activate_order_history";
    public static final String GOOGLE_PLUS = "activate_google_plus";
    public static final String DELIVERY_REDIRECT = "redirect_delivery";
    public static final String SHOW_INSTRUCTIONS = "show_instructions";
    public static final String ADDRESS_MODE = "address_mode";
    public static final String BLUR_BG = "blur_background";
    public static final String SHOW_TIP = "show_tip";
    public static final String API_BASE_URL = "api_base_url";

    public enum Currency {
        USD("USD"),
        CAD("CAD");
        private final String name;

        Currency(String name) {
            this.name = name;
        }

        /**
         * Returns the code passed to the constructor, which here matches name(), so USD prints as
         * "USD"; each new constant must pass its code explicitly.
         */
        public String toString() {
            return name;
        }
    }

    /**
     * Has no fields or methods, so its text form is just the constant name.
     */
    public enum Country {
        USA,
        CAN
    }

}
