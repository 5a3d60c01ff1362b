package com.telnovel.tudcsdk.utils;

public class PhoneNumUtils {
    public static String removeSpaceInPhoneNum(String phoneNumber) {
        // "\\s*" removes every whitespace character, including tabs and newlines, not only spaces.
        return phoneNumber.replaceAll("\\s*", "");
    }

    // returns true if the phone number has at least 6 characters
    public static boolean isPhoneNumAtLeast8(String phoneNumber) {
        // Counts characters, not digits, so remove spaces first if they should not count.
        return phoneNumber.length() >= 6;
    }
}
