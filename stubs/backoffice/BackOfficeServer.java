// Stand-in for the back-office server the app posts to: a plain JDK HTTP server answering every
// endpoint the app calls, from the tables in data.json (beside this file) and from what the app
// sends. Posted orders, payments and gift-card balances live in memory.
// Run alone: java -cp <gson jar>:<compiled stubs> backoffice.BackOfficeServer [port]
package backoffice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Month;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackOfficeServer {

    private static final String CONTEXT = "/S2kMobile";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter YMD = DateTimeFormatter.BASIC_ISO_DATE;
    /** Date keys of data.json. A number under 100000 there means today plus that many days. */
    private static final Map<String, String> DATE_KEYS = Map.of("invDate", "s", "dueDate", "s",
            "recvDate", "s", "expDate", "s", "newItemExp", "s", "licExpiry", "s",
            "invoiceDate", "i", "fromDate", "i", "toDate", "i", "msgDate", "d");
    /**
     * Bulk syncs: reply list = table. A starred list honours the posted syncDate (only rows changed
     * since then) and puts syncDate and startTime before the lists.
     */
    private static final String[] SYNCS = {
        "SyncAccounts *accountsList=accounts payTypeList=payTypes countryList=countries stateList=states"
            + " creditReasonList=creditReasons licenceList=licences taxRateList=taxRates driverTruckList=trucks"
            + " driverRouteList=driverRoutes salesRepRouteList=repRoutes routeCalendar=calendar bidList=bids",
        "SyncDepartments departmentList=departments",
        "SyncProducts *productList=products productMessages=itemMessages productRestrictions=restrictions"
            + " productUPCList=upcs",
        "SyncOrderGuide orderguideItems=orderGuides",
        "SyncListPrice *priceList=listPrices",
        "SyncPromoPrice promoPriceList=promoPrices",
        "SyncCustPrice custPriceList=custPrices",
        "SyncCustDivPrice custDivPriceList=custDivPrices",
        "SyncDivPromoPrice divPromoPriceList=divPromoPrices",
        "SyncShoppingList shoppingList=lastPurchases *salesDetailList=salesHistory",
        "SyncInventory *inventoryList=inventory locationList=locations inventoryLotsList=lots",
        "SyncOpenAR openARList=openAR",
        "GetMessage *messageList=messages"};
    private static final String OPS = " SyncSingleAccount SyncOrders SyncPayments SyncHistoryData CheckAppVersion"
            + " GetPrice GetProductInfo CartReprice CreditCardAuthorization GiftCardAuthorization SetDeviceToken"
            + " GetNextCustomerOrder CheckOrderStatus GetOrders GetOrderDetails SendS2kEmail CancelOrder GetRepSales ";
    /** Price sources as the app names them: by customer, group, company (and division/class, division, all). */
    private static final Map<String, String[]> LABELS = Map.of(
            "promoPrices", new String[] {"Pro/Cust & Item", "Pro/Group&Item", "Pro/Comp & Item"},
            "custPrices", new String[] {"Customer & Item", "Group and Item", "Company & Item"},
            "divPromoPrices", new String[] {"Pro/Cust/DivCls", "Pro/Cust/Div", "Pro/Cust/Div*AL", "Pro/Grp/Div/Cls",
                "Pro/Group/Div", "Pro/Grp/Div*ALL", "Pro/Comp/DivCls", "Pro/Company/Div", "Pro/Cmp/Div*ALL"},
            "custDivPrices", new String[] {"Cust/Div & Cls", "Customer Div", "Cust/Div-*ALL", "Group/Div/Cls",
                "Group/Division", "Group/Div-*ALL", "Comp/Div/Cls", "Company/Div", "Cmp/Div-*ALL"});
    private static final Map<String, String> COSTS = Map.of("L", "lcost", "A", "cost", "O", "ocost",
            "S", "stdcost", "M", "marketCost", "X", "salesRepCost");
    /** Card number and YYMM expiry of swiped track 1 or track 2 data. */
    private static final Pattern TRACK = Pattern.compile("(\\d{12,19})(?:\\^[^^]*\\^|=)(\\d{2})(\\d{2})");

    private final HttpServer http;
    private final ExecutorService pool;
    private final JsonObject db;
    private final byte[] png;
    private final SecureRandom random = new SecureRandom();
    /** Orders as the inquiry screens see them: invoiced ones from the sales history plus posted ones. */
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<String, JsonObject> payments = new LinkedHashMap<>();
    private int nextOrder;
    private int authorizations;

    private BackOfficeServer(int port) throws IOException {
        db = load();
        resolveDates(db);
        nextOrder = db.get("nextOrder").getAsInt();
        buildHistoryOrders();
        png = placeholderPng();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "back-office");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext(CONTEXT, this::handle);
        http.start();
    }

    public static BackOfficeServer start(int port) throws IOException {
        return new BackOfficeServer(port);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("Back office at http://127.0.0.1:" + port + CONTEXT);
        Thread.currentThread().join();
    }

    // ---- transport ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=UTF-8";
        byte[] body;
        try {
            String op = ex.getRequestURI().getPath().substring(CONTEXT.length()).replaceFirst("^/", "");
            if (op.startsWith("images/")) {
                // Only the conf images that a product names (its small or large image) are there.
                String name = op.startsWith("images/conf/") ? op.substring("images/conf/".length()) : "";
                synchronized (this) {
                    code = !name.isEmpty() && !where("products", null,
                            p -> s(p, "smallImage").equals(name) || s(p, "largeImage").equals(name)).isEmpty() ? 200 : 404;
                }
                body = code == 200 ? png : ("No image " + op).getBytes(StandardCharsets.UTF_8);
                type = code == 200 ? "image/png" : "text/plain; charset=UTF-8";
            } else {
                JsonObject reply = null;
                if ("POST".equals(ex.getRequestMethod())) {
                    Map<String, String> form = form(ex);
                    synchronized (this) {
                        reply = answer(op, form);
                    }
                }
                if (reply == null) {
                    code = 404;
                    reply = fail("Unknown request " + op);
                }
                body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            code = 500;
            type = "text/plain; charset=UTF-8";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Form fields, decoded in the charset the Content-Type names, else ISO-8859-1 (the client's default). */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int k = ct.toLowerCase(Locale.ROOT).indexOf("charset=");
        Charset cs = k < 0 ? StandardCharsets.ISO_8859_1 : Charset.forName(ct.substring(k + 8).split(";")[0].trim());
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII).split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), cs),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), cs));
            }
        }
        return form;
    }

    private JsonObject answer(String op, Map<String, String> f) {
        if (op.equals("Login")) {
            return login(f);
        }
        String spec = Arrays.stream(SYNCS).filter(l -> l.startsWith(op + " ")).findFirst().orElse(null);
        if (spec == null && !OPS.contains(" " + op + " ")) {
            return null;
        }
        JsonObject user = user(f.get("sessionId"));
        if (user == null) {
            return fail("Invalid session, please log in again");
        }
        String cmp = s(user, "company");
        if (op.equals("SyncOpenAR") && f.containsKey("customerId")) {
            double[] b = aging(cmp, val(f, "customerId"));
            return ok("openARInfo", obj("company", cmp, "customer", val(f, "customerId"), "future", b[0], "current", b[1],
                    "age1", b[2], "age2", b[3], "age3", b[4], "age4", b[5], "baldue", b[7]),
                    "openARList", tree(where("openAR", cmp, ar -> s(ar, "customer").equals(val(f, "customerId")))
                            .stream().map(BackOfficeServer::openAR)));
        }
        if (spec != null) {
            return sync(spec.substring(op.length() + 1), f, user);
        }
        switch (op) {
            case "SyncSingleAccount":
                return ok("accountsList", tree(accounts(user).stream().filter(a -> s(a, "company").equals(val(f, "company"))
                        && s(a, "customer").equals(val(f, "customer"))
                        && (val(f, "shipTo").isEmpty() || s(a, "shipto").equals(val(f, "shipTo")))).map(this::account)));
            case "SyncOrders":
                return syncOrders(f, user);
            case "SyncPayments":
                return syncPayments(f);
            case "SyncHistoryData":
                return ok("syncHistoryList", tree(array(f.get("syncHistoryData")).asList().stream()
                        .map(h -> obj("docId", h.getAsJsonObject().get("docId")))));
            case "CheckAppVersion":
                return ok("version", s(db.getAsJsonObject("appVersions"), val(f, "myApp")));
            case "GetPrice":
                return getPrice(f, cmp);
            case "GetProductInfo":
                return productInfo(f, cmp);
            case "CartReprice":
                return cartReprice(f, cmp);
            case "CreditCardAuthorization":
                return cardAuthorization(f);
            case "GiftCardAuthorization": {
                JsonObject card = find("giftCards", cmp, "card", val(f, "card"));
                boolean good = card != null && card.get("active").getAsBoolean();
                return obj("success", good, "Amount", good ? d(card, "balance") : 0.0);
            }
            case "SetDeviceToken":
                return val(f, "token").isEmpty() ? fail("No device token") : ok("os", val(f, "os"));
            case "GetNextCustomerOrder":
                return ok("nextOrder", String.valueOf(nextOrder++));
            case "CheckOrderStatus": {
                JsonObject o = order(cmp, val(f, "orderNo"), val(f, "backOrderCode"));
                boolean mine = o != null && s(o, "customer").equals(val(f, "customerId"));
                return ok("order", obj("orderNo", mine ? i(o, "orderNo") : 0));
            }
            case "GetOrders":
                return getOrders(f, cmp);
            case "GetOrderDetails": {
                JsonObject o = order(cmp, val(f, "orderNo"), val(f, "backOrderCode"));
                return o == null || !s(o, "customer").equals(val(f, "customerId"))
                        ? fail("Order not found") : ok("order", orderInfo(o));
            }
            case "SendS2kEmail":
                return sendEmail(f, cmp);
            case "CancelOrder":
                return cancelOrder(f, cmp);
            default:
                return repSales(user);
        }
    }

    // ---- login and sessions ----

    private JsonObject login(Map<String, String> f) {
        JsonObject user = find("users", null, "userId", val(f, "userId"));
        if (user == null || !s(user, "password").equals(val(f, "password"))) {
            return fail("Invalid user id or password");
        }
        String cmp = s(user, "company");
        JsonObject info = user.deepCopy();
        info.remove("password");
        info.remove("reps");
        info.add("linkedReps", tree(where("salesReps", cmp, r -> reps(user).contains(i(r, "salesrep"))).stream()));
        info.add("companyInfo", find("companies", cmp));
        String body = s(user, "userId") + "." + Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
        return ok("sessionId", body + "." + sign(body), "userInfo", info);
    }

    /** The user of a session id this server signed (so sessions outlive a restart), else null. */
    private JsonObject user(String sessionId) {
        int k = sessionId == null ? -1 : sessionId.lastIndexOf('.');
        if (k < 0 || !sign(sessionId.substring(0, k)).equals(sessionId.substring(k + 1))) {
            return null;
        }
        String body = sessionId.substring(0, k);
        return body.indexOf('.') < 0 ? null : find("users", null, "userId", body.substring(0, body.lastIndexOf('.')));
    }

    private String sign(String body) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256")
                    .digest((s(db, "sessionKey") + "|" + body).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (int j = 0; j < 10; j++) {
                hex.append(String.format("%02x", h[j]));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Integer> reps(JsonObject user) {
        return user.getAsJsonArray("reps").asList().stream().map(JsonElement::getAsInt).toList();
    }

    /** Sales-rep users ("S") see their reps' accounts; office users see the whole company. */
    private static boolean sees(JsonObject user, int rep) {
        return !"S".equals(s(user, "userType")) || reps(user).contains(rep);
    }

    private List<JsonObject> accounts(JsonObject user) {
        return where("accounts", s(user, "company"), a -> sees(user, i(a, "salesrep")));
    }

    private boolean sees(JsonObject user, String customer, String shipto) {
        return accounts(user).stream().anyMatch(a -> s(a, "customer").equals(customer)
                && (shipto == null || s(a, "shipto").equals(shipto)));
    }

    // ---- syncs ----

    private JsonObject sync(String spec, Map<String, String> f, JsonObject user) {
        JsonObject r = ok();
        long since = Math.max(0, (long) num(f.get("syncDate")));
        if (spec.contains("*")) {
            r.addProperty("syncDate", since);
            r.addProperty("startTime", String.valueOf(Instant.now().toEpochMilli()));
        }
        for (String part : spec.split(" ")) {
            String[] kv = part.replace("*", "").split("=");
            r.add(kv[0], tree(table(kv[1], user).stream()
                    .filter(row -> !part.startsWith("*") || since == 0 || changed(row) > since).map(row -> {
                        JsonObject c = row.deepCopy();
                        c.remove("changed");
                        return c;
                    })));
        }
        return r;
    }

    /** Rows of a table for the user's company; some are worked out here from other tables. */
    private List<JsonObject> table(String name, JsonObject user) {
        String cmp = s(user, "company");
        switch (name) {
            case "accounts":
                return accounts(user).stream().map(this::account).toList();
            case "openAR":
                return where(name, cmp, ar -> sees(user, s(ar, "customer"), null)).stream().map(BackOfficeServer::openAR).toList();
            case "salesHistory":
                return where(name, cmp, h -> sees(user, s(h, "customer"), s(h, "shipTo")));
            case "lastPurchases": {
                Map<String, JsonObject> last = new LinkedHashMap<>();
                for (JsonObject h : table("salesHistory", user)) {
                    last.merge(s(h, "customer") + "/" + s(h, "shipTo") + "/" + s(h, "item"), h,
                            (a, b) -> i(b, "invoiceDate") > i(a, "invoiceDate") ? b : a);
                }
                return new ArrayList<>(last.values());
            }
            case "inventory":
                return rows(name, cmp).stream().map(this::inventory).toList();
            case "messages":
                return where(name, cmp, m -> s(m, "toUser").isEmpty() || s(m, "toUser").equalsIgnoreCase(s(user, "userId")));
            case "repRoutes":
                return where("routes", cmp, rt -> sees(user, i(rt, "salesrep"))).stream().map(rt -> obj("company", cmp,
                        "route", s(rt, "route"), "fromDate", s(rt, "fromDate"), "toDate", s(rt, "toDate"))).toList();
            case "calendar":
                return routeDays().stream().map(day -> obj("company", cmp, "routeDate", day.format(YMD),
                        "dayOfWeek", day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US),
                        "day", String.valueOf(day.getDayOfMonth()), "dayRoute", dayRoute(day))).toList();
            case "driverRoutes":
                return driverRoutes(user);
            default:
                return rows(name, cmp);
        }
    }

    /** Route days are the weekdays of the next four weeks; a day's route code is "D" + ISO weekday. */
    private static List<LocalDate> routeDays() {
        return LocalDate.now().datesUntil(LocalDate.now().plusDays(28)).filter(d -> d.getDayOfWeek().getValue() <= 5).toList();
    }

    private static String dayRoute(LocalDate day) {
        return "D" + day.getDayOfWeek().getValue();
    }

    /** Stops of the routes the user drives, each on its next delivery day. */
    private List<JsonObject> driverRoutes(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        String cmp = s(user, "company");
        String driver = user.has("driverInfo") ? s(user.getAsJsonObject("driverInfo"), "driver") : "";
        for (JsonObject rt : where("routes", cmp, rt -> !driver.isEmpty() && driver.equals(s(rt, "driver")))) {
            for (JsonObject a : rows("accounts", cmp)) {
                for (JsonElement e : a.has("routeList") ? a.getAsJsonArray("routeList") : new JsonArray()) {
                    JsonObject stop = e.getAsJsonObject();
                    routeDays().stream().filter(day -> s(stop, "route").equals(s(rt, "route"))
                            && dayRoute(day).equals(s(stop, "dayRoute"))).findFirst()
                            .ifPresent(day -> out.add(obj("company", cmp, "driver", driver, "route", s(rt, "route"),
                                    "routeDesc", s(rt, "routeDesc"), "stop", s(stop, "stop"), "delvDate", day.format(YMD),
                                    "customer", s(a, "customer"), "shipto", s(a, "shipto"))));
                }
            }
        }
        return out;
    }

    /** An account row with aging from open AR, open order amount, bid groups and its ship-to state's tax rates. */
    private JsonObject account(JsonObject a) {
        JsonObject c = a.deepCopy();
        String cmp = s(a, "company");
        double[] b = aging(cmp, s(a, "customer"));
        String[] keys = {"future", "curr", "age1", "age2", "age3", "age4", "pastDueAmount", "baldue"};
        for (int k = 0; k < keys.length; k++) {
            c.addProperty(keys[k], b[k]);
        }
        c.addProperty("openOrdAmt", r2(orders.stream().filter(o -> isOpen(o) && s(o, "company").equals(cmp)
                && s(o, "customer").equals(s(a, "customer")) && s(o, "shipto").equals(s(a, "shipto")))
                .mapToDouble(o -> d(o, "total")).sum()));
        c.add("bidList", tree(bids(a).stream().map(bid -> bid.get("prcgroup"))));
        JsonObject tax = find("taxRates", cmp, "state", s(a, "sstate"));
        for (String k : new String[] {"taxPercent", "stateTaxPercent", "countyTaxPercent", "loc1taxPercent", "loc2taxPercent"}) {
            c.addProperty(k, d(tax, k));
        }
        return c;
    }

    private List<JsonObject> bids(JsonObject acct) {
        List<JsonObject> bids = new ArrayList<>(where("bids", s(acct, "company"), b -> s(b, "customer").equals(s(acct, "customer"))));
        bids.sort(Comparator.comparingInt(b -> i(b, "seq")));
        return bids;
    }

    /** Open AR of a customer: future, current, 1-30, 31-60, 61-90, over 90 days late, past due, balance. */
    private double[] aging(String cmp, String customer) {
        double[] b = new double[8];
        for (JsonObject ar : where("openAR", cmp, ar -> s(ar, "customer").equals(customer))) {
            int k = bucket(ar);
            double due = d(ar, "invAmt") - d(ar, "paidAmt");
            b[k] += due;
            b[6] += k >= 2 ? due : 0;
            b[7] += due;
        }
        for (int k = 0; k < b.length; k++) {
            b[k] = r2(b[k]);
        }
        return b;
    }

    private static int bucket(JsonObject ar) {
        if (date(s(ar, "invDate")).isAfter(LocalDate.now())) {
            return 0;
        }
        long late = ChronoUnit.DAYS.between(date(s(ar, "dueDate")), LocalDate.now());
        return late <= 0 ? 1 : late <= 30 ? 2 : late <= 60 ? 3 : late <= 90 ? 4 : 5;
    }

    private static JsonObject openAR(JsonObject ar) {
        JsonObject c = ar.deepCopy();
        c.addProperty("dueAmount", r2(d(ar, "invAmt") - d(ar, "paidAmt")));
        c.addProperty("currentAmount", 0.0);
        c.addProperty("ageCode", "012345".substring(bucket(ar), bucket(ar) + 1));
        return c;
    }

    private JsonObject inventory(JsonObject inv) {
        JsonObject c = inv.deepCopy();
        c.addProperty("allLocQty", where("inventory", s(inv, "company"), x -> s(x, "item").equals(s(inv, "item")))
                .stream().mapToDouble(x -> d(x, "onhand")).sum());
        c.addProperty("locationName", s(find("locations", s(inv, "company"), "code", s(inv, "location")), "desc"));
        c.remove("changed");
        return c;
    }

    private static long changed(JsonObject row) {
        String c = s(row, "changed");
        if (c.length() > 10) {
            return Instant.parse(c).toEpochMilli();
        }
        LocalDate day = !c.isEmpty() ? LocalDate.parse(c) : row.has("invoiceDate") ? date(s(row, "invoiceDate")) : null;
        return day == null ? 0 : day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    // ---- prices ----

    private JsonObject getPrice(Map<String, String> f, String cmp) {
        JsonObject acct = account(cmp, f);
        JsonObject prod = find("products", cmp, "item", val(f, "itemNumber"));
        String uom = val(f, "uom").isEmpty() ? s(prod, "uom") : val(f, "uom");
        String loc = val(f, "location").isEmpty() ? s(acct, "location") : val(f, "location");
        JsonObject info = price(acct, prod, uom, qty(val(f, "quantity")), loc);
        info.addProperty("docid", f.getOrDefault("docid", ""));
        info.addProperty("uom", uom);
        info.addProperty("availability", prod == null ? 0 : r2(onhand(cmp, loc, s(prod, "item")) / cnv(prod, uom)));
        return ok("productInfo", info);
    }

    /** The account a price request names (company, customerId, shiptoId). */
    private JsonObject account(String cmp, Map<String, String> f) {
        return find("accounts", cmp, "company", val(f, "company"), "customer", val(f, "customerId"), "shipto", val(f, "shiptoId"));
    }

    /**
     * Price of an item for an account in the asked UOM, picked as the app's offline pricing does:
     * promotions (if the account takes them), customer/group item prices, division promotions,
     * customer/group division prices, then the account's list price level. With "best price" the
     * lowest positive one wins, otherwise the first found.
     */
    private JsonObject price(JsonObject acct, JsonObject prod, String uom, double qty, String loc) {
        JsonObject win = null;
        if (acct != null && prod != null) {
            boolean best = "Y".equals(s(acct, "bestPrice"));
            String ploc = find("companies", s(acct, "company")).get("priceByLoc").getAsBoolean() ? loc : "";
            List<String> groups = new ArrayList<>(bids(acct).stream().map(b -> s(b, "prcgroup")).toList());
            groups.add(s(acct, "prcgroup"));
            for (String t : new String[] {"promoPrices", "custPrices", "divPromoPrices", "custDivPrices"}) {
                for (String g : t.equals("promoPrices") && !"Y".equals(s(acct, "promoFlag")) ? List.<String>of() : groups) {
                    if (win == null || best) {
                        win = better(win, pick(t, acct, prod, g, uom, qty, ploc, loc), best);
                    }
                }
            }
            if (win == null || best) {
                String pc = s(acct, "priceclass");
                double lp = list(acct, prod, pc, ploc) * cnv(prod, uom);
                win = better(win, result(lp, lp, 0, pc, "Price Level " + pc), best);
            }
            double w = d(prod, "stdWeight") > 0 ? d(prod, "stdWeight") : 1;
            if (win != null && !s(prod, "weightType").isEmpty()) {
                win.addProperty("price", r2(d(win, "price") * w));
                win.addProperty("linePrice", r2(d(win, "linePrice") * w));
            }
        }
        return win != null ? win : result(0, 0, 0, s(acct, "priceclass"), "");
    }

    private static JsonObject better(JsonObject a, JsonObject b, boolean best) {
        if (b == null || d(b, "price") <= 0) {
            return a;
        }
        return a == null || best && d(b, "price") < d(a, "price") ? b : a;
    }

    private static JsonObject result(double price, double linePrice, double discount, String code, String source) {
        return obj("price", r2(price), "linePrice", r2(linePrice), "lineDiscount", discount,
                "priceCode", code, "priceSource", source);
    }

    /** Price from the most specific matching row of one price table (customer, group, division, class, location, quantity). */
    private JsonObject pick(String t, JsonObject acct, JsonObject prod, String group, String uom, double qty, String ploc, String loc) {
        boolean byItem = LABELS.get(t).length == 3;
        int today = Integer.parseInt(LocalDate.now().format(YMD));
        List<JsonObject> hits = new ArrayList<>(where(t, s(acct, "company"), r -> (s(r, "cust").equals(s(acct, "customer"))
                || !group.isEmpty() && s(r, "prcgroup").equals(group) || s(r, "cust").isEmpty() && s(r, "prcgroup").isEmpty())
                && (byItem ? s(r, "item").equals(s(prod, "item")) && s(r, "uom").equalsIgnoreCase(uom)
                        : List.of(s(prod, "div"), "0").contains(s(r, "div")) && List.of(s(prod, "cls"), "0").contains(s(r, "cls")))
                && s(r, "prcmatrix").equals(s(acct, "prcmatix")) && s(r, "crcd").equals(s(acct, "crcd"))
                && d(r, "sqty") <= qty && i(r, "fromDate") <= today && today <= i(r, "toDate")
                && (s(r, "loc").isEmpty() || s(r, "loc").equals(ploc))));
        hits.sort(Comparator.comparing((JsonObject r) -> s(r, "cust")).thenComparing(r -> s(r, "prcgroup"))
                .thenComparing(r -> s(r, "div")).thenComparing(r -> s(r, "cls")).thenComparing(r -> s(r, "loc"))
                .thenComparingDouble(r -> d(r, "sqty")).reversed());
        boolean best = "Y".equals(s(acct, "bestPrice"));
        JsonObject win = null;
        for (JsonObject r : best ? hits : hits.subList(0, Math.min(1, hits.size()))) {
            int who = !s(r, "cust").isEmpty() ? 0 : !s(r, "prcgroup").isEmpty() ? 1 : 2;
            int scope = "0".equals(s(r, "div")) ? 2 : "0".equals(s(r, "cls")) ? 1 : 0;
            double[] p = rowPrice(r, acct, prod, ploc, loc, byItem ? 1 : cnv(prod, uom));
            win = better(win, result(p[0], p[1], p[2], s(acct, "priceclass"), LABELS.get(t)[byItem ? who : who * 3 + scope]), best);
        }
        return win;
    }

    /** {price, price before discount, discount rate} of one price row: fixed, off a list price, markup on cost, or a list level. */
    private double[] rowPrice(JsonObject r, JsonObject acct, JsonObject prod, String ploc, String loc, double factor) {
        double p = d(r, "price") * factor;
        double disc = d(r, "discRate");
        double m = d(r, "markup");
        String pc = s(r, "priceclass");
        if (p <= 0 && disc > 0) {
            String base = s(r, "discBased");
            double lp = factor * (base.equals("S") ? list(acct, prod, "0", ploc)
                    : base.equals("L") ? list(acct, prod, s(acct, "priceclass"), ploc) : 0);
            return new double[] {lp * (1 - disc), lp, disc};
        }
        if (p <= 0 && m > 0) {
            p = d(find("inventory", s(acct, "company"), "location", loc, "item", s(prod, "item")),
                    COSTS.getOrDefault(s(r, "markupOn"), "")) * factor;
            String type = s(r, "markupType");
            p = type.equals("%") ? p * (1 + m) : type.equals("M") ? (m < 1 ? p / (1 - m) : 0) : type.equals("D") ? p + m * 100 : p;
        } else if (p <= 0 && !pc.isEmpty() && !pc.equals("0")) {
            p = factor * list(acct, prod, pc, ploc);
        }
        return new double[] {p, p, 0};
    }

    /** Base-UOM list price of an item at a price level (0 = suggested, 1-10, anything else = 1). */
    private double list(JsonObject acct, JsonObject prod, String level, String ploc) {
        int lv = (int) num(level.isEmpty() ? "-1" : level);
        return d(find("listPrices", s(acct, "company"), "item", s(prod, "item"), "prcmatrix", s(acct, "prcmatix"),
                "location", ploc, "currcd", s(acct, "crcd")), lv == 0 ? "listprice" : lv >= 1 && lv <= 10 ? "listprice" + lv : "listprice1");
    }

    /** Base units in one unit of the UOM. */
    private static double cnv(JsonObject prod, String uom) {
        return prod.getAsJsonArray("uomList").asList().stream().map(JsonElement::getAsJsonObject)
                .filter(u -> s(u, "uom").equalsIgnoreCase(uom) && d(u, "cnvFactor") > 0).mapToDouble(u -> d(u, "cnvFactor"))
                .findFirst().orElse(1);
    }

    private double onhand(String cmp, String loc, String item) {
        return d(find("inventory", cmp, "location", loc, "item", item), "onhand");
    }

    private JsonObject productInfo(Map<String, String> f, String cmp) {
        String item = val(f, "itemNumber");
        String customer = val(f, "customerId");
        JsonObject prod = find("products", cmp, "item", item);
        String loc = val(f, "location").isEmpty()
                ? s(find("accounts", cmp, "customer", customer, "shipto", val(f, "shiptoId")), "location") : val(f, "location");
        List<JsonObject> history = new ArrayList<>(where("salesHistory", cmp, h -> s(h, "customer").equals(customer)
                && s(h, "shipTo").equals(val(f, "shiptoId")) && s(h, "item").equals(item)));
        history.sort(Comparator.comparingInt((JsonObject h) -> i(h, "invoiceDate")).reversed());
        double open = 0;
        for (JsonObject o : where(orders, o -> isOpen(o) && s(o, "company").equals(cmp) && s(o, "customer").equals(customer))) {
            for (JsonElement e : o.getAsJsonArray("lines")) {
                JsonObject l = e.getAsJsonObject();
                open += s(l, "item").equals(item) && prod != null ? d(l, "qty") * cnv(prod, s(l, "uom")) : 0;
            }
        }
        return ok("productInfo", obj("itemNumber", item, "shoppingList", tree(history.stream()),
                "inventoryList", tree(where("inventory", cmp, x -> s(x, "item").equals(item)).stream().map(this::inventory)),
                "openOrdQty", open,
                "lotsList", tree(where("lots", cmp, x -> s(x, "item").equals(item) && s(x, "location").equals(loc)).stream())));
    }

    /** Prices every cart line for the account; tax is on the taxable lines, after the order discount. */
    private JsonObject cartReprice(Map<String, String> f, String cmp) {
        JsonObject acct = account(cmp, f);
        JsonElement ship = parse(f.get("shiptoAddress"));
        String state = ship.isJsonObject() && !s(ship.getAsJsonObject(), "overrideName").isEmpty()
                ? s(ship.getAsJsonObject(), "overrideState") : s(acct, "sstate");
        double rate = taxRate(cmp, state);
        double disc = num(val(f, "discountPct"));
        double tax = 0;
        JsonArray lines = array(f.get("orderData"));
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            JsonObject prod = find("products", cmp, "item", s(l, "itemNumber"));
            String loc = !s(l, "location").isEmpty() ? s(l, "location")
                    : !val(f, "location").isEmpty() ? val(f, "location") : s(acct, "location");
            double q = qtyOf(l);
            JsonObject p = price(acct, prod, s(l, "uom"), q > 0 ? q : 1, loc);
            for (String k : new String[] {"price", "linePrice", "lineDiscount", "priceCode", "priceSource"}) {
                l.add(k, p.get(k));
            }
            boolean taxable = "Y".equals(s(prod, "taxItem"));
            l.addProperty("taxable", taxable ? "Y" : "");
            tax += taxable ? r2(r2(q * unitPrice(l)) * (1 - disc)) * rate : 0;
        }
        return ok("taxAmount", String.format(Locale.US, "%.2f", tax), "orderDetailList", lines);
    }

    private double taxRate(String cmp, String state) {
        JsonObject t = find("taxRates", cmp, "state", state);
        return d(t, "stateTaxPercent") + d(t, "countyTaxPercent") + d(t, "loc1taxPercent") + d(t, "loc2taxPercent");
    }

    private static double unitPrice(JsonObject line) {
        return "true".equals(s(line, "overridePriceFlag")) ? d(line, "overridePrice") : d(line, "price");
    }

    /** Ordered quantity of a cart line: the split-by-location quantities if any, else quantity. */
    private static double qtyOf(JsonObject line) {
        JsonArray split = array(s(line, "splitByLoc"));
        return split.isEmpty() ? num(s(line, "quantity"))
                : split.asList().stream().mapToDouble(x -> num(s(x.getAsJsonObject(), "orderQty"))).sum();
    }

    private static double qty(String q) {
        return num(q) > 0 ? num(q) : 1;
    }

    // ---- cards ----

    /** Approves a Luhn-valid card number whose expiry (year, then month) is not past, for a positive amount. */
    private JsonObject cardAuthorization(Map<String, String> f) {
        String card = val(f, "cardNumber").replaceAll("\\D", "");
        String exp = val(f, "expiryDate");
        Matcher m = TRACK.matcher(val(f, "swipeData"));
        if (card.isEmpty() && m.find()) {
            card = m.group(1);
            exp = "20" + m.group(2) + m.group(3);
        }
        String mon = exp.length() > 4 ? exp.substring(4).toUpperCase(Locale.US) : "";
        int month = mon.matches("\\d{1,2}") ? Integer.parseInt(mon) : 0;
        for (Month x : Month.values()) {
            month = mon.length() >= 3 && x.name().startsWith(mon.substring(0, 3)) ? x.getValue() : month;
        }
        boolean expired = !exp.matches("\\d{4}.*") || month < 1 || month > 12
                || YearMonth.of(Integer.parseInt(exp.substring(0, 4)), month).isBefore(YearMonth.now());
        String why = !luhn(card) ? "invalid card number" : expired ? "card expired" : num(val(f, "amount")) <= 0 ? "invalid amount" : null;
        return why != null ? fail("Declined: " + why) : ok("authCode", String.format("A%05d", ++authorizations), "message", "Approved");
    }

    private static boolean luhn(String n) {
        int sum = 0;
        for (int k = 0; k < n.length(); k++) {
            int dgt = (n.charAt(n.length() - 1 - k) - '0') * (k % 2 + 1);
            sum += dgt > 9 ? dgt - 9 : dgt;
        }
        return n.length() >= 12 && n.length() <= 19 && sum % 10 == 0;
    }

    // ---- orders ----

    private static boolean isOpen(JsonObject o) {
        return s(o, "status").equals("OA") || s(o, "status").equals("OH");
    }

    /** Invoiced orders rebuilt from the sales history lines (grouped by order and back order). */
    private void buildHistoryOrders() {
        Map<String, JsonObject> byOrder = new LinkedHashMap<>();
        for (JsonElement e : db.getAsJsonArray("salesHistory")) {
            JsonObject h = e.getAsJsonObject();
            String cmp = s(h, "company");
            JsonObject o = byOrder.computeIfAbsent(cmp + "/" + s(h, "order") + "/" + s(h, "backOrder"), k -> obj(
                    "company", cmp, "customer", s(h, "customer"), "shipto", s(h, "shipTo"), "cartId", "",
                    "orderNo", i(h, "order"), "backOrderCode", i(h, "backOrder"), "type", "O", "status", "IN",
                    "poNumber", s(find("openAR", cmp, "orderNo", s(h, "order")), "cuspo"),
                    "shiptoName", s(find("accounts", cmp, "customer", s(h, "customer"), "shipto", s(h, "shipTo")), "sname"),
                    "orderDate", Integer.parseInt(date(s(h, "invoiceDate")).minusDays(1).format(YMD)),
                    "shipDate", i(h, "invoiceDate"), "invoiceDate", i(h, "invoiceDate"), "invoiceNo", i(h, "invoice"),
                    "discountPct", 0.0, "lines", new JsonArray(), "deposits", new JsonArray()));
            JsonObject prod = find("products", cmp, "item", s(h, "item"));
            o.getAsJsonArray("lines").add(obj("item", s(h, "item"), "desc1", s(prod, "desc1"), "desc2", s(prod, "desc2"),
                    "uom", s(h, "soldUom"), "qty", d(h, "soldQty"), "price", d(h, "lastSaleprice"), "linePrice", d(h, "linePrice"),
                    "discount", d(h, "lineDiscount"), "taxable", s(prod, "taxItem"), "comment", "", "lots", h.has("lotList") ? h.get("lotList") : new JsonArray()));
        }
        for (JsonObject o : byOrder.values()) {
            double rate = taxRate(s(o, "company"), s(find("accounts", s(o, "company"), "customer", s(o, "customer"),
                    "shipto", s(o, "shipto")), "sstate"));
            double material = 0;
            double tax = 0;
            for (JsonElement e : o.getAsJsonArray("lines")) {
                double ext = r2(d(e.getAsJsonObject(), "qty") * d(e.getAsJsonObject(), "price"));
                material += ext;
                tax += "Y".equals(s(e.getAsJsonObject(), "taxable")) ? r2(ext * rate) : 0;
            }
            o.addProperty("tax", r2(tax));
            o.addProperty("total", r2(material + tax));
            orders.add(o);
        }
    }

    /**
     * Stores each posted order once (by company, customer, ship-to and cart) and echoes its header with the
     * order number; the message (shown to the rep) tells each order's number and whether it is on hold.
     */
    private JsonObject syncOrders(Map<String, String> f, JsonObject user) {
        JsonArray headers = new JsonArray();
        List<String> told = new ArrayList<>();
        for (JsonElement e : array(f.get("orderData"))) {
            JsonObject h = e.getAsJsonObject().getAsJsonObject("orderHeader");
            if (h != null) {
                JsonObject stored = where(orders, o -> !s(h, "cartId").isEmpty() && s(o, "cartId").equals(s(h, "cartId"))
                        && s(o, "company").equals(s(h, "company")) && s(o, "customer").equals(s(h, "customer"))
                        && s(o, "shipto").equals(s(h, "shipto"))).stream().findFirst()
                        .orElseGet(() -> storeOrder(h, e.getAsJsonObject(), user));
                h.addProperty("s2kOrderNo", String.valueOf(i(stored, "orderNo")));
                h.addProperty("orderType", s(h, "orderType"));
                headers.add(h);
                told.add(s(db.getAsJsonObject("orderTypes"), s(stored, "type")) + " " + i(stored, "orderNo")
                        + (s(stored, "status").equals("OH") ? " received, on hold" : " received"));
            }
        }
        return ok("headerList", headers, "message", String.join("\n", told));
    }

    /** Numbers and keeps a posted order; it goes on hold for an account on hold or over its credit limit. */
    private JsonObject storeOrder(JsonObject h, JsonObject order, JsonObject user) {
        String cmp = s(h, "company");
        String no = s(h, "s2kOrderNo");
        JsonArray lines = new JsonArray();
        double material = 0;
        for (JsonElement e : order.has("orderDetailList") ? order.getAsJsonArray("orderDetailList") : new JsonArray()) {
            JsonObject l = e.getAsJsonObject();
            double q = qtyOf(l);
            material += r2(q * unitPrice(l));
            if (q != 0) {
                lines.add(obj("item", s(l, "itemNumber"), "desc1", s(l, "desc1"), "desc2", s(l, "desc2"), "uom", s(l, "uom"),
                        "qty", q, "price", unitPrice(l), "linePrice", d(l, "linePrice"), "discount", d(l, "lineDiscount"),
                        "taxable", s(l, "taxable"), "comment", s(l, "generalComments"), "lots", new JsonArray()));
            }
        }
        JsonArray deposits = new JsonArray();
        for (JsonElement e : order.has("depositList") ? order.getAsJsonArray("depositList") : new JsonArray()) {
            JsonObject dep = e.getAsJsonObject();
            String type = s(dep, "paymentType");
            String ref = type.equals("Credit Card") ? s(dep, "last4Digits") : s(dep, "checkNumber");
            JsonObject gift = type.equals("GiftCard") ? find("giftCards", cmp, "card", ref) : null;
            if (gift != null) {
                gift.addProperty("balance", Math.max(0, r2(d(gift, "balance") - d(dep, "tenderAmt"))));
            }
            deposits.add(obj("paymentType", type, "tenderAmt", d(dep, "tenderAmt"),
                    "card", ref.length() > 4 ? "XXXX" + ref.substring(ref.length() - 4) : ref));
        }
        double total = s(h, "orderTotal").isEmpty() ? r2(material * (1 - d(h, "discountPct")) + d(h, "tax")) : d(h, "orderTotal");
        JsonObject acct = find("accounts", cmp, "customer", s(h, "customer"), "shipto", s(h, "shipto"));
        String type = s(h, "orderType").isEmpty() ? "O" : s(h, "orderType");
        JsonObject a = acct == null || type.equals("Q") || type.equals("R") ? new JsonObject() : account(acct);
        boolean hold = s(a, "status").equals("H") || !s(a, "creditCheck").equals("false") && d(a, "creditLimit") > 0
                && d(a, "baldue") + d(a, "openOrdAmt") + total > d(a, "creditLimit");
        JsonObject o = obj("company", cmp, "customer", s(h, "customer"), "shipto", s(h, "shipto"), "cartId", s(h, "cartId"),
                "orderNo", no.matches("\\d{1,9}") ? Integer.parseInt(no) : nextOrder++, "backOrderCode", 0, "type", type,
                "status", hold ? "OH" : "OA", "poNumber", s(h, "poNumber"),
                "shiptoName", s(h, "shiptoName").isEmpty() ? s(acct, "sname") : s(h, "shiptoName"),
                "orderDate", Integer.parseInt(LocalDate.now().format(YMD)), "shipDate", 0, "invoiceDate", 0, "invoiceNo", 0,
                "discountPct", d(h, "discountPct"), "tax", d(h, "tax"), "total", r2(total), "specialNote", s(h, "specialNote"),
                "comment1", s(h, "comment1"), "comment2", s(h, "comment2"), "comment3", s(h, "comments"),
                "userId", s(user, "userId"), "lines", lines, "deposits", deposits);
        orders.add(o);
        return o;
    }

    private JsonObject order(String cmp, String orderNo, String backOrder) {
        return where(orders, o -> s(o, "company").equals(cmp) && i(o, "orderNo") == (int) num(orderNo)
                && i(o, "backOrderCode") == (int) num(backOrder)).stream().findFirst().orElse(null);
    }

    private JsonObject getOrders(Map<String, String> f, String cmp) {
        JsonObject codes = db.getAsJsonObject("statusCodes");
        JsonObject types = db.getAsJsonObject("orderTypes");
        return ok("company", val(f, "company"), "customerId", val(f, "customerId"), "shiptoId", val(f, "shiptoId"),
                "orderList", tree(where(orders, o -> s(o, "company").equals(val(f, "company"))
                && s(o, "customer").equals(val(f, "customerId"))
                && (val(f, "shiptoId").isEmpty() || s(o, "shipto").equals(val(f, "shiptoId")))).stream().map(o -> obj(
                        "status", s(o, "status"), "statusDescription", s(codes, s(o, "status")), "type", s(o, "type"),
                        "typeDescription", s(types, s(o, "type")), "company", cmp, "customer", s(o, "customer"),
                        "shipto", s(o, "shipto"), "orderNo", i(o, "orderNo"), "backOrderCode", i(o, "backOrderCode"),
                        "poNumber", s(o, "poNumber"), "shiptoName", s(o, "shiptoName"), "orderDate", i(o, "orderDate"),
                        "pickDate", i(o, "shipDate"), "shipDate", i(o, "shipDate"), "orderTotal", d(o, "total"),
                        "invoiceNo", i(o, "invoiceNo")))));
    }

    /** The order as the inquiry detail screen reads it: summary, lines, bill-to, ship-to, tracking, deposits. */
    private JsonObject orderInfo(JsonObject o) {
        String cmp = s(o, "company");
        JsonObject a = find("accounts", cmp, "customer", s(o, "customer"), "shipto", s(o, "shipto"));
        JsonArray lines = new JsonArray();
        double material = 0;
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject prod = find("products", cmp, "item", s(l, "item"));
            double q = d(l, "qty");
            double bo = isOpen(o) && prod != null
                    ? Math.max(0, q - Math.floor(onhand(cmp, s(a, "location"), s(l, "item")) / cnv(prod, s(l, "uom")))) : 0;
            double ext = r2(q * d(l, "price"));
            material += ext;
            lines.add(obj("comment", false, "itemNumber", s(l, "item"), "description1", s(l, "desc1"), "description2", s(l, "desc2"),
                    "uom", s(l, "uom"), "taxable", s(l, "taxable"), "discount", r2(d(l, "discount") * 100), "price", d(l, "price"),
                    "linePrice", d(l, "linePrice"), "extPrice", ext, "qtyShip", q - bo, "qtyBo", bo, "lotList", l.get("lots")));
            if (!s(l, "comment").isEmpty()) {
                lines.add(obj("comment", true, "description1", s(l, "comment"), "lotList", new JsonArray()));
            }
        }
        JsonArray tracking = new JsonArray();
        if (i(o, "shipDate") > 0) {
            tracking.add("Shipped " + date(s(o, "shipDate")) + " on invoice " + i(o, "invoiceNo"));
        }
        JsonObject summary = obj("orderDate", i(o, "orderDate"), "shipDate", i(o, "shipDate"), "invoiceDate", i(o, "invoiceDate"),
                "invoiceNo", i(o, "invoiceNo"), "poNumber", s(o, "poNumber"), "materialTotal", r2(material),
                "discountPct1", r2(d(o, "discountPct") * 100), "discount1", r2(material * d(o, "discountPct")),
                "tax", d(o, "tax"), "orderTotal", d(o, "total"), "orderDeposit",
                r2(o.getAsJsonArray("deposits").asList().stream().mapToDouble(x -> d(x.getAsJsonObject(), "tenderAmt")).sum()),
                "specialInstruction", s(o, "specialNote"), "comment1", s(o, "comment1"), "comment2", s(o, "comment2"),
                "comment3", s(o, "comment3"), "shipVia", i(o, "shipDate") > 0 ? "Our truck" : "");
        return obj("orderSummary", summary, "orderDetailList", lines, "billTo", address(o, a, "customer", "c"),
                "shipTo", address(o, a, "shipto", "s"), "trackingInfo", tracking, "depositSummary", o.get("deposits"));
    }

    /** Bill-to (prefix "c") or ship-to (prefix "s") address of the order's account. */
    private static JsonObject address(JsonObject o, JsonObject a, String id, String p) {
        String name = p.equals("s") && !s(o, "shiptoName").isEmpty() ? s(o, "shiptoName") : s(a, p + "name");
        return obj("id", s(o, id), "name", name, "address1", s(a, p + "address1"), "address2", s(a, p + "address2"),
                "address3", s(a, p + "address3"), "city", s(a, p + "city"), "state", s(a, p + "state"), "zip", s(a, p + "zip"),
                "country", s(a, p + "country"));
    }

    /** Quotes and future orders can be cancelled; regular orders only while open or on hold. */
    private JsonObject cancelOrder(Map<String, String> f, String cmp) {
        JsonObject o = val(f, "company").equals(cmp) ? order(cmp, val(f, "orderNo"), val(f, "backOrderCode")) : null;
        String type = s(o, "type");
        if (o == null || s(o, "status").equals("CN") || !(type.equals("Q") || type.equals("F") || isOpen(o) && type.equals("O"))) {
            return fail(o == null ? "Order not found" : "Order " + i(o, "orderNo") + " can no longer be cancelled");
        }
        o.addProperty("status", "CN");
        return ok("message", "Order " + i(o, "orderNo") + " cancelled");
    }

    /** Sends an invoiced order's invoice; with updMail=Y the address becomes the ship-to's e-mail. */
    private JsonObject sendEmail(Map<String, String> f, String cmp) {
        JsonObject o = order(cmp, val(f, "order"), val(f, "backOrder"));
        String to = val(f, "emailId");
        if (o == null || !s(o, "customer").equals(val(f, "customerId")) || i(o, "invoiceNo") == 0 || !to.contains("@")) {
            return fail("Invoice not sent");
        }
        JsonObject a = find("accounts", cmp, "customer", val(f, "customerId"), "shipto", val(f, "shiptoId"));
        if (val(f, "updMail").equals("Y") && a != null) {
            a.addProperty("email", to);
            a.addProperty("changed", Instant.now().toString());
        }
        return ok("message", "Invoice " + i(o, "invoiceNo") + " sent to " + to);
    }

    // ---- payments and analytics ----

    /** Keeps each payment once (by company, customer, batch) and applies its invoice amounts to open AR. */
    private JsonObject syncPayments(Map<String, String> f) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array(f.get("paymentData"))) {
            JsonObject p = e.getAsJsonObject();
            String key = s(p, "company") + "/" + s(p, "customer") + "/" + s(p, "batchId");
            if (!payments.containsKey(key)) {
                JsonObject kept = p.deepCopy();
                String card = s(p, "cardNumber");
                kept.addProperty("cardNumber", card.length() > 4 ? card.substring(card.length() - 4) : card);
                kept.addProperty("paymentNo", payments.size() + 1);
                payments.put(key, kept);
                JsonArray invoices = p.has("openARList") && !p.getAsJsonArray("openARList").isEmpty()
                        ? p.getAsJsonArray("openARList") : array(s(p, "detailInformation"));
                for (JsonElement x : invoices) {
                    JsonObject paid = x.getAsJsonObject();
                    JsonObject ar = find("openAR", s(p, "company"), "customer", s(p, "customer"), "inv", s(paid, "inv"),
                            "fileSeq", s(paid, "fileSeq"));
                    if (ar != null) {
                        ar.addProperty("paidAmt", r2(d(ar, "paidAmt") + d(paid, "currentAmount")));
                    }
                }
                db.getAsJsonArray("openAR").asList().removeIf(x -> d(x.getAsJsonObject(), "invAmt") > 0
                        && d(x.getAsJsonObject(), "invAmt") - d(x.getAsJsonObject(), "paidAmt") < 0.005);
            }
            out.add(obj("company", p.get("company"), "customer", p.get("customer"), "batchId", p.get("batchId")));
        }
        return ok("paymentList", out);
    }

    /** Net sales (sold less returned, at the sale price) per rep, year and month, from the sales history. */
    private JsonObject repSales(JsonObject user) {
        String cmp = s(user, "company");
        List<JsonObject> reps = where("salesReps", cmp, r -> sees(user, i(r, "salesrep")));
        Map<String, Double> sums = new TreeMap<>();
        for (JsonObject h : rows("salesHistory", cmp)) {
            int rep = i(find("accounts", cmp, "customer", s(h, "customer"), "shipto", s(h, "shipTo")), "salesrep");
            LocalDate day = date(s(h, "invoiceDate"));
            if (reps.stream().anyMatch(r -> i(r, "salesrep") == rep)) {
                sums.merge(rep + "/" + day.getYear() + "/" + day.getMonthValue(),
                        (d(h, "soldQty") - d(h, "returnQty")) * d(h, "lastSaleprice"), Double::sum);
            }
        }
        return ok("repList", tree(reps.stream()), "salesData", tree(sums.entrySet().stream().map(e -> {
            String[] k = e.getKey().split("/");
            return obj("company", (int) num(cmp), "salesrep", Integer.parseInt(k[0]), "year", Integer.parseInt(k[1]),
                    "month", Integer.parseInt(k[2]), "netAmount", r2(e.getValue()));
        })));
    }

    // ---- data ----

    private static JsonObject load() throws IOException {
        InputStream in = BackOfficeServer.class.getResourceAsStream("/backoffice/data.json");
        try (Reader r = new InputStreamReader(in != null ? in : new FileInputStream("stubs/backoffice/data.json"),
                StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private static void resolveDates(JsonElement e) {
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(BackOfficeServer::resolveDates);
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                String fmt = DATE_KEYS.get(m.getKey());
                JsonElement v = m.getValue();
                if (fmt != null && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber() && Math.abs(v.getAsDouble()) < 100000) {
                    LocalDate day = LocalDate.now().plusDays(v.getAsLong());
                    m.setValue(fmt.equals("i") ? new JsonPrimitive(Integer.parseInt(day.format(YMD)))
                            : new JsonPrimitive(fmt.equals("d") ? day.toString() : day.format(YMD)));
                } else {
                    resolveDates(v);
                }
            }
        }
    }

    /** Rows of a data table, of one company when cmp is not null (live rows, not copies). */
    private List<JsonObject> rows(String table, String cmp) {
        return where(db.getAsJsonArray(table).asList().stream().map(JsonElement::getAsJsonObject).toList(),
                r -> cmp == null || s(r, "company").equals(cmp));
    }

    private List<JsonObject> where(String table, String cmp, Predicate<JsonObject> keep) {
        return where(rows(table, cmp), keep);
    }

    private static List<JsonObject> where(List<JsonObject> rows, Predicate<JsonObject> keep) {
        return rows.stream().filter(keep).toList();
    }

    /** First row of a table (of company cmp, if not null) whose keys hold the given values, else null. */
    private JsonObject find(String table, String cmp, String... kv) {
        return where(table, cmp, r -> {
            boolean all = true;
            for (int k = 0; k < kv.length; k += 2) {
                all &= s(r, kv[k]).equals(kv[k + 1]);
            }
            return all;
        }).stream().findFirst().orElse(null);
    }

    private static byte[] placeholderPng() throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), 0x6B8E23);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- small JSON helpers (a missing row or key reads as "" or 0) ----

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    private static double d(JsonObject o, String k) {
        return num(s(o, k));
    }

    private static int i(JsonObject o, String k) {
        return (int) d(o, k);
    }

    private static double num(String v) {
        try {
            return v == null ? 0 : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String val(Map<String, String> f, String k) {
        return f.getOrDefault(k, "").trim();
    }

    private static LocalDate date(String yyyymmdd) {
        try {
            return LocalDate.parse(yyyymmdd, YMD);
        } catch (RuntimeException e) {
            return LocalDate.now();
        }
    }

    private static JsonElement parse(String json) {
        try {
            return json == null || json.isBlank() ? new JsonArray() : JsonParser.parseString(json);
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    private static JsonArray array(String json) {
        JsonElement e = parse(json);
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonArray tree(java.util.stream.Stream<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(x -> a.add(x.deepCopy()));
        return a;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            o.add((String) kv[k], v instanceof JsonElement ? (JsonElement) v : v instanceof Number
                    ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v == null ? "" : v.toString()));
        }
        return o;
    }

    /** A successful reply: success first, then the given keys in order. */
    private static JsonObject ok(Object... kv) {
        JsonObject o = obj("success", true);
        obj(kv).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    /** success:false plus a message; on the streamed syncs the extra key is what makes the app drop its session. */
    private static JsonObject fail(String message) {
        return obj("success", false, "message", message);
    }
}
