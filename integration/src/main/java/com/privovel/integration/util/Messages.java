/*
 * Holds each chat message as a key path in a YAML file plus a built-in default. toString looks the
 * path up in the file given to setFile, falls back to the default when the key is absent, and
 * turns '&' codes into colors.
 */
package com.privovel.integration.util;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;

public enum Messages {

    PREFIX("prefix", "&6&l[PrivoVel] &7"),
    /**
     * Placeholders such as {time}, {link} and {username} are left in the text; toString does not
     * fill them.
     */
    COOLDOWN("errors.cooldown", "&cYou have to wait {time} seconds before doing that again!"),
    PERMISSION("errors.permission", "&cYou don't have permissions to do that!"),
    UNKNOWN("errors.unknown", "&cAn error has ocurred, please contact us on discord: http://discord.example"),
    ONLY_PLAYER("errors.only_player", "&cThis command can only be executed by a player!"),
    CAN_VOTE("general.can_vote", "&7You haven't voted today! Do you want to get rewards for voting us? You can do it on &b{link}"),
    ANNOUNCEMENT("general.announcement", "&7The player &e{username} &7have voted for the server and obtained their rewards! &aUse &9/vote&a and obtain yours"),
    INCORRECT_KEY("errors.incorrect_key","&cThe entered secret key is invalid, please, check that you've entered correctly or change it. You can find it on &b{link}"),
    ALREADY_VOTED("errors.already_voted", "&cOops! You''ve already voted for the server today, come back tomorrow and try again to get amazing rewards!"),
    VOTED("general.voted", "&aThanks for voting us! &9You''re received your rewards successfully!"),
    LOADING("general.loading", "&eLoading..."),
    TITLE("titles.title", "&6&lPrivoVel"),
    SUBTITLE("titles.subtitle", "&aThanks for voting us!"),
    ACTIONBAR("titles.actionbar", "&aThanks for voting us!"),
    REMINDER("general.reminder", "&c&l[&f&l!&c&l] &cYou haven't voted for the server today, use /vote to get amazing rewards!")
    ;

    private final String path;
    private final String def;
    /**
     * Shared by all constants, so setFile must run before any toString, which would otherwise
     * dereference null.
     */
    private static YamlConfiguration file;

    Messages(String path, String def) {
        this.path = path;
        this.def = def;
    }

    public static void setFile(YamlConfiguration config) {
        file = config;
    }

    @Override
    public String toString() {
        // For example, PREFIX with no "prefix" key in the file yields its default, with &6&l and
        // &7 turned into color codes.
        return ChatColor.translateAlternateColorCodes('&',file.getString(this.path, this.def));
    }

    public String getDefault() {
        return this.def;
    }

    public String getPath() {
        return this.path;
    }
}
