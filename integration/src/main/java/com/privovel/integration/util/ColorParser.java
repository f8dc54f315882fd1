/*
 * Maps a color name, written the way chat colors are named, to a Bukkit Color, with several names
 * sharing one Color.
 */
package com.privovel.integration.util;

import org.bukkit.Color;

public class ColorParser {

    /**
     * Matching is exact and case-sensitive, so "red" falls to the default; a null name throws from
     * the switch.
     */
    public static Color parseColor(String color) {
        switch (color) {
            case "RED":
                return Color.RED;
            case "BLUE":
                return Color.BLUE;
            case "SILVER":
            // Chat-style names shift onto the Color palette: GRAY gives SILVER while DARK_GRAY
            // gives GRAY, and GREEN gives LIME while DARK_GREEN gives GREEN.
            case "GRAY":
                return Color.SILVER;
            case "MAROON":
            case "DARK_RED":
                return Color.MAROON;
            case "NAVY":
            case "DARK_BLUE":
                return Color.NAVY;
            case "WHITE":
                return Color.WHITE;
            case "AQUA":
                return Color.AQUA;
            case "TEAL":
            case "DARK_AQUA":
                return Color.TEAL;
            case "LIME":
            case "GREEN":
                return Color.LIME;
            case "DARK_GREEN":
                return Color.GREEN;
            case "YELLOW":
                return Color.YELLOW;
            case "OLIVE":
                return Color.OLIVE;
            case "FUCHSIA":
            case "PINK":
            case "LIGHT_PURPLE":
                return Color.FUCHSIA;
            case "PURPLE":
            case "DARK_PURPLE":
                return Color.PURPLE;
            case "BLACK":
                return Color.BLACK;
            case "DARK_GRAY":
                return Color.GRAY;
            case "ORANGE":
                return Color.ORANGE;
            // Any unlisted name yields white, the same result as "WHITE".
            default:
                return Color.WHITE;
        }
    }

}
