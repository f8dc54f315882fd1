package com.privovel.integration.util;

import java.util.Optional;

import org.json.simple.JSONObject;

/**
 * Response of an API request: the JSON object that was read, or the exception that stopped it
 */
public class ApiResponse {

    private final JSONObject result;
    private final Exception exception;

    public ApiResponse(JSONObject result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Optional<Exception> getException() {
        return Optional.ofNullable(exception);
    }

    public JSONObject getResult() {
        return result;
    }
}
