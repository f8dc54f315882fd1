/*
 * Sets up the plugin when it is enabled. It stores the instance and server in static fields,
 * writes config.yml and messages.yml from bundled defaults when they are absent, binds the vote
 * and mcvreload executors, and loads the configured command list. loadMessages adds each missing
 * Messages default to the file on disk and hands the result to Messages. MESSAGES and
 * MESSAGES_FILE are shared static state set by loadMessages.
 */
package com.privovel.integration;

import com.privovel.integration.commands.ReloadCommand;
import com.privovel.integration.commands.VoteCommand;
import com.privovel.integration.util.ChatFormat;
import com.privovel.integration.util.Messages;
import com.privovel.integration.util.MetricsLite;
import com.privovel.integration.util.UpdateChecker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	public static Main instance;
	public static Server sv;

	public static YamlConfiguration MESSAGES;
	public static File MESSAGES_FILE;
	/**
	 * Filled from the "commands" list in config.yml, and Bukkit returns an empty list when that
	 * key is absent.
	 */
	public List<String> listaComandos;

	public void onEnable() {
		// Set first so that code reached from the calls below can already read the static
		// instance.
		instance = this;
		sv = getServer();
		ChatFormat.log(ChatFormat.LogType.INFO, "Plugin enabled!");
		new MetricsLite(instance);
		new UpdateChecker(this).checkForUpdate();
		loadConfig();
		loadCommands();
		loadMessages();
	}

	public void loadCommands() {
		instance.getCommand("vote").setExecutor(new VoteCommand());
		instance.getCommand("mcvreload").setExecutor(new ReloadCommand());
	}

	public void loadMessages() {
		File lang = new File(getDataFolder(), "messages.yml");

		if (!lang.exists()) {
			try {
				getDataFolder().mkdir();
				lang.createNewFile();
				ChatFormat.log(ChatFormat.LogType.INFO, "Generating messages.yml");
				final InputStream defConfigStream = this.getResource("messages.yml");
				if (defConfigStream != null) {
					final YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);

					defConfig.save(lang);
					Messages.setFile(defConfig);
				}
			} catch (IOException e) {
				e.printStackTrace();
				ChatFormat.log(ChatFormat.LogType.FATAL, "Failed to generate messages.yml");
				ChatFormat.log(ChatFormat.LogType.FATAL, "Disabling...");
				setEnabled(false);
			}
		}

		// Reads whatever is on disk. If there was no bundled resource, that is the empty file just
		// created, and then every key comes from the Messages defaults below.
		final YamlConfiguration conf = YamlConfiguration.loadConfiguration(lang);

		// Fill in any message keys missing from the file with their defaults
		for (Messages item : Messages.values()) {
			if (conf.getString(item.getPath()) == null) {
				conf.set(item.getPath(), item.getDefault());
			}
		}

		Messages.setFile(conf);
		MESSAGES = conf;
		// Must be assigned before the save below, because getMessagesFile returns this field.
		MESSAGES_FILE = lang;
		try {
			// Writes the file back so keys added by the loop persist; for example, a file missing
			// one key gains that key with its default.
			conf.save(getMessagesFile());
		} catch (IOException e) {
			ChatFormat.log(ChatFormat.LogType.ERROR, "Failed to save messages.yml");
			ChatFormat.log(ChatFormat.LogType.ERROR, "Report this error to PrivoVel");
			e.printStackTrace();
		}
	}

	public YamlConfiguration getMessages() {
		return MESSAGES;
	}

	public File getMessagesFile() {
		return MESSAGES_FILE;
	}

	private void loadConfig() {

		File file = new File(getDataFolder() + File.separator + "config.yml");

		if (!file.exists()) {
			try {
				// copyDefaults makes saveConfig write the bundled default values into the new
				// file.
				getConfig().options().copyDefaults(true);
				saveConfig();
				ChatFormat.log(ChatFormat.LogType.INFO, "Generating config.yml");
			} catch (Exception e) {
				ChatFormat.log(ChatFormat.LogType.ERROR, "Failed to generate config.yml");
				ChatFormat.log(ChatFormat.LogType.ERROR, "Stacktrace: " + e.toString());
			}

		}

		reloadComandos();

	}

	public void reloadComandos() {
		try {

			listaComandos = getConfig().getStringList("commands");

		} catch (NullPointerException e) {
			ChatFormat.log(ChatFormat.LogType.WARNING, "Failed to load custom rewards commands! (Error Config)");
		}
	}
}
