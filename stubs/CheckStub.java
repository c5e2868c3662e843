/*
 * Stand-in for the third-party check servers the CAS server calls, which can't be had here:
 * - POST /session: the "zkr" session check (SessionID, events=GetOperatorInfo, ResultType=Json) and the
 *   "sz" session check (Session_ID, User_Name) of CustomLoginController's checkUrl;
 * - POST /logicCheck: the business check (userId, loginName) of CustomMsgAuthenticationHander's logicCheckUrl.
 * Every answer is computed from the request and the data file (check-stub.properties).
 * Start: java stubs/CheckStub.java [port, default 8091] [data file, default stubs/check-stub.properties]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class CheckStub {
    private static final Properties data = new Properties();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        try (Reader reader = Files.newBufferedReader(Paths.get(args.length > 1 ? args[1] : "stubs/check-stub.properties"))) {
            data.load(reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/session", exchange -> {
            Map<String, String> form = form(exchange);
            if (form.containsKey("SessionID")) {
                // zkr: the operator of the session, no entry when the session is unknown
                String user = data.getProperty("session." + form.get("SessionID"));
                answer(exchange, user == null ? "{\"Status\":[]}" : "{\"Status\":[{\"LogonName\":\"" + user + "\"}]}");
            } else {
                // sz: "0" when the session belongs to that user
                String user = data.getProperty("session." + form.get("Session_ID"));
                answer(exchange, user != null && user.equals(form.get("User_Name")) ? "0" : "1");
            }
        });
        server.createContext("/logicCheck", exchange -> {
            String why = data.getProperty("refuse." + form(exchange).get("loginName"));
            answer(exchange, why == null ? "{\"result\":true}" : "{\"result\":false,\"message\":\"" + why + "\"}");
        });
        server.start();
        System.out.println("CheckStub listening on http://localhost:" + port);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
