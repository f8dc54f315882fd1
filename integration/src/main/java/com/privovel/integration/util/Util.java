package com.privovel.integration.util;

import com.privovel.integration.PrivoVel;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Util {

    /**
     * GETs the url and calls the callback once with its JSON object, or with the exception of a failed
     * connection, status or parse. From the server's main thread the request runs in an async task and
     * the callback back on the main thread; from any other thread both run on the calling thread.
     */
    public static void readUrl(String url, ApiCallback callback) {
        if (!Bukkit.isPrimaryThread()) {
            callback.done(request(url));
            return;
        }
        Bukkit.getScheduler().runTaskAsynchronously(PrivoVel.instance, () -> {
            ApiResponse response = request(url);
            Bukkit.getScheduler().runTask(PrivoVel.instance, () -> callback.done(response));
        });
    }

    private static ApiResponse request(String url) {
        try (Reader reader = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
            return new ApiResponse((JSONObject) new JSONParser().parse(reader), null);
        } catch (Exception e) {
            return new ApiResponse(null, e);
        }
    }
}
