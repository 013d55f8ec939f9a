package com.bravoto.wanpai.util;

/**
 * Checks and display forms of user input.
 */
public class UiUtils {

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean isMobile(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** The phone with its middle four digits hidden, e.g. 138****8000. */
    public static String getPhone(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
