package com.brideno.config;

import com.brideno.core.LVATabUtilities;

/**
 * Which fields the sign-up and log-in forms ask for. E-mail is always asked; name and password
 * can be switched off with the app properties "SignUpWithoutName" and "EmailOnlyLogin".
 */
public class LoginConfig {
    public static boolean emailRequiredForCreateAccount() {
        return true;
    }

    public static boolean emailRequiredForLogin() {
        return true;
    }

    public static boolean nameRequiredForCreateAccount() {
        return !isOn("SignUpWithoutName");
    }

    public static boolean passwordRequiredForCreateAccount() {
        return passwordRequiredForLogin();
    }

    public static boolean passwordRequiredForLogin() {
        return !isOn("EmailOnlyLogin");
    }

    private static boolean isOn(String key) {
        String value = LVATabUtilities.getAppProperty(key).trim();
        return value.equals("1") || value.equalsIgnoreCase("true");
    }
}
