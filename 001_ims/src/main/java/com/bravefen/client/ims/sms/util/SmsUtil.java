package com.bravefen.client.ims.sms.util;

import com.bravefen.client.ims.sms.exception.InvalidPhoneNumberException;

/**
 * Phone numbers of the SMS service.
 */
public final class SmsUtil {

    private SmsUtil() {
    }

    /**
     * A North American number, written with or without country code and punctuation, in the E.164 form that the
     * numbers are kept in: "(555) 010-1234" and "1-555-010-1234" both give "+15550101234".
     */
    public static String validatePhoneNumber(final String number) throws InvalidPhoneNumberException {
        String digits = number == null ? "" : number.replaceAll("[\\s().+-]", "");
        if (digits.matches("1?[2-9]\\d{9}")) {
            return "+" + (digits.length() == 10 ? "1" : "") + digits;
        }
        throw new InvalidPhoneNumberException("Invalid phone number: " + number);
    }
}
