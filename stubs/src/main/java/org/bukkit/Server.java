/*
 * Stand-in for the game server's API (Bukkit's Server): the state of the host in stubs (host.Host).
 * It holds the online players and operators, runs commands, and prints and keeps what each player
 * and the console get, colour codes removed.
 */
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginCommand;
import org.bukkit.plugin.PluginLoader;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private final File pluginsFolder;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final PluginLoader pluginLoader = new PluginLoader(this);
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final World world = new World();
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Set<String> operators = ConcurrentHashMap.newKeySet();
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();

    /** The new server becomes the one that Bukkit answers for. */
    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
    }

    public File getPluginsFolder() {
        return pluginsFolder;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginLoader getPluginLoader() {
        return pluginLoader;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public World getWorld() {
        return world;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public Player getPlayer(String name) {
        return players.get(name);
    }

    /** The online player, or a player known only by name. */
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = players.get(name);
        return player != null ? player : () -> name;
    }

    /** A command that no plug-in registers is left to the game itself, which logs it. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = pluginManager.getCommand(words[0]);
        if (command == null) {
            show("game", sender.getName() + " ran /" + commandLine);
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** NAME comes online; the plug-ins hear of it through PlayerJoinEvent. */
    public Player join(String name) {
        Player player = new Player(this, name);
        players.put(name, player);
        show(name, "joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void op(String name) {
        operators.add(name);
        show("console", "Made " + name + " a server operator");
    }

    public boolean isOperator(String name) {
        return operators.contains(name);
    }

    /** Prints what WHO got and keeps it. */
    public void show(String who, String what) {
        System.out.println(who.equals("console") ? what : "[" + who + "] " + what);
        received.computeIfAbsent(who, k -> Collections.synchronizedList(new ArrayList<>())).add(what);
    }

    /** What WHO (a player's name, "console" or "game") has got so far. */
    public List<String> received(String who) {
        List<String> got = received.getOrDefault(who, Collections.emptyList());
        synchronized (got) {
            return new ArrayList<>(got);
        }
    }
}
