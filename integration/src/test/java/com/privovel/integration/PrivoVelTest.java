/*
 * Drives the plug-in end to end through Host: each test writes a config into a temporary plugins
 * folder, starts the host on the compiled classes, feeds it console lines and player commands, and
 * checks the lines each recipient has received. A fresh VoteSite runs for every test, so votes and
 * favourites never carry over between tests. Most checks go through await, which polls a
 * recipient's lines and then runs an empty console line, so the main thread has finished the work
 * that sent the matched text. Votes and favourites are cast by plain HTTPS requests to the site,
 * outside the plug-in.
 */
package com.privovel.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.privovel.integration.util.Messages;

import host.Host;
import host.VoteSite;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plug-in's commands, join reminder, update check, config update and API, run as the host in
 * stubs runs the plug-in, against the vote site stand-in.
 */
class PrivoVelTest {

    /**
     * JUnit creates and deletes this folder for each test; it is the host's plugins folder, and
     * data() is the plug-in's own folder inside it.
     */
    @TempDir
    Path plugins;

    /**
     * Replaced whenever site(...) is called, so a test can switch the reported latest version or
     * double votes partway through.
     */
    private VoteSite site;
    /**
     * Null until start() runs, which is why stop() checks it before stopping the host.
     */
    private Host host;
    private JavaPlugin plugin;

    /**
     * Every test begins with the site reporting 1.0.0, the plug-in's own version, and single
     * votes; tests that need something else call site again.
     */
    @BeforeEach
    void startSite() throws Exception {
        site("1.0.0", false);
    }

    @AfterEach
    void stop() {
        // The host, and with it the plug-in, is stopped before the site.
        if (host != null) {
            host.stop();
        }
        site.stop();
    }

    private void site(String latestVersion, boolean doubleVotes) throws Exception {
        if (site != null) {
            site.stop();
        }
        site = new VoteSite("test-secret", "Test Server", "owner", latestVersion, doubleVotes);
        site.start();
    }

    /** The bundled config.yml with the given "key: value" lines in place of its own. */
    private void config(String... lines) throws IOException {
        // Starts from the config.yml in target/classes, so each test gets the bundled defaults
        // except for the lines it overrides.
        List<String> config = Files.readAllLines(Path.of("target/classes/config.yml"));
        for (String line : lines) {
            // The key runs up to and including the colon, so "cooldown: 1" gives "cooldown:"; only
            // lines starting with exactly that text are replaced, and a key the file lacks is not
            // added.
            String key = line.substring(0, line.indexOf(':') + 1);
            config.replaceAll(old -> old.startsWith(key) ? line : old);
        }
        // In a fresh temp folder the plug-in's folder does not exist yet, so it is created before
        // the write.
        Files.createDirectories(data());
        Files.write(data().resolve("config.yml"), config);
    }

    private Path data() {
        return plugins.resolve("PrivoVel");
    }

    private void start() throws Exception {
        // A new host on each start, so a restart within one test enables the plug-in again against
        // the files now on disk.
        host = new Host(plugins.toFile());
        // load returns only after the plug-in has been enabled on the main thread.
        plugin = host.load(new File("target/classes"));
    }

    /** Starts with the registered secret and waits until the server is linked. */
    private void startLinked(String... lines) throws Exception {
        // The registered secret comes first, so the extra lines are applied after it.
        String[] all = new String[lines.length + 1];
        all[0] = "secret: test-secret";
        System.arraycopy(lines, 0, all, 1, lines.length);
        config(all);
        start();
        // No command is sent until the console reports that the server is linked.
        await("console", "linked with");
    }

    private void line(String line) {
        // Runs the line on the main thread and returns once it has run.
        host.line(line);
    }

    private List<String> got(String who) {
        return host.getServer().received(who);
    }

    /** Waits until WHO has got a line holding TEXT, and the main thread has finished what sent it. */
    private void await(String who, String text) throws InterruptedException {
        // Polls up to 200 times at 50 ms intervals, about 10 seconds, then fails and lists
        // everything the recipient did get.
        for (int i = 0; i < 200; i++) {
            if (has(who, text)) {
                // The empty line does nothing in Host.run, but it still waits its turn on the main
                // thread, so whatever was queued there before it has run when await returns.
                line("");
                return;
            }
            Thread.sleep(50);
        }
        fail(who + " never got \"" + text + "\", only " + got(who));
    }

