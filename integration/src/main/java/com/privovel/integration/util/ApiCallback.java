package com.privovel.integration.util;

/**
 * Callback invoked with the response of an API request
 */
@FunctionalInterface
public interface ApiCallback {

    /**
     * Called once with the response of the request that was given this callback.
     */
    void done(ApiResponse response);

}
