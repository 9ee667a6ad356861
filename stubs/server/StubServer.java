/*
 * Stand-in for the servers that the SDK talks to, none of which can be reached here. One process
 * serves, on 127.0.0.1:
 *   POST /sdk/init/...  the ad init answer: ad-config.json, with ${base} replaced by this server's URL
 *   GET  /ip            the IP lookup: the caller's address, European when it falls in a --eu range
 *   POST /log           the event log sink: it prints each log that arrives
 *   GET  /ad/page.html  the web ad page, and GET /ad/image.png the floating ad image
 *
 * Run from the project folder: java stubs/server/StubServer.java [--port 8080] [--eu 127.0.0.0/8,...]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class StubServer {
    static final String AD_PAGE = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
            + "<title>Mirror ad</title></head><body style=\"margin:0;background:#1565C0;color:#fff;"
            + "font:bold 48px sans-serif;display:flex;align-items:center;justify-content:center;height:100vh\">"
            + "Mirror test ad</body></html>";

    public static void main(String[] args) throws IOException {
        int port = 8080;
        List<String> europeanRanges = new ArrayList<>();
        Path folder = Path.of("stubs", "server");
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--eu": europeanRanges.addAll(List.of(args[i + 1].split(","))); break;
                case "--dir": folder = Path.of(args[i + 1]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        String config = Files.readString(folder.resolve("ad-config.json"));
        byte[] image = Files.readAllBytes(folder.resolve("ad-image.png"));

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://127.0.0.1:" + port;
        server.createContext("/sdk/init/", exchange -> {
            System.out.println("init " + exchange.getRequestURI() + " " + body(exchange));
            send(exchange, 200, "application/json", config.replace("${base}", base).getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/ip", exchange -> {
            String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
            boolean european = europeanRanges.stream().anyMatch(range -> inRange(ip, range));
            System.out.println("ip " + ip + " european=" + european);
            String answer = "{\"data\":{\"ip\":\"" + ip + "\",\"isEuropean\":" + european + "}}";
            send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/log", exchange -> {
            System.out.println("log " + body(exchange));
            send(exchange, 200, "text/plain", new byte[0]);
        });
        server.createContext("/ad/page.html", exchange -> send(exchange, 200, "text/html", AD_PAGE.getBytes(StandardCharsets.UTF_8)));
        server.createContext("/ad/image.png", exchange -> send(exchange, 200, "image/png", image));
        server.start();
        System.out.println("stub server on " + base + ", European ranges " + europeanRanges);
    }

    /** Whether an IPv4 address falls in a range written as a.b.c.d/bits. */
    static boolean inRange(String ip, String range) {
        String[] parts = range.trim().split("/");
        int bits = parts.length > 1 ? Integer.parseInt(parts[1]) : 32;
        long mask = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
        long address = ipv4(ip);
        return address >= 0 && (address & mask) == (ipv4(parts[0]) & mask);
    }

    static long ipv4(String ip) {
        String[] octets = ip.split("\\.");
        if (octets.length != 4) return -1;
        long value = 0;
        for (String octet : octets) value = (value << 8) | Integer.parseInt(octet);
        return value;
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
