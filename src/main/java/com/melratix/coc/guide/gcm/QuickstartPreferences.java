/*
 * Defines three public string constants that other code can share as fixed key or action names.
 */
package com.melratix.coc.guide.gcm;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String Registration_Token = "Registration_Token";

}
