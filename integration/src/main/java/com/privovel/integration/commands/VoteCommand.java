/*
 * Handles the /vote command. With no arguments it asks a vote-tracking web API for the sender's
 * vote state. When a reward is waiting, it plays fireworks, title, action bar, announcement and
 * sound as the config allows, then runs the configured reward commands as the console. Subcommands
 * show server stats (about), replay the reward effects without the API (test), print a version
 * banner (credits), look up another player's votes (player) and reload the config, command list
 * and messages (reload). The bare vote path and about share one cooldown, which is checked and
 * then set before any HTTP request goes out. Replies arrive through a callback passed to
 * Util.readUrl, which carries either an exception or a JSON object whose fields are read by key.
 */
package com.privovel.integration.commands;

import static com.privovel.integration.PrivoVel.instance;

import com.privovel.integration.util.ChatFormat;
import com.privovel.integration.util.ColorParser;
import com.privovel.integration.util.Cooldown;
import com.privovel.integration.util.InstantFirework;
import com.privovel.integration.util.Messages;
import com.privovel.integration.util.SoundCompatibility;
import com.privovel.integration.util.Util;

import de.domedd.developerapi.messagebuilder.ActionbarBuilder;
import de.domedd.developerapi.messagebuilder.TitleBuilder;

import org.bukkit.Bukkit;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.json.simple.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Apart from the cooldown, every setting is read from the plugin instance at the moment it is
 * used, so values changed by the reload subcommand apply on the next invocation.
 */
public class VoteCommand implements CommandExecutor {
    /**
     * Built once from the "cooldown" config value when this executor is created. The reload branch
     * never replaces this final field, so a new cooldown value from reload does not reach it.
     */
    final Cooldown cooldown = new Cooldown(instance.getConfig().getInt("cooldown"));

