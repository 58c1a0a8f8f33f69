/*
 * Preference keys for the ad opt-out flag and the promotion-prompt gate.
 */
package com.norlavex.lovetesterreal;

public class MyConstant {
    public static String REMAD = "REMAD";
    public static String ASK_REMAD = "ASK_REMAD";
}
