/*
 * Stand-in for the vote-listing web site and the update API, which cannot be reached here: one
 * HTTPS server on 127.0.0.1:443 (the host names that the plug-in calls map here through
 * stubs/hosts; its certificate is the JVM's javax.net.ssl.keyStore). It knows one registered
 * server and keeps votes in memory:
 *   /vote?username=U                    U votes for today (once a day)
 *   /favourite?username=U               U favourites the server
 *   /api/getVotes?username=U&secret=S   U's vote state; an unclaimed vote is claimed
 *   /api/getServer?secret=S             the server's name, owner and figures
 *   /api/getPlayer?username=U&secret=S  U's figures
 *   /legacy/update.php?resource=N       the latest plug-in version (404 when none is set)
 */
package host;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.simple.JSONObject;

/**
 * Every request goes through the one synchronized handler, so the vote lists and favourite set are
 * changed by only one request at a time; the query is split on "&" and "=", and only values are
 * URL-decoded. A vote records the day it was cast, and "today" counts votes whose day equals the
 * current date when asked. Each getVotes call with the right secret claims at most one unclaimed
 * vote: a player with two unclaimed votes gets WAITING_REWARD on two calls, then ALREADY_VOTED or
 * CAN_VOTE.
 */
public class VoteSite {

    private static final class Vote {
        private final LocalDate day = LocalDate.now();
        private boolean claimed;
    }

    private final String secret;
    private final String name;
    private final String owner;
    private final String latestVersion;
    private final boolean doubleVotes;
    private final Map<String, List<Vote>> votes = new HashMap<>();
    private final Set<String> favourites = new HashSet<>();
    private HttpsServer server;

    public VoteSite(String secret, String name, String owner, String latestVersion, boolean doubleVotes) {
        this.secret = secret;
        this.name = name;
        this.owner = owner;
        this.latestVersion = latestVersion;
        this.doubleVotes = doubleVotes;
    }

    public void start() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        String username = query.get("username");
        boolean registered = secret.equals(query.get("secret"));
        JSONObject answer = new JSONObject();
        switch (exchange.getRequestURI().getPath()) {
            case "/vote" -> {
                List<Vote> own = votes.computeIfAbsent(username, u -> new ArrayList<>());
                boolean cast = todayOf(own) == 0;
                if (cast) {
                    own.add(new Vote());
                }
                answer.put("success", cast);
            }
            case "/favourite" -> answer.put("success", favourites.add(username));
            case "/api/getVotes" -> {
                List<Vote> own = votes.getOrDefault(username, new ArrayList<>());
                Vote unclaimed = own.stream().filter(vote -> !vote.claimed).findFirst().orElse(null);
                answer.put("link", "https://votes.example/vote?username=" + username);
                if (!registered) {
                    answer.put("state", "INCORRECT_KEY");
                } else if (unclaimed != null) {
                    unclaimed.claimed = true;
                    answer.put("state", "WAITING_REWARD");
                    answer.put("isDouble", doubleVotes);
                } else {
                    answer.put("state", todayOf(own) > 0 ? "ALREADY_VOTED" : "CAN_VOTE");
                }
            }
            case "/api/getServer" -> {
                answer.put("success", registered);
                if (registered) {
                    answer.put("name", name);
                    answer.put("owner", owner);
                    answer.put("votes_today", votes.values().stream().mapToLong(this::todayOf).sum());
                    answer.put("votes_total", votes.values().stream().mapToInt(List::size).sum());
                    answer.put("favourites", favourites.size());
                }
            }
            case "/api/getPlayer" -> {
                List<Vote> own = votes.getOrDefault(username, new ArrayList<>());
                answer.put("success", registered);
                if (registered) {
                    answer.put("votes_today", todayOf(own));
                    answer.put("votes_total", own.size());
                    answer.put("unclaimed_total", own.stream().filter(vote -> !vote.claimed).count());
                }
            }
            case "/legacy/update.php" -> {
                respond(exchange, latestVersion.isEmpty() ? 404 : 200, latestVersion);
                return;
            }
            default -> {
                respond(exchange, 404, "Not found");
                return;
            }
        }
        respond(exchange, 200, answer.toJSONString());
    }

    private long todayOf(List<Vote> own) {
        return own.stream().filter(vote -> vote.day.equals(LocalDate.now())).count();
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Takes the secret, name and owner of the registered server, the latest version, and "double". */
    public static void main(String[] args) throws Exception {
        VoteSite site = new VoteSite(args[0], args[1], args[2], args[3], args.length > 4 && args[4].equals("double"));
        site.start();
        System.out.println("Vote site for " + args[1] + " on https://127.0.0.1:443");
    }
}
