/*
 * Stand-in for the game server's API (Bukkit's ChatColor): colour codes in chat text.
 */
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {

    public static final char COLOR_CHAR = '\u00a7';

    private static final String CODES = "0-9a-fk-orA-FK-OR";
    private static final Pattern COLOR_CODE = Pattern.compile(COLOR_CHAR + "[" + CODES + "]");

    private ChatColor() {
    }

    /** Turns ALT followed by a colour or format code, as in "&a", into the real code. */
    public static String translateAlternateColorCodes(char alt, String text) {
        return Pattern.compile(Pattern.quote(String.valueOf(alt)) + "([" + CODES + "])").matcher(text)
                .replaceAll(code -> COLOR_CHAR + code.group(1).toLowerCase());
    }

    public static String stripColor(String text) {
        return COLOR_CODE.matcher(text).replaceAll("");
    }
}
