/*
 * VCardNotSupportedException subtype, constructed bare or with a message passed upward.
 */
package com.velsatec.vcard.exception;

public class VCardNestedException extends VCardNotSupportedException {
    public VCardNestedException() {
    }
    
    public VCardNestedException(final String message) {
        super(message);
    }
}
