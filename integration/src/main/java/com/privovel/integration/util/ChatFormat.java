/*
 * Turns '&'-coded text into colored text and sends it to a player, the console or any other
 * command sender. log builds on sendMessage by putting a colored severity tag in front and writing
 * to the console.
 */
package com.privovel.integration.util;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class ChatFormat {

    public static String formatChat(String s) {
        return ChatColor.translateAlternateColorCodes('&', s);
    }

    public static void sendMessage(String message, CommandSender s) {
        s.sendMessage(formatChat(message));
    }

    public static void log(LogType logType, String message) {
        String prefix;
        // Each listed level gets its own tag; UNKNONW has no case here and falls to the default
        // gray tag.
        switch (logType) {
            case INFO : prefix = "&a[INFO]"; break;
            case ERROR : prefix = "&c[ERROR]"; break;
            case FATAL: prefix = "&4[FATAL]"; break;
            case WARNING: prefix = "&6[WARNING]"; break;
            default: prefix = "&7[UNKNOWN]"; break;
        }
        sendMessage(prefix + " " + message, Bukkit.getConsoleSender());
    }

    public enum LogType {
        INFO("&a"),
        ERROR("&c"),
        FATAL("&4"),
        WARNING("&6"),
        UNKNONW("&7");

        LogType(String color) {
            logColor = color;
        }
    }

    private static String logColor;
}
