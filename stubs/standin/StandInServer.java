// Stand-in for the servers the app names (none can be reached here): the account server (a plain sign-in
// stand-in keeping accounts in memory), the temperature data servers (they store what is posted and answer
// from it), the crash-log server and the firmware server. It listens on 127.0.0.1: HTTPS on 443 and 446
// with the key made at build time (target/stand-in.p12), HTTP on 80; stubs/hosts points the app's host
// names here. Answers are the literal JSON the app's substring checks expect ("desc" first, no spaces).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer implements HttpHandler {
    private static StandInServer running;

    /** username (e-mail or mobile) -> {uid, password} */
    private final Map<String, String[]> accounts = new HashMap<>();
    /** e-mail or mobile -> verification code last issued */
    private final Map<String, String> codes = new HashMap<>();
    /** uid -> time (epoch seconds) -> value */
    private final Map<String, TreeMap<Long, String>> readings = new HashMap<>();
    private final List<Map<String, String>> logs = new ArrayList<>();
    /** imageType -> {version, path} of the newest firmware image held */
    private final Map<String, String[]> firmware = new HashMap<>();
    /** path -> bytes served by GET */
    private final Map<String, byte[]> files = new HashMap<>();
    /** path -> how many bytes of it the next GET sends before the link drops */
    private final Map<String, Integer> cuts = new HashMap<>();
    private final Random random = new Random();
    /** While set, every request is dropped unanswered, as a failing network leaves it. */
    public volatile boolean down;

    public static synchronized StandInServer start() throws Exception {
        if (running == null) {
            StandInServer server = new StandInServer();
            SSLContext ssl = SSLContext.getInstance("TLS");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("target/stand-in.p12")) {
                keys.load(in, "stand-in".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "stand-in".toCharArray());
            ssl.init(kmf.getKeyManagers(), null, null);
            for (int port : new int[]{443, 446}) {
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                https.createContext("/", server);
                https.start();
            }
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", server);
            http.start();
            running = server;
        }
        return running;
    }

    /** The code last sent to this e-mail address or mobile number, as its owner reads it from the mail or SMS. */
    public synchronized String codeFor(String account) {
        return codes.get(account);
    }

    /** An account made before this run; returns its uid. */
    public synchronized String addAccount(String username, String password) {
        String uid = String.valueOf(10000 + accounts.size());
        accounts.put(username, new String[]{uid, password});
        return uid;
    }

    public synchronized String uidOf(String username) {
        String[] account = accounts.get(username);
        return account == null ? null : account[0];
    }

    public synchronized String passwordOf(String username) {
        String[] account = accounts.get(username);
        return account == null ? null : account[1];
    }

    public synchronized TreeMap<Long, String> readingsOf(String uid) {
        TreeMap<Long, String> stored = readings.get(uid);
        return stored == null ? new TreeMap<Long, String>() : new TreeMap<>(stored);
    }

    public synchronized List<Map<String, String>> logs() {
        return new ArrayList<>(logs);
    }

    /** Publishes a firmware image of the given type and version, served by GET at /firmware/<name>. */
    public synchronized void putFirmware(String imageType, int version, String name, byte[] image) {
        String path = "/firmware/" + name;
        files.put(path, image);
        String[] held = firmware.get(imageType);
        if (held == null || Integer.parseInt(held[0]) < version) {
            firmware.put(imageType, new String[]{String.valueOf(version), "https://api.firmware-host.example:446" + path});
        }
    }

    /** Serves bytes by GET at the given path (an update package, say). */
    public synchronized void putFile(String path, byte[] content) {
        files.put(path, content);
    }

    /** The next GET of path sends the full length but only its first bytes, then the link drops. */
    public synchronized void cutNext(String path, int bytes) {
        cuts.put(path, bytes);
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            if (down) {
                return;
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (exchange.getRequestURI().getRawQuery() != null) {
                form.putAll(parseForm(exchange.getRequestURI().getRawQuery()));
            }
            byte[] body;
            Integer cut;
            synchronized (this) {
                body = "GET".equals(exchange.getRequestMethod()) ? files.get(path)
                        : answer(host, path, form).getBytes(StandardCharsets.UTF_8);
                cut = cuts.remove(path);
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else if (cut != null) {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body, 0, cut);
                // Closing the exchange below with bytes missing drops the connection.
                exchange.getResponseBody().flush();
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private String answer(String host, String path, Map<String, String> form) {
        String email = form.get("email");
        String who = email != null ? email : form.get("mobile");
        switch (path) {
            case "/api/user/getuser": {
                String[] account = accounts.get(form.get("username"));
                if (account != null && account[1].equals(form.get("password"))) {
                    return "{\"desc\":\"success\",\"info\":{\"uid\":\"" + account[0] + "\",\"token\":\"t" + account[0] + "\"}}";
                }
                return "{\"desc\":\"fail\"}";
            }
            case "/api/user/SeedVerifyCodeForEmail":
            case "/api/user/SeedVerifyCodeForMobile":
                if (host.equals("api.perffun.com")) {
                    // registration: no code for an account that exists
                    if (accounts.containsKey(who)) {
                        return "{\"desc\":\"Fail\",\"info\":\"have\"}";
                    }
                } else if (!accounts.containsKey(who)) {
                    // password reset: only for an account that exists
                    return "{\"desc\":\"Fail\"}";
                }
                codes.put(who, String.format("%06d", random.nextInt(1000000)));
                return "{\"desc\":\"Success\"}";
            case "/api/user/RegisterForEmail":
            case "/api/user/RegisterForMobile":
                if (accounts.containsKey(who)) {
                    return "{\"desc\":\"Fail\",\"status\":4}";
                }
                if (who == null || !form.get("code").equals(codes.get(who))) {
                    return "{\"desc\":\"Fail\"}";
                }
                codes.remove(who);
                return "{\"desc\":\"Success\",\"info\":{\"uid\":\"" + addAccount(who, form.get("password")) + "\"}}";
            case "/api/user/ChangePassForMail":
            case "/api/user/ChangePassForMobile":
                if (accounts.containsKey(who) && form.get("code").equals(codes.get(who))) {
                    codes.remove(who);
                    accounts.get(who)[1] = form.get("password");
                    return "{\"desc\":\"Success\"}";
                }
                return "{\"desc\":\"Fail\"}";
            case "/api/user/ChangePass": {
                String[] account = accounts.get(form.get("username"));
                if (account != null && account[1].equals(form.get("password"))) {
                    account[1] = form.get("newpassword");
                    return "{\"desc\":\"Success\"}";
                }
                return "{\"desc\":\"Fail\"}";
            }
            case "/api/iccur/AddTemperature":
            case "/api/device/AddTemperature": {
                readings.computeIfAbsent(form.get("uid"), uid -> new TreeMap<>())
                        .put(Long.parseLong(form.get("time")), form.get("value"));
                return "{\"desc\":\"Success\"}";
            }
            case "/api/iccur/GetHistoryData":
                return "{\"desc\":\"success\",\"info\":" + toJson(readingsOf(form.get("uid"))
                        .tailMap(Long.parseLong(form.get("time")), false)) + "}";
            case "/api/iccur/GetTemperature": {
                TreeMap<Long, String> stored = readingsOf(form.get("uid"));
                return "{\"desc\":\"Success\",\"info\":" + toJson(stored.isEmpty() ? stored
                        : stored.tailMap(stored.lastKey(), true)) + "}";
            }
            case "/Api/iPosture/AddLog.aspx":
                logs.add(form);
                return "{\"desc\":\"stored\",\"status\":\"0\"}";
            case "/Api/User/getNewVersion.aspx": {
                String[] held = firmware.get(form.get("imageType"));
                return held == null ? "{\"desc\":\"Success\",\"info\":[]}"
                        : "{\"desc\":\"Success\",\"info\":[{\"version\":\"" + held[0] + "\",\"Path\":\"" + held[1] + "\"}]}";
            }
            default:
                return "{\"desc\":\"Fail\"}";
        }
    }

    private static String toJson(Map<Long, String> stored) {
        StringBuilder json = new StringBuilder("[");
        for (Map.Entry<Long, String> reading : stored.entrySet()) {
            json.append(json.length() > 1 ? "," : "").append("{\"time\":\"").append(reading.getKey())
                    .append("\",\"value\":\"").append(reading.getValue()).append("\"}");
        }
        return json.append("]").toString();
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
