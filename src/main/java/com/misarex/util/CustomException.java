package com.misarex.util;

/**
 * Unchecked wrapper for a checked exception.
 */
public class CustomException extends RuntimeException {

    public CustomException(Throwable cause) {
        super(cause);
    }
}
