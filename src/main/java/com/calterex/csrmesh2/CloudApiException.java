/*
 * Unchecked exception with only a message, thrown here in place of ApiException.
 */
package com.calterex.csrmesh2;

public class CloudApiException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CloudApiException(String message) {
        super(message);
    }

}
