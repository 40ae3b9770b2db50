/*
 * Stand-in for the game's server, which can't be had here: run as `java stubs/GameServer.java PORT` (127.0.0.1).
 * POST /tps/hrs answers the app's init form as ResponseBean's JSON: code "200" with the Base64 of its own game page
 * URL, the Base64 of its pay schemes, tp and be when the form has bundleId and idfa, else code "400".
 * GET /game/index.html and /game/main.js serve a small page and its script. It prints each request it takes.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class GameServer {
    private static final String PAGE = "<html><head><script src=\"main.js\"></script></head><body>game</body></html>";
    private static final String SCRIPT = "console.log(window.localStorage.getItem('kUChar'));";

    public static void main(String[] args) throws IOException {
        final int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/tps/hrs", exchange -> {
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + form);
            String json = "{\"code\":\"400\"}";
            if (form.containsKey("bundleId") && form.containsKey("idfa")) {
                String page = "http://127.0.0.1:" + port + "/game/index.html?bundle="
                        + URLEncoder.encode(form.get("bundleId"), "UTF-8");
                json = "{\"code\":\"200\",\"agreement\":\"" + base64(page) + "\",\"xt\":\"" + base64("weixin://,alipays://")
                        + "\",\"tp\":1,\"be\":\"ne\"}";
            }
            reply(exchange, 200, "application/json; charset=utf-8", json);
        });
        server.createContext("/game/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            if (path.equals("/game/index.html")) {
                reply(exchange, 200, "text/html; charset=utf-8", PAGE);
            } else if (path.equals("/game/main.js")) {
                reply(exchange, 200, "application/javascript; charset=utf-8", SCRIPT);
            } else {
                reply(exchange, 404, "text/plain; charset=utf-8", "not found");
            }
        });
        server.start();
        System.out.println("game server on http://127.0.0.1:" + port + "/");
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