    private boolean has(String who, String text) {
        return got(who).stream().anyMatch(line -> line.contains(text));
    }

    /**
     * Used where a reward must have run an exact number of times, not merely at least once.
     */
    private long count(String who, String text) {
        return got(who).stream().filter(line -> line.contains(text)).count();
    }

    private static void vote(String username) throws IOException {
        // The vote is cast on the site directly; the plug-in only sees it when it next asks the
        // site.
        try (InputStream in = new URL("https://votes.example/vote?username=" + username).openStream()) {
            in.readAllBytes();
        }
    }

    @Test
    void firstStartWritesConfigAndMessagesThenDisables() throws Exception {
        // No config is written first, so the plug-in starts on its bundled files with the
        // placeholder secret.
        start();

        assertEquals("1.0.0", YamlConfiguration.loadConfiguration(data().resolve("config.yml").toFile()).getString("confVer"));
        YamlConfiguration messages = YamlConfiguration.loadConfiguration(data().resolve("messages.yml").toFile());
        // Every Messages path must be in the written file, so a new constant with no entry in the
        // bundled messages fails here.
        for (Messages message : Messages.values()) {
            assertNotNull(messages.getString(message.getPath()), message.getPath());
        }
        assertTrue(has("console", "[FATAL] Invalid Secret Key (<your key>)"));
        assertFalse(plugin.isEnabled());
    }

    @Test
    void secretLinksTheServerOrDisables() throws Exception {
        startLinked();
        assertTrue(has("console", "Test Server"));
        assertTrue(plugin.isEnabled());
        host.stop();

        // After a restart with a secret the site does not know, the plug-in disables itself, and a
        // later command is answered as for a disabled plug-in.
        config("secret: unknown");
        start();
        await("console", "[FATAL] Invalid Secret Key");
        await("console", "Disabling PrivoVel");
        line("vote credits");
        assertTrue(has("console", "plugin is disabled"));
    }

    @Test
    void voteTellsTheStateAndGivesTheRewardOnce() throws Exception {
        // A 1-second cooldown lets the test sleep past it instead of waiting the 60 seconds seen
        // in the about test.
        startLinked("cooldown: 1");
        line("join carol");
        line("join dave");

        // Before any vote the site answers CAN_VOTE, so carol gets the vote link.
        line("carol: vote");
        await("carol", "Loading...");
        await("carol", "You haven't voted today! Do you want to get rewards for voting us? You can do it on https://votes.example/vote?username=carol");

        // After the vote and a 1.1 s wait, the first command starts the cooldown again. The second
        // is refused with "1 seconds" because Cooldown rounds the time left up to whole seconds.
        vote("carol");
        Thread.sleep(1100);
        line("carol: vote");
        line("carol: vote");
        assertTrue(has("carol", "You have to wait 1 seconds before doing that again!"));
        await("carol", "Thanks for voting us! You''re received your rewards successfully!");
        // The colours match firework1 and firework2 of the bundled config, one firework at y 64
        // and one at y 63.
        assertTrue(has("carol", "firework at 0.0,64.0,0.0: [BALL [RED] fading to [ORANGE], with a trail]"));
        assertTrue(has("carol", "firework at 0.0,63.0,0.0: [BALL [AQUA] fading to [WHITE], with a trail]"));
        assertTrue(has("carol", "title: PrivoVel / Thanks for voting us!"));
        assertTrue(has("carol", "action bar: Thanks for voting us!"));
        assertTrue(has("carol", "sound: BLOCK_NOTE_BLOCK_PLING"));
        assertTrue(has("dave", "The player carol have voted for the server and obtained their rewards!"));
        // Counted rather than just found, so a reward that ran twice for one vote fails here.
        assertEquals(1, count("game", "CONSOLE ran /give carol diamond 1"));
        assertEquals(1, count("game", "CONSOLE ran /say carol voted for the server"));

        // Past the cooldown again: the site now has carol's vote as claimed and cast today, so the
        // answer is ALREADY_VOTED and no second give runs.
        Thread.sleep(1100);
        line("carol: vote");
        await("carol", "Oops! You''ve already voted for the server today");
        assertEquals(1, count("game", "/give carol"));

        // A bare console line is sent by the console sender, which is not a player.
        line("vote");
        assertTrue(has("console", "This command can only be executed by a player!"));

        // An anonymous Player that denies every permission is handed the command directly, since a
        // console line cannot create such a player.
        host.getServer().dispatchCommand(new Player(host.getServer(), "mallory") {
            @Override
            public boolean hasPermission(String permission) {
                return false;
            }
        }, "vote");
        assertTrue(has("mallory", "You don't have permissions to do that!"));
    }

