/*
 * Stand-in servers for trying the project on this machine; not part of the program.
 * Stands in for the bot's HTTP endpoint (/bot), which BotWorker talks to, and for the polling
 * endpoint (/polling), which HttpPollingSocketClient talks to.
 * Run: java stubs/StubServer.java [port]   (default port 8080)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {

    private static final Map<String, AtomicInteger> turns = new ConcurrentHashMap<>();
    private static final Map<String, LinkedBlockingQueue<String[]>> queues = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/bot", StubServer::bot);
        server.createContext("/polling", StubServer::polling);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("stub server on http://localhost:" + port + "/bot and /polling");
    }

    /** Answers each JSON-line message of a POST with "turn: you said text"; a cookie keeps the session. */
    private static void bot(HttpExchange exchange) throws IOException {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String session = cookie != null && cookie.contains("session=") ? cookie.replaceAll(".*session=([^;]*).*", "$1") : null;
        if (session == null) {
            session = UUID.randomUUID().toString();
            exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
        }
        int turn = turns.computeIfAbsent(session, s -> new AtomicInteger()).incrementAndGet();
        StringBuilder answer = new StringBuilder();
        for (String line : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
            if (!line.isBlank()) answer.append("{\"text\":").append(quote(turn + ": you said " + text(line))).append("}\n");
        }
        send(exchange, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Queues what a POST sends for its sid and hands it back on that sid's next GET; "#close" ends the sid. */
    private static void polling(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String sid = query == null ? "" : query.replaceAll(".*sid=([^&]*).*", "$1");
        if (exchange.getRequestMethod().equals("POST")) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            if ("text/plain".equals(type) && body.equals("#close")) queues.remove(sid);
            else queues.computeIfAbsent(sid, s -> new LinkedBlockingQueue<>()).add(new String[] {type, body});
            send(exchange, "text/plain", new byte[0]);
        } else {
            String[] item = null;
            try {
                item = queues.computeIfAbsent(sid, s -> new LinkedBlockingQueue<>()).poll(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (item == null) send(exchange, "application/json", "null".getBytes(StandardCharsets.UTF_8));
            else send(exchange, item[0], item[1].getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The string value of the "text" member of a JSON object, with its escapes read. */
    private static String text(String json) {
        int i = json.indexOf('"', json.indexOf(':', json.indexOf("\"text\"")) + 1) + 1;
        StringBuilder text = new StringBuilder();
        for (char c = json.charAt(i); c != '"'; c = json.charAt(++i)) {
            if (c != '\\') text.append(c);
            else switch (c = json.charAt(++i)) {
                case 'n': text.append('\n'); break;
                case 't': text.append('\t'); break;
                case 'r': text.append('\r'); break;
                case 'b': text.append('\b'); break;
                case 'f': text.append('\f'); break;
                case 'u': text.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16)); i += 4; break;
                default: text.append(c);
            }
        }
        return text.toString();
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') quoted.append('\\').append(c);
            else if (c < 0x20) quoted.append(String.format("\\u%04x", (int) c));
            else quoted.append(c);
        }
        return quoted.append('"').toString();
    }
}
