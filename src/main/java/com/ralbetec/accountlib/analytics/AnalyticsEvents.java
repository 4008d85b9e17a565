/*
 * Holds the built-in event names and normalizes partner event names so they carry the custom_
 * prefix exactly once, at the start.
 */
package com.ralbetec.accountlib.analytics;

/**
 * Built-in SDK analytics event names.
 */
public final class AnalyticsEvents {
    public static final String SDK_INIT = "siory_sdk_init";
    public static final String REGISTER = "siory_register";
    public static final String LOGIN = "siory_login";
    public static final String LOGOUT = "siory_logout";
    public static final String IDENTIFY = "siory_identify";
    public static final String CUSTOM_PREFIX = "custom_";

    /**
     * Partner business events: sent as-is if the action already starts with {@link #CUSTOM_PREFIX},
     * otherwise the prefix is added.
     */
    public static String custom(String partnerAction) {
        if (partnerAction == null) {
            return CUSTOM_PREFIX;
        }
        // Trimming comes first, so " buy " becomes "custom_buy" and " custom_buy" stays
        // "custom_buy"; null yields the bare prefix.
        String t = partnerAction.trim();
        if (t.startsWith(CUSTOM_PREFIX)) {
            return t;
        }
        return CUSTOM_PREFIX + t;
    }
}
