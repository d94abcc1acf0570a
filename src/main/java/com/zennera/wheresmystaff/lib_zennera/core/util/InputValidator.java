package com.zennera.wheresmystaff.lib_zennera.core.util;

import java.util.regex.Pattern;

/**
 * Checks for the registration form fields. Null input fails every check.
 */
public class InputValidator {

    private static final Pattern SPECIAL = Pattern.compile("[^\\p{L}\\p{Nd} ]");
    private static final Pattern PHONE = Pattern.compile("\\+\\d+");
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9+._%-]{1,256}@[A-Za-z0-9][A-Za-z0-9-]{0,64}(\\.[A-Za-z0-9][A-Za-z0-9-]{0,25})+");

    /**
     * True if the text holds any character other than a letter, a digit or a space.
     */
    public static boolean hasSpecialCharacters(String text) {
        return text == null || SPECIAL.matcher(text).find();
    }

    /**
     * A "+" followed by digits only.
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * At least one upper-case letter, one lower-case letter and one digit.
     */
    public static boolean isStrongPassword(String password) {
        return password != null && password.matches("(?s)(?=.*\\p{Lu})(?=.*\\p{Ll})(?=.*\\d).*");
    }
}
