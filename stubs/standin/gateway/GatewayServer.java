/*
 * Stand-in for the parental-control gateway (the form-post API on the paths of GatewayURLPaths), which this
 * machine can't reach. It keeps in memory what the requests stored (customers, devices, login tokens, settings,
 * notifications, reports) and answers from it, in the gateway's reply shape: {"response":1,"success_code",
 * "success_message","info"} or {"response":0,"error_code","error_message"}.
 * The licence check stays in force: check_license_key, register_device and convert_full_account_billing always
 * refuse (11608 for a key or a receipt, 11625 for a trial). A customer's family lists the devices that signed in
 * to the account (generate_login_token). expireTokens() makes issued login tokens expire (11102).
 * The vwall gateway's /vwall/verify/url answers from its own lists (vwall.txt beside this file).
 */
package standin.gateway;

import static com.belvator.parentalcontrol.sdk.gateway.GatewayURLPaths.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GatewayServer {
    public static final int EXPIRED_TOKEN = 11102, INVALID_TOKEN = 11103, WRONG_CREDENTIALS = 11104,
            INVALID_KEY = 11608, CUSTOMER_EXISTS = 11617, TRIAL_EXPIRED = 11625;

    /** An error reply: the gateway's code and message. */
    static class GatewayError extends Exception {
        final int code;

        GatewayError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Call {
        JSONObject answer(Map<String, String> form) throws Exception;
    }

    static class Customer {
        final String email;
        final String passwordHash;
        final Map<String, JSONObject> devices = new LinkedHashMap<>();
        final Map<String, JSONObject> settings = new HashMap<>();
        final Map<String, String> pushTokens = new HashMap<>();
        final Map<String, String> simPhones = new HashMap<>();
        final JSONArray notifications = new JSONArray();
        final JSONArray reports = new JSONArray();

        Customer(String email, String passwordHash) {
            this.email = email;
            this.passwordHash = passwordHash;
        }
    }

    /** A login token: whose it is, for which device, and whether it has expired. */
    static class Session {
        final Customer customer;
        final String pid;
        boolean expired;

        Session(Customer customer, String pid, boolean expired) {
            this.customer = customer;
            this.pid = pid;
            this.expired = expired;
        }
    }

    private final Map<String, Customer> customers = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> systemSettings = new LinkedHashMap<>();
    private boolean issueExpired;
    private final HttpServer server;

    public GatewayServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        on(REGISTER_CUSTOMER_PATH, this::registerCustomer);
        on(GENERATE_LOGIN_TOKEN_PATH, this::generateLoginToken);
        on(CHECK_LICENSEKEY_PATH, this::checkLicenseKey);
        on(REGISTER_DEVICE_PATH, this::registerDevice);
        on(CONVERT_FULL_ACC_BILLING_PATH, this::convertFullAccountBilling);
        on(GET_SYSTEM_SETTINGS_PATH, this::getSystemSettings);
        on(UPLOAD_SETTINGS_PATH, this::uploadSettings);
        on(DOWNLOAD_SETTINGS_PATH, this::downloadSettings);
        on(FORGOT_DEVICE_PIN_PATH, this::forgotDevicePin);
        on(NOTIFY_PARENT_PATH, this::notify);
        on(NOTIFY_CHILD_PATH, this::notify);
        on(GET_ACTIVITY_LOG_PATH, this::getActivityLog);
        on(LIST_FAMILY_DEVICES_PATH, this::listFamilyDevices);
        on(SIM_PROTECTION, this::simProtection);
        on(SET_NOTIFICATION_TOKEN_PATH, this::setNotificationToken);
        on(SEND_CRASH_REPORT_PATH, this::sendCrashReport);
        server.createContext(VERIFY_URL_PATH, this::verifyUrl);
        on(REQUEST_UNLOCK_PATH, this::requestUnlock);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the SDK (GatewayURLPaths' settings) at this server. */
    public void useForSdk() {
        System.setProperty(GATEWAY_URL_PROPERTY, baseUrl());
        System.setProperty(VWALLGATEWAY_PROPERTY, baseUrl());
    }

    /** Stops the server and points the SDK back at its defaults. */
    public void stop() {
        server.stop(0);
        System.clearProperty(GATEWAY_URL_PROPERTY);
        System.clearProperty(VWALLGATEWAY_PROPERTY);
    }

    /** Every token issued so far expires; with expireNewTokens, so does each one issued from now on. */
    public synchronized void expireTokens(boolean expireNewTokens) {
        for (Session session : sessions.values()) session.expired = true;
        issueExpired = expireNewTokens;
    }

    /** The operator sets a system setting that get_settings reports. */
    public synchronized void setSystemSetting(String name, String value) {
        systemSettings.put(name, value);
    }

    private void on(String path, Call call) {
        server.createContext(path, exchange -> {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("response", 0);
            try {
                synchronized (this) {
                    send(exchange, 200, call.answer(form(exchange)).toString());
                    return;
                }
            } catch (GatewayError e) {
                error.put("error_code", e.code);
                error.put("error_message", e.getMessage());
            } catch (Exception e) {
                error.put("error_code", 11100);
                error.put("error_message", "Bad request: " + e);
            }
            send(exchange, 200, new JSONObject(error).toString());
        });
    }

    private static JSONObject ok(String message, Object info) throws Exception {
        return new JSONObject().put("response", 1).put("success_code", "200").put("success_message", message)
                .put("info", info == null ? JSONObject.NULL : info);
    }

    /** The session of the form's token: refused when unknown (11103) or expired (11102). */
    private Session session(Map<String, String> form) throws Exception {
        Session session = sessions.get(form.getOrDefault("token", ""));
        if (session == null) throw new GatewayError(INVALID_TOKEN, "Invalid token");
        if (session.expired) throw new GatewayError(EXPIRED_TOKEN, "Token expired");
        return session;
    }

    private JSONObject registerCustomer(Map<String, String> form) throws Exception {
        String email = form.get("email");
        if (customers.containsKey(email)) throw new GatewayError(CUSTOMER_EXISTS, "Customer already exists");
        customers.put(email, new Customer(email, form.get("password")));
        return ok("Customer registered", null);
    }

    /** Signs the device (pid) in to the customer's account: it joins the customer's family. */
    private JSONObject generateLoginToken(Map<String, String> form) throws Exception {
        Customer customer = customers.get(form.get("email"));
        if (customer == null || !customer.passwordHash.equals(form.get("password"))) {
            throw new GatewayError(WRONG_CREDENTIALS, "Wrong email or password");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(customer, form.get("pid"), issueExpired));
        customer.devices.put(form.get("pid"), new JSONObject().put("PID", form.get("pid")));
        return ok("Login token generated", new JSONObject().put("token", token));
    }

    /** The token may be empty (a check before login); a given one must be valid. */
    private JSONObject checkLicenseKey(Map<String, String> form) throws Exception {
        if (!form.getOrDefault("token", "").isEmpty()) session(form);
        throw refusal(form.getOrDefault("license_key", ""));
    }

    private JSONObject registerDevice(Map<String, String> form) throws Exception {
        session(form);
        throw refusal(form.getOrDefault("license_key", ""));
    }

    private JSONObject convertFullAccountBilling(Map<String, String> form) throws Exception {
        session(form);
        throw new GatewayError(INVALID_KEY, "Invalid purchase receipt");
    }

    private static GatewayError refusal(String licenseKey) {
        return licenseKey.isEmpty() ? new GatewayError(TRIAL_EXPIRED, "Your trial period has expired")
                : new GatewayError(INVALID_KEY, "Invalid product key");
    }

    private JSONObject getSystemSettings(Map<String, String> form) throws Exception {
        session(form);
        return ok("System settings", new JSONObject(systemSettings));
    }

    /** Stores the posted settings (all fields but token, language, pid) under the pid field. */
    private JSONObject uploadSettings(Map<String, String> form) throws Exception {
        Map<String, String> settings = new HashMap<>(form);
        settings.keySet().removeAll(Set.of("token", "language", "pid"));
        session(form).customer.settings.put(form.get("pid"), new JSONObject(settings));
        return ok("Settings saved", null);
    }

    private JSONObject downloadSettings(Map<String, String> form) throws Exception {
        JSONObject settings = session(form).customer.settings.get(form.get("pid"));
        return ok("Settings", settings == null ? new JSONObject() : settings);
    }

    /** The PIN reminder of the token's device goes to its customer. */
    private JSONObject forgotDevicePin(Map<String, String> form) throws Exception {
        return ok("The device PIN was sent to " + session(form).customer.email, null);
    }

    /**
     * notify_parent and notify_child: the notification (the posted fields but token and language) joins the
     * customer's activity log with the sending device, the module as its type, and the device whose
     * notification token the pid field names, if any.
     */
    private JSONObject notify(Map<String, String> form) throws Exception {
        Session session = session(form);
        JSONObject notification = new JSONObject().put("device_pid", session.pid)
                .put("notification_type", form.get("module")).put("insertion_date", now());
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (!Set.of("token", "language", "pid", "module").contains(field.getKey())) {
                notification.put(field.getKey(), field.getValue());
            }
        }
        for (Map.Entry<String, String> push : session.customer.pushTokens.entrySet()) {
            if (push.getValue().equals(form.get("pid"))) notification.put("target_pid", push.getKey());
        }
        session.customer.notifications.put(notification);
        return ok("Notification sent", notification);
    }

    /** The customer's notifications of the requested type (any type when it is empty). */
    private JSONObject getActivityLog(Map<String, String> form) throws Exception {
        JSONArray all = session(form).customer.notifications;
        JSONArray log = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            String type = form.getOrDefault("notification_type", "");
            if (type.isEmpty() || type.equalsIgnoreCase(all.getJSONObject(i).optString("notification_type"))) {
                log.put(all.getJSONObject(i));
            }
        }
        return ok("Activity log", log);
    }

    private JSONObject listFamilyDevices(Map<String, String> form) throws Exception {
        return ok("Family devices", new JSONArray(session(form).customer.devices.values()));
    }

    /** Records the SIM's phone number for the device serial and tells whether it changed. */
    private JSONObject simProtection(Map<String, String> form) throws Exception {
        String serial = form.get("device_serial");
        String previous = session(form).customer.simPhones.put(serial, form.get("phone"));
        return ok("SIM recorded", new JSONObject()
                .put("sim_changed", previous != null && !previous.equals(form.get("phone"))));
    }

    /** Keeps the push notification token of the token's device. */
    private JSONObject setNotificationToken(Map<String, String> form) throws Exception {
        Session session = session(form);
        session.customer.pushTokens.put(session.pid, form.get("notification_token"));
        return ok("Notification token saved", null);
    }

    /** Keeps the uploaded report file. */
    private JSONObject sendCrashReport(Map<String, String> form) throws Exception {
        Customer customer = session(form).customer;
        String report = form.getOrDefault("userfile", "");
        customer.reports.put(new JSONObject().put("report_name", form.get("report_name")).put("content", report));
        return ok("Crash report received", new JSONObject().put("report_id", customer.reports.length())
                .put("size", report.getBytes(StandardCharsets.UTF_8).length));
    }

    public static final Path VWALL_LISTS = Path.of("stubs/standin/gateway/vwall.txt");

    /**
     * The vwall gateway's check of a JSON {"url", "antiphishing", "safebrowsing"}: 200 when allowed, else 403
     * with the check that refused it (antiphishing for a listed phishing host, safebrowsing with the host's
     * category for a blocked one). Each list applies only when the request asks for its check.
     */
    private void verifyUrl(HttpExchange exchange) throws IOException {
        String refusal = null;
        int code;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String host = String.valueOf(URI.create(request.getString("url")).getHost()).toLowerCase();
            for (String line : Files.readAllLines(VWALL_LISTS)) {
                String[] entry = line.trim().split("\\s+");
                if (line.startsWith("#") || entry.length < 2 || !(host.equals(entry[1]) || host.endsWith("." + entry[1]))) continue;
                if (entry[0].equals("phishing") && request.optBoolean("antiphishing")) {
                    refusal = "Blocked by antiphishing: a phishing site";
                } else if (entry[0].equals("blocked") && entry.length > 2 && request.optBoolean("safebrowsing")
                        && refusal == null) {
                    refusal = "Blocked by safebrowsing: category " + entry[2];
                }
            }
            code = refusal == null ? 200 : 403;
        } catch (Exception e) {
            code = 400;
            refusal = "Bad request: " + e;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("response", code == 200 ? 1 : 0);
        if (refusal != null) reply.put("error_message", refusal);
        send(exchange, code, new JSONObject(reply).toString());
    }

    /**
     * A child's request to unlock a site or an app joins the customer's activity log as a request_unlock
     * notification: the reason as its unlock_action, the address or application as its unlock_info.
     */
    private JSONObject requestUnlock(Map<String, String> form) throws Exception {
        Session session = session(form);
        JSONObject request = new JSONObject().put("device_pid", form.get("pid"))
                .put("notification_type", "request_unlock").put("insertion_date", now())
                .put("unlock_action", form.get("reason")).put("unlock_info", form.get("application_id"));
        session.customer.notifications.put(request);
        return ok("Unlock request sent", request);
    }

    /**
     * The posted fields: a URL-encoded form, or a multipart one whose file part is kept as text under its
     * field name.
     */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/form-data")) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            return form;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        for (String part : body.split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) continue;
            String headers = part.substring(0, headersEnd);
            String value = new String(part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8);
            Matcher name = Pattern.compile(" name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            form.put(name.group(1), value);
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
