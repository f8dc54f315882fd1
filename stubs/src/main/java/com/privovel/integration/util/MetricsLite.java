/*
 * Stand-in for bStats Lite, the plug-in usage statistics: it takes the plug-in and sends nothing.
 */
package com.privovel.integration.util;

import org.bukkit.plugin.java.JavaPlugin;

public class MetricsLite {

    public MetricsLite(JavaPlugin plugin) {
    }
}