    @Test
    void doubleVoteRunsTheRewardCommandsTwice() throws Exception {
        // The site is restarted with double votes before the plug-in starts, so the claim answer
        // carries isDouble true.
        site("1.0.0", true);
        startLinked();
        line("join carol");
        vote("carol");
        line("carol: vote");
        // One claimed double vote must run each reward command twice.
        await("carol", "[DOUBLE]");
        assertEquals(2, count("game", "CONSOLE ran /give carol diamond 1"));
        assertEquals(2, count("game", "CONSOLE ran /say carol voted for the server"));
    }

    @Test
    void incorrectKeyAfterReloadAndUnreachableSite() throws Exception {
        startLinked();
        line("join carol");
        // The file now holds a secret the site does not know; vote reload rereads it, and the next
        // vote is answered as an incorrect key.
        config("secret: changed");
        line("vote reload");
        line("carol: vote");
        await("carol", "The entered secret key is invalid");

        // With the site down the request fails: the player gets the unknown-error message and the
        // console logs a failed vote.
        site.stop();
        line("join erin");
        line("erin: vote");
        await("erin", "An error has ocurred");
        await("console", "[ERROR] Failed to vote");
        // A site is running again before the test ends, because stop() stops the site
        // unconditionally.
        site("1.0.0", false);
    }

    @Test
    void aboutShowsTheServerAndSharesTheCooldown() throws Exception {
        startLinked();
        // Two votes and one favourite give the figures checked below: 2 today, 2 in total, 1
        // favourite.
        vote("bob");
        vote("carol");
        try (InputStream in = new URL("https://votes.example/favourite?username=bob").openStream()) {
            in.readAllBytes();
        }
        line("join carol");
        line("carol: vote about");
        await("carol", "Total Favourites: 1");
        assertTrue(has("carol", "Server Name: Test Server"));
        assertTrue(has("carol", "Server Owner: owner"));
        assertTrue(has("carol", "Votes (Today): 2"));
        assertTrue(has("carol", "Votes (Total): 2"));

        // about and vote share one cooldown, so a vote right after about is refused with the full
        // 60 seconds.
        line("carol: vote");
        assertTrue(has("carol", "You have to wait 60 seconds before doing that again!"));
    }

    @Test
    void testReplaysTheRewardForOperatorsOnly() throws Exception {
        startLinked();
        line("join erin");
        line("join frank");
        // vote test needs both a permission, which a new player lacks, and a player sender.
        line("erin: vote test");
        assertTrue(has("erin", "You don't have permissions to do that!"));
        line("vote test");
        assertTrue(has("console", "This command can only be executed by a player!"));

        // With -s the reward runs for erin but frank gets no announcement; without -s the
        // announcement reaches him.
        line("op erin");
        line("erin: vote test -s");
        assertTrue(has("erin", "Thanks for voting us!"));
        assertTrue(has("erin", "title: PrivoVel"));
        assertTrue(has("game", "CONSOLE ran /give erin diamond 1"));
        assertFalse(has("frank", "have voted for the server"));

        line("erin: vote test");
        assertTrue(has("frank", "The player erin have voted for the server"));
    }

    @Test
    void creditsShowTheVersion() throws Exception {
        startLinked();
        line("vote credits");
        // The version shown is the plug-in's 1.0.0, the same as the site's default latest version.
        assertTrue(has("console", "PrivoVel v1.0.0"));
    }

    @Test
    void playerShowsAnotherPlayersVotes() throws Exception {
        startLinked();
        vote("bob");
        line("join erin");
        line("erin: vote player bob");
        assertTrue(has("erin", "You don't have permissions to do that!"));

        line("op erin");
        // Without a username the command only prints its usage.
        line("erin: vote player");
        assertTrue(has("erin", "Usage: /vote player <username>"));
        line("erin: vote player bob");
        // Unclaimed is 1 because bob's vote was cast on the site and never claimed through
        // getVotes.
        await("erin", "Votes (Unclaimed): 1");
        assertTrue(has("erin", "Voted Today: \u00e2\u0153\u201d"));
        assertTrue(has("erin", "Votes (Total): 1"));
    }

