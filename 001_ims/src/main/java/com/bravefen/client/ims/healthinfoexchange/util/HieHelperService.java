package com.bravefen.client.ims.healthinfoexchange.util;

import com.bravefen.client.ims.healthinfoexchange.bo.SurescriptsPrescriberMasterCI;

/**
 * Helpers of the HIE jobs.
 */
public final class HieHelperService {

	/** Digits of a number without its area code. */
	private static final int LOCAL_DIGITS = 7;

	private HieHelperService() {
	}

	/** Splits the raw fax number into area code and number, for example "(555) 123-4567" into 555 and 1234567. */
	public static void setFax(final SurescriptsPrescriberMasterCI prescriber, final String fax) {
		final String[] parts = split(fax);
		prescriber.setFax_area_code(parts[0]);
		prescriber.setFax_number(parts[1]);
	}

	/** Splits the raw phone number into area code and number. */
	public static void setPhone(final SurescriptsPrescriberMasterCI prescriber, final String phone) {
		final String[] parts = split(phone);
		prescriber.setPhone_area_code(parts[0]);
		prescriber.setPhone_number(parts[1]);
	}

	/** The text as an SQL string literal, for example O'Hara as 'O''Hara'. */
	public static String addSingleQuote(final String text) {
		return "'" + text.replace("'", "''") + "'";
	}

	/** Area code and number of the digits of a raw number; both null for no digits. */
	private static String[] split(final String number) {
		final String digits = number == null ? "" : number.replaceAll("\\D", "");
		if (digits.isEmpty()) {
			return new String[2];
		}
		if (digits.length() <= LOCAL_DIGITS) {
			return new String[] { null, digits };
		}
		final int local = digits.length() - LOCAL_DIGITS;
		return new String[] { digits.substring(0, local), digits.substring(local) };
	}
}