    // Encodes a value for use as a URL query parameter
    private static String encodeParam(String value) {
        // A null value becomes the literal text "null" in the query string instead of throwing.
        if (value == null) return "null";
        try {
            // UTF-8 percent-encoding turns characters such as spaces and ampersands into escapes,
            // so a name like "a b&c" becomes "a+b%26c" and cannot break the query.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the JVM, so this raw-value fallback only satisfies the
            // checked exception.
            return value;
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // A bare "/vote" checks and claims the reward. Any first argument routes to one of the
        // named subcommands below, and an unknown one falls through to the final return true with
        // no message.
        if (args.length == 0) {
            if (sender.hasPermission("privovel.commands.vote")) {
                // Every sender that is not a player is turned away here, so the cast below holds.
                if (!(sender instanceof Player)) {
                    ChatFormat.sendMessage(Messages.ONLY_PLAYER.toString(), sender);
                    return false;
                } else {
                    Player player = (Player) sender;

                    // Checked before anything else so a sender inside the cooldown gets the
                    // remaining time substituted into {time} and no request is made.
                    if (cooldown.isCooldown(sender)) {
                        ChatFormat.sendMessage(Messages.PREFIX.toString() + Messages.COOLDOWN.toString().replace("{time}", cooldown.getTimeLeft(sender) + ""), sender);
                        return false;
                    }

                    // Set before the request rather than after the reply, so the cooldown starts
                    // even when the API call later fails.
                    cooldown.setCooldown(sender);

                    // Only informs the sender; the request below is sent whether or not this flag
                    // is on.
                    if (instance.getConfig().getBoolean("loading")) {
                        ChatFormat.sendMessage(Messages.PREFIX.toString() + Messages.LOADING.toString(), sender);

                    }

                    // The secret from config goes into the query string next to the sender's name.
                    // The callback runs once with either an exception or the parsed JSON reply.
                    Util.readUrl("https://servidoresdeminecraft.net/api/getVotes?username=" + sender.getName() + "&secret=" + instance.getConfig().getString("secret"), response -> {
                        // On any transport or parse failure the player sees only the generic
                        // UNKNOWN message, and the detail goes to the server log.
                        if (response.getException().isPresent()) {
                            ChatFormat.sendMessage(Messages.PREFIX.toString() + Messages.UNKNOWN.toString(), sender);
                            ChatFormat.log(ChatFormat.LogType.ERROR, "Failed to vote: " + response.getException().get());
                            return;
                        }

                        JSONObject jsonData = response.getResult();

                        // Read before the switch because both CAN_VOTE and INCORRECT_KEY
                        // substitute it into {link}.
                        String link = jsonData.get("link").toString();

                        // The API's state string picks the branch. Only WAITING_REWARD grants
                        // anything; any other value lands in default.
                        switch (jsonData.get("state").toString()) {
                            case "ALREADY_VOTED":
                                ChatFormat.sendMessage(Messages.PREFIX.toString() + Messages.ALREADY_VOTED.toString(), sender);
                                break;
                            case "CAN_VOTE":
                                ChatFormat.sendMessage(Messages.PREFIX.toString() + Messages.CAN_VOTE.toString().replace("{link}", link), sender);
                                break;
                            case "INCORRECT_KEY":
                                ChatFormat.sendMessage(Messages.PREFIX.toString() + Messages.INCORRECT_KEY.toString().replace("{link}", link), sender);
                                break;
                            case "WAITING_REWARD":
                                // Boolean.parseBoolean yields true only for "true" in any letter
                                // case, so a missing-looking value such as "1" or "yes" counts as
                                // a single vote.
                                boolean isDouble = Boolean.parseBoolean(jsonData.get("isDouble").toString());

                                String doubleMessage = "";
                                // The suffix is appended only to the server-wide announcement; the
                                // voter's own messages never show it.
                                if (isDouble) doubleMessage = " &c&l[DOUBLE]";

                                if (instance.getConfig().getBoolean("fireworks")) {
                                    // Colours are parsed from config each time a reward fires, so
                                    // a reloaded colour takes effect without rebuilding anything.
                                    FireworkEffect fireworkEffect1 = FireworkEffect.builder().flicker(false).trail(true)
                                            .with(FireworkEffect.Type.BALL).withColor(
                                                    ColorParser.parseColor(instance.getConfig().getString("firework_colors.firework1.color")))
                                            .withFade(ColorParser.parseColor(instance.getConfig().getString("firework_colors.firework1.fade")))
                                            .build();

                                    // Set the given fireworks on a player
                                    Location location = player.getLocation();

                                    // The first burst goes off at the player's current position.
                                    new InstantFirework(fireworkEffect1, location);

                                    FireworkEffect fireworkEffect2 = FireworkEffect.builder().flicker(false).trail(true)
                                            .with(FireworkEffect.Type.BALL).withColor(
                                                    ColorParser.parseColor(instance.getConfig().getString("firework_colors.firework2.color")))
                                            .withFade(ColorParser.parseColor(instance.getConfig().getString("firework_colors.firework2.fade")))
                                            .build();

                                    // Location.subtract changes the location it is called on and
                                    // returns it, so the second burst sits one block below the
                                    // first.
                                    new InstantFirework(fireworkEffect2, location.subtract(0.0D, 1.0D, 0.0D));
                                }

                                if (instance.getConfig().getBoolean("title")) {
                                    // Title and subtitle go through ChatFormat.formatChat first so
                                    // colour codes in the message file are rendered.
                                    new TitleBuilder(ChatFormat.formatChat(Messages.TITLE.toString()),
                                            ChatFormat.formatChat(Messages.SUBTITLE.toString()))
                                            .setTimings(10, 50, 10, 10, 50, 10).send(player);
                                }

                                if (instance.getConfig().getBoolean("actionbar")) {
                                    new ActionbarBuilder(ChatFormat.formatChat(Messages.ACTIONBAR.toString())).send(player);
                                }

                                // Every online player, the voter included, receives the
                                // announcement with {username} replaced by the voter's name.
                                if (instance.getConfig().getBoolean("announcement")) {
                                    for (Player p : instance.getServer().getOnlinePlayers())
                                        ChatFormat.sendMessage(Messages.PREFIX.toString() + Messages.ANNOUNCEMENT.toString().replace("{username}", sender.getName()) + doubleMessage, p);
                                }


                                ChatFormat.sendMessage(Messages.PREFIX.toString() + Messages.VOTED.toString(), sender);


                                // The sound name from config is looked up in the
                                // SoundCompatibility enum and played at volume 100 and pitch 100
                                // at the player's position.
                                if (instance.getConfig().getBoolean("sound")) {
                                    try {
                                        player.playSound(player.getLocation(), SoundCompatibility.valueOf(instance.getConfig().getString("sound_type")).bukkitSound(), 100, 100);
                                    } catch (IllegalArgumentException ignore) {
                                        // Enum valueOf throws IllegalArgumentException for a name
                                        // it does not know. The reward still runs and the admin is
                                        // told in the log.
                                        ChatFormat.log(ChatFormat.LogType.ERROR, "Your sound_type is not a valid sound (" + instance.getConfig().getString("sound_type") + "). Please change it or disable it with \"sound: false\". You can see a full list of available sounds here: https://servidoresdeminecraft.net/plugin/sounds");
                                    }
                                }

                                // A double vote runs the reward commands twice
                                if (isDouble) {
                                    // For a double vote the whole command list runs once and then
                                    // runs again from the start. With commands [A, B], the order
                                    // is A, B, A, B, each sent through the console sender with
                                    // {username} filled in.
                                    instance.listaComandos.stream().map(cmds -> cmds.replace("{username}", sender.getName()))
                                            .forEach(
                                                    command -> instance.getServer().dispatchCommand(Bukkit.getConsoleSender(), command)
                                            );

                                    instance.listaComandos.stream().map(cmds -> cmds.replace("{username}", sender.getName()))
                                            .forEach(
                                                    command -> instance.getServer().dispatchCommand(Bukkit.getConsoleSender(), command)
                                            );
                                } else {
                                    // A single vote dispatches each configured command once, in
                                    // list order.
                                    instance.listaComandos.stream().map(cmds -> cmds.replace("{username}", sender.getName()))
                                            .forEach(
                                                    command -> instance.getServer().dispatchCommand(Bukkit.getConsoleSender(), command)
                                            );
                                }
                                break;
                            default:
                                // Covers any state string the switch does not name, answering with
                                // the generic UNKNOWN message.
                                ChatFormat.sendMessage(Messages.PREFIX.toString() + Messages.UNKNOWN.toString(), sender);
                        }
                    });
                }
            } else {
                ChatFormat.sendMessage(Messages.PREFIX.toString() + Messages.PERMISSION.toString(), sender);
                return false;
            }

        } else if (args[0].equalsIgnoreCase("about")) {

            // Checks and sets the same Cooldown object as the bare vote path, so using either one
            // counts against the other.
            if (cooldown.isCooldown(sender)) {
                ChatFormat.sendMessage(Messages.PREFIX.toString() + Messages.COOLDOWN.toString().replace("{time}", cooldown.getTimeLeft(sender) + ""), sender);
                return false;
            }

            cooldown.setCooldown(sender);

            // Needs only the server secret. The reply holds server-wide figures, not per-player
            // ones.
            Util.readUrl("https://servidoresdeminecraft.net/api/getServer?secret=" + instance.getConfig().getString("secret"), response -> {

                if (response.getException().isPresent()) {
                    ChatFormat.sendMessage(Messages.PREFIX.toString() + Messages.UNKNOWN.toString(), sender);
                    ChatFormat.log(ChatFormat.LogType.ERROR, "Failed to get server information: " + response.getException().get());
                    return;
                }

                JSONObject jsonData = response.getResult();

                // Each field is shown as the API's own string form, with no parsing, so any value
                // type displays as-is.
                String server_name = jsonData.get("name").toString();
                String owner = jsonData.get("owner").toString();

                String votes_today = jsonData.get("votes_today").toString();
                String votes_total = jsonData.get("votes_total").toString();
                String total_favourites = jsonData.get("favourites").toString();

                // The struck-through dark line frames the block, and the repeated "&r " pairs act
                // as left padding for the header and rows.
                ChatFormat.sendMessage("&8&l&m---------------------------------", sender);
                ChatFormat.sendMessage("&r &r &r &r &r &r &r &r &r &r &r &r &r &r &r &r &r &r &r &r &r &6&lPrivoVel &ev" + instance.getDescription().getVersion(), sender);
                ChatFormat.sendMessage("&8&l&m---------------------------------", sender);
                ChatFormat.sendMessage("&r", sender);
                ChatFormat.sendMessage("&r &r &r &6Server Name: &e" + server_name, sender);
                ChatFormat.sendMessage("&r &r &r &6Server Owner: &e" + owner, sender);
                ChatFormat.sendMessage("&r &r &r &6Votes (Today): &e" + votes_today, sender);
                ChatFormat.sendMessage("&r &r &r &6Votes (Total): &e" + votes_total, sender);
                ChatFormat.sendMessage("&r &r &r &6Total Favourites: &e" + total_favourites, sender);
                ChatFormat.sendMessage("&r", sender);
                ChatFormat.sendMessage("&8&l&m---------------------------------", sender);
            });
        } else if (args[0].equalsIgnoreCase("test")) {
            // Operators pass without the permission node; otherwise privovel.commands.test is
            // required.
            if (sender.isOp() || sender.hasPermission("privovel.commands.test")) {
                if (!(sender instanceof Player)) {
                    ChatFormat.sendMessage(Messages.ONLY_PLAYER.toString(), sender);
                    return false;
                } else {
                    // This branch replays the reward effects locally without contacting the API,
                    // so it works even when the secret is wrong.
                    Player player = (Player) sender;
                    if (instance.getConfig().getBoolean("fireworks")) {
                        // Create a fireworks
                        FireworkEffect fireworkEffect1 = FireworkEffect.builder().flicker(false).trail(true)
                                .with(FireworkEffect.Type.BALL).withColor(
                                        ColorParser.parseColor(instance.getConfig().getString("firework_colors.firework1.color")))
                                .withFade(ColorParser.parseColor(instance.getConfig().getString("firework_colors.firework1.fade")))
                                .build();

                        // Set the given fireworks on a player
                        Location location = player.getLocation();

                        new InstantFirework(fireworkEffect1, location);

                        FireworkEffect fireworkEffect2 = FireworkEffect.builder().flicker(false).trail(true)
                                .with(FireworkEffect.Type.BALL).withColor(
                                        ColorParser.parseColor(instance.getConfig().getString("firework_colors.firework2.color")))
                                .withFade(ColorParser.parseColor(instance.getConfig().getString("firework_colors.firework2.fade")))
                                .build();

                        new InstantFirework(fireworkEffect2, location.subtract(0.0D, 1.0D, 0.0D));
                    }


                    if (instance.getConfig().getBoolean("title")) {
                        new TitleBuilder(ChatFormat.formatChat(Messages.TITLE.toString()),
                                ChatFormat.formatChat(Messages.SUBTITLE.toString()))
                                .setTimings(10, 50, 10, 10, 50, 10).send(player);
                    }

                    if (instance.getConfig().getBoolean("actionbar")) {
                        new ActionbarBuilder(ChatFormat.formatChat(Messages.ACTIONBAR.toString())).send(player);
                    }

                    // A plain "/vote test" announces, "/vote test -s" stays silent, and any other
                    // second word such as "/vote test x" still announces. Words beyond the second
                    // are ignored.
                    if (args.length == 1) {
                        if (instance.getConfig().getBoolean("announcement")) {
                            for (Player p : instance.getServer().getOnlinePlayers())
                                ChatFormat.sendMessage(Messages.PREFIX.toString() + Messages.ANNOUNCEMENT.toString().replace("{username}", sender.getName()), p);
                        }

                    } else if (!args[1].equalsIgnoreCase("-s")) {
                        if (instance.getConfig().getBoolean("announcement")) {
                            for (Player p : instance.getServer().getOnlinePlayers())
                                ChatFormat.sendMessage(Messages.PREFIX.toString() + Messages.ANNOUNCEMENT.toString().replace("{username}", sender.getName()), p);
                        }
                    }


                    // Sends the same VOTED message as a real reward, so the whole sequence can be
                    // previewed.
                    ChatFormat.sendMessage(Messages.PREFIX.toString() + Messages.VOTED.toString(), sender);


                    if (instance.getConfig().getBoolean("sound")) {
                        try {
                            player.playSound(player.getLocation(), SoundCompatibility.valueOf(instance.getConfig().getString("sound_type")).bukkitSound(), 100, 100);
                        } catch (IllegalArgumentException ignore) {
                            ChatFormat.log(ChatFormat.LogType.ERROR, "Your sound_type is not a valid sound (" + instance.getConfig().getString("sound_type") + "). Please change it or disable it with \"sound: false\". You can see a full list of available sounds here: https://servidoresdeminecraft.net/plugin/sounds");
                        }
                    }


                    // Runs the configured reward commands once for real through the console, so
                    // testing grants whatever those commands give.
                    instance.listaComandos.stream().map(cmds -> cmds.replace("{username}", sender.getName()))
                            .forEach(
                                    command -> instance.getServer().dispatchCommand(Bukkit.getConsoleSender(), command)
                            );

                }
            } else {
                ChatFormat.sendMessage(Messages.PREFIX.toString() + Messages.PERMISSION.toString(), sender);
                return false;
            }
        } else if (args[0].equalsIgnoreCase("credits")) {
            // Needs no permission or cooldown; it only prints a fixed banner with the plugin
            // version from its description.
            ChatFormat.sendMessage("&8&l&m---------------------------------", sender);
            ChatFormat.sendMessage("&r &r &r &r &r &r &r &r &r &r &r &r &r &r &r &r &r &r &r &r &r &6&lPrivoVel &ev" + instance.getDescription().getVersion(), sender);
            ChatFormat.sendMessage("&8&l&m---------------------------------", sender);
            ChatFormat.sendMessage("&r", sender);
            ChatFormat.sendMessage("&r &r &r &ePlugin created by ExampleDev", sender);
            ChatFormat.sendMessage("&r &r &r &ehttps://www.spigotmc.org/resources/70005/", sender);
            ChatFormat.sendMessage("&r", sender);
            ChatFormat.sendMessage("&8&l&m---------------------------------", sender);
        } else if (args[0].equalsIgnoreCase("player")) {
            if (sender.isOp() || sender.hasPermission("privovel.commands.player")) {
                // Without a username the usage line is shown and false is returned before any
                // lookup.
                if (args.length == 1) {
                    ChatFormat.sendMessage(Messages.PREFIX.toString() + "&cUsage: /vote player <username>", sender);
                    return false;
                }

                // Resolves the name through Bukkit's offline-player lookup; the name sent to the
                // API is the one on that player object, encoded by encodeParam.
                OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);

                // Unlike the other requests, this one takes the secret from instance.getSecret()
                // instead of reading the config key directly.
                Util.readUrl("https://servidoresdeminecraft.net/api/getPlayer?username=" + encodeParam(target.getName()) + "&secret=" + instance.getSecret(), response -> {
                    if (response.getException().isPresent()) {
                        // A failed lookup is only logged; the requesting sender gets no chat
                        // message in that case.
                        ChatFormat.log(ChatFormat.LogType.ERROR, "Failed to get Player: " + response.getException().get());
                        return;
                    }

                    String today;
                    // Only today's count is reduced to a yes/no marker. Any count above zero picks
                    // the first marker, and zero picks the second.
                    if (Integer.parseInt(response.getResult().get("votes_today").toString()) > 0) {
                        today = "&a\u00e2\u0153\u201d";
                    } else {
                        today = "&c\u00e2\u0153\u02dc";
                    }

                    // Both counts are parsed as int from the reply's string form, so a non-numeric
                    // value throws NumberFormatException inside the callback.
                    int votes_total = Integer.parseInt(response.getResult().get("votes_total").toString());
                    int votes_unclaimed = Integer.parseInt(response.getResult().get("unclaimed_total").toString());

                    ChatFormat.sendMessage("&8&l&m---------------------------------", sender);
                    // The header shows the resolved player name, not necessarily the exact text
                    // typed as the argument.
                    ChatFormat.sendMessage("&r &r &r &r &r &r &r &r &r &r &r &r &r &r &r &r &r &r &r &r &r &6&l" + target.getName(), sender);
                    ChatFormat.sendMessage("&8&l&m---------------------------------", sender);
                    ChatFormat.sendMessage("&r", sender);
                    ChatFormat.sendMessage("&r &r &r &6Voted Today: &e" + today, sender);
                    ChatFormat.sendMessage("&r &r &r &6Votes (Total): &e" + votes_total, sender);
                    ChatFormat.sendMessage("&r &r &r &6Votes (Unclaimed): &e" + votes_unclaimed, sender);
                    ChatFormat.sendMessage("&r", sender);
                    ChatFormat.sendMessage("&8&l&m---------------------------------", sender);
                });
            } else {
                ChatFormat.sendMessage(Messages.PREFIX.toString() + Messages.PERMISSION.toString(), sender);
                return false;
            }
        } else if (args[0].equalsIgnoreCase("reload")) {
            // The steps run in order: config first, then the reward command list, then messages,
            // so the later loads see the freshly read config.
            if (sender.hasPermission("privovel.commands.reload")) {
                instance.reloadConfig();
                instance.reloadComandos();
                instance.loadMessages();
                ChatFormat.sendMessage("&aThe configuration file has been reloaded successfully", sender);
                ChatFormat.log(ChatFormat.LogType.INFO, "The configuration file has been reloaded successfully");
                return true;
            } else {
                ChatFormat.sendMessage(Messages.PREFIX.toString() + Messages.PERMISSION.toString(), sender);
                return false;
            }
        }
        // Reached by every branch that did not return early, including the asynchronous lookups
        // before their replies arrive. False is returned only for rejected calls, and Bukkit then
        // also shows the command's usage text.
        return true;
    }
}
