/*
 * Wraps calls to the vote site's getServer and getPlayer endpoints behind a lazily created
 * singleton, sending the secret from PrivoVel.instance with each request. getServer and getPlayer
 * are refreshers: guarded by a cooldown keyed per call, and per player name for players, they
 * store successful answers in PrivoVel.instance.server or in cachedUsers. The int and boolean
 * getters instead each send their own request and return a value the response callback wrote into
 * a one-element array, falling back to 0 or false when nothing was written. Server name and owner
 * come from the fields checkServer filled at startup.
 */
package com.privovel.integration.api;

import com.privovel.integration.PrivoVel;
import com.privovel.integration.util.ChatFormat;
import com.privovel.integration.util.Cooldown;
import com.privovel.integration.util.Util;

import java.util.HashMap;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.json.simple.JSONObject;

/**
 * Singleton client for the vote site. It reads the secret and the cached server data from
 * PrivoVel.instance.
 */
public class PrivoVelAPI {
    /**
     * Created on the first getInstance call, which the static api field in PrivoVel makes when
     * that class is initialized.
     */
    private static PrivoVelAPI instance;

    // cached users
    public HashMap<Player, JSONObject> cachedUsers = new HashMap<Player, JSONObject>();

    /**
     * Shared by getServer and getPlayer; its keys are "getServer" and "getPlayer:" followed by a
     * player name.
     */
    final Cooldown cooldown = new Cooldown(180, true);

    /**
     * The constructor assigns instance itself, so the object built by new needs no storing here.
     */
    public static PrivoVelAPI getInstance() {
        if (PrivoVelAPI.instance == null) {
            new PrivoVelAPI();
        }
        return PrivoVelAPI.instance;
    }

    protected PrivoVelAPI() {
        PrivoVelAPI.instance = this;
    }

    // gets cached users
    public HashMap getCachedUsers () {
        return this.cachedUsers;
    }

    // refreshes the cached server information
    public void getServer() {
        // The cooldown is set right after the request is issued, whatever the answer, so a failed
        // refresh also waits out the cooldown before the next try.
        if (!cooldown.isCooldown("getServer", true)) {

            Util.readUrl("https://votes.example/api/getServer?secret=" + PrivoVel.instance.getSecret(), response -> {
                if (response.getException().isPresent()) {
                    return;
                }
                JSONObject jsonData = response.getResult();
                Boolean success = (Boolean) jsonData.get("success");

                // Only an answer with success true replaces the cached server object; any other
                // answer keeps the data from startup.
                if (success == true)
                    PrivoVel.instance.server = jsonData;

            });

            cooldown.setCooldown("getServer", true);
        }
    }

    // gets a player
    public void getPlayer(Player player) {

        // Each player has a "getPlayer" cooldown key of their own.
        if (!cooldown.isCooldown("getPlayer:" + player.getName(), true)) {

            Util.readUrl("https://votes.example/api/getPlayer?username=" + player.getName() + "&secret=" + PrivoVel.instance.getSecret(), response -> {
                if (response.getException().isPresent()) {
                    return;
                }
                JSONObject jsonData = response.getResult();

                Boolean success = (Boolean) jsonData.get("success");

                // The map is keyed by the Player object, so a later lookup must pass that same
                // Player; a newer successful answer overwrites the older one.
                if (success == true) {
                    if (cachedUsers.containsKey(player)) {
                        cachedUsers.replace(player, jsonData);
                    } else {
                        cachedUsers.put(player, jsonData);
                    }
                }
            });

            cooldown.setCooldown("getPlayer:" + player.getName(), true);
        }
    }

    // gets server name
    public String getServerName() {
        // Null until checkServer succeeds; callers get an empty string instead.
        if (PrivoVel.instance.serverName == null) {
            return "";
        }
        return PrivoVel.instance.serverName;
    }

    // gets server owner
    public String getServerOwner() {
        if (PrivoVel.instance.serverOwner == null) {
            return "";
        }
        return PrivoVel.instance.serverOwner;
    }

    // gets server secret
    public String getServerSecret() {
        return PrivoVel.instance.getSecret();
    }

