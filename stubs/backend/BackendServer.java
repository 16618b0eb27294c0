/*
 * Stand-in for the app's backend and its SMS gateway (not the real server), on the JDK alone:
 * /sendCode makes a random 4-digit code for the phone and "sends" it by printing it; /codeLogin
 * answers 200 only with the code last sent to that phone, else 403.
 * Run: java stubs/backend/BackendServer.java [port] (8089: server_url's port).
 */
package backend;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {
    /** The code last sent to each phone. */
    public static final Map<String, String> SENT = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        HttpHandler handler = exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
                String[] keyValue = pair.split("=", 2);
                form.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
            }
            String phone = form.get("phone");
            int status = 200;
            if (exchange.getRequestURI().getPath().equals("/sendCode")) {
                String code = String.format("%04d", new SecureRandom().nextInt(10000));
                SENT.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
            } else if (!SENT.remove(phone, form.get("code"))) {
                status = 403;
            }
            byte[] body = ("{\"phone\":\"" + phone + "\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        };
        server.createContext("/sendCode", handler);
        server.createContext("/codeLogin", handler);
        server.start();
        return server;
    }
}
