/*
 * Stand-in for the delivery platform's server (it can't be had here): every path the app calls, as
 * ../shared/backend-api.md and README describe, with its state in memory, started from the seed
 * stubs/server-seed.json. The app names the server under several host names; all of them reach this
 * one through the JVM's HTTP proxy setting, and it routes by path.
 *
 * Run alone: mvn -q compile exec:java -Dexec.args=8080  (listens on 127.0.0.1:8080)
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DeliveryServer {

    static final class Merchant {
        String spId, phone, passwdMd5, status = "0", spName = "", contact = "", province = "", city = "",
                district = "", x = "", y = "", defaultAddressId;
        double balance;
        final List<JsonObject> wallet = new ArrayList<JsonObject>();
    }

    static final class Order {
        String id, spId, orderNo, source, contents, buyerName, buyerPhone, buyerAddress, buyerAddressDetail,
                status = "0", cId = "-1", cName = "", cPhone = "", remarks = "", createTime, doneDay;
        double distance, fee;
        boolean success;
    }

    /** An answer that ends the request: success false with its reason. */
    static final class Refusal extends Exception {
        Refusal(String reason) {
            super(reason);
        }
    }

    private final JsonObject seed;
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Merchant> merchants = new LinkedHashMap<String, Merchant>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, JsonObject> addresses = new LinkedHashMap<String, JsonObject>();
    private final Map<String, List<JsonObject>> buyers = new HashMap<String, List<JsonObject>>();
    private final List<Order> orders = new ArrayList<Order>();
    private final Map<String, String> busyCouriers = new HashMap<String, String>();
    private int nextId = 1;

    public DeliveryServer(int port) throws IOException {
        try (InputStream in = DeliveryServer.class.getResourceAsStream("/server-seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        DeliveryServer server = new DeliveryServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Delivery server stand-in on 127.0.0.1:" + server.port()
                + "; point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The SMS with the code last sent to phone, as the merchant reads it. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.startsWith("/mobile/version/download/sp")) {
            download(exchange, params(exchange, body).get("v"));
            return;
        }
        if (path.equals("/mobile/pay/sp_recharge")) {
            send(exchange, 200, recharge(body).toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject answer = new JsonObject();
        try {
            Map<String, String> p = params(exchange, body);
            JsonElement obj = route(path, p, exchange, body, answer);
            answer.addProperty("success", true);
            answer.add("obj", obj == null ? JsonNull.INSTANCE : obj);
        } catch (Refusal refusal) {
            answer.addProperty("success", false);
            answer.addProperty("errors", refusal.getMessage());
        }
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement route(String path, Map<String, String> p, HttpExchange exchange, byte[] body,
                              JsonObject answer) throws Refusal {
        switch (path) {
            case "/mobile/version/sp":
                return seed.get("version");
            case "/mobile/code/captcha":
                return captcha(p.get("phone"));
            case "/mobile/sp/add_user":
                return addUser(p);
            case "/mobile/sp/login":
                return login(p);
            case "/mobile/sp/retrieve_passwd":
                checkCode(p.get("phone"), p.get("code"));
                merchantByPhone(p.get("phone")).passwdMd5 = md5(required(p, "newpasswd"));
                return null;
            case "/mobile/sp/md_passwd":
                return changePassword(p);
            case "/mobile/sp/makeup":
                return makeup(exchange, body);
            case "/mobile/sp/address_list":
                return addressList(merchant(p));
            case "/mobile/sp/add_address":
                return saveAddress(merchant(p), new JsonObject(), p);
            case "/mobile/sp/edit_address":
                return saveAddress(merchant(p), address(merchant(p), p.get("id")), p);
            case "/mobile/sp/default_address":
                merchant(p).defaultAddressId = address(merchant(p), p.get("address_id")).get("id").getAsString();
                return null;
            case "/mobile/sp/remove_address":
                return removeAddress(merchant(p), p.get("address_id"));
            case "/mobile/buyer/query":
                return new Gson().toJsonTree(buyers.getOrDefault(p.get("phone"), new ArrayList<JsonObject>()));
            case "/mobile/order/sp/save":
                return saveOrder(merchant(p), p);
            case "/mobile/order/sp/query":
                return queryOrders(merchant(p), p.get("status"));
            case "/mobile/order/sp/publish":
                return publish(order(merchant(p), p.get("id")));
            case "/mobile/order/sp/pickup":
                return pickup(merchant(p), order(merchant(p), p.get("id")));
            case "/mobile/order/sp/cancel":
                return cancel(order(merchant(p), p.get("id")), p.get("remarks"));
            case "/mobile/order/sp/today_stat":
                return stats(merchant(p), today());
            case "/mobile/order/sp/stat":
                return stats(merchant(p), null);
            case "/mobile/pay/sp_account":
                JsonObject account = new JsonObject();
                account.addProperty("balance", merchant(p).balance);
                return account;
            case "/mobile/pay/sp_today_charge_history":
                return walletBetween(merchant(p), today(), today());
            case "/mobile/pay/sp_charge_history":
                return chargeHistory(p, answer);
            case "/mobile/card/recharge_list":
                return cards();
            default:
                throw new Refusal("no such path: " + path);
        }
    }

    // ---- accounts

    private JsonElement captcha(String phone) throws Refusal {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Refusal("手机号格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        // The code is only printed to standard output and kept for codeFor and checkCode; no SMS
        // leaves this server.
        System.out.println("[SMS to " + phone + "] 验证码 " + code);
        return null;
    }

    private void checkCode(String phone, String code) throws Refusal {
        if (phone == null || code == null || !code.equals(codes.get(phone))) {
            throw new Refusal("验证码错误");
        }
        codes.remove(phone);
    }

    private JsonElement addUser(Map<String, String> p) throws Refusal {
        String phone = p.get("phone");
        String passwd = required(p, "passwd");
        checkCode(phone, p.get("code"));
        for (Merchant m : merchants.values()) {
            if (m.phone.equals(phone)) {
                throw new Refusal("该手机号已注册");
            }
        }
        Merchant m = new Merchant();
        m.spId = id();
        m.phone = phone;
        m.passwdMd5 = md5(passwd);
        merchants.put(m.spId, m);
        // The seed credit is the only money that ever enters a wallet: sp_recharge answers an
        // unpaid charge and never adds to the balance, and pickup takes each fee out of it.
        double credit = seed.get("new_merchant_credit").getAsDouble();
        if (credit > 0) {
            walletEntry(m, "IN", credit);
        }
        return account(m);
    }

    private JsonElement login(Map<String, String> p) throws Refusal {
        Merchant m = merchantByPhone(p.get("phone"));
        if (!m.passwdMd5.equalsIgnoreCase(String.valueOf(p.get("passwd")))) {
            throw new Refusal("密码错误");
        }
        return account(m);
    }

    private JsonElement changePassword(Map<String, String> p) throws Refusal {
        Merchant m = merchantByPhone(p.get("phone"));
        if (!m.passwdMd5.equalsIgnoreCase(String.valueOf(p.get("oldpasswd")))) {
            throw new Refusal("原密码错误");
        }
        m.passwdMd5 = md5(required(p, "newpasswd"));
        return null;
    }

    private static JsonObject account(Merchant m) {
        JsonObject o = new JsonObject();
        o.addProperty("status", m.status);
        o.addProperty("sp_id", m.spId);
        o.addProperty("sp_name", m.spName);
        o.addProperty("city", m.city);
        o.addProperty("district", m.district);
        o.addProperty("user_phone", m.phone);
        o.addProperty("x", m.x);
        o.addProperty("y", m.y);
        return o;
    }

    /** Completes the merchant's information from a multipart form whose pictures match their MD5s. */
    private JsonElement makeup(HttpExchange exchange, byte[] body) throws Refusal {
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        Map<String, String> p = multipart(exchange, body, files);
        Merchant m = merchant(p);
        String[][] pictures = {{"business_licence_pic", "business_license_pic_md5"},
                {"identity_card_pic", "identity_card_pic_md5"}};
        for (String[] picture : pictures) {
            byte[] file = files.get(picture[0]);
            if (file == null || file.length == 0) {
                throw new Refusal("缺少图片 " + picture[0]);
            }
            if (!md5(file).equalsIgnoreCase(String.valueOf(p.get(picture[1])))) {
                throw new Refusal("图片校验失败 " + picture[0]);
            }
        }
        for (String key : new String[]{"sp_name", "contact", "phone", "address", "x", "y", "identity_card_name",
                "identity_card_id"}) {
            required(p, key);
        }
        m.status = "1";
        m.spName = p.get("sp_name");
        m.contact = p.get("contact");
        m.province = p.getOrDefault("province", "");
        m.city = p.getOrDefault("city", "");
        m.district = p.getOrDefault("district", "");
        m.x = p.get("x");
        m.y = p.get("y");
        p.put("is_default", "1");
        saveAddress(m, new JsonObject(), p);
        // Orders from outside platforms come only from the seed's platform_orders whose phone
        // matches this merchant, and they are added each time makeup runs.
        for (JsonElement e : seed.getAsJsonArray("platform_orders")) {
            JsonObject po = e.getAsJsonObject();
            if (po.get("phone").getAsString().equals(m.phone)) {
                Order o = newOrder(m, po.get("buyer_name").getAsString(), po.get("buyer_phone").getAsString(),
                        po.get("buyer_address").getAsString(), po.get("buyer_address_detail").getAsString(),
                        po.get("buyer_x").getAsString(), po.get("buyer_y").getAsString(), m.x, m.y);
                o.orderNo = po.get("order_no").getAsString();
                o.source = po.get("order_source").getAsString();
                o.contents = po.get("contents").toString();
            }
        }
        return null;
    }

    // ---- addresses

    private JsonArray addressList(Merchant m) {
        JsonArray list = new JsonArray();
        for (JsonObject a : addresses.values()) {
            if (a.get("sp_id").getAsString().equals(m.spId)) {
                JsonObject copy = a.deepCopy();
                copy.addProperty("is_default", a.get("id").getAsString().equals(m.defaultAddressId) ? "1" : "0");
                list.add(copy);
            }
        }
        return list;
    }

    /** Fills address from the fields present in p; is_default "1" makes it the default. */
    private JsonElement saveAddress(Merchant m, JsonObject address, Map<String, String> p) throws Refusal {
        if (!address.has("id")) {
            for (String key : new String[]{"contact", "phone", "address"}) {
                required(p, key);
            }
            address.addProperty("id", id());
            address.addProperty("sp_id", m.spId);
        }
        for (String key : new String[]{"contact", "phone", "address", "address_detail", "province", "city",
                "district", "x", "y"}) {
            if (p.get(key) != null) {
                address.addProperty(key, p.get(key));
            } else if (!address.has(key)) {
                address.add(key, JsonNull.INSTANCE);
            }
        }
        addresses.put(address.get("id").getAsString(), address);
        if ("1".equals(p.get("is_default"))) {
            m.defaultAddressId = address.get("id").getAsString();
        }
        return null;
    }

    private JsonObject address(Merchant m, String id) throws Refusal {
        JsonObject a = id == null ? null : addresses.get(id);
        if (a == null || !a.get("sp_id").getAsString().equals(m.spId)) {
            throw new Refusal("地址不存在");
        }
        return a;
    }

    private JsonElement removeAddress(Merchant m, String id) throws Refusal {
        JsonObject a = address(m, id);
        if (a.get("id").getAsString().equals(m.defaultAddressId)) {
            throw new Refusal("默认地址不能删除");
        }
        addresses.remove(id);
        return null;
    }

    // ---- orders

    private JsonElement saveOrder(Merchant m, Map<String, String> p) throws Refusal {
        String buyerPhone = required(p, "buyer_phone");
        String buyerAddress = required(p, "buyer_address");
        required(p, "order_source");
        String detail = p.getOrDefault("buyer_address_detail", "");
        String x = p.getOrDefault("buyer_x", ""), y = p.getOrDefault("buyer_y", "");
        // a known address of this buyer keeps the coordinates it had
        List<JsonObject> known = buyers.getOrDefault(buyerPhone, new ArrayList<JsonObject>());
        for (JsonObject a : known) {
            if (a.get("address").getAsString().equals(buyerAddress) && x.isEmpty()) {
                x = a.get("x").getAsString();
                y = a.get("y").getAsString();
            }
        }
        Order o = newOrder(m, p.getOrDefault("buyer_name", ""), buyerPhone, buyerAddress, detail, x, y,
                p.getOrDefault("sp_x", m.x), p.getOrDefault("sp_y", m.y));
        o.orderNo = p.getOrDefault("order_no", "");
        o.source = p.get("order_source");
        return null;
    }

    private Order newOrder(Merchant m, String buyerName, String buyerPhone, String address, String detail,
                           String x, String y, String spX, String spY) {
        Order o = new Order();
        o.id = id();
        o.spId = m.spId;
        o.buyerName = buyerName;
        o.buyerPhone = buyerPhone;
        o.buyerAddress = address;
        o.buyerAddressDetail = detail;
        o.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        o.distance = Math.round(distanceKm(spX, spY, x, y) * 10) / 10.0;
        JsonObject fee = seed.getAsJsonObject("fee");
        o.fee = fee.get("base_fee").getAsDouble()
                + Math.ceil(Math.max(0, o.distance - fee.get("base_km").getAsDouble())) * fee.get("per_km").getAsDouble();
        orders.add(o);
        rememberBuyer(buyerPhone, buyerName, address, detail, x, y);
        return o;
    }

    private void rememberBuyer(String phone, String name, String address, String detail, String x, String y) {
        List<JsonObject> known = buyers.computeIfAbsent(phone, k -> new ArrayList<JsonObject>());
        for (JsonObject a : known) {
            if (a.get("address").getAsString().equals(address)) {
                a.addProperty("name", name);
                a.addProperty("address_detail", detail);
                return;
            }
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", id());
        a.addProperty("name", name);
        a.addProperty("address", address);
        a.addProperty("address_detail", detail);
        a.addProperty("x", x);
        a.addProperty("y", y);
        known.add(a);
    }

    /** Kilometres from the shop to the buyer; 0 while either has no coordinates. */
    static double distanceKm(String x1, String y1, String x2, String y2) {
        try {
            double lat1 = Math.toRadians(Double.parseDouble(y1)), lat2 = Math.toRadians(Double.parseDouble(y2));
            double sa = Math.sin((lat1 - lat2) / 2);
            double sb = Math.sin(Math.toRadians(Double.parseDouble(x1) - Double.parseDouble(x2)) / 2);
            return 2 * 6378.137 * Math.asin(Math.sqrt(sa * sa + Math.cos(lat1) * Math.cos(lat2) * sb * sb));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    private JsonArray queryOrders(Merchant m, String status) {
        JsonArray list = new JsonArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.spId.equals(m.spId) && o.status.equals(status)) {
                JsonObject j = new JsonObject();
                j.addProperty("id", o.id);
                j.addProperty("order_no", o.orderNo);
                j.addProperty("order_source", o.source);
                j.addProperty("contents", o.contents);
                j.addProperty("buyer_address", o.buyerAddress);
                j.addProperty("buyer_address_detail", o.buyerAddressDetail);
                j.addProperty("distance", o.distance);
                j.addProperty("order_fee", o.fee);
                j.addProperty("c_id", o.cId);
                j.addProperty("c_name", o.cName);
                j.addProperty("c_phone", o.cPhone);
                j.addProperty("remarks", o.remarks);
                j.addProperty("create_time", o.createTime);
                list.add(j);
            }
        }
        return list;
    }

    private Order order(Merchant m, String id) throws Refusal {
        for (Order o : orders) {
            if (o.id.equals(id) && o.spId.equals(m.spId)) {
                return o;
            }
        }
        throw new Refusal("订单不存在");
    }

    private JsonElement publish(Order o) throws Refusal {
        if (!o.status.equals("0")) {
            throw new Refusal("订单已发布");
        }
        o.status = "1";
        // Couriers exist only in the seed: publishing gives the order to the first one not already
        // carrying an order, or to none, leaving c_id at -1, when all are busy.
        for (JsonElement e : seed.getAsJsonArray("couriers")) {
            JsonObject c = e.getAsJsonObject();
            if (!busyCouriers.containsKey(c.get("id").getAsString())) {
                o.cId = c.get("id").getAsString();
                o.cName = c.get("name").getAsString();
                o.cPhone = c.get("phone").getAsString();
                busyCouriers.put(o.cId, o.id);
                break;
            }
        }
        return null;
    }

    private JsonElement pickup(Merchant m, Order o) throws Refusal {
        if (!o.status.equals("1") || o.cId.equals("-1")) {
            throw new Refusal("订单尚无配送员接单");
        }
        o.status = "2";
        o.success = true;
        o.doneDay = today();
        busyCouriers.remove(o.cId);
        walletEntry(m, "OUT", o.fee);
        return null;
    }

    private JsonElement cancel(Order o, String remarks) throws Refusal {
        if (!o.status.equals("0") && !o.status.equals("1")) {
            throw new Refusal("订单无法取消");
        }
        o.status = "-1";
        o.remarks = remarks == null ? "" : remarks;
        o.doneDay = today();
        busyCouriers.remove(o.cId);
        return null;
    }

    /** A row per day with picked-up or cancelled orders; only day's row (zeros if none) when day is given. */
    private JsonArray stats(Merchant m, String day) {
        Map<String, double[]> rows = new TreeMap<String, double[]>();
        if (day != null) {
            rows.put(day, new double[4]);
        }
        for (Order o : orders) {
            if (o.spId.equals(m.spId) && o.doneDay != null && (day == null || day.equals(o.doneDay))) {
                double[] r = rows.computeIfAbsent(o.doneDay, k -> new double[4]);
                if (o.success) {
                    r[0]++;
                    r[2] += o.fee;
                    r[3] += o.distance;
                } else {
                    r[1]++;
                }
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, double[]> e : rows.entrySet()) {
            JsonObject j = new JsonObject();
            j.addProperty("date_time", e.getKey());
            j.addProperty("total_success", (int) e.getValue()[0]);
            j.addProperty("total_error", (int) e.getValue()[1]);
            j.addProperty("total_fee", e.getValue()[2]);
            j.addProperty("total_distance", Math.round(e.getValue()[3] * 10) / 10.0);
            list.add(j);
        }
        return list;
    }

    // ---- wallet

    private void walletEntry(Merchant m, String type, double amount) {
        m.balance += type.equals("IN") ? amount : -amount;
        JsonObject entry = new JsonObject();
        entry.addProperty("op_type", type);
        entry.addProperty("amount", amount);
        entry.addProperty("balance", m.balance);
        entry.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        m.wallet.add(0, entry);
    }

    private JsonArray walletBetween(Merchant m, String from, String to) {
        JsonArray list = new JsonArray();
        for (JsonObject entry : m.wallet) {
            String day = entry.get("create_time").getAsString().substring(0, 10);
            if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                list.add(entry);
            }
        }
        return list;
    }

    private JsonElement chargeHistory(Map<String, String> p, JsonObject answer) throws Refusal {
        answer.addProperty("totalPage", 0);
        Merchant m = merchant(p);
        JsonArray all = walletBetween(m, day(p.get("st")), day(p.get("et")));
        int page, size;
        try {
            page = Integer.parseInt(p.get("page"));
            size = Integer.parseInt(p.get("size"));
        } catch (NumberFormatException e) {
            throw new Refusal("page 与 size 须为数字");
        }
        if (page < 1 || size < 1) {
            throw new Refusal("page 与 size 须大于0");
        }
        answer.addProperty("totalPage", Math.max(1, (all.size() + size - 1) / size));
        JsonArray pageOf = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            pageOf.add(all.get(i));
        }
        return pageOf;
    }

    /** "2026-1-5" or "2026-01-05" as "2026-01-05". */
    private static String day(String text) throws Refusal {
        String[] parts = text == null ? new String[0] : text.split("-");
        try {
            return String.format("%04d-%02d-%02d", Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                    Integer.parseInt(parts[2]));
        } catch (RuntimeException e) {
            throw new Refusal("日期格式不正确: " + text);
        }
    }

    private JsonArray cards() {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("cards")) {
            JsonObject card = new JsonObject();
            card.add("id", e.getAsJsonObject().get("id"));
            card.add("card_name", e.getAsJsonObject().get("card_name"));
            list.add(card);
        }
        return list;
    }

    /** A charge for the payment SDK, left unpaid, as the whole answer; or ksb_result false with why. */
    private JsonObject recharge(byte[] body) {
        JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject answer = new JsonObject();
        String refusal = null;
        JsonObject card = null;
        for (JsonElement e : seed.getAsJsonArray("cards")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(text(request, "card_id"))) {
                card = e.getAsJsonObject();
            }
        }
        if (!merchants.containsKey(text(request, "sp_id"))) {
            refusal = "商户不存在";
        } else if (card == null) {
            refusal = "充值卡不存在";
        } else if (!card.get("on_sale").getAsBoolean()) {
            refusal = "该充值卡已停售";
        } else if (!text(request, "channel").matches("wx|alipay|upmp")) {
            refusal = "不支持的支付方式";
        }
        if (refusal != null) {
            answer.addProperty("ksb_result", "false");
            answer.addProperty("ksb_msg", refusal);
        } else {
            answer.addProperty("id", "ch_" + id());
            answer.addProperty("object", "charge");
            answer.addProperty("channel", text(request, "channel"));
            answer.addProperty("amount", card.get("amount").getAsInt() * 100);
            answer.addProperty("paid", false);
            answer.addProperty("subject", card.get("card_name").getAsString());
        }
        return answer;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    // ---- helpers

    private Merchant merchant(Map<String, String> p) throws Refusal {
        Merchant m = merchants.get(p.get("sp_id"));
        if (m == null) {
            throw new Refusal("商户不存在");
        }
        return m;
    }

    private Merchant merchantByPhone(String phone) throws Refusal {
        for (Merchant m : merchants.values()) {
            if (m.phone.equals(phone)) {
                return m;
            }
        }
        throw new Refusal("该手机号未注册");
    }

    private static String required(Map<String, String> p, String key) throws Refusal {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new Refusal(key + " 不能为空");
        }
        return value;
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The query string's parameters and a form body's. */
    private static Map<String, String> params(HttpExchange exchange, byte[] body) {
        Map<String, String> p = new HashMap<String, String>();
        decode(exchange.getRequestURI().getRawQuery(), p);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decode(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void decode(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** The text fields of a multipart/form-data body; its files go into files. */
    private static Map<String, String> multipart(HttpExchange exchange, byte[] body, Map<String, byte[]> files)
            throws Refusal {
        Map<String, String> p = params(exchange, body);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) {
            throw new Refusal("须以 multipart/form-data 提交");
        }
        String delimiter = "--" + type.substring(at + 9);
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (headers.contains("filename=")) {
                files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                p.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private void download(HttpExchange exchange, String code) throws IOException {
        JsonObject version = seed.getAsJsonObject("version");
        if (!version.get("version_code").getAsString().equals(code)) {
            send(exchange, 404, "no such release".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // the release stands in as a package of its own name and version
        byte[] release = ("ksb-merchant " + code + " build " + version.get("version_num") + "\n").repeat(256)
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        send(exchange, 200, release);
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
