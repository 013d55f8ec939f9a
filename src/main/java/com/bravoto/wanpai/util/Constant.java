package com.bravoto.wanpai.util;

/**
 * Flags the screens share while the app runs.
 */
public class Constant {
    /** Set by login: Mine reloads the user on its next resume. */
    public static boolean LOGIN_STATUS;
    /** Mine reloads the user on its next resume. */
    public static boolean MY_INFO_STATUS;
    /** Settings reloads the user on its next resume. */
    public static boolean MY_INFO_STATUS_set;
    /** Whether the user's deposit is paid, as Mine last read it. */
    public static boolean ISDEPOSIT;
    /** The city id of the address being edited. */
    public static String RECEIVEADDRESSID;
}