    @Test
    void reloadAndMcvreloadReadTheFilesAgain() throws Exception {
        startLinked();
        line("join erin");
        line("op erin");
        // The give command in the config on disk is changed; vote reload must reread it for the
        // next test reward to give emerald.
        Files.writeString(data().resolve("config.yml"), Files.readString(data().resolve("config.yml"))
                .replace("give {username} diamond 1", "give {username} emerald 2"));
        line("vote reload");
        line("erin: vote test");
        assertTrue(has("game", "CONSOLE ran /give erin emerald 2"));

        // messages.yml is cut down to general.voted alone; mcvreload, which forwards to vote
        // reload, must make the new text show.
        Files.writeString(data().resolve("messages.yml"), "general:\n  voted: 'Reloaded thanks'\n");
        line("mcvreload");
        assertTrue(has("console", "The configuration file has been reloaded successfully"));
        line("erin: vote test");
        assertTrue(has("erin", "Reloaded thanks"));
    }

    @Test
    void joinReminderGoesToThoseWhoHaveNotVoted() throws Exception {
        startLinked();
        // grace votes before joining, so only frank should get the reminder and its sound.
        vote("grace");
        line("join frank");
        line("join grace");
        await("frank", "You haven't voted for the server today");
        assertTrue(has("frank", "sound: BLOCK_NOTE_BLOCK_PLING"));
        // Waits past the reminder's 30-tick delay so a reminder to grace would have arrived by
        // now.
        Thread.sleep(1000);
        assertFalse(has("grace", "You haven't voted"));
        host.stop();

        // After a restart with joinReminder off, 2.5 s is well past the 30-tick delay, yet henry
        // gets nothing.
        config("secret: test-secret", "joinReminder: false");
        start();
        line("join henry");
        Thread.sleep(2500);
        assertFalse(has("henry", "You haven't voted"));
    }

    @Test
    void updateCheckTellsTheConsoleAndOperators() throws Exception {
        // The site reports 2.0.0, newer than the plug-in's 1.0.0.
        site("2.0.0", false);
        startLinked();
        await("console", "A new version of PrivoVel is available on SpigotMC. Your current version is 1.0.0 and the newest is 2.0.0");
        // Gives the update check time to finish before the joins; then only erin, who is an
        // operator, is told when joining.
        Thread.sleep(200);
        line("op erin");
        line("join erin");
        line("join frank");
        assertTrue(has("erin", "the newest is 2.0.0"));
        assertFalse(has("frank", "the newest is"));
        host.stop();

        // An empty latest version makes the site answer 404, which the plug-in reports as a failed
        // check.
        site("", false);
        startLinked();
        await("console", "Update checker failed!");

        host.stop();
        // When the site reports the plug-in's own version, neither message appears within half a
        // second.
        site("1.0.0", false);
        startLinked();
        Thread.sleep(500);
        assertFalse(has("console", "A new version"));
        assertFalse(has("console", "Update checker failed!"));
    }

    @Test
    void oldConfigIsKeptAndRewrittenWithTheUsersValues() throws Exception {
        // confVer 0.9 is older than the bundled 1.0.0, so the plug-in keeps a copy of the file and
        // rewrites config.yml keeping these values.
        config("confVer: 0.9", "secret: test-secret", "cooldown: 5", "sound: false", "joinReminder: false");
        // Changes the first command and the second firework colour in place, and the "server'"
        // replacement appends two commands after the last bundled one.
        Files.writeString(data().resolve("config.yml"), Files.readString(data().resolve("config.yml"))
                .replace("give {username} diamond 1", "eco give {username} 100").replace("color: AQUA", "color: LIME")
                .replace("server'", "server'\n  - 'say you''re great'\n  - 'say thanks'"));
        start();
        await("console", "linked with");

        // The kept copy is named after today's date and the old confVer.
        assertTrue(Files.exists(data().resolve("deprecated_config_" + LocalDate.now() + "_v0.9.yml")));
        YamlConfiguration config = YamlConfiguration.loadConfiguration(data().resolve("config.yml").toFile());
        assertEquals("1.0.0", config.getString("confVer"));
        assertEquals("test-secret", config.getString("secret"));
        assertEquals(5, config.getInt("cooldown"));
        assertFalse(config.getBoolean("sound"));
        // 'say you''re great' uses YAML's doubled-quote escape and reads back with a single quote.
        assertEquals(List.of("eco give {username} 100", "say {username} voted for the server", "say you're great", "say thanks"),
                config.getStringList("commands"));
        assertFalse(config.getBoolean("joinReminder"));
        assertEquals("RED", config.getString("firework_colors.firework1.color"));
        assertEquals("LIME", config.getString("firework_colors.firework2.color"));
    }

