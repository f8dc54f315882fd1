/*
 * Stand-in for the DeveloperAPI library's ActionbarBuilder: sends an action bar text through the
 * Player of the game server stand-in.
 */
package de.domedd.developerapi.messagebuilder;

import org.bukkit.entity.Player;

public class ActionbarBuilder {

    private final String message;

    public ActionbarBuilder(String message) {
        this.message = message;
    }

    public void send(Player player) {
        player.sendActionBar(message);
    }
}
