/*
 * Starts the plugin: onEnable stores the plugin and server in static fields, loads config.yml,
 * registers the vote and mcvreload commands and builds messages.yml. It then rejects the
 * placeholder secret before linking with the vote site. checkServer sends the secret and plugin
 * version to the getServer endpoint and, on a successful answer, fills serverName, serverOwner and
 * the server JSON that PrivoVelAPI reads through PrivoVel.instance; a failed or rejected answer
 * disables the plugin. loadConfig also fills listaComandos from the commands list, which
 * reloadComandos rereads. Metrics, the update check and the join listener start only after the
 * placeholder-secret check passes.
 */
package com.privovel.integration;

import com.privovel.integration.api.PrivoVelAPI;
import com.privovel.integration.commands.ReloadCommand;
import com.privovel.integration.commands.VoteCommand;
import com.privovel.integration.listeners.PlayerJoinEvent;
import com.privovel.integration.util.ChatFormat;
import com.privovel.integration.util.ConfigUpdater;
import com.privovel.integration.util.Messages;
import com.privovel.integration.util.MetricsLite;
import com.privovel.integration.util.UpdateChecker;
import com.privovel.integration.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.json.simple.JSONObject;

/**
 * Plugin entry point. onEnable fills the static fields that PrivoVelAPI and other classes read
 * through PrivoVel.instance.
 */
public class PrivoVel extends JavaPlugin {

    // instance of the plugin
    public static PrivoVel instance;

    // list of reward commands
    public List<String> listaComandos;

    // Messages config
    public static YamlConfiguration MESSAGES;

    /**
     * Set by loadMessages and read back by getMessagesFile when messages.yml is saved.
     */
    public static File MESSAGES_FILE;

    // Api variable
    public static PrivoVelAPI api = PrivoVelAPI.getInstance();

    // server variable
    public JSONObject server;

    // server properties
    public String serverName;

    /**
     * Like serverName, stays null until checkServer gets a successful answer; PrivoVelAPI turns
     * that null into an empty string.
     */
    public String serverOwner;

    // server instance
    public static Server sv;

    public void onEnable() {

        // Must be set first, because loadCommands, the secret check, checkServer and the
        // PrivoVelAPI methods all reach the plugin through this static field.
        PrivoVel.instance = this;

        PrivoVel.sv = getServer();

        // activation message
        ChatFormat.log(ChatFormat.LogType.INFO, "Plugin enabled!");

        // load vars
        loadConfig();
        loadCommands();
        loadMessages();

        // verify secret
        if (getConfig().getString("secret").equalsIgnoreCase("<your key>")) {

            // Only the literal "<your key>", in any case, is rejected here; any other value is
            // sent to the site and judged by checkServer.
            ChatFormat.log(ChatFormat.LogType.FATAL, "Invalid Secret Key (" + PrivoVel.instance.getConfig().getString("secret") + ")");
            ChatFormat.log(ChatFormat.LogType.FATAL, "Disabling... ");

            // The return below skips checkServer, metrics, the update check and the join listener
            // once the plugin is disabled.
            PrivoVel.instance.getPluginLoader().disablePlugin(this);
            return;
        }

        this.checkServer();

        // loads metrics
        new MetricsLite(PrivoVel.instance);

        // loads updater
        new UpdateChecker(this).checkForUpdate();

        // Registered last, so join events are handled only after the placeholder-secret check
        // passed.
        this.getServer().getPluginManager().registerEvents(new PlayerJoinEvent(), this);
    }

    // obtains the instance
    public static PrivoVel getPlugin() {
        return PrivoVel.instance;
    }

    // loads commands
    public void loadCommands() {
        PrivoVel.instance.getCommand("vote").setExecutor(new VoteCommand());
        PrivoVel.instance.getCommand("mcvreload").setExecutor(new ReloadCommand());
    }

    // gets secret from config
    public String getSecret() {
        return PrivoVel.instance.getConfig().getString("secret");
    }

    private void checkServer () {

        // The secret and plugin version go in the query string; the callback gets a response
        // holding either an exception or the parsed JSON result.
        Util.readUrl("https://votes.example/api/getServer?secret=" + getSecret() + "&version=" + getDescription().getVersion(), response -> {

            // At startup a failed request is fatal and disables the plugin, unlike the later
            // refreshes in PrivoVelAPI, which ignore failures.
            if (response.getException().isPresent()) {
                ChatFormat.log(ChatFormat.LogType.FATAL, "Failed to get server information: " + response.getException().get());
                ChatFormat.log(ChatFormat.LogType.FATAL, "Failed to get server information, disabling... ");

                PrivoVel.instance.getPluginLoader().disablePlugin(this);
                return;
            }

            JSONObject jsonData = response.getResult();

            Boolean success = (Boolean) jsonData.get("success");

            // The site reports a rejected secret with success set to false.
            if (success == false) {
                ChatFormat.log(ChatFormat.LogType.FATAL, "Invalid Secret Key");
                ChatFormat.log(ChatFormat.LogType.FATAL, "Disabling... ");

                PrivoVel.instance.getPluginLoader().disablePlugin(this);
                return;
            }

            // Name and owner are read only after success was true, and toString stores whatever
            // JSON type arrives as its text.
            this.serverName = jsonData.get("name").toString();
            this.serverOwner = jsonData.get("owner").toString();

            // The whole response is kept as the cached server object that PrivoVelAPI.getServer
            // later refreshes.
            this.server = jsonData;
            ChatFormat.log(ChatFormat.LogType.INFO, "PrivoVel Integration linked with \u00c2\u00ab" + this.serverName + "\u00c2\u00bb Server");
        });


    }