    @Test
    void editedMessagesAreUsedAndMissingOnesFilledIn() throws Exception {
        // Written before the first start: the edited text must be kept, and every missing key
        // filled in with its default.
        Files.createDirectories(data());
        Files.writeString(data().resolve("messages.yml"), "general:\n  voted: '&aMuch obliged'\n");
        startLinked();
        line("join erin");
        line("op erin");
        line("erin: vote test");
        assertTrue(has("erin", "Much obliged"));
        YamlConfiguration messages = YamlConfiguration.loadConfiguration(data().resolve("messages.yml").toFile());
        assertEquals("&aMuch obliged", messages.getString("general.voted"));
        assertEquals(Messages.REMINDER.getDefault(), messages.getString("general.reminder"));
    }

    @Test
    void invalidSoundTypeIsReportedAndTheRewardStillRuns() throws Exception {
        // An unknown sound_type is reported on the console, but the reward commands still run.
        startLinked("sound_type: BOOM");
        line("join erin");
        line("op erin");
        line("erin: vote test");
        assertTrue(has("console", "Your sound_type is not a valid sound (BOOM)"));
        assertTrue(has("game", "CONSOLE ran /give erin diamond 1"));
    }

    @Test
    void apiAnswersOtherPluginsOffTheMainThread() throws Exception {
        startLinked();
        vote("henry");
        line("join henry");
        Player henry = host.getServer().getPlayer("henry");
        CompletableFuture<String> figures = new CompletableFuture<>();
        // The API calls run in an async task because the API answers only off the main thread;
        // getServer and getPlayer fetch first, and the getters then read what was fetched.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            PrivoVel.api.getServer();
            PrivoVel.api.getPlayer(henry);
            figures.complete(PrivoVel.api.getServerName() + "/" + PrivoVel.api.getServerOwner() + "/"
                    + PrivoVel.api.getServerSecret() + " " + PrivoVel.api.getServerTotalVotes() + " "
                    + PrivoVel.api.getServerTodayVotes() + " " + PrivoVel.api.getServerFavourites() + " "
                    + PrivoVel.api.getPlayerUnclaimed(henry) + " " + PrivoVel.api.getPlayerTotalVotes(henry) + " "
                    + PrivoVel.api.hasVoted(henry));
        });
        // 1 total and 1 today from henry's vote, 0 favourites, and henry with 1 unclaimed, 1 total
        // and voted.
        assertEquals("Test Server/owner/test-secret 1 1 0 1 1 true", figures.get(10, TimeUnit.SECONDS));
        // The fetched answers are kept: the plug-in's server object and the API's per-player cache
        // hold the same figures.
        assertEquals(1L, ((Number) PrivoVel.getPlugin().server.get("votes_total")).longValue());
        assertEquals(1L, ((Number) PrivoVel.api.cachedUsers.get(henry).get("unclaimed_total")).longValue());

        // bob's vote raises the site's total to 2, but a getServer inside its cooldown leaves the
        // kept total at 1.
        vote("bob");
        CompletableFuture<Boolean> refreshed = new CompletableFuture<>();
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            PrivoVel.api.getServer();
            refreshed.complete(true);
        });
        refreshed.get(10, TimeUnit.SECONDS);
        assertEquals(1L, ((Number) PrivoVel.getPlugin().server.get("votes_total")).longValue(), "refreshed inside its cooldown");

        CompletableFuture<String> onMain = new CompletableFuture<>();
        // On the main thread the same getters answer 0 and false instead of the kept figures.
        Bukkit.getScheduler().runTask(plugin, () -> onMain.complete(PrivoVel.api.getServerTotalVotes() + " " + PrivoVel.api.hasVoted(henry)));
        assertEquals("0 false", onMain.get(10, TimeUnit.SECONDS));
    }
}
