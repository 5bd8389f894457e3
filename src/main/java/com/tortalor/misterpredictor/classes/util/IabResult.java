/*
 * Pairs a billing response code with a message; only code 0 counts as success, so every other
 * code, the helper's own negative codes included, is a failure.
 */
package com.tortalor.misterpredictor.classes.util;

public class IabResult {

    private int response;
    private String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