    // gets server votes total
    public int getServerTotalVotes () {
        // A one-element array lets the lambda store the result, since it cannot assign a local
        // variable; if the callback returned early or has not written yet, the array's default 0
        // is returned.
        int [] votes_total = new int[1];

        Util.readUrl("https://votes.example/api/getServer?secret=" + PrivoVel.instance.getSecret(), response -> {
            if (response.getException().isPresent()) {
                return;
            }
            JSONObject jsonData = response.getResult();

            // votes_total is parsed from its text form, so a JSON integer such as 42 becomes the
            // int 42.
            votes_total[0] = Integer.parseInt(jsonData.get("votes_total").toString());
        });

        return votes_total[0];
    }

    // gets server today votes
    public int getServerTodayVotes () {
        int [] votes_today = new int[1];

        Util.readUrl("https://votes.example/api/getServer?secret=" + PrivoVel.instance.getSecret(), response -> {
            if (response.getException().isPresent()) {
                return;
            }
            JSONObject jsonData = response.getResult();

            votes_today[0] = Integer.parseInt(jsonData.get("votes_today").toString());
        });

        return votes_today[0];
    }

    // gets server favourites
    public int getServerFavourites () {
        // Same array pattern as getServerTotalVotes, reading the favourites field instead.
        int [] favourites = new int[1];

        Util.readUrl("https://votes.example/api/getServer?secret=" + PrivoVel.instance.getSecret(), response -> {
            if (response.getException().isPresent()) {
                return;
            }
            JSONObject jsonData = response.getResult();

            favourites[0] = Integer.parseInt(jsonData.get("favourites").toString());
        });

        return favourites[0];
    }

    // get player unclaimed votes
    public int getPlayerUnclaimed (Player player) {
        int[] votes = new int[1];

        // Unlike the getServer getters, a failed request here is logged as an error before the
        // default 0 is returned.
        Util.readUrl("https://votes.example/api/getPlayer?username=" + player.getName() + "&secret=" + PrivoVel.instance.getSecret(), response -> {

            if (response.getException().isPresent()) {
                ChatFormat.log(ChatFormat.LogType.ERROR, "Failed to get Player: " + response.getException().get());
                return;
            }

            JSONObject jsonData = response.getResult();
            votes[0] = Integer.parseInt(jsonData.get("unclaimed_total").toString());

        });

        return votes[0];
    }

    // get player total votes
    public int getPlayerTotalVotes (OfflinePlayer player) {
        int[] votes = new int[1];

        Util.readUrl("https://votes.example/api/getPlayer?username=" + player.getName() + "&secret=" + PrivoVel.instance.getSecret(), response -> {

            if (response.getException().isPresent()) {
                ChatFormat.log(ChatFormat.LogType.ERROR, "Failed to get Player: " + response.getException().get());
                return;
            }

            JSONObject jsonData = response.getResult();

            votes[0] = Integer.parseInt(jsonData.get("votes_total").toString());
        });

        return votes[0];
    }

    // gets player today votes
    @Deprecated
    public String getPlayerTodayVotes (Player player) {
        // Always returns this fixed text; hasVoted gives the actual answer.
        return "DEPRECATED, PLEASE USE hasVoted INSTEAD";
    }

    // returns if the player has voted
    public boolean hasVoted (OfflinePlayer player) {
        boolean[] state = new boolean[1];

        Util.readUrl("https://votes.example/api/getPlayer?username=" + player.getName() + "&secret=" + PrivoVel.instance.getSecret(), response -> {

            if (response.getException().isPresent()) {
                ChatFormat.log(ChatFormat.LogType.ERROR, "Failed to get Player: " + response.getException().get());
                return;
            }

            JSONObject jsonData = response.getResult();

            // Voted means at least one vote today: 1 gives true, 0 gives false, and a failed
            // request also leaves the default false.
            int votes_today = Integer.parseInt(jsonData.get("votes_today").toString());

            if (votes_today > 0) {
                state[0] = true;
            } else {
                state[0] = false;
            }

        });

        return state[0];
    }
}
