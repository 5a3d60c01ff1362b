/*
 * Base checked exception that the other vcard exceptions here extend; message optional.
 */
package com.velsatec.vcard.exception;

public class VCardException extends Exception {
    public VCardException() {
    }

    public VCardException(final String message) {
        super(message);
    }
}
