/*
 * Holds the status and message that ResponseResolver passes to failure(); a status of 0 marks a
 * call that got no response at all.
 */
package com.ralbevex.yelo.retrofit2;

/**
 * The status and message of a failed call.
 */
public class APIError {
    private final int statusCode;
    private final String message;

    public APIError(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
