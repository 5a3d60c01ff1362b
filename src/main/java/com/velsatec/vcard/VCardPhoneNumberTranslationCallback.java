/*
 * Hook given a phone value, type, label and primary flag; returns a string.
 */
package com.velsatec.vcard;

public interface VCardPhoneNumberTranslationCallback {
	public String onValueReceived(String rawValue, int type, String label,
			boolean isPrimary);
}
