/*
 * StubServer: a small working replacement for the app's web service (the API that
 * com.prirolin.aysntask.PzAsyncTask calls, plus the logo/product images of utils.ImageUtils),
 * written for this project's tests and start command. It serves its own data file,
 * stubs/webservice/data.json, and does the real work on it: issues and checks keys, logs the admin
 * in, filters, groups and pages coupons, deals and gift-card offers, records feedback and deal
 * approvals. Plain JDK (com.sun.net.httpserver) plus Gson; listens on 127.0.0.1 only.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import stubserver.StubData.Coupon;
import stubserver.StubData.Deal;
import stubserver.StubData.Location;
import stubserver.StubData.Offer;
import stubserver.StubData.UserDeal;

/**
 * Start with {@link #start(int)}; the data file is found as {@link #dataFile()} describes.
 * Decisions the callers leave open:
 * <ul>
 * <li>Keys never expire; a key or admin session the server did not issue gets {"code":"202"} with
 * HTTP 200 (feedback excepted: it is stored whatever its key). Admin deal endpoints also need the
 * session to have logged in (else HTTP 403).</li>
 * <li>Coupons past their expiry date are not listed; hot deals are listed with "expired" 1.</li>
 * <li>"Near by" = a store location within 50 km of lat/lng, nearest first. lat=lng=0.0 (no GPS
 * fix) is treated like any point, and no store is near it, so the answer is empty.</li>
 * <li>merchant filters match the whole name, ignoring case; an absent or empty category means
 * all, an unknown one matches nothing. Paging past the end gives an empty array.</li>
 * </ul>
 */
public final class StubServer {

    /** System property naming the data file; overrides the search in {@link #dataFile()}. */
    public static final String DATA_PROPERTY = "stubserver.data";
    static final double NEARBY_KM = 50.0;

    private interface Handler {
        void handle(Request r) throws IOException;
    }

    private static final class Route {
        final String method;
        final Handler handler;

        Route(String method, Handler handler) {
            this.method = method;
            this.handler = handler;
        }
    }

    /** An error answer: HTTP status plus a JSON body {"code":"<status>","message":...}. */
    private static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern IMAGE_SIZE = Pattern.compile("-(\\d{1,4})x(\\d{1,4})(\\.png)?$");

    private final StubData data;
    private final HttpServer http;
    private final ExecutorService pool;
    private final boolean verbose;
    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Set<String> apiKeys = ConcurrentHashMap.newKeySet();
    /** admin session key -> logged-in user name, "" until /pzcrawler/api/user/login succeeds. */
    private final Map<String, String> adminSessions = new ConcurrentHashMap<>();
    private final List<String> feedback = new CopyOnWriteArrayList<>();

