package com.braderio.utils;

import java.util.regex.Pattern;

public class RegexUtils {
    /**
     * The pattern is anchored: "13812345678" matches, but 12 digits, spaces or a "+86" prefix do
     * not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * A mainland China mobile number: 11 digits starting 13 to 19.
     */
    public static boolean isMobileNO(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
