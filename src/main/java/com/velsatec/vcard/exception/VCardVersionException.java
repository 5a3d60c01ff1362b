/*
 * Direct VCardException subtype; the message, if given, goes to the parent constructor.
 */
package com.velsatec.vcard.exception;

public class VCardVersionException extends VCardException {
    public VCardVersionException() {
    }
    
    public VCardVersionException(final String message) {
        super(message);
    }
}