    private StubServer(StubData data, int port, boolean verbose) throws IOException {
        this.data = data;
        this.verbose = verbose;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::dispatch);
        registerRoutes();
        http.start();
    }

    // ------------------------------------------------------------------ public API

    /** Starts on port (0 = any free port) with the data file from {@link #dataFile()}. */
    public static StubServer start(int port) throws IOException {
        return start(port, dataFile());
    }

    /** Starts on port (0 = any free port) serving the given data file. */
    public static StubServer start(int port, Path dataFile) throws IOException {
        return new StubServer(StubData.load(dataFile), port, false);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", the value for the app's "prirolin.service.host" property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The JSON bodies accepted by /user/feedback, in arrival order. */
    public List<String> feedback() {
        return List.copyOf(feedback);
    }

    /** The user deal's approval now: "0" pending, "1" approved, "3" rejected; null if no such id. */
    public String approval(String dealId) {
        synchronized (data.userDeals) {
            UserDeal d = data.userDeal(dealId);
            return d == null ? null : d.approval;
        }
    }

    /** The reason recorded with the user deal's last approval change; null if no such id. */
    public String approvalReason(String dealId) {
        synchronized (data.userDeals) {
            UserDeal d = data.userDeal(dealId);
            return d == null ? null : d.approvalReason;
        }
    }

    /**
     * The data file: the system property {@value #DATA_PROPERTY} if set; otherwise
     * stubs/webservice/data.json under the working directory or one of its parents, or under a
     * parent of the folder this class was loaded from (e.g. target/test-classes).
     */
    public static Path dataFile() throws IOException {
        String property = System.getProperty(DATA_PROPERTY);
        if (property != null && !property.isEmpty()) {
            return Paths.get(property);
        }
        Path relative = Paths.get("stubs", "webservice", "data.json");
        List<Path> starts = new ArrayList<>();
        starts.add(Paths.get("").toAbsolutePath());
        try {
            starts.add(Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (URISyntaxException | RuntimeException e) {
            // no code source (unusual class loader): the working directory search remains
        }
        for (Path start : starts) {
            for (Path dir = start; dir != null; dir = dir.getParent()) {
                if (Files.isRegularFile(dir.resolve(relative))) {
                    return dir.resolve(relative);
                }
            }
        }
        throw new IOException("data file " + relative + " not found above " + starts
                + "; set -D" + DATA_PROPERTY + "=<path>");
    }

    /** Usage: StubServer [port (default 8080)] [data file]. Runs until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path file = args.length > 1 ? Paths.get(args[1]) : dataFile();
        StubServer server = new StubServer(StubData.load(file), port, true);
        System.out.println(server.baseUrl());
        System.out.println("data: " + file.toAbsolutePath().normalize());
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private final class Request {
        final HttpExchange exchange;
        final String path;
        final Map<String, String> query;
        final String body;

        Request(HttpExchange exchange, String path, Map<String, String> query, String body) {
            this.exchange = exchange;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        String param(String name) {
            return query.get(name);
        }

        /** A positive integer parameter, or fallback when absent; HTTP 400 when malformed. */
        int positive(String name, int fallback) {
            String v = query.get(name);
            if (v == null || v.isEmpty()) {
                return fallback;
            }
            try {
                int n = Integer.parseInt(v.trim());
                if (n >= 1) {
                    return n;
                }
            } catch (NumberFormatException e) {
                // fall through
            }
            throw new Failure(400, name + " must be a positive integer: " + v);
        }

        double coordinate(String name, double limit) {
            String v = query.get(name);
            try {
                double d = Double.parseDouble(v.trim());
                if (Math.abs(d) <= limit) {
                    return d;
                }
            } catch (RuntimeException e) {
                // fall through
            }
            throw new Failure(400, name + " must be a number within +-" + (int) limit + ": " + v);
        }

        JsonObject jsonBody() {
            try {
                JsonElement e = JsonParser.parseString(body);
                if (e.isJsonObject()) {
                    return e.getAsJsonObject();
                }
            } catch (JsonParseException | IllegalStateException e) {
                // fall through
            }
            throw new Failure(400, "body must be a JSON object");
        }

        void json(JsonObject answer) throws IOException {
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            String method = exchange.getRequestMethod();
            byte[] in = exchange.getRequestBody().readAllBytes();
            Request r = new Request(exchange, path, form(exchange.getRequestURI().getRawQuery()),
                    new String(in, StandardCharsets.UTF_8));
            if (verbose) {
                System.out.println(method + " " + exchange.getRequestURI());
            }
            Route route = routes.get(path);
            if (route == null && (path.startsWith("/logo/") || path.startsWith("/img"))) {
                route = new Route("GET", this::image);
            }
            if (route == null) {
                throw new Failure(404, "no such path: " + path);
            }
            if (!route.method.equals(method)) {
                exchange.getResponseHeaders().set("Allow", route.method);
                throw new Failure(405, path + " takes " + route.method);
            }
            route.handler.handle(r);
        } catch (Failure f) {
            JsonObject o = new JsonObject();
            o.addProperty("code", String.valueOf(f.status));
            o.addProperty("message", f.getMessage());
            send(exchange, f.status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Parses a query string or form body. Pairs are split on '&', but a piece whose name is not
     * one already expected (no '=' or an unknown name after a known one) is glued back to the
     * previous value: the app posts approval_reason unencoded, so it may hold '&' or '='.
     */
    static Map<String, String> form(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        String lastName = null;
        StringBuilder lastValue = null;
        for (String piece : raw.split("&", -1)) {
            int eq = piece.indexOf('=');
            String name = eq < 0 ? null : decode(piece.substring(0, eq));
            boolean glue = lastName != null && (name == null || (lastName.equals("approval_reason")
                    && !name.matches("approval|id|key")));
            if (glue) {
                lastValue.append('&').append(piece);
                out.put(lastName, decode(lastValue.toString()));
            } else if (name != null) {
                lastName = name;
                lastValue = new StringBuilder(piece.substring(eq + 1));
                out.put(name, decode(lastValue.toString()));
            }
        }
        return out;
    }

    /** URL-decodes; text that is not valid %-encoding (typed by hand) is kept as it is. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ------------------------------------------------------------------ routes

    private void registerRoutes() {
        routes.put("/user/generatekey", new Route("POST", this::generateKey));
        routes.put("/user/feedback", new Route("POST", this::postFeedback));
        routes.put("/pzcrawler/api/user/generatekey", new Route("POST", this::generateAdminSession));
        routes.put("/pzcrawler/api/user/login", new Route("POST", this::login));
        routes.put("/pzcrawler/api/userdeals/list", new Route("GET", this::userDealList));
        routes.put("/pzcrawler/api/userdeals/update", new Route("POST", this::userDealUpdate));

        routes.put("/discountedgiftcard", new Route("GET", this::offers));
        routes.put("/discountedgiftcard/featured", new Route("GET", this::featuredOffers));
        routes.put("/discountedgiftcard/favorites", new Route("GET", this::favoriteOffers));
        routes.put("/discountedgiftcard/nearby", new Route("GET", this::nearbyOffers));
        routes.put("/discountedgiftcard/category", new Route("GET", r -> keyed(r,
                () -> categories(o -> true, data.giftcardOffers, o -> o.category))));
        routes.put("/discountedgiftcard/merchant", new Route("GET", r -> keyed(r,
                () -> merchants(data.giftcardOffers, o -> o.merchant))));

        routes.put("/coupon", new Route("GET", this::coupons));
        routes.put("/coupon/summary", new Route("GET", this::couponSummary));
        routes.put("/coupon/favorites", new Route("GET", this::favoriteCoupons));
        routes.put("/coupon/nearby", new Route("GET", this::nearbyCoupons));
        routes.put("/coupon/category", new Route("GET", r -> keyed(r,
                () -> categories(this::active, data.coupons, c -> c.category))));
        routes.put("/coupon/merchant", new Route("GET", r -> keyed(r,
                () -> merchants(activeCoupons(), c -> c.merchant))));

        routes.put("/deals", new Route("GET", this::deals));
    }

    private interface Answer {
        JsonObject get();
    }

    /** Answers {"code":"202"} unless the request's key was issued by /user/generatekey. */
    private void keyed(Request r, Answer answer) throws IOException {
        String key = r.param("key");
        r.json(key != null && apiKeys.contains(key) ? answer.get() : expired());
    }

    private static JsonObject expired() {
        JsonObject o = new JsonObject();
        o.addProperty("code", "202");
        o.addProperty("message", "key or session not issued by this server (or expired): generate a new one");
        return o;
    }

    private String newKey() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    // ---- keys, login, feedback

    private void generateKey(Request r) throws IOException {
        if (!r.body.isBlank()) {
            r.jsonBody(); // {"deviceid","clientip","lattiude","longitude"}: checked, not needed
        }
        String key = newKey();
        apiKeys.add(key);
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        r.json(o);
    }

    private void generateAdminSession(Request r) throws IOException {
        if (!r.body.isBlank()) {
            r.jsonBody();
        }
        String key = newKey();
        adminSessions.put(key, "");
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        r.json(o);
    }

    private void login(Request r) throws IOException {
        JsonObject in = r.jsonBody();
        String key = string(in, "key");
        if (key == null || !adminSessions.containsKey(key)) {
            r.json(expired());
            return;
        }
        String user = string(in, "username");
        String password = string(in, "password");
        JsonObject o = new JsonObject();
        if (data.admin.username.equals(user) && data.admin.password.equals(password)) {
            adminSessions.put(key, user);
            o.addProperty("acl", "admin");
            o.addProperty("username", user);
            o.addProperty("name", data.admin.name == null ? user : data.admin.name);
        } else {
            o.addProperty("code", 402);
            o.addProperty("message", "incorrect username or password");
        }
        r.json(o);
    }

    /**
     * Any key, even none: the app's feedback screen can be the first thing it opens, before any
     * key has been generated, and it does not read a 202 answer (only HTTP 200 counts).
     */
    private void postFeedback(Request r) throws IOException {
        JsonObject in = r.jsonBody();
        feedback.add(GSON.toJson(in));
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        o.addProperty("received", feedback.size());
        r.json(o);
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    // ---- user deals (admin)

    /** The logged-in admin's name for this session, or null after answering 202 / failing 403. */
    private String adminFor(Request r, String session) throws IOException {
        String user = session == null ? null : adminSessions.get(session);
        if (user == null) {
            r.json(expired());
            return null;
        }
        if (user.isEmpty()) {
            throw new Failure(403, "session has not logged in (/pzcrawler/api/user/login)");
        }
        return user;
    }

    private void userDealList(Request r) throws IOException {
        if (adminFor(r, r.param("session")) == null) {
            return;
        }
        int rows = r.positive("rows", 30);
        int page = r.positive("page", 1);
        JsonArray out = new JsonArray();
        LocalDateTime now = LocalDateTime.now();
        synchronized (data.userDeals) {
            for (UserDeal u : page(data.userDeals, rows, page)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", u.id);
                o.addProperty("merchant_name", u.merchantName);
                o.addProperty("title", u.title);
                o.addProperty("deals_description", orEmpty(u.dealsDescription));
                o.addProperty("product_name", orEmpty(u.productName));
                o.addProperty("link", orEmpty(u.link));
                o.addProperty("product_image", orEmpty(u.productImage));
                o.addProperty("deals_type", u.dealsType);
                o.addProperty("create_date", u.createDate);
                o.addProperty("end_time", orEmpty(u.endTime));
                o.addProperty("expired", u.end != null && u.end.isBefore(now) ? 1 : 0);
                o.addProperty("posted_by", orEmpty(u.postedBy));
                o.addProperty("approval", u.approval);
                o.addProperty("approved_by", orEmpty(u.approvedBy));
                o.addProperty("approval_reason", orEmpty(u.approvalReason));
                out.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("rows", out);
        o.addProperty("total", data.userDeals.size());
        r.json(o);
    }

    /** Form body approval=1|3&approval_reason=..&id=..&key=<admin session>. */
    private void userDealUpdate(Request r) throws IOException {
        Map<String, String> form = form(r.body);
        String user = adminFor(r, form.get("key"));
        if (user == null) {
            return;
        }
        String approval = form.get("approval");
        if (approval == null || !approval.trim().matches("[0-3]")) {
            throw new Failure(400, "approval must be 0..3 (1 approved, 3 rejected): " + approval);
        }
        String id = form.get("id");
        JsonObject o = new JsonObject();
        synchronized (data.userDeals) {
            UserDeal d = data.userDeal(id == null ? "" : id.trim());
            if (d == null) {
                throw new Failure(404, "no user deal with id " + id);
            }
            d.approval = approval.trim();
            d.approvalReason = orEmpty(form.get("approval_reason"));
            d.approvedBy = user;
            o.addProperty("status", "ok");
            o.addProperty("id", d.id);
            o.addProperty("approval", d.approval);
            o.addProperty("approval_reason", d.approvalReason);
            o.addProperty("approved_by", d.approvedBy);
        }
        r.json(o);
    }

    // ---- discounted gift cards

    private void offers(Request r) throws IOException {
        keyed(r, () -> {
            String merchant = r.param("merchant");
            Predicate<Offer> p = inCategory(r, o -> o.category);
            if (merchant != null) {
                p = p.and(o -> o.merchant.equalsIgnoreCase(merchant.trim()));
            }
            List<JsonObject> groups = offerGroups(filter(data.giftcardOffers, p), byName());
            boolean paged = r.param("page_size") != null || r.param("page_number") != null;
            return offerAnswer(paged ? page(groups, r.positive("page_size", 10), r.positive("page_number", 1)) : groups);
        });
    }

    private void featuredOffers(Request r) throws IOException {
        keyed(r, () -> {
            Set<String> mine = names(r.param("mypocket_merchants"));
            mine.addAll(names(r.param("favorite_merchants")));
            return offerAnswer(offerGroups(filter(data.giftcardOffers, o -> o.featured
                    || mine.contains(o.merchant.toLowerCase(Locale.ROOT))), byName()));
        });
    }

    private void favoriteOffers(Request r) throws IOException {
        keyed(r, () -> {
            Set<String> favorites = names(r.param("favorite_merchants"));
            return offerAnswer(offerGroups(filter(data.giftcardOffers,
                    o -> favorites.contains(o.merchant.toLowerCase(Locale.ROOT))), byName()));
        });
    }

    private void nearbyOffers(Request r) throws IOException {
        keyed(r, () -> {
            double lat = r.coordinate("lat", 90);
            double lng = r.coordinate("lng", 180);
            List<Offer> near = new ArrayList<>();
            Map<Offer, Double> distance = new HashMap<>();
            for (Offer o : filter(data.giftcardOffers, inCategory(r, o -> o.category))) {
                double d = nearest(o.locations, lat, lng);
                if (d <= NEARBY_KM) {
                    near.add(o);
                    distance.put(o, d);
                }
            }
            near.sort(Comparator.comparingDouble(distance::get)); // stable: ties keep file order
            return offerAnswer(offerGroups(near, null));
        });
    }

    /**
     * Groups offers into {"merchant", "vendors":[{vendorname, card_type, url, discount}]}, best
     * discount first. Groups are sorted by order, or keep the order of first appearance when null.
     */
    private static List<JsonObject> offerGroups(List<Offer> offers, Comparator<String> order) {
        Map<String, List<Offer>> byMerchant = new LinkedHashMap<>();
        for (Offer o : offers) {
            byMerchant.computeIfAbsent(o.merchant, k -> new ArrayList<>()).add(o);
        }
        List<String> merchants = new ArrayList<>(byMerchant.keySet());
        if (order != null) {
            merchants.sort(order);
        }
        List<JsonObject> groups = new ArrayList<>();
        for (String m : merchants) {
            List<Offer> list = byMerchant.get(m);
            list.sort(Comparator.comparingDouble((Offer o) -> Double.parseDouble(o.discount)).reversed());
            JsonArray vendors = new JsonArray();
            for (Offer o : list) {
                JsonObject v = new JsonObject();
                v.addProperty("vendorname", o.vendorname);
                v.addProperty("card_type", o.cardType);
                v.addProperty("url", o.url);
                v.addProperty("discount", o.discount);
                vendors.add(v);
            }
            JsonObject g = new JsonObject();
            g.addProperty("merchant", m);
            g.add("vendors", vendors);
            groups.add(g);
        }
        return groups;
    }

    private static JsonObject offerAnswer(List<JsonObject> groups) {
        JsonArray a = new JsonArray();
        groups.forEach(a::add);
        JsonObject o = new JsonObject();
        o.add("discountgiftcards", a);
        return o;
    }

    // ---- coupons

    private boolean active(Coupon c) {
        return !c.expiryDay.isBefore(LocalDate.now());
    }

    private List<Coupon> activeCoupons() {
        return filter(data.coupons, this::active);
    }

    /** /coupon: by merchant (coupon_merchant) or favorite_merchants (my_coupon), else all. */
    private void coupons(Request r) throws IOException {
        keyed(r, () -> {
            String merchant = r.param("merchant");
            Set<String> favorites = names(r.param("favorite_merchants"));
            Predicate<Coupon> p = inCategory(r, c -> c.category);
            if (merchant != null) {
                p = p.and(c -> c.merchant.equalsIgnoreCase(merchant.trim()));
            }
            if (r.param("favorite_merchants") != null) {
                p = p.and(c -> favorites.contains(c.merchant.toLowerCase(Locale.ROOT)));
            }
            List<Coupon> list = filter(activeCoupons(), p);
            boolean paged = r.param("page_size") != null || r.param("page_number") != null;
            return couponAnswer(paged ? page(list, r.positive("page_size", 30), r.positive("page_number", 1)) : list, null);
        });
    }

    /** One entry per merchant (its first coupon) with "count" = that merchant's coupons. */
    private void couponSummary(Request r) throws IOException {
        keyed(r, () -> {
            Map<String, List<Coupon>> byMerchant = new LinkedHashMap<>();
            for (Coupon c : filter(activeCoupons(), inCategory(r, c -> c.category))) {
                byMerchant.computeIfAbsent(c.merchant, k -> new ArrayList<>()).add(c);
            }
            List<String> merchants = new ArrayList<>(byMerchant.keySet());
            merchants.sort(byName());
            List<Coupon> firsts = new ArrayList<>();
            Map<Coupon, Integer> counts = new HashMap<>();
            for (String m : page(merchants, r.positive("page_size", 30), r.positive("page_number", 1))) {
                Coupon first = byMerchant.get(m).get(0);
                firsts.add(first);
                counts.put(first, byMerchant.get(m).size());
            }
            return couponAnswer(firsts, counts);
        });
    }

    private void favoriteCoupons(Request r) throws IOException {
        keyed(r, () -> {
            Set<String> favorites = names(r.param("favorite_merchants"));
            List<Coupon> list = filter(activeCoupons(), c -> favorites.contains(c.merchant.toLowerCase(Locale.ROOT)));
            list.sort(Comparator.comparing((Coupon c) -> c.merchant, byName()));
            return couponAnswer(list, null);
        });
    }

    private void nearbyCoupons(Request r) throws IOException {
        keyed(r, () -> {
            double lat = r.coordinate("lat", 90);
            double lng = r.coordinate("lng", 180);
            List<Coupon> near = new ArrayList<>();
            Map<Coupon, Double> distance = new HashMap<>();
            for (Coupon c : filter(activeCoupons(), inCategory(r, c -> c.category))) {
                double d = nearest(c.locations, lat, lng);
                if (d <= NEARBY_KM) {
                    near.add(c);
                    distance.put(c, d);
                }
            }
            near.sort(Comparator.comparingDouble(distance::get)); // stable: ties keep file order
            return couponAnswer(near, null);
        });
    }

    /** {"coupons":[...]} with every field CouponUIHelper.getCoupon reads, as strings. */
    private static JsonObject couponAnswer(List<Coupon> coupons, Map<Coupon, Integer> counts) {
        JsonArray a = new JsonArray();
        for (Coupon c : coupons) {
            JsonObject o = new JsonObject();
            if (counts != null) {
                o.addProperty("count", counts.get(c));
            }
            o.addProperty("coupon_id", c.couponId);
            o.addProperty("merchant", c.merchant);
            o.addProperty("category", c.category);
            o.addProperty("title", c.title);
            o.addProperty("description", orEmpty(c.description));
            o.addProperty("coupon_code", orEmpty(c.couponCode));
            o.addProperty("percentage", orEmpty(c.percentage));
            o.addProperty("restrictions", orEmpty(c.restrictions));
            o.addProperty("vendor", orEmpty(c.vendor));
            o.addProperty("image", orEmpty(c.image));
            o.addProperty("url", orEmpty(c.url));
            o.addProperty("start_date", c.startDate);
            o.addProperty("expiry", c.expiry);
            a.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("coupons", a);
        return o;
    }

    // ---- hot deals

    /** Newest first; search = every word must occur in title, description or merchant. */
    private void deals(Request r) throws IOException {
        keyed(r, () -> {
            String search = r.param("search");
            String[] words = search == null ? new String[0] : search.toLowerCase(Locale.ROOT).trim().split("\\s+");
            List<Deal> list = filter(data.deals, d -> {
                String text = (d.title + " " + orEmpty(d.dealsDescription) + " " + d.merchantName).toLowerCase(Locale.ROOT);
                for (String w : words) {
                    if (!text.contains(w)) {
                        return false;
                    }
                }
                return true;
            });
            list.sort(Comparator.comparing((Deal d) -> d.created).reversed());
            LocalDateTime now = LocalDateTime.now();
            JsonArray a = new JsonArray();
            for (Deal d : page(list, r.positive("page_size", 10), r.positive("page_number", 1))) {
                JsonObject o = new JsonObject();
                o.addProperty("deals_id", d.dealsId);
                o.addProperty("merchant_name", d.merchantName);
                o.addProperty("title", d.title);
                o.addProperty("deals_description", orEmpty(d.dealsDescription));
                o.addProperty("link", orEmpty(d.link));
                o.addProperty("product_image", d.productImage);
                o.addProperty("deals_type", d.dealsType);
                o.addProperty("create_date", d.createDate);
                o.addProperty("end_date", orEmpty(d.endDate));
                o.addProperty("expired", d.end != null && d.end.isBefore(now) ? 1 : 0);
                a.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("deals", a);
            return o;
        });
    }

    // ---- categories, merchant lists

    /** {"category":[...]}: the data file's categories (in its order) that some row uses. */
    private <T> JsonObject categories(Predicate<T> keep, List<T> rows, java.util.function.Function<T, String> category) {
        Set<String> used = new LinkedHashSet<>();
        for (T t : rows) {
            if (keep.test(t)) {
                used.add(category.apply(t));
            }
        }
        JsonArray a = new JsonArray();
        for (String c : data.categories) {
            if (used.contains(c)) {
                a.add(c);
            }
        }
        JsonObject o = new JsonObject();
        o.add("category", a);
        return o;
    }

    /** {"merchants":[{"merchant":S}]}: merchants with at least one row, by name. */
    private static <T> JsonObject merchants(List<T> rows, java.util.function.Function<T, String> merchant) {
        List<String> names = new ArrayList<>(new LinkedHashSet<>(rows.stream().map(merchant).toList()));
        names.sort(byName());
        JsonArray a = new JsonArray();
        for (String n : names) {
            JsonObject m = new JsonObject();
            m.addProperty("merchant", n);
            a.add(m);
        }
        JsonObject o = new JsonObject();
        o.add("merchants", a);
        return o;
    }

    // ---- helpers

    /** Absent or empty category = everything; otherwise equal ignoring case. */
    private static <T> Predicate<T> inCategory(Request r, java.util.function.Function<T, String> category) {
        String wanted = r.param("category");
        if (wanted == null || wanted.trim().isEmpty()) {
            return t -> true;
        }
        return t -> category.apply(t).equalsIgnoreCase(wanted.trim());
    }

    /** A comma list of merchant names, lower-cased, blanks dropped. */
    private static Set<String> names(String commaList) {
        Set<String> out = new LinkedHashSet<>();
        if (commaList != null) {
            for (String n : commaList.split(",")) {
                if (!n.trim().isEmpty()) {
                    out.add(n.trim().toLowerCase(Locale.ROOT));
                }
            }
        }
        return out;
    }

    private static Comparator<String> byName() {
        return String.CASE_INSENSITIVE_ORDER;
    }

    private static <T> List<T> filter(List<T> rows, Predicate<T> p) {
        List<T> out = new ArrayList<>();
        for (T t : rows) {
            if (p.test(t)) {
                out.add(t);
            }
        }
        return out;
    }

    /** Page number (from 1) of the given size; an empty list past the end. */
    private static <T> List<T> page(List<T> rows, int size, int number) {
        long from = (long) size * (number - 1);
        if (from >= rows.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(rows.subList((int) from, (int) Math.min(rows.size(), from + size)));
    }

    /** Kilometres from (lat,lng) to the nearest location (great-circle); infinity when none. */
    static double nearest(List<Location> locations, double lat, double lng) {
        double best = Double.POSITIVE_INFINITY;
        for (Location l : locations) {
            double p1 = Math.toRadians(lat);
            double p2 = Math.toRadians(l.lat);
            double dp = p2 - p1;
            double dl = Math.toRadians(l.lng - lng);
            double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
            best = Math.min(best, 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h))));
        }
        return best;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    // ---- images

    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    /**
     * /logo/NAME-150x150.png and /img<product_image>-250x250: a solid-colour PNG of the size in
     * the name (64x64 when none), its colour derived from the name.
     */
    private void image(Request r) throws IOException {
        String name = r.path.startsWith("/logo/") ? r.path.substring(6) : r.path.substring(4);
        int w = 64;
        int h = 64;
        Matcher m = IMAGE_SIZE.matcher(name);
        if (m.find()) {
            w = Math.max(1, Math.min(1024, Integer.parseInt(m.group(1))));
            h = Math.max(1, Math.min(1024, Integer.parseInt(m.group(2))));
            name = name.substring(0, m.start());
        }
        int hash = name.hashCode();
        int rgb = ((0x60 + (hash & 0x7f)) << 16) | ((0x60 + ((hash >> 8) & 0x7f)) << 8) | (0x60 + ((hash >> 16) & 0x7f));
        int width = w;
        int height = h;
        byte[] png = images.computeIfAbsent(w + "x" + h + "#" + rgb, k -> png(width, height, rgb));
        r.exchange.getResponseHeaders().set("Cache-Control", "max-age=3600");
        send(r.exchange, 200, "image/png", png);
    }

    /** Encodes a w x h PNG of one RGB colour (8-bit truecolour, no interlace). */
    static byte[] png(int w, int h, int rgb) {
        byte[] row = new byte[1 + 3 * w]; // filter byte 0, then RGB triples
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int y = 0; y < h; y++) {
            deflater.setInput(row);
            while (!deflater.needsInput()) {
                idat.write(buf, 0, deflater.deflate(buf));
            }
        }
        deflater.finish();
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.writeBytes(ByteBuffer.allocate(4).putInt(body.length).array());
        out.writeBytes(t);
        out.writeBytes(body);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
