package org.it.itian.okani.utl;

import java.util.regex.Pattern;

/**
 * Plain input checks for the sign-in, sign-up and profile forms; a null value never validates.
 */
public class RegexUtil {

    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    /**
     * 8 to 15 digits, with an optional leading "+".
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("\\+?[0-9]{8,15}");
    /**
     * At least 6 characters, none of them spaces.
     */
    private static final Pattern PASSWORD_PATTERN = Pattern.compile("\\S{6,}");
    /**
     * Letters of any alphabet and spaces, 2 to 50 characters, starting with a letter.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("\\p{L}[\\p{L} ]{1,49}");
    /**
     * The extension is matched case-insensitively, so "A.PNG" passes; at least one character must
     * come before the dot.
     */
    private static final Pattern IMAGE_PATTERN =
            Pattern.compile(".+\\.(jpg|jpeg|png|gif|bmp|webp)", Pattern.CASE_INSENSITIVE);

    public static boolean validateEmail(String strEmail) {
        return matches(EMAIL_PATTERN, strEmail);
    }

    public static boolean validateMobileNumber(String strNumber) {
        return matches(MOBILE_PATTERN, strNumber);
    }

    public static boolean validatePassword(String strPassword) {
        return matches(PASSWORD_PATTERN, strPassword);
    }

    /**
     * Surrounding spaces are ignored.
     */
    public static boolean validateName(String strName) {
        return strName != null && matches(NAME_PATTERN, strName.trim());
    }

    /**
     * True for an image file name with an extension, e.g. "offer_1.png".
     */
    public static boolean validateImage(String strImageName) {
        return matches(IMAGE_PATTERN, strImageName);
    }

    private static boolean matches(Pattern pattern, String strValue) {
        // The whole string must fit the pattern, not just a part of it; null is rejected before
        // matching.
        return strValue != null && pattern.matcher(strValue).matches();
    }
}
