/*
 * VCardException subtype; its message constructor hands the text to the superclass.
 */
package com.velsatec.vcard.exception;

public class VCardInvalidLineException extends VCardException {
    public VCardInvalidLineException() {
    }
    
    public VCardInvalidLineException(final String message) {
        super(message);
    }
}
