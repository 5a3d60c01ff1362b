/*
 * Checked VCardNotSupportedException subtype, built either without a message or with one passed
 * up.
 */
package com.velsatec.vcard.exception;

public class VCardAgentNotSupportedException extends VCardNotSupportedException {
    public VCardAgentNotSupportedException() {
        
    }
    
    public VCardAgentNotSupportedException(final String message) {
        super(message);
    }
}
