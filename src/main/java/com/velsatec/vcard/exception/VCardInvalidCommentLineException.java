/*
 * Subtype of VCardInvalidLineException, and so a VCardException, built bare or with a message
 * passed up.
 */
package com.velsatec.vcard.exception;

public class VCardInvalidCommentLineException extends VCardInvalidLineException {
    public VCardInvalidCommentLineException() {
    }
    
    public VCardInvalidCommentLineException(final String message) {
        super(message);
    }
}
