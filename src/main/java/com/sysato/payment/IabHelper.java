package com.sysato.payment;

/** The billing service's response codes, as IabResult shows them. */
public class IabHelper {

	private static final String[] RESPONSES = {
			"0:OK",
			"1:User Canceled",
			"2:Unknown",
			"3:Billing Unavailable",
			"4:Item unavailable",
			"5:Developer Error",
			"6:Error",
			"7:Item Already Owned",
			"8:Item not owned"
	};

	public static String getResponseDesc(int code) {
		if (code >= 0 && code < RESPONSES.length) {
			return RESPONSES[code];
		}
		return code + ":Unknown";
	}
}
