/*
 * The host: a small stand-in for the game server program. It loads a plug-in (jar or classes
 * folder) with plugins/<name>/ as its data folder, enables it, and runs console lines from stdin
 * on the main thread:
 *   join NAME        NAME comes online
 *   op NAME          NAME becomes an operator
 *   NAME: COMMAND    NAME runs the command
 *   stop             disables the plug-in and ends
 *   anything else    the console runs it as a command
 */
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Host {

    private static final Pattern PLAYER_COMMAND = Pattern.compile("(\\w+): (.+)");

    private final Server server;

    public Host(File pluginsFolder) {
        server = new Server(pluginsFolder);
    }

    public Server getServer() {
        return server;
    }

    public JavaPlugin load(File pluginFile) throws Exception {
        JavaPlugin plugin = server.getPluginLoader().loadPlugin(pluginFile);
        server.getScheduler().callSync(() -> server.getPluginLoader().enablePlugin(plugin));
        return plugin;
    }

    /** Runs one console line on the main thread; returns when it has run. */
    public void line(String line) {
        server.getScheduler().callSync(() -> run(line.trim()));
    }

    private void run(String line) {
        Matcher playerCommand = PLAYER_COMMAND.matcher(line);
        if (line.startsWith("join ")) {
            server.join(line.substring(5).trim());
        } else if (line.startsWith("op ")) {
            server.op(line.substring(3).trim());
        } else if (playerCommand.matches()) {
            Player player = server.getPlayer(playerCommand.group(1));
            if (player == null) {
                server.getConsoleSender().sendMessage(playerCommand.group(1) + " is not online");
            } else {
                server.dispatchCommand(player, playerCommand.group(2));
            }
        } else if (!line.isEmpty()) {
            server.dispatchCommand(server.getConsoleSender(), line);
        }
    }

    public void stop() {
        server.getScheduler().callSync(() -> server.getPluginManager().getPlugins()
                .forEach(server.getPluginLoader()::disablePlugin));
        server.getScheduler().shutdown();
    }

    /** Takes the plug-in's jar or classes folder. */
    public static void main(String[] args) throws Exception {
        Host host = new Host(new File("plugins"));
        host.load(new File(args[0]));
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line = console.readLine(); line != null && !line.trim().equals("stop"); line = console.readLine()) {
            host.line(line);
        }
        host.stop();
    }
}
