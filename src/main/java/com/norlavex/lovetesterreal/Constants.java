/*
 * Names the intent extra keys that carry the gender flag, the names text and the match percentage
 * between screens, plus the transition-type enum sent with them.
 */
package com.norlavex.lovetesterreal;

public class Constants {

    public static final String RESULT_LOVE_MATCH = "RESULT_LOVE_MATCH";
    public static final String KEY_TITLE = "anim_title";
    public static final String KEY_ANIM_TYPE = "anim_type";
    public static final String NAMES = "NAMES";
    public static final String TRY_AGAIN = "TRY_AGAIN";
    public static final String IS_BOY = "IS_BOY";

    public enum TransitionType {
        ExplodeJava, ExplodeXML, SlideJava, SlideXML, FadeJava, FadeXML
    }
}
