/*
 * Stand-in for the DeveloperAPI library's TitleBuilder: sends a title and subtitle through the
 * Player of the game server stand-in. A current game shows both with one set of timings, the
 * title's.
 */
package de.domedd.developerapi.messagebuilder;

import org.bukkit.entity.Player;

public class TitleBuilder {

    private final String title;
    private final String subtitle;
    private int fadeIn;
    private int stay;
    private int fadeOut;

    public TitleBuilder(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public TitleBuilder setTimings(int titleFadeIn, int titleStay, int titleFadeOut, int subtitleFadeIn,
                                   int subtitleStay, int subtitleFadeOut) {
        fadeIn = titleFadeIn;
        stay = titleStay;
        fadeOut = titleFadeOut;
        return this;
    }

    public void send(Player player) {
        player.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
    }
}
