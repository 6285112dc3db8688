/*
 * Stand-in: replaces the carrier's XML API (the .asp calls) and the app's JSON backend (/token and
 * api/...). One small HTTP(S) server in the test JVM, state in memory seeded from
 * stubs/standin-data.json. The app's URLs stay as written: start() points the JVM's proxy settings
 * at this server, which takes absolute-URI requests (http) and CONNECT tunnels (https). Hosts are
 * ignored; requests are routed on method and path.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StandInServer {

    private static final String DATE = "dd/MM/yyyy HH:mm:ss";
    private static final String RANGE_DATE = "yyyy-MM-dd HH:mm:ss";

    private final ServerSocket serverSocket;
    private final SSLContext sslContext;
    private final String dataFile;
    private final List<String> log = new ArrayList<>();
    private JsonObject state;
    private int counter;

    private StandInServer(ServerSocket serverSocket, SSLContext sslContext, String dataFile) {
        this.serverSocket = serverSocket;
        this.sslContext = sslContext;
        this.dataFile = dataFile;
    }

    /**
     * Starts the server on a free port of 127.0.0.1 and points http(s).proxyHost/proxyPort at it.
     */
    public static StandInServer start() {
        try {
            String data = System.getProperty("standin.data", "stubs/standin-data.json");
            String keystore = System.getProperty("standin.keystore", "target/standin-keystore.p12");
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(kmf.getKeyManagers(), null, null);

            ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            final StandInServer server = new StandInServer(socket, sslContext, data);
            server.reset();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    server.acceptLoop();
                }
            }, "standin-server");
            thread.setDaemon(true);
            thread.start();

            String port = String.valueOf(socket.getLocalPort());
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", port);
            return server;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** Reloads the seed state and clears the request log. */
    public synchronized void reset() {
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            state = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        counter = 0;
        log.clear();
    }

    /** Requests served so far, each "METHOD path?query" (no host). */
    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    public synchronized double balance(String accno) {
        JsonObject account = account(accno);
        if (account == null) {
            throw new IllegalArgumentException("No account " + accno);
        }
        return Double.parseDouble(text(account, "balance"));
    }

    /** The cli registered as the account's hot dial, or null. */
    public synchronized String hotdial(String accno) {
        JsonObject account = account(accno);
        return account == null || !account.has("hotdial") ? null : text(account.getAsJsonObject("hotdial"), "cli");
    }

    // ---- connections

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            final Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                return;
            }
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(socket);
                }
            }, "standin-connection");
            thread.setDaemon(true);
            thread.start();
        }
    }

    private void serve(Socket socket) {
        Socket current = socket;
        try {
            InputStream in = socket.getInputStream();
            String requestLine = readLine(in);
            Map<String, String> headers = readHeaders(in);
            if (requestLine != null && requestLine.startsWith("CONNECT ")) {
                String hostPort = requestLine.split(" ")[1];
                int colon = hostPort.lastIndexOf(':');
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                // Unlike a real proxy, the tunnel is not forwarded to the named host: the server
                // ends TLS itself with the keystore's key, so a client only completes the
                // handshake if it trusts that certificate.
                SSLSocket tls = (SSLSocket) sslContext.getSocketFactory().createSocket(socket,
                        hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1)), true);
                tls.setUseClientMode(false);
                current = tls;
                in = tls.getInputStream();
                requestLine = readLine(in);
                headers = readHeaders(in);
            }
            if (requestLine != null) {
                answer(current, in, requestLine, headers);
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            try {
                current.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    private void answer(Socket socket, InputStream in, String requestLine, Map<String, String> headers) throws IOException {
        String[] parts = requestLine.split(" ");
        String method = parts[0];
        String target = parts[1];
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int slash = target.indexOf('/', target.indexOf("//") + 2);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        String path = target;
        String query = "";
        int mark = target.indexOf('?');
        if (mark >= 0) {
            path = target.substring(0, mark);
            query = target.substring(mark + 1);
        }
        path = path.replaceAll("/+", "/");

        // Only a Content-Length body is read; a chunked request body, which HTTP/1.1 servers must
        // accept, is not decoded and its bytes stay unread. Repeated headers keep only their last
        // value.
        int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
        byte[] body = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        Map<String, String> params = new HashMap<>();
        // Turning '+' into %2B keeps a plus in the query literal, so '?cli=+447700900123' gives
        // cli '+447700900123', whereas form decoding would make it a space; in the body '+' still
        // decodes to a space.
        decode(query.replace("+", "%2B"), params);
        decode(new String(body, 0, read, StandardCharsets.UTF_8), params);

        Reply reply;
        synchronized (this) {
            log.add(method + " " + path + (query.isEmpty() ? "" : "?" + query));
            try {
                reply = route(method, path, params);
            } catch (RuntimeException e) {
                reply = new Reply(500, "text/plain", String.valueOf(e));
            }
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        // Every status other than 200 and 404 gets the reason phrase Error, and each reply closes
        // the connection, so no keep-alive and no second request on one socket is served.
        String head = "HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : reply.status == 404 ? " Not Found" : " Error")
                + "\r\nContent-Type: " + reply.type + "; charset=utf-8\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n";
        OutputStream out = socket.getOutputStream();
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("ISO-8859-1");
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private static void decode(String encoded, Map<String, String> params) {
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static class Reply {
        final int status;
        final String type;
        final String body;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    // ---- routes

    private Reply route(String method, String path, Map<String, String> p) {
        switch (path) {
            case "/view_subscriber.asp":
                return viewSubscriber(p);
            case "/add_hotdial.asp":
                return hotdial("add", p);
            case "/update_hotdial.asp":
                return hotdial("update", p);
            case "/remove_hotdial.asp":
                return hotdial("remove", p);
            case "/call_history.asp":
                return callHistory(p);
            case "/view_financial.asp":
                return viewFinancial(p);
            case "/view_user.asp":
                return viewUser(p);
            default:
                break;
        }
        switch (method + " " + path) {
            case "POST /token":
                return token(p);
            case "GET /api/Customer":
                return customerByMobile(p);
            case "POST /api/Customer":
                return createAccount(p);
            case "POST /api/Profiles/AddProfile":
                return addProfile(p);
            case "GET /api/Profiles":
                JsonObject profile = profileByPhone(p.get("phoneNumber"));
                return json(profile == null ? new JsonObject() : profile);
            case "POST /api/Profiles/UpdateProfile":
                return updateProfile(p);
            case "GET /api/Profiles/AppUsers":
                return appUsers(p);
            case "GET /api/Promotions":
                return promotions(p);
            case "POST /api/Promotions":
                return usePromotion(p);
            case "POST /api/Voucher":
                return voucher(p);
            case "POST /api/PhoneNumber/UpdateCli":
                return updateCli(p);
            case "POST /api/PhoneNumber":
                return addCli(p);
            case "GET /api/Payment":
                return cards(p);
            case "POST /api/Payment":
                return payment(p);
            case "GET /api/Rates":
                return json(state.getAsJsonArray("rates"));
            default:
                return new Reply(404, "text/plain", "No stand-in for " + method + " " + path);
        }
    }

    // ---- carrier (XML)

    private Reply viewSubscriber(Map<String, String> p) {
        JsonObject account = account(p.get("accno"));
        StringBuilder x = new StringBuilder("<view_subscriber>");
        if (account == null) {
            element(x, "request_status", "0");
            element(x, "error_msg", "Account not found");
        } else {
            element(x, "request_status", "1");
            element(x, "subscriber_account", text(account, "account"));
            element(x, "subscriber_fname", text(account, "fname"));
            element(x, "subscriber_lname", text(account, "lname"));
            element(x, "subscriber_name", (text(account, "fname") + " " + text(account, "lname")).trim());
            element(x, "subscriber_email", text(account, "email"));
            element(x, "subscriber_credit", text(account, "balance"));
            element(x, "subscriber_currency", text(account, "currency"));
        }
        element(x, "subscriber_timestamp", p.get("timestamp"));
        element(x, "transaction_id", String.valueOf(++counter));
        return xml(x.append("</view_subscriber>"));
    }

    private Reply hotdial(String type, Map<String, String> p) {
        JsonObject account = account(p.get("accno"));
        String cli = number(p.get("cli"));
        String status = "1";
        String error = null;
        if (account == null) {
            status = "0";
            error = "Account not found";
        } else if (type.equals("add") && account.has("hotdial")) {
            status = "0";
            error = "Hot dial already registered";
        } else if (type.equals("remove")) {
            account.remove("hotdial");
        } else {
            JsonObject entry = new JsonObject();
            entry.addProperty("ddi", p.get("ddi"));
            entry.addProperty("cli", cli);
            account.add("hotdial", entry);
        }
        StringBuilder x = new StringBuilder("<hotdial>");
        element(x, "request_status", status);
        element(x, "request_type", p.get("request_type"));
        element(x, "account", p.get("accno"));
        element(x, "authuser", p.get("username"));
        element(x, "transaction_id", String.valueOf(++counter));
        element(x, "timestamp", p.get("timestamp"));
        element(x, "ddi", p.get("ddi"));
        element(x, "cli", cli);
        element(x, "error_msg", error);
        return xml(x.append("</hotdial>"));
    }

    private Reply callHistory(Map<String, String> p) {
        JsonObject account = account(p.get("accno"));
        String cli = number(p.get("cli"));
        List<JsonObject> calls = new ArrayList<>();
        if (account != null) {
            for (JsonElement e : account.getAsJsonArray("calls")) {
                JsonObject call = e.getAsJsonObject();
                if (number(text(call, "orig_number")).equals(cli) && inRange(text(call, "connect_date"), p)) {
                    calls.add(call);
                }
            }
        }
        newestFirst(calls, "connect_date", p.get("reccount"));
        // Simple XML refuses an empty required inline list, so an answer without records does not parse
        StringBuilder x = new StringBuilder("<call_history>");
        for (JsonObject call : calls) {
            x.append("<call_record>");
            for (String name : new String[]{"call_ref", "connect_date", "orig_number", "dest_number", "dest_name", "duration", "charge"}) {
                element(x, name, text(call, name));
            }
            x.append("</call_record>");
        }
        element(x, "request_status", account == null ? "0" : "1");
        element(x, "request_type", required(p.get("request_type")));
        element(x, "account", required(p.get("accno")));
        element(x, "authuser", required(p.get("username")));
        element(x, "authpwd", required(p.get("userpwd")));
        element(x, "transaction_id", String.valueOf(++counter));
        element(x, "timestamp", required(p.get("timestamp")));
        element(x, "fromdate", required(p.get("fromdate")));
        element(x, "todate", required(p.get("todate")));
        element(x, "reccount", String.valueOf(calls.size()));
        element(x, "error_msg", account == null ? "Account not found" : null);
        return xml(x.append("</call_history>"));
    }

    private Reply viewFinancial(Map<String, String> p) {
        JsonObject account = account(p.get("accno"));
        List<JsonObject> entries = new ArrayList<>();
        if (account != null) {
            for (JsonElement e : account.getAsJsonArray("financial")) {
                if (inRange(text(e.getAsJsonObject(), "financial_date"), p)) {
                    entries.add(e.getAsJsonObject());
                }
            }
        }
        newestFirst(entries, "financial_date", p.get("reccount"));
        StringBuilder x = new StringBuilder("<view_financial><financial_records>");
        for (JsonObject entry : entries) {
            x.append("<financial_entry>");
            for (String name : new String[]{"account", "amount", "bonus", "balance", "financial_date", "reason", "method", "reference"}) {
                element(x, name, text(entry, name));
            }
            x.append("</financial_entry>");
        }
        x.append("</financial_records>");
        element(x, "request_status", account == null ? "0" : "1");
        element(x, "financial_account", p.get("accno"));
        element(x, "financial_timestamp", p.get("timestamp"));
        element(x, "financial_authuser", p.get("username"));
        element(x, "transaction_id", String.valueOf(++counter));
        element(x, "financial_fromdate", p.get("fromdate"));
        element(x, "financial_todate", p.get("todate"));
        element(x, "financial_reccount", String.valueOf(entries.size()));
        element(x, "error_msg", account == null ? "Account not found" : null);
        return xml(x.append("</view_financial>"));
    }

    private Reply viewUser(Map<String, String> p) {
        JsonObject account = account(p.get("accno"));
        StringBuilder x = new StringBuilder("<view_user>");
        if (account != null) {
            JsonArray clis = account.getAsJsonArray("clis");
            for (int i = 0; i < clis.size(); i++) {
                String cli = clis.get(i).getAsString();
                x.append("<user_entry>");
                element(x, "user_name", (text(account, "fname") + " " + text(account, "lname") + " " + cli).trim());
                element(x, "user_state", "active");
                element(x, "user_pin", cli.substring(Math.max(0, cli.length() - 4)));
                element(x, "user_serial", String.valueOf(i + 1));
                x.append("<user_cli_list>");
                element(x, "user_cli", cli);
                x.append("</user_cli_list></user_entry>");
            }
        }
        element(x, "request_status", account == null ? "0" : "1");
        element(x, "user_account", required(p.get("accno")));
        element(x, "user_authuser", required(p.get("username")));
        element(x, "user_authpwd", required(p.get("userpwd")));
        element(x, "transaction_id", String.valueOf(++counter));
        element(x, "user_timestamp", required(p.get("timestamp")));
        element(x, "error_msg", account == null ? "Account not found" : null);
        return xml(x.append("</view_user>"));
    }

    // ---- backend (JSON)

    private Reply token(Map<String, String> p) {
        JsonObject o = new JsonObject();
        o.addProperty("access_token", UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", 86400);
        o.addProperty("userName", p.get("username"));
        return json(o);
    }

    private Reply customerByMobile(Map<String, String> p) {
        JsonObject account = accountByCli(number(p.get("mobile")));
        if (account == null) {
            return status("request_status", "0", "error_msg", "Subscriber not found");
        }
        return json(customer(account));
    }

    private Reply createAccount(Map<String, String> p) {
        String mobile = number(p.get("Mobile"));
        if (mobile.isEmpty()) {
            return status("request_status", "0", "error_msg", "Mobile number missing");
        }
        JsonObject account = accountByCli(mobile);
        if (account == null) {
            long max = 0;
            for (JsonElement e : state.getAsJsonArray("accounts")) {
                max = Math.max(max, Long.parseLong(text(e.getAsJsonObject(), "account")));
            }
            account = new JsonObject();
            account.addProperty("account", String.valueOf(max + 1));
            account.addProperty("fname", value(p.get("Fname")));
            account.addProperty("lname", value(p.get("Lname")));
            account.addProperty("email", value(p.get("Email")));
            account.addProperty("balance", "0.00");
            account.addProperty("currency", state.get("currency").getAsString());
            JsonArray clis = new JsonArray();
            clis.add(mobile);
            account.add("clis", clis);
            account.add("calls", new JsonArray());
            account.add("financial", new JsonArray());
            account.add("cards", new JsonArray());
            state.getAsJsonArray("accounts").add(account);
            credit(account, BigDecimal.ZERO, "account created", "system");
        }
        return json(customer(account));
    }

    private JsonObject customer(JsonObject account) {
        JsonObject o = new JsonObject();
        o.addProperty("request_status", "1");
        o.addProperty("subscriber_account", text(account, "account"));
        o.addProperty("subscriber_credit", text(account, "balance"));
        o.addProperty("access_number", state.get("access_number").getAsString());
        return o;
    }

    private Reply addProfile(Map<String, String> p) {
        String phone = number(p.get("PhoneNumber"));
        JsonObject profile = profileByPhone(phone);
        if (profile == null) {
            long max = 0;
            for (JsonElement e : state.getAsJsonArray("profiles")) {
                max = Math.max(max, Long.parseLong(text(e.getAsJsonObject(), "Id")));
            }
            profile = new JsonObject();
            profile.addProperty("Id", String.valueOf(max + 1));
            profile.addProperty("Name", (String) null);
            profile.addProperty("AccountNumber", p.get("AccountNumber"));
            profile.addProperty("Email", (String) null);
            profile.addProperty("PhoneNumber", phone);
            profile.addProperty("MobileType", p.get("MobileType"));
            profile.addProperty("IMEI", p.get("IMEI"));
            profile.addProperty("DOB", (String) null);
            profile.addProperty("Country", p.get("Country"));
            profile.addProperty("Gender", (String) null);
            state.getAsJsonArray("profiles").add(profile);
        }
        return json(profile);
    }

    private Reply updateProfile(Map<String, String> p) {
        JsonObject profile = null;
        for (JsonElement e : state.getAsJsonArray("profiles")) {
            if (text(e.getAsJsonObject(), "Id").equals(p.get("Id"))) {
                profile = e.getAsJsonObject();
            }
        }
        if (profile == null) {
            profile = profileByPhone(p.get("PhoneNumber"));
        }
        if (profile == null) {
            return status("Status", "0", "Message", "Profile not found");
        }
        for (String name : new String[]{"AccountNumber", "Country", "IMEI", "Name", "Email", "MobileType"}) {
            if (p.containsKey(name)) {
                profile.addProperty(name, p.get(name));
            }
        }
        if (p.containsKey("PhoneNumber")) {
            profile.addProperty("PhoneNumber", number(p.get("PhoneNumber")));
        }
        JsonObject o = new JsonObject();
        o.add("UpdateObject", profile);
        return json(o);
    }

    private Reply appUsers(Map<String, String> p) {
        JsonArray users = new JsonArray();
        for (String n : value(p.get("numbers")).split(",")) {
            JsonObject profile = profileByPhone(n);
            if (profile != null) {
                JsonObject user = new JsonObject();
                user.addProperty("PhoneNumber", text(profile, "PhoneNumber"));
                user.addProperty("Id", text(profile, "Id"));
                users.add(user);
            }
        }
        return json(users);
    }

    private Reply promotions(Map<String, String> p) {
        JsonArray offered = new JsonArray();
        if (profileById(p.get("profileId")) != null) {
            for (JsonElement e : state.getAsJsonArray("promotions")) {
                JsonObject promotion = e.getAsJsonObject();
                if (!promotion.has("used")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("ImageUrl", text(promotion, "image_url"));
                    o.addProperty("PromotionCode", text(promotion, "code"));
                    offered.add(o);
                }
            }
        }
        return json(offered);
    }

    private Reply usePromotion(Map<String, String> p) {
        JsonObject profile = profileById(p.get("profileId"));
        JsonObject account = profile == null ? null : account(text(profile, "AccountNumber"));
        for (JsonElement e : state.getAsJsonArray("promotions")) {
            JsonObject promotion = e.getAsJsonObject();
            if (account != null && text(promotion, "code").equals(p.get("promotionCode")) && !promotion.has("used")) {
                promotion.addProperty("used", true);
                credit(account, new BigDecimal(text(promotion, "value")), "promotion", "promotion code");
                return status("Status", "1", "Message", "Promotion applied");
            }
        }
        return status("Status", "0", "Message", "Invalid or expired promotion code");
    }

    private Reply voucher(Map<String, String> p) {
        JsonObject account = account(p.get("accountnumber"));
        JsonObject o = new JsonObject();
        if (account == null) {
            o.addProperty("request_status", "0");
            o.addProperty("error_msg", "Account not found");
            o.addProperty("account_balance", "0.00");
            return json(o);
        }
        for (JsonElement e : state.getAsJsonArray("vouchers")) {
            JsonObject voucher = e.getAsJsonObject();
            if (text(voucher, "pin").equals(p.get("pin")) && !voucher.has("used")) {
                voucher.addProperty("used", true);
                credit(account, new BigDecimal(text(voucher, "value")), "voucher topup", "voucher");
                o.addProperty("request_status", "1");
                o.addProperty("account_balance", text(account, "balance"));
                return json(o);
            }
        }
        o.addProperty("request_status", "0");
        o.addProperty("error_msg", "Invalid PIN");
        o.addProperty("account_balance", text(account, "balance"));
        return json(o);
    }

    private Reply updateCli(Map<String, String> p) {
        JsonObject account = account(p.get("accountNumber"));
        String oldCli = number(p.get("oldcli"));
        String newCli = number(p.get("newcli"));
        if (account == null) {
            return status("request_status", "0", "error_msg", "Account not found");
        }
        JsonArray clis = account.getAsJsonArray("clis");
        int index = -1;
        for (int i = 0; i < clis.size(); i++) {
            if (clis.get(i).getAsString().equals(oldCli)) {
                index = i;
            }
        }
        if (index < 0) {
            return status("request_status", "0", "error_msg", "The old number is not on this account");
        }
        if (newCli.isEmpty() || accountByCli(newCli) != null) {
            return status("request_status", "0", "error_msg", "The new number is already registered");
        }
        clis.set(index, new JsonPrimitive(newCli));
        JsonObject profile = profileByPhone(oldCli);
        if (profile != null) {
            profile.addProperty("PhoneNumber", newCli);
        }
        return status("request_status", "1", "error_msg", "");
    }

    private Reply addCli(Map<String, String> p) {
        JsonObject account = account(p.get("accountNumber"));
        String cli = number(p.get("phonenumber"));
        if (account == null) {
            return status("request_status", "0", "error_msg", "Account not found");
        }
        if (cli.isEmpty() || accountByCli(cli) != null) {
            return status("request_status", "0", "error_msg", "The number is already registered");
        }
        account.getAsJsonArray("clis").add(cli);
        return status("request_status", "1", "error_msg", "");
    }

    private Reply cards(Map<String, String> p) {
        JsonObject account = account(p.get("accountNumber"));
        JsonArray cards = new JsonArray();
        if (account != null) {
            for (JsonElement e : account.getAsJsonArray("cards")) {
                JsonObject card = e.getAsJsonObject().deepCopy();
                card.addProperty("AccountNumber", text(account, "account"));
                cards.add(card);
            }
        }
        return json(cards);
    }

    private Reply payment(Map<String, String> p) {
        JsonObject account = account(p.get("AccountNumber"));
        if (account == null) {
            return status("Status", "0", "Message", "Account not found");
        }
        JsonObject card = null;
        for (JsonElement e : account.getAsJsonArray("cards")) {
            if (text(e.getAsJsonObject(), "CrossReference1").equals(p.get("CrossReference"))) {
                card = e.getAsJsonObject();
            }
        }
        if (card == null) {
            return status("Status", "0", "Message", "Card not found");
        }
        if (value(p.get("Cvv")).trim().isEmpty()) {
            return status("Status", "0", "Message", "CVV required");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(value(p.get("Amount")).trim());
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0) {
            return status("Status", "0", "Message", "Invalid amount");
        }
        String reference = credit(account, amount, "card payment", "card");
        JsonObject o = new JsonObject();
        o.addProperty("Status", "1");
        o.addProperty("Message", "Payment successful");
        o.addProperty("ReferenceCode", reference);
        return json(o);
    }

    // ---- state helpers

    /** Adds the amount to the balance and a financial entry; answers the entry's reference. */
    private String credit(JsonObject account, BigDecimal amount, String reason, String method) {
        BigDecimal balance = new BigDecimal(text(account, "balance")).add(amount).setScale(2, RoundingMode.HALF_UP);
        account.addProperty("balance", balance.toPlainString());
        String reference = "REF" + (++counter);
        JsonObject entry = new JsonObject();
        entry.addProperty("account", text(account, "account"));
        entry.addProperty("amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        entry.addProperty("bonus", "0.00");
        entry.addProperty("balance", balance.toPlainString());
        entry.addProperty("financial_date", freeSecond(account));
        entry.addProperty("reason", reason);
        entry.addProperty("method", method);
        entry.addProperty("reference", reference);
        account.getAsJsonArray("financial").add(entry);
        return reference;
    }

    /** Now, or the next second no entry of the account has: the app keeps one transaction per date. */
    private static String freeSecond(JsonObject account) {
        long when = System.currentTimeMillis();
        while (true) {
            String date = new SimpleDateFormat(DATE).format(new Date(when));
            boolean taken = false;
            for (JsonElement e : account.getAsJsonArray("financial")) {
                taken |= text(e.getAsJsonObject(), "financial_date").equals(date);
            }
            if (!taken) {
                return date;
            }
            when += 1000;
        }
    }

    private JsonObject account(String accno) {
        for (JsonElement e : state.getAsJsonArray("accounts")) {
            if (text(e.getAsJsonObject(), "account").equals(value(accno).trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject accountByCli(String cli) {
        for (JsonElement e : state.getAsJsonArray("accounts")) {
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("clis")) {
                if (c.getAsString().equals(cli)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject profileByPhone(String phone) {
        String wanted = number(phone);
        for (JsonElement e : state.getAsJsonArray("profiles")) {
            if (!wanted.isEmpty() && text(e.getAsJsonObject(), "PhoneNumber").equals(wanted)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject profileById(String id) {
        for (JsonElement e : state.getAsJsonArray("profiles")) {
            if (text(e.getAsJsonObject(), "Id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Digits only, without a leading "00": "+44 7700 900123" and "00447700900123" give "447700900123". */
    private static String number(String s) {
        String digits = value(s).replaceAll("[^0-9]", "");
        return digits.startsWith("00") ? digits.substring(2) : digits;
    }

    private static boolean inRange(String date, Map<String, String> p) {
        try {
            Date when = new SimpleDateFormat(DATE).parse(date);
            SimpleDateFormat range = new SimpleDateFormat(RANGE_DATE);
            if (p.get("fromdate") != null && when.before(range.parse(p.get("fromdate")))) {
                return false;
            }
            return p.get("todate") == null || !when.after(range.parse(p.get("todate")));
        } catch (Exception e) {
            return true;
        }
    }

    /** Sorts newest first (later entries first among equal dates) and keeps at most reccount. */
    private static void newestFirst(List<JsonObject> list, final String field, String reccount) {
        Collections.reverse(list);
        list.sort(new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return date(text(b, field)).compareTo(date(text(a, field)));
            }
        });
        try {
            int max = Integer.parseInt(value(reccount).trim());
            while (list.size() > max) {
                list.remove(list.size() - 1);
            }
        } catch (NumberFormatException e) {
            // no limit asked
        }
    }

    private static Date date(String s) {
        try {
            return new SimpleDateFormat(DATE).parse(s);
        } catch (Exception e) {
            return new Date(0);
        }
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }

    /** Simple XML refuses an empty value for a required element. */
    private static String required(String s) {
        return s == null || s.isEmpty() ? "-" : s;
    }

    private static void element(StringBuilder x, String name, String value) {
        if (value == null) {
            return;
        }
        x.append('<').append(name).append('>')
                .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("</").append(name).append('>');
    }

    private static Reply xml(StringBuilder x) {
        return new Reply(200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + x);
    }

    private static Reply json(JsonElement e) {
        return new Reply(200, "application/json", e.toString());
    }

    private static Reply status(String statusName, String status, String messageName, String message) {
        JsonObject o = new JsonObject();
        o.addProperty(statusName, status);
        o.addProperty(messageName, message);
        return json(o);
    }
}
