/*
 * VCardException subtype that the nested and agent exceptions here extend.
 */
package com.velsatec.vcard.exception;

public class VCardNotSupportedException extends VCardException {
    public VCardNotSupportedException() {
    }
    
    public VCardNotSupportedException(final String message) {
        super(message);
    }
}
