package com.talvivan.myacurite.http;

/**
 * The outcome of a plain HTTP request: its status code and, on failure, a message to show.
 */
public class Response {
    private int statusCode;
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