    // loads messages.yml, creating it and filling in missing defaults
    public void loadMessages() {

        // messages.yml lives in the plugin data folder beside config.yml.
        File lang = new File(getDataFolder(), "messages.yml");

        if (!lang.exists()) {
            try {

                // mkdir creates the data folder on first run so that createNewFile has somewhere
                // to write.
                getDataFolder().mkdir();
                lang.createNewFile();

                ChatFormat.log(ChatFormat.LogType.INFO, "Generating messages.yml");

                InputStream defConfigStream = getResource("messages.yml");
                // If the jar holds no messages.yml resource, the new file stays empty and the
                // defaults loop below fills every entry.
                if (defConfigStream != null) {
                    YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(new InputStreamReader(defConfigStream));
                    defConfig.save(lang);
                    Messages.setFile(defConfig);
                }
            } catch (IOException e) {
                e.printStackTrace();
                ChatFormat.log(ChatFormat.LogType.FATAL, "Failed to generate messages.yml");
                ChatFormat.log(ChatFormat.LogType.FATAL, "Disabling...");
                this.setEnabled(false);
            }
        }

        // Reloaded from disk whether or not it was just generated, so the same defaults pass runs
        // in both cases.
        YamlConfiguration conf = YamlConfiguration.loadConfiguration(lang);

        // Only missing paths get their default, so a message the owner edited is kept; for
        // example, if one Messages path is absent, only that path is added and the save below
        // writes it into the file.
        for (Messages item : Messages.values()) {
            if (conf.getString(item.getPath()) == null) {
                conf.set(item.getPath(), item.getDefault());
            }
        }
        Messages.setFile(conf);
        MESSAGES = conf;
        MESSAGES_FILE = lang;
        try {
            // getMessagesFile returns the MESSAGES_FILE set just above, so this saves back to
            // lang.
            conf.save(getMessagesFile());
        } catch (IOException e) {
            ChatFormat.log(ChatFormat.LogType.ERROR, "Failed to save messages.yml");
            ChatFormat.log(ChatFormat.LogType.ERROR, "Report this error to PrivoVel");
            e.printStackTrace();
        }
    }

    // gets messages config
    public YamlConfiguration getMessages() {
        return MESSAGES;
    }

    // gets messages file
    public File getMessagesFile() {
        return MESSAGES_FILE;
    }

    // loads config
    private void loadConfig() {

        File file = new File(getDataFolder() + File.separator + "config.yml");

        if (!file.exists()) {
            try {
                // On first run the defaults are copied into a new config.yml, then confVer is
                // stamped with the plugin version and saved again so the file records which
                // version created it.
                getConfig().options().copyDefaults(true);
                saveConfig();

                ChatFormat.log(ChatFormat.LogType.INFO, "Generating config.yml");

                PrivoVel.instance.getConfig().set("confVer", getDescription().getVersion());
                saveConfig();

            } catch (Exception e) {
                ChatFormat.log(ChatFormat.LogType.ERROR, "Failed to generate config.yml");
                ChatFormat.log(ChatFormat.LogType.ERROR, "Stacktrace: " + e.toString());
            }
        } else {

            // For an existing file, confVer, or "unknown" when it is absent, tells ConfigUpdater
            // which version wrote the file.
            String version;

            if (this.getConfig().getString("confVer") != null) {
                version = this.getConfig().getString("confVer");
            } else {
                version = "unknown";
            }

            new ConfigUpdater(this).checkUpdate(version);
        }

        // Runs on both paths, so listaComandos is filled whether the file was just created or
        // checked for updates.
        this.reloadComandos();
    }

    public void reloadComandos() {
        try {
            // On a NullPointerException the warning is logged and listaComandos keeps its earlier
            // value, which is null on the first load.
            listaComandos = getConfig().getStringList("commands");
        } catch (NullPointerException e) {
            ChatFormat.log(ChatFormat.LogType.WARNING, "Failed to load custom rewards commands! (Error Config)");
        }
    }
}
