/*
 * Polls the SpigotMC update endpoint for this resource and, once the published version differs
 * from the installed one, tells the console and registers a join listener that tells permitted
 * players too. A repeating main-thread timer launches an asynchronous HTTP request on each run.
 * The result is kept in spigotPluginVersion, which both the console notice and the listener read.
 * The timer stops after the first difference or the first I/O failure, so no later checks follow.
 */
package com.privovel.integration.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class UpdateChecker {

    private final JavaPlugin javaPlugin;

    private final String localPluginVersion;
    private String spigotPluginVersion;

    private static final int ID = 70005;
    private static final String ERR_MSG = "&cUpdate checker failed!";
    /**
     * 20 ticks a second times 60 seconds times 10 gives 12000 ticks, which is ten minutes between
     * checks at the normal tick rate.
     */
    private static final long CHECK_INTERVAL = 20 * 60 * 10;

    public UpdateChecker(JavaPlugin javaPlugin) {
        this.javaPlugin = javaPlugin;
        this.localPluginVersion = javaPlugin.getDescription().getVersion();
    }

    public void checkForUpdate() {
        new BukkitRunnable() {
            @Override
            public void run() {
                // The request runs off the main thread, so a slow response does not stall the
                // server; the timer itself only launches it.
                Bukkit.getScheduler().runTaskAsynchronously(javaPlugin, () -> {
                    try {
                        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) new URL("https://api.spigotmc.org/legacy/update.php?resource=" + UpdateChecker.ID).openConnection();
                        httpsURLConnection.setRequestMethod("GET");
                        final BufferedReader reader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                        // Only the first line of the response is read and taken as the version.
                        spigotPluginVersion = reader.readLine();
                        reader.close();
                    } catch(IOException ex) {
                        Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', UpdateChecker.ERR_MSG));
                        ex.printStackTrace();
                        // This cancel belongs to the enclosing BukkitRunnable, so a failed request
                        // stops all further checks.
                        cancel();
                        return;
                    }
                    // Versions are compared as plain strings, so any difference counts as an
                    // update, not only a newer number. While they are equal, the timer keeps
                    // checking.
                    if(localPluginVersion.equals(spigotPluginVersion))
                        return;
                    ChatFormat.sendMessage("&8&l&m--------------------------------------------", Bukkit.getConsoleSender());
                    ChatFormat.sendMessage("&6&l[PrivoVel] &EA new version of PrivoVel is available on SpigotMC. Your current version is " + localPluginVersion + " and the newest is " + spigotPluginVersion, Bukkit.getConsoleSender());
                    ChatFormat.sendMessage("&eyou can download it on https://www.spigotmc.org/resources/" + UpdateChecker.ID + "/", Bukkit.getConsoleSender());
                    ChatFormat.sendMessage("&8&l&m--------------------------------------------", Bukkit.getConsoleSender());
                    // Registration is handed back to the main thread through runTask rather than
                    // done from this asynchronous task.
                    Bukkit.getScheduler().runTask(javaPlugin, () -> Bukkit.getPluginManager().registerEvents(new Listener() {

                        // MONITOR priority runs this after other handlers; it only sends messages
                        // and leaves the event unchanged.
                        @EventHandler(priority = EventPriority.MONITOR)
                        public void onPlayerJoin(PlayerJoinEvent playerJoinEvent) {
                            final Player player = playerJoinEvent.getPlayer();
                            // A player is told when they hold privovel.update.notify, are an
                            // operator, or have the one name listed here.
                            if(!player.hasPermission("privovel.update.notify") && !player.getName().equals("ExampleDev") && !player.isOp())
                                return;
                            ChatFormat.sendMessage("&8&l&m--------------------------------------------", player);
                            ChatFormat.sendMessage("&6&l[PrivoVel] &EA new version of PrivoVel is available on SpigotMC. Your current version is " + localPluginVersion + " and the newest is " + spigotPluginVersion, player);
                            ChatFormat.sendMessage("&eyou can download it on https://www.spigotmc.org/resources/" + UpdateChecker.ID + "/", player);
                            ChatFormat.sendMessage("&8&l&m--------------------------------------------", player);
                        }
                    }, javaPlugin));
                    cancel();
                });
            }
        }.runTaskTimer(javaPlugin, 0, UpdateChecker.CHECK_INTERVAL);
    }

}
