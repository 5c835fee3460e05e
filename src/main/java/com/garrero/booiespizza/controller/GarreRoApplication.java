package com.garrero.booiespizza.controller;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.garrero.booiespizza.config.ConfigKeys;
import com.garrero.booiespizza.controller.app.AppDataController;
import com.garrero.booiespizza.gcm.GCMHandler;
import com.garrero.booiespizza.model.CNRestaurant;
import com.garrero.booiespizza.util.ImageCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * The application: it loads the settings from assets/config.properties (keys in ConfigKeys)
 * and holds what the whole app shares.
 */
public class GarreRoApplication extends Application {

    private static final String CONFIG_FILE = "config.properties";

    private static GarreRoApplication instance;
    /**
     * Filled in onCreate. Before that, or if the file cannot be read, it stays empty and every
     * lookup falls back to its default.
     */
    private static Properties config = new Properties();
    private static ImageCache imageCache = new ImageCache();
    private static long refreshTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        try {
            // A missing or unreadable file is only logged and the app runs on defaults. For
            // example, the background is not blurred and every check needs a refresh.
            InputStream in = getAssets().open(CONFIG_FILE);
            config.load(in);
            in.close();
        } catch (IOException e) {
            Log.e("GarreRoApplication", "Config load failed", e);
        }
    }

    public static GarreRoApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Only valid once onCreate has set instance; before that this throws NullPointerException.
        return instance.getApplicationContext();
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    public static ImageCache getImageCache() {
        return imageCache;
    }

    public static Properties getConfig() {
        return config;
    }

    public static String getConfigString(String key, String defaultValue) {
        return config.getProperty(key, defaultValue);
    }

    public static boolean checkSetting(String key) {
        // Only the exact lowercase value "true" turns a setting on; "TRUE", "yes" or a missing key
        // all count as off.
        return "true".equals(config.getProperty(key));
    }

    public static boolean blurBackground() {
        return checkSetting(ConfigKeys.BLUR_BG);
    }

    /**
     * @return true once keep_alive_minutes have passed since the data was last downloaded
     */
    public static boolean needsRefresh() {
        // Converts minutes to milliseconds: keep_alive_minutes=15 gives 900000. A missing key
        // means 0, so any elapsed time needs a refresh. A value that is not a number throws
        // NumberFormatException.
        long keepAlive = Long.parseLong(config.getProperty(ConfigKeys.KEEP_ALIVE_MINUTES, "0")) * 60 * 1000;
        // refreshTime starts at 0, so this is true until resetRefreshTime is first called.
        return System.currentTimeMillis() - refreshTime > keepAlive;
    }

    public static void resetRefreshTime() {
        refreshTime = System.currentTimeMillis();
    }

    /**
     * @return the country of the selected restaurant, USA unless it is in Canada
     */
    public static ConfigKeys.Country getRestaurantCountry() {
        CNRestaurant restaurant = AppDataController.getInstance().getSelectedRestaurant();
        // The country code is compared without case, so "ca" also means Canada. Every other code,
        // and no selection at all, gives USA.
        if (restaurant != null && "CA".equalsIgnoreCase(restaurant.getAddress().getCountryAlpha2())) {
            return ConfigKeys.Country.CAN;
        }
        return ConfigKeys.Country.USA;
    }

    public static ConfigKeys.Currency getRestaurantCurrency() {
        return getRestaurantCountry() == ConfigKeys.Country.CAN ? ConfigKeys.Currency.CAD : ConfigKeys.Currency.USD;
    }

    /**
     * @return the GCM registration id that GCMHandler stored, or an empty string
     */
    public String getGCMKey() {
        // The file name and key must match what GCMHandler writes. An empty string means no
        // registration id has been stored.
        return getSharedPreferences(GCMHandler.class.getSimpleName(), Context.MODE_PRIVATE)
                .getString("GARRERO_GCM_REG_ID", "");
    }
}
