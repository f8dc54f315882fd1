/*
 * Brings config.yml in line with the config bundled in the plugin jar when the version passed in
 * differs from the running plugin's. checkUpdate reads the old file, deprecateConfig moves it
 * aside under a new name, and updateConfig takes the bundled text, copies each old value into its
 * matching bundled line, overwrites a fixed set of keys from the still-loaded configuration,
 * writes the result and reloads. The path and lines fields carry state between these steps, so
 * updateConfig relies on checkUpdate having set both.
 */
package com.privovel.integration.util;

import com.google.common.base.Charsets;
import com.privovel.integration.PrivoVel;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.plugin.java.JavaPlugin;

public class ConfigUpdater {
    
    private String newVersion;
    private boolean instantDeprecated;
    
    private JavaPlugin plugin;
    
    private File path;
    private List<String> lines;
    
    public ConfigUpdater(JavaPlugin plugin) {
        newVersion = PrivoVel.instance.getDescription().getVersion();
        instantDeprecated = true;
        this.plugin = plugin;
    }
    
    public void checkUpdate(String version) {
        path = new File(plugin.getDataFolder(), "config.yml");
        // The version is compared as a plain string, so any difference, older or newer, leads to
        // the rewrite.
        if(version.equals(PrivoVel.instance.getDescription().getVersion())) {
            ChatFormat.log(ChatFormat.LogType.INFO,"The config is updated!");
            return;
        } else {
            // Read before deprecateConfig, which copies the file and then deletes it.
            lines = readFile(path);
            deprecateConfig();
        }
        updateConfig();
    }
    
    public void updateConfig() {
        ChatFormat.log(ChatFormat.LogType.INFO, "Updating the config!");
        List<String> newLines = readInsideFile("/config.yml");
        // Dropped lines include section headers like "color:", since a key with nothing after the
        // colon splits into one part.
        lines.removeIf(x -> x.trim().isEmpty() || x.trim().startsWith("#") || x.split(":").length == 1);
        List<Integer> done = new ArrayList<>();
        lines.forEach(x -> {
            String[] splitted = x.split(":");
            // Everything after the first colon is kept, so "a: b:c" yields the value " b:c" with
            // its leading space, and the target line keeps its own key text.
            String[] arguments = Arrays.copyOfRange(splitted, 1, splitted.length);
            String value = joinString(arguments, ":");
            // Matching is by prefix on the raw key, indentation included, and takes the first hit
            // in the bundled file that no earlier line has set, so a key repeated under another
            // section (color, fade) finds its own line.
            int index = getIndex(splitted[0], newLines);
            while(index > -1 && done.contains(index)) {
                int next = getIndex(splitted[0], newLines.subList(index + 1, newLines.size()));
                index = next > -1 ? index + 1 + next : -1;
            }
            if(index > -1) {
                done.add(index);
                newLines.set(index, newLines.get(index).split(":")[0] + ":" + value);
            }
        });
        String versionLine = "confVer: ";
        // Each of these keys must exist in the bundled file, since getIndex returns -1 otherwise
        // and set at -1 throws. Their values come from the configuration loaded before the file
        // was deleted and override whatever the loop copied.
        newLines.set(getIndex(versionLine, newLines), versionLine + newVersion);
        newLines.set(getIndex("secret: ", newLines), "secret: " + PrivoVel.instance.getSecret());
        newLines.set(getIndex("announcement: ", newLines), "announcement: " + PrivoVel.instance.getConfig().getBoolean("announcement"));
        // The bundled list lines under "commands" give way to the live config's commands, however
        // many there are; a quote inside a command is doubled, as YAML's quoted form needs.
        int commandsIndex = getIndex("commands", newLines);
        while(newLines.get(commandsIndex + 1).trim().startsWith("-"))
            newLines.remove(commandsIndex + 1);
        for (int i = 0; i < PrivoVel.instance.getConfig().getStringList("commands").size(); i++) {
            newLines.add(commandsIndex + (i + 1), "  - '" + PrivoVel.instance.getConfig().getStringList("commands").get(i).replace("'", "''") + "'");
        }
        newLines.set(getIndex("cooldown: ", newLines), "cooldown: " + PrivoVel.instance.getConfig().getInt("cooldown"));
        newLines.set(getIndex("loading: ", newLines), "loading: " + PrivoVel.instance.getConfig().getBoolean("loading"));
        newLines.set(getIndex("sound: ", newLines), "sound: " + PrivoVel.instance.getConfig().getBoolean("sound"));
        newLines.set(getIndex("sound_type: ", newLines), "sound_type: " + PrivoVel.instance.getConfig().getString("sound_type"));
        newLines.set(getIndex("title: ", newLines), "title: " + PrivoVel.instance.getConfig().getBoolean("title"));
        newLines.set(getIndex("actionbar: ", newLines), "actionbar: " + PrivoVel.instance.getConfig().getBoolean("actionbar"));
        newLines.set(getIndex("fireworks: ", newLines), "fireworks: " + PrivoVel.instance.getConfig().getBoolean("fireworks"));
        writeFile(path, newLines);
        ChatFormat.log(ChatFormat.LogType.INFO, "Config is now updated!");
        // Reloading reads the written file, so later getConfig calls see the new layout.
        PrivoVel.instance.reloadConfig();
    }
    
    public void deprecateConfig() {
        ChatFormat.log(ChatFormat.LogType.WARNING, "Now your config is deprecated please check your folder for re-setting it!");
        // The copy is named from today's ISO date and the old confVer; an existing file with that
        // name is replaced.
        String depName = "deprecated_config_" + LocalDate.now() + "_v" + PrivoVel.instance.getConfig().getString("confVer");
        File old = new File(path.getParentFile(), depName + ".yml");
        try{
            Files.copy(path.toPath(), old.toPath(), StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
            // The delete sits after the copy in the same try, so a failed copy leaves config.yml
            // in place.
            path.delete();
        } catch(Exception ex){
        }
    }
    
    public String joinString(String[] text, String character) {
        return Arrays.stream(text).collect(Collectors.joining(character));
    }

    /**
     * A line matches when it starts with the given text or equals it ignoring case. indexOf
     * returns the matched line's own position, because an earlier equal string would already have
     * matched.
     */
    public int getIndex(String line, List<String> list) {
        for (String string : list) {
            if(string.startsWith(line) || string.equalsIgnoreCase(line))
                return list.indexOf(string);
        }
        return -1;
    }
    
    public void writeFile(File file, List<String> toWrite) {
        try {
            // Written in ISO-8859-1, the same charset readFile uses, so bytes read from the old
            // file come back out unchanged.
            Files.write(file.toPath(), toWrite, Charsets.ISO_8859_1);
        } catch(Exception ex) {
        }
    }
    
    public List<String> readFile(File file) {
        try{
            return Files.readAllLines(file.toPath(), Charsets.ISO_8859_1);
        }catch(Exception ex){
            // An unreadable file gives an empty list, so no old values are carried over.
            return new ArrayList<>();
        }
    }
    
    public List<String> readInsideFile(String path) {
        try{
            // The resource is decoded with the platform's default charset; a missing resource
            // gives a null stream, and the resulting exception ends in the empty list below.
            try (InputStream in = plugin.getClass().getResourceAsStream(path); BufferedReader input = new BufferedReader(new InputStreamReader(in))) {
                return input.lines().collect(Collectors.toList());
            }
        }catch(Exception ex) {
            return new ArrayList<>();
        }
    }

}
