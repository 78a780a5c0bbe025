/*
 * Stand-in for the platform's server of the com.belnotra.sysdk library, which is not here. It listens
 * on loopback only (the manifest meta-data belnotra_base_url points at it) and answers from what it
 * keeps in memory: the apps it knows, accounts, the SMS codes and tokens it issued, sub-accounts,
 * roles and online reports. The route index.php?g=api&m=M&a=A is answered by the method m_a (lower
 * case), a path such as v1/question/sdk-question by v1_question_sdk_question; each takes the form
 * and returns the answer's data or throws Refused.
 */
package standin;

import static standin.LoopbackServer.md5;
import static standin.LoopbackServer.parseForm;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PlatformServer {
    public static final int PORT = 18182;
    /** Minutes of play each online_duration report stands for (the client reports every 5 minutes). */
    private static final int REPORT_MINUTES = 5;

    /** Roles submitted, online-time reports and offline reports, each the form it came with. */
    public final List<Map<String, String>> roles = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> onlineReports = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> offlineReports = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final String base;
    /** appid → {client key, game name} */
    private final Map<String, String[]> apps = new ConcurrentHashMap<>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** token → uid */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** mobile → {type, code} of the last SMS sent to it */
    private final Map<String, String[]> smsCodes = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(100000);
    private final SecureRandom random = new SecureRandom();
    /** The do_init answer (InitEntity), plus the customer-service contacts and agreement texts. */
    private final JsonObject settings = JsonParser.parseString("""
            {"privacy_agreement": "1", "update": "0", "udpate_url": "", "isdisplay_buoy": "1", "is_accelerate": 0,
             "isdisplay_ad": 0, "pay_mode": 1, "ad_pic": "", "ad_url": "", "username": "", "qq": "800012345",
             "bind_mobile_enabled": 1, "name_auth_enabled": 0, "platform_money_enabled": 0, "register_enabled": 1,
             "jump_type": 0, "discount": "1", "rebate": 0, "visitor_mode": 0, "under_age_model": 0, "verify_time": 0,
             "is_workday": 1, "closing_time": 0, "is_fast_forward": 0, "fast_forward_type": 0,
             "under_age_game_duration": 90, "fast_forward_base": 1, "try_play_duration": 1, "box_url": "",
             "duration_limit_note": "未成年人每日20:00-21:00可进行游戏", "recharge_limit_note": "未满8周岁不可充值",
             "duration_limit_pram": {"weekdays_duration": "1", "holiday_duration": "1", "game_start": "20:00", "game_end": "21:00"},
             "recharge_limit_pram": {"age_min": "8", "age_max": "16", "single_limit": "50", "month_limit": "200"},
             "activity_info": null, "wechat": "belnotra_kf", "mobile": "400-800-1234", "work_time": "工作时间：9:00-18:00",
             "user_agreement": "<h3>用户协议</h3><p>注册并使用本平台账号即表示您同意本协议。</p>",
             "privacy_policy": "<h3>隐私政策</h3><p>我们仅收集登录与支付所必需的信息。</p>"}""").getAsJsonObject();

    private static class Account {
        String uid, username, password, mobile;
        Integer realNameStatus;
        int age, minutes;
        final JsonArray subs = new JsonArray();
    }

    private static class Refused extends RuntimeException {
        final int status;

        Refused(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    public PlatformServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + port + "/";
        settings.addProperty("box_url", base + "box");
        settings.addProperty("is_workday", LocalDate.now().getDayOfWeek().getValue() <= 5 ? 1 : 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Lets the app with this id and client key use the routes. */
    public void addApp(String appId, String clientKey, String gameName) {
        apps.put(appId, new String[]{clientKey, gameName});
    }

    /** Creates an account (password and mobile may be null) and returns its uid. */
    public String addAccount(String username, String password, String mobile) {
        return create(username, password, mobile).uid;
    }

    /** A login token for the account, as the companion app holds for authorised login. */
    public String issueToken(String uid) {
        String token = md5(uid + System.nanoTime() + random.nextLong());
        tokens.put(token, uid);
        return token;
    }

    /** The code of the last SMS sent to this mobile and not yet used, or null. */
    public String smsCode(String mobile) {
        String[] sent = smsCodes.get(mobile);
        return sent == null ? null : sent[1];
    }

    /** Sets a field of the do_init answer (InitEntity), or qq/wechat/mobile/work_time, user_agreement/privacy_policy. */
    public void setInit(String field, Object value) {
        settings.add(field, new Gson().toJsonTree(value));
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> query = parseForm(uri.getRawQuery());
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        boolean main = uri.getPath().endsWith("/index.php");
        String route = main ? (query.get("m") + "_" + query.get("a")).toLowerCase(Locale.ROOT)
                : uri.getPath().substring(1).replaceAll("[/-]", "_");
        JsonObject answer = new JsonObject();
        try {
            Method method = PlatformServer.class.getDeclaredMethod(route, Map.class);
            if ("POST".equals(exchange.getRequestMethod()) && !apps.containsKey(form.get("appid"))) {
                throw refuse("应用不存在");
            }
            JsonElement data = invoke(method, form);
            answer.addProperty("status", main ? 1 : 200);
            answer.addProperty("msg", "成功");
            answer.add("data", data);
        } catch (NoSuchMethodException e) {
            send(exchange, 404, null);
            return;
        } catch (Refused e) {
            answer.addProperty("status", e.status);
            answer.addProperty("msg", e.getMessage());
            answer.add("data", JsonNull.INSTANCE);
        } catch (RuntimeException e) {
            send(exchange, 500, null);
            throw e;
        }
        send(exchange, 200, answer.toString());
    }

    private JsonElement invoke(Method route, Map<String, String> form) {
        try {
            return (JsonElement) route.invoke(this, form);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- routes ----

    private JsonElement user_do_init(Map<String, String> form) {
        JsonObject init = settings.deepCopy();
        init.addProperty("appid", form.get("appid"));
        init.addProperty("channel", form.get("channel"));
        return init;
    }

    private JsonElement user_user_login(Map<String, String> form) {
        Account account = find(form.get("username"));
        if (account == null) {
            throw refuse("账号不存在");
        }
        if (account.password == null || !account.password.equals(form.get("password"))) {
            throw refuse("密码错误");
        }
        return userInfo(account, form);
    }

    private JsonElement user_register_by_user(Map<String, String> form) {
        return userInfo(create(form.get("username"), password(form), null), form);
    }

    private JsonElement user_register_by_trial(Map<String, String> form) {
        String username;
        do {
            username = "mw" + (10000000 + random.nextInt(90000000));
        } while (find(username) != null);
        return userInfo(create(username, password(form), null), form);
    }

    private JsonElement user_register_by_mobile(Map<String, String> form) {
        String password = password(form);
        useCode(form, "1");
        return userInfo(create(form.get("mobile"), password, form.get("mobile")), form);
    }

    /** Logs in by SMS code; an unknown mobile gets a new account without password. */
    private JsonElement user_code_login(Map<String, String> form) {
        useCode(form, "5");
        Account account = find(form.get("mobile"));
        return userInfo(account != null ? account : create(form.get("mobile"), null, form.get("mobile")), form);
    }

    /** Types: 1 register, 2 bind, 3 unbind, 4 recover password, 5 login. */
    private JsonElement user_send_message(Map<String, String> form) {
        String mobile = form.get("mobile"), type = form.get("type");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw refuse("手机号格式不正确");
        }
        if (!md5("appid=" + form.get("appid") + "&mobile=" + mobile + "&type=" + type + apps.get(form.get("appid"))[0]).equals(form.get("sign"))) {
            throw refuse("签名错误");
        }
        boolean registered = find(mobile) != null;
        if (registered && ("1".equals(type) || "2".equals(type))) {
            throw refuse("该手机号已注册");
        }
        if (!registered && ("3".equals(type) || "4".equals(type))) {
            throw refuse("该手机号未注册");
        }
        // No SMS is sent by this stub, unlike the platform, which texts the code to the mobile; a
        // run reads it through smsCode.
        smsCodes.put(mobile, new String[]{type, String.format("%06d", random.nextInt(1000000))});
        return new JsonObject();
    }

    /** Forgotten password: a new one by SMS code. */
    private JsonElement user_modify_password_msg(Map<String, String> form) {
        String password = password(form);
        useCode(form, "4");
        find(form.get("mobile")).password = password;
        return new JsonObject();
    }

    /** Sets the password after an SMS login, with the id and token of UserInfo.set_password. */
    private JsonElement user_forget_password(Map<String, String> form) {
        String password = password(form);
        signedIn(form.get("id"), form.get("token")).password = password;
        return new JsonObject();
    }

    /** Login authorised by the companion app, with the uid and token it holds. */
    private JsonElement user_zs_login_verify(Map<String, String> form) {
        return userInfo(signedIn(form.get("uid"), form.get("token")), form);
    }

    private JsonElement user_add_appuid(Map<String, String> form) {
        Account account = account(form.get("uid"));
        String nickname = form.getOrDefault("nick_name", "").trim();
        if (nickname.isEmpty()) {
            throw refuse("请输入小号名称");
        }
        account.subs.forEach(sub -> {
            if (nickname.equals(sub.getAsJsonObject().get("nick_name").getAsString())) {
                throw refuse("小号名称已存在");
            }
        });
        addSub(account, nickname);
        return account.subs.deepCopy();
    }

    /** Enters the game with a sub-account: the last login step. */
    private JsonElement user_check_switch_user(Map<String, String> form) {
        Account account = signedIn(form.get("uid"), form.get("token"));
        sub(account, form.get("app_uid"));
        if ("1".equals(form.get("real_name_verify")) && settings.get("name_auth_enabled").getAsInt() == 1
                && account.realNameStatus == null) {
            throw new Refused(44, "请先进行实名认证");
        }
        JsonObject small = new JsonObject();
        small.addProperty("uid", account.uid);
        small.addProperty("username", account.username);
        small.addProperty("app_uid", form.get("app_uid"));
        small.addProperty("mobile", account.mobile == null ? "" : account.mobile);
        small.addProperty("token", form.get("token"));
        small.addProperty("platform_money", 0);
        small.addProperty("question_contract_enabled", "0");
        small.addProperty("unread_msg", 0);
        small.addProperty("everyday_duration", account.minutes);
        small.addProperty("si", md5(form.get("app_uid") + System.nanoTime()));
        small.addProperty("ct", String.valueOf(System.currentTimeMillis() / 1000));
        addNotices(small);
        small.addProperty("game_duration", Math.max(0, (int) (settings.get("try_play_duration").getAsFloat() * 60) - account.minutes));
        return small;
    }

    /** The sub-account's last submitted role, for customer service. */
    private JsonElement user_get_appuid(Map<String, String> form) {
        Account account = account(form.get("uid"));
        for (int i = roles.size() - 1; i >= 0; i--) {
            Map<String, String> role = roles.get(i);
            if (account.uid.equals(role.get("uid")) && form.get("app_uid").equals(role.get("app_uid"))) {
                JsonObject info = new JsonObject();
                info.addProperty("id", role.get("app_uid"));
                info.addProperty("server_name", role.get("serverNAME"));
                info.addProperty("role_id", role.get("roleID"));
                info.addProperty("role_name", role.get("roleNAME"));
                info.addProperty("username", account.username);
                info.addProperty("game_name", apps.get(form.get("appid"))[1]);
                return info;
            }
        }
        throw refuse("暂无角色信息");
    }

    private JsonElement user_customer_service(Map<String, String> form) {
        JsonObject kf = new JsonObject();
        for (String field : new String[]{"qq", "mobile", "wechat", "work_time"}) {
            kf.add(field, settings.get(field));
        }
        return kf;
    }

    private JsonElement user_id_auth(Map<String, String> form) {
        Account account = account(form.get("uid"));
        String idCard = form.getOrDefault("id_card", "");
        if (form.getOrDefault("real_name", "").isEmpty()) {
            throw refuse("请输入真实姓名");
        }
        LocalDate birth;
        try {
            birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException | IndexOutOfBoundsException e) {
            birth = null;
        }
        if (birth == null || !idCard.matches("\\d{17}[\\dXx]")) {
            throw refuse("身份证号格式不正确");
        }
        account.realNameStatus = 0;
        account.age = Period.between(birth, LocalDate.now()).getYears();
        return new JsonPrimitive(0);
    }

    private JsonElement userbox_privacy_agreement(Map<String, String> form) {
        return settings.get("privacy_policy");
    }

    private JsonElement user_user_agreement(Map<String, String> form) {
        return settings.get("user_agreement");
    }

    /** Addresses of the H5 pay pages, the pay query and the role report: all on this server. */
    private JsonElement index_map(Map<String, String> form) {
        JsonObject map = new JsonObject();
        map.addProperty("H5_MOBILE_PAY", base + "h5/pay.html");
        map.addProperty("REPORT_DATA", base + "index.php?g=api&m=role&a=report_data");
        map.addProperty("H5_MOBILE_PAY1", base + "h5/pay1.html");
        map.addProperty("H5_MOBILE_PAY2", base + "h5/pay2.html");
        map.addProperty("PAY_QUERY", base + "index.php?g=api&m=pay&a=payquery");
        return map;
    }

    /** RoleInfoSubmitManager posts the role here (index map REPORT_DATA). */
    private JsonElement role_report_data(Map<String, String> form) {
        sub(account(form.get("uid")), form.get("app_uid"));
        roles.add(form);
        return new JsonObject();
    }

    /** Red points of the float view: the newest activity, voucher and gift, and whether the account read them. */
    private JsonElement index_new_info_tips(Map<String, String> form) {
        return redPoints(form);
    }

    private JsonElement indexbox_online_duration(Map<String, String> form) {
        signedIn(form.get("uid"), form.get("token")).minutes += REPORT_MINUTES;
        onlineReports.add(form);
        return new JsonObject();
    }

    /** A player who never logged in has nothing to report. */
    private JsonElement indexbox_report_offline(Map<String, String> form) {
        if (!form.getOrDefault("uid", "").isEmpty()) {
            signedIn(form.get("uid"), form.get("token"));
            offlineReports.add(form);
        }
        return new JsonObject();
    }

    // ---- pay routes ----

    /** Orders of sdk_pay_start and platform_pay_start by orderID, each the form it came with. */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    /** Orders stay unpaid until a test marks them paid. */
    private final java.util.Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    /** orderID → when it was created, as the recharge history shows it. */
    private final Map<String, String> orderTimes = new ConcurrentHashMap<>();
    /** uid → platform coins; uid → vouchers held; uids holding a save-money card. */
    private final Map<String, Integer> coins = new ConcurrentHashMap<>();
    private final Map<String, JsonArray> vouchers = new ConcurrentHashMap<>();
    private final java.util.Set<String> cardHolders = ConcurrentHashMap.newKeySet();
    private final JsonArray payTypes = JsonParser.parseString("[4, 3, 2, 1]").getAsJsonArray();
    private final JsonArray denominations = JsonParser.parseString("""
            [{"id": "1", "amount": 6, "discount": 0}, {"id": "2", "amount": 30, "discount": 0}, {"id": "3", "amount": 98, "discount": 0}]""").getAsJsonArray();
    /** The save-money cards on sale: a week card and a month card. */
    private final JsonArray cards = JsonParser.parseString("""
            [{"id": "1", "goods_name": "7天", "expire_time": "7", "description": "", "content": "", "price": "6", "create_time": 0,
              "update_time": 0, "is_show": 1, "operator_user_id": "", "is_del": "0", "cards_type": 1, "first_send_currency": 6,
              "day_send_currency": 1, "amounts": "6"},
             {"id": "2", "goods_name": "30天", "expire_time": "30", "description": "", "content": "", "price": "30", "create_time": 0,
              "update_time": 0, "is_show": 1, "operator_user_id": "", "is_del": "0", "cards_type": 2, "first_send_currency": 30,
              "day_send_currency": 2, "amounts": "30"}]""").getAsJsonArray();

    /** Marks the order paid, as the payment provider's notice would: a recharge credits its coins (and card), a coin payment spends them. */
    public void markPaid(String orderId) {
        Map<String, String> order = orders.get(orderId);
        if (order == null || !paidOrders.add(orderId)) {
            return;
        }
        String uid = order.get("uid");
        if (order.containsKey("denomination")) {
            int credit = (int) Float.parseFloat(order.get("denomination"));
            JsonObject card = card(order.getOrDefault("cards_id", ""));
            if (card != null) {
                credit += card.get("first_send_currency").getAsInt();
                cardHolders.add(uid);
            }
            coins.merge(uid, credit, Integer::sum);
        } else if ("10".equals(order.get("payType"))) {
            coins.merge(uid, -Math.round(Float.parseFloat(order.get("amount"))), Integer::sum);
        }
    }

    public void setPlatformMoney(String uid, int money) {
        coins.put(uid, money);
    }

    /** Gives the account a voucher worth money yuan; returns its id. */
    public String addVoucher(String uid, int money) {
        JsonObject voucher = JsonParser.parseString("""
                {"receive_time": 1700000000, "use_time": 0, "end_time": 0, "order_money": 0, "type": 0, "remark": "下单时选择使用",
                 "validity": "长期有效", "create_time": "", "order_text": "无门槛", "type_text": "代金券", "remark_text": "无门槛",
                 "is_use": 1, "is_receive": 1, "game_name": "Example", "game_id": "", "isClick": false}""").getAsJsonObject();
        voucher.addProperty("id", String.valueOf(ids.incrementAndGet()));
        voucher.addProperty("money", money);
        vouchers.computeIfAbsent(uid, k -> new JsonArray()).add(voucher);
        return voucher.get("id").getAsString();
    }

    /** The pay types user_center_pay offers (1 Alipay QR, 2 Alipay, 3 WeChat QR, 4 WeChat); 10 is added while platform coins are enabled. */
    public void setPayTypes(int... types) {
        while (!payTypes.isEmpty()) {
            payTypes.remove(0);
        }
        for (int type : types) {
            payTypes.add(type);
        }
    }

    public void addDenomination(String id, int amount, int discount) {
        JsonObject denomination = new JsonObject();
        denomination.addProperty("id", id);
        denomination.addProperty("amount", amount);
        denomination.addProperty("discount", discount);
        denominations.add(denomination);
    }

    /** The account has passed real-name verification at this age. */
    public void verifyAge(String uid, int age) {
        account(uid).realNameStatus = 0;
        account(uid).age = age;
    }

    private JsonElement userbox_user_center_pay(Map<String, String> form) {
        Account account = signedIn(form.get("uid"), form.get("token"));
        checkSign(form, "appid=" + form.get("appid") + "&amount=" + form.get("amount") + "&token=" + form.get("token") + "&uid=" + account.uid);
        JsonArray held = vouchers.getOrDefault(account.uid, new JsonArray());
        JsonObject init = new JsonObject();
        init.addProperty("voucher_num", held.asList().stream().filter(v -> v.getAsJsonObject().get("is_use").getAsInt() == 1).count());
        init.addProperty("platform_money", coins.getOrDefault(account.uid, 0));
        init.addProperty("nick_name", account.username);
        init.addProperty("is_card", cardHolders.contains(account.uid));
        init.addProperty("username", account.username);
        JsonArray types = payTypes.deepCopy();
        if (settings.get("platform_money_enabled").getAsInt() == 1) {
            types.add(10);
        }
        init.add("available_pay_type", types);
        init.add("voucher_list", held.deepCopy());
        init.add("card", cards.deepCopy());
        init.addProperty("pay_platform_money", 0);
        return init;
    }

    /** Creates an unpaid order; the amount must be the price less the chosen voucher, coins must cover a coin payment. */
    private JsonElement pay_sdk_pay_start(Map<String, String> form) {
        Account account = signedIn(form.get("uid"), form.get("token"));
        checkSign(form, "deviceType=" + form.get("deviceType") + "&appid=" + form.get("appid") + "&channel=" + form.get("channel")
                + "&uid=" + account.uid + "&app_uid=" + form.get("app_uid") + "&serverID=" + form.get("serverID")
                + "&serverNAME=" + form.get("serverNAME") + "&roleID=" + form.get("roleID") + "&roleNAME=" + form.get("roleNAME")
                + "&productID=" + form.get("productID") + "&productNAME=" + form.get("productNAME") + "&payType=" + form.get("payType")
                + "&payMode=" + form.get("payMode") + "&amount=" + form.get("amount") + "&extend=" + form.get("extend"));
        sub(account, form.get("app_uid"));
        float price = Float.parseFloat(form.get("origPrice")), amount = Float.parseFloat(form.get("amount"));
        float off = 0;
        if (!"0".equals(form.getOrDefault("coupon_id", "0"))) {
            JsonObject voucher = vouchers.getOrDefault(account.uid, new JsonArray()).asList().stream().map(JsonElement::getAsJsonObject)
                    .filter(v -> v.get("id").getAsString().equals(form.get("coupon_id")) && v.get("is_use").getAsInt() == 1)
                    .findFirst().orElseThrow(() -> refuse("代金券不可用"));
            off = voucher.get("money").getAsInt();
        }
        if (Math.abs(amount - Math.max(0, price - off)) > 0.001f) {
            throw refuse("订单金额错误");
        }
        boolean coin = "10".equals(form.get("payType"));
        if (coin && coins.getOrDefault(account.uid, 0) < amount) {
            throw refuse("平台币余额不足");
        }
        return order(form, coin || amount == 0);
    }

    private JsonElement pay_sdk_pay_query(Map<String, String> form) {
        if (!tokens.containsKey(form.getOrDefault("token", ""))) {
            throw new Refused(17, "登录已失效，请重新登录");
        }
        return orderStatus(form);
    }

    /** The H5 cashier's query (index map PAY_QUERY). */
    private JsonElement pay_payquery(Map<String, String> form) {
        return orderStatus(form);
    }

    private JsonElement user_refresh_platmoney(Map<String, String> form) {
        Account account = account(form.get("uid"));
        checkSign(form, "appid=" + form.get("appid") + "&channel=" + form.get("channel") + "&uid=" + account.uid);
        return new JsonPrimitive(coins.getOrDefault(account.uid, 0));
    }

    private JsonElement userbox_denomination_list(Map<String, String> form) {
        account(form.get("uid"));
        return denominations.deepCopy();
    }

    /**
     * A coin recharge: 44 while real-name verification is required and missing, 77 when a minor may not pay this
     * (recharge_limit_pram); the amount must be the denomination at its discount (tenths) plus the card's price.
     */
    private JsonElement platformpay_platform_pay_start(Map<String, String> form) {
        Account account = account(form.get("uid"));
        sub(account, form.get("app_uid"));
        if (settings.get("name_auth_enabled").getAsInt() == 1 && account.realNameStatus == null) {
            throw new Refused(44, "根据国家规定，充值前请先完成实名认证");
        }
        float denomination = Float.parseFloat(form.get("denomination")), discount = Float.parseFloat(form.get("discount"));
        float amount = Float.parseFloat(form.get("amount"));
        JsonObject limit = settings.getAsJsonObject("recharge_limit_pram");
        if (account.realNameStatus != null && account.age < 18 && (account.age < limit.get("age_min").getAsInt()
                || amount > limit.get("single_limit").getAsFloat())) {
            throw new Refused(77, settings.get("recharge_limit_note").getAsString());
        }
        JsonObject card = card(form.getOrDefault("cards_id", ""));
        float expected = denomination * (discount > 0 ? discount / 10 : 1) + (card == null ? 0 : card.get("price").getAsFloat());
        if (denomination <= 0 || Math.abs(amount - expected) > 0.001f) {
            throw refuse("订单金额错误");
        }
        return order(form, false);
    }

    private JsonElement index_sdk_pay_warning(Map<String, String> form) {
        return new JsonObject();
    }

    private JsonObject card(String id) {
        return cards.asList().stream().map(JsonElement::getAsJsonObject).filter(c -> c.get("id").getAsString().equals(id))
                .findFirst().orElse(null);
    }

    /** Stores the unpaid order; its cashier page is on this server unless there is nothing to pay there. */
    private JsonObject order(Map<String, String> form, boolean noCashier) {
        String orderId = "P" + ids.incrementAndGet();
        orderTimes.put(orderId, LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        orders.put(orderId, form);
        JsonObject pay = new JsonObject();
        pay.addProperty("url", noCashier ? "" : base + "cashier?order=" + orderId);
        pay.addProperty("orderID", orderId);
        pay.addProperty("payType", form.get("payType"));
        return pay;
    }

    private JsonObject orderStatus(Map<String, String> form) {
        String orderId = form.getOrDefault("orderID", "");
        if (!orders.containsKey(orderId)) {
            throw refuse("订单不存在");
        }
        checkSign(form, "orderID=" + orderId);
        JsonObject status = new JsonObject();
        status.addProperty("order_status", paidOrders.contains(orderId) ? 1 : 0);
        status.addProperty("url", paidOrders.contains(orderId) ? base + "h5/result.html?order=" + orderId : "");
        return status;
    }

    private void checkSign(Map<String, String> form, String text) {
        if (!md5(text + apps.get(form.get("appid"))[0]).equalsIgnoreCase(form.get("sign"))) {
            throw refuse("签名错误");
        }
    }

    // ---- accounts ----

    private Account create(String username, String password, String mobile) {
        if (username == null || username.isEmpty()) {
            throw refuse("请输入用户名");
        }
        if (find(username) != null || (mobile != null && find(mobile) != null)) {
            throw refuse(mobile != null ? "该手机号已注册" : "用户名已存在");
        }
        Account account = new Account();
        account.uid = String.valueOf(ids.incrementAndGet());
        account.username = username;
        account.password = password;
        account.mobile = mobile;
        addSub(account, "小号1");
        accounts.put(account.uid, account);
        return account;
    }

    private void addSub(Account account, String nickname) {
        JsonObject sub = new JsonObject();
        sub.addProperty("app_uid", String.valueOf(ids.incrementAndGet()));
        sub.addProperty("nick_name", nickname);
        account.subs.add(sub);
    }

    private JsonObject sub(Account account, String appUid) {
        for (JsonElement sub : account.subs) {
            if (sub.getAsJsonObject().get("app_uid").getAsString().equals(appUid)) {
                return sub.getAsJsonObject();
            }
        }
        throw refuse("小号不存在");
    }

    /** The account with this username or mobile. */
    private Account find(String name) {
        return accounts.values().stream().filter(a -> a.username.equals(name) || (a.mobile != null && a.mobile.equals(name)))
                .findFirst().orElse(null);
    }

    private Account account(String uid) {
        Account account = uid == null ? null : accounts.get(uid);
        if (account == null) {
            throw refuse("账号不存在");
        }
        return account;
    }

    private Account signedIn(String uid, String token) {
        if (uid == null || !uid.equals(tokens.get(token))) {
            throw new Refused(17, "登录已失效，请重新登录");
        }
        return account(uid);
    }

    /** UserInfo with a new token; set_password is asked for while the account has no password. */
    private JsonObject userInfo(Account account, Map<String, String> form) {
        JsonObject info = new JsonObject();
        String token = issueToken(account.uid);
        info.addProperty("uid", account.uid);
        info.addProperty("username", account.username);
        info.addProperty("nick_name", account.username);
        info.addProperty("mobile", account.mobile);
        info.addProperty("token", token);
        info.addProperty("game_name", apps.get(form.get("appid"))[1]);
        info.add("list", account.subs.deepCopy());
        JsonObject setPassword = new JsonObject();
        setPassword.addProperty("id", account.uid);
        setPassword.addProperty("token", token);
        info.add("set_password", account.password == null ? setPassword : JsonNull.INSTANCE);
        info.addProperty("real_name_status", account.realNameStatus);
        info.addProperty("age", account.age);
        return info;
    }

    private static String password(Map<String, String> form) {
        String password = form.getOrDefault("password", "");
        if (password.length() < 6) {
            throw refuse("密码长度不能小于6位");
        }
        return password;
    }

    /** Checks the SMS code sent to the form's mobile for this type; a code is used once. */
    private void useCode(Map<String, String> form, String type) {
        String[] sent = smsCodes.get(form.getOrDefault("mobile", ""));
        if (form.getOrDefault("code", "").isEmpty()) {
            throw refuse("请输入短信验证码");
        }
        if (sent == null || !sent[0].equals(type) || !sent[1].equals(form.get("code"))) {
            throw refuse("验证码错误");
        }
        smsCodes.remove(form.get("mobile"));
    }

    private static Refused refuse(String msg) {
        return new Refused(0, msg);
    }

    // ---- user-centre routes ----

    /** Rows per page of the paged lists. */
    private static final int PAGE = 5;
    private static final long CANCEL_SECONDS = 7 * 24 * 3600;
    /** Activities, gifts, vouchers, cards, tasks, server openings, rebate, FAQ, notices, pay history. */
    private final JsonObject content = readContent();
    /** uid → marks read ("a" activity or notice, "g" gift, "v" voucher, then ":" id) */
    private final Map<String, Set<String>> reads = new ConcurrentHashMap<>();
    /** uid → when (epoch seconds) the account applied for cancellation */
    private final Map<String, Long> cancelApplied = new ConcurrentHashMap<>();
    /** uids that verified their bound mobile and may bind another */
    private final Set<String> verifiedOldMobile = ConcurrentHashMap.newKeySet();
    /** uid + ":" + gift id → the code claimed; gift id → codes handed out */
    private final Map<String, String> giftCodes = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> giftsClaimed = new ConcurrentHashMap<>();

    /** The account applied for cancellation this many seconds ago. */
    public void cancelAppliedAgo(String uid, long seconds) {
        cancelApplied.put(uid, now() - seconds);
    }

    private static JsonObject readContent() {
        try {
            return JsonParser.parseString(Files.readString(Path.of("stubs/standin/platform-content.json"))).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void addNotices(JsonObject small) {
        JsonObject notices = content.getAsJsonObject("notices");
        for (String field : new String[]{"notice_info1", "notice_info2", "notice_info3"}) {
            small.add(field, notices.get(field).deepCopy());
        }
    }

    private JsonElement redPoints(Map<String, String> form) {
        Set<String> read = read(account(form.get("uid")).uid);
        JsonObject tips = new JsonObject();
        String activity = newest("activities", null), voucher = newest("vouchers", null), gift = newest("gifts", null);
        tips.addProperty("new_activity_id", Integer.parseInt(activity));
        tips.addProperty("new_activity_status", read.contains("a:" + activity) ? 0 : 1);
        tips.addProperty("new_voucher_id", Integer.parseInt(voucher));
        tips.addProperty("new_voucher_status", read.contains("v:" + voucher) ? 0 : 1);
        tips.addProperty("new_package_id", read.contains("g:" + gift) ? 0 : Integer.parseInt(gift));
        return tips;
    }

    /** The highest id in this content list, of the gift type if given. */
    private String newest(String list, Integer type) {
        int max = 0;
        for (JsonElement e : content.getAsJsonArray(list)) {
            JsonObject item = e.getAsJsonObject();
            if (type == null || item.get("type").getAsInt() == type) {
                max = Math.max(max, item.get("id").getAsInt());
            }
        }
        return String.valueOf(max);
    }

    private Set<String> read(String uid) {
        return reads.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
    }

    /** The form's page (from 1) of these rows. */
    private static JsonArray page(JsonArray rows, Map<String, String> form) {
        int from = (Integer.parseInt(form.getOrDefault("page", "1")) - 1) * PAGE;
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, from); i < Math.min(rows.size(), from + PAGE); i++) {
            page.add(rows.get(i).deepCopy());
        }
        return page;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Type 1 binds a new mobile after the old one was verified (unbind_mobile); type 0 a first one. */
    private JsonElement user_bind_mobile(Map<String, String> form) {
        Account account = account(form.get("uid"));
        if ("1".equals(form.get("type")) ? !verifiedOldMobile.contains(account.uid) : account.mobile != null) {
            throw refuse("1".equals(form.get("type")) ? "请先验证原手机号" : "该账号已绑定手机号");
        }
        useCode(form, "2");
        verifiedOldMobile.remove(account.uid);
        account.mobile = form.get("mobile");
        return JsonNull.INSTANCE;
    }

    private JsonElement user_unbind_mobile(Map<String, String> form) {
        Account account = account(form.get("uid"));
        if (account.mobile == null || !account.mobile.equals(form.get("mobile"))) {
            throw refuse("手机号与绑定的不一致");
        }
        useCode(form, "3");
        verifiedOldMobile.add(account.uid);
        return new JsonObject();
    }

    private JsonElement user_modify_password(Map<String, String> form) {
        Account account = account(form.get("id"));
        if (account.password == null || !account.password.equals(form.get("password"))) {
            throw refuse("原密码错误");
        }
        if (form.getOrDefault("newpassword", "").length() < 6) {
            throw refuse("密码长度不能小于6位");
        }
        account.password = form.get("newpassword");
        return new JsonObject();
    }

    /** The account's own orders, newest first; a coin recharge has no product name and is listed as 平台币. */
    private JsonElement user_pay_list_by_user(Map<String, String> form) {
        Account account = account(form.get("uid"));
        JsonArray pays = new JsonArray();
        orders.entrySet().stream().filter(o -> account.uid.equals(o.getValue().get("uid")))
                .sorted(Comparator.comparingInt(o -> -Integer.parseInt(o.getKey().substring(1)))).forEach(o -> {
                    JsonObject pay = new JsonObject();
                    pay.addProperty("orderid", o.getKey());
                    pay.addProperty("create_time", orderTimes.get(o.getKey()));
                    pay.addProperty("money", String.format(Locale.ROOT, "%.2f", Float.parseFloat(o.getValue().get("amount"))));
                    pay.addProperty("productNAME", o.getValue().getOrDefault("productNAME", "平台币"));
                    pay.addProperty("status", paidOrders.contains(o.getKey()) ? "1" : "0");
                    pays.add(pay);
                });
        JsonObject data = new JsonObject();
        data.addProperty("app_name", apps.get(form.get("appid"))[1]);
        data.addProperty("count", String.valueOf(pays.size()));
        data.add("list", page(pays, form));
        return data;
    }

    /** Seven days after applying the cancellation goes to review: status 1 with no time left. */
    private JsonElement userbox_player_logout_status(Map<String, String> form) {
        Account account = signedIn(form.get("uid"), form.get("token"));
        Long applied = cancelApplied.get(account.uid);
        JsonObject state = new JsonObject();
        state.addProperty("cancel_status", applied == null ? 0 : 1);
        state.addProperty("expire_time", applied == null ? 0 : Math.max(0, applied + CANCEL_SECONDS - now()));
        return state;
    }

    /** Status 1 applies for cancellation, 0 undoes it. */
    private JsonElement userbox_player_logout(Map<String, String> form) {
        Account account = signedIn(form.get("uid"), form.get("token"));
        boolean apply = "1".equals(form.get("status"));
        if (apply == cancelApplied.containsKey(account.uid)) {
            throw refuse(apply ? "已申请注销" : "未申请注销");
        }
        if (apply) {
            cancelApplied.put(account.uid, now());
        } else {
            cancelApplied.remove(account.uid);
        }
        return JsonNull.INSTANCE;
    }

    /** Page 1 answers in top, later pages in list; each row marked read or not for this account. */
    private JsonElement user_game_activity(Map<String, String> form) {
        Set<String> read = read(account(form.get("uid")).uid);
        JsonArray rows = page(content.getAsJsonArray("activities"), form);
        rows.forEach(row -> row.getAsJsonObject().addProperty("is_read", read.contains("a:" + row.getAsJsonObject().get("id").getAsString()) ? 1 : 0));
        JsonObject data = new JsonObject();
        boolean first = "1".equals(form.getOrDefault("page", "1"));
        data.add("top", first ? rows : new JsonArray());
        data.add("list", first ? new JsonArray() : rows);
        data.addProperty("count", content.getAsJsonArray("activities").size());
        data.addProperty("is_new_id", newest("activities", null));
        return data;
    }

    private JsonElement user_game_activity_detail(Map<String, String> form) {
        for (JsonElement e : content.getAsJsonArray("activities")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(form.get("activity_id"))) {
                return e;
            }
        }
        throw refuse("活动不存在");
    }

    /** Types: 1 notice, 2 activity, 3 gift, 4 voucher. */
    private JsonElement user_mark_game_activity(Map<String, String> form) {
        String type = form.getOrDefault("type", "");
        String kind = "1".equals(type) || "2".equals(type) ? "a" : "3".equals(type) ? "g" : "4".equals(type) ? "v" : null;
        if (kind == null) {
            throw refuse("类型错误");
        }
        read(account(form.get("uid")).uid).add(kind + ":" + form.get("target_id"));
        return JsonNull.INSTANCE;
    }

    /** Openings are kept as days from today; start_time, ymd and hi are worked out from it. */
    private JsonElement user_game_openserver(Map<String, String> form) {
        JsonArray rows = page(content.getAsJsonArray("servers"), form);
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            LocalDate day = LocalDate.now().plusDays(row.remove("days").getAsInt());
            java.time.LocalTime time = java.time.LocalTime.parse(row.get("hi").getAsString());
            row.addProperty("start_time", day.atTime(time).atZone(java.time.ZoneId.systemDefault()).toEpochSecond());
            row.addProperty("ymd", day.toString());
        }
        JsonObject data = new JsonObject();
        data.add("list", rows);
        data.addProperty("count", content.getAsJsonArray("servers").size());
        return data;
    }

    private JsonObject gift(JsonObject gift, String uid) {
        JsonObject row = gift.deepCopy();
        String id = row.get("id").getAsString();
        row.addProperty("pack_used_counts", row.get("pack_used_counts").getAsInt() + giftsClaimed.computeIfAbsent(id, k -> new AtomicInteger()).get());
        row.addProperty("pack_logo", base + "img/gift" + id + ".png");
        row.addProperty("card", uid == null ? null : giftCodes.get(uid + ":" + id));
        return row;
    }

    /** The gifts of the form's tab type, and the tabs, each unread while its newest gift is. */
    private JsonElement package_pack_get_list_by_game(Map<String, String> form) {
        String uid = account(form.get("uid")).uid;
        JsonArray gifts = new JsonArray();
        for (JsonElement e : content.getAsJsonArray("gifts")) {
            if (e.getAsJsonObject().get("type").getAsString().equals(form.getOrDefault("type", "1"))) {
                gifts.add(gift(e.getAsJsonObject(), uid));
            }
        }
        JsonArray tabs = content.getAsJsonArray("gift_tabs").deepCopy();
        tabs.forEach(tab -> tab.getAsJsonObject().addProperty("is_read",
                read(uid).contains("g:" + newest("gifts", tab.getAsJsonObject().get("type").getAsInt())) ? 1 : 0));
        JsonObject data = new JsonObject();
        data.add("list", page(gifts, form));
        data.add("classify", tabs);
        data.addProperty("count", gifts.size());
        return data;
    }

    private JsonElement package_pack_info(Map<String, String> form) {
        Account account = find(form.get("username"));
        for (JsonElement e : content.getAsJsonArray("gifts")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(form.get("pid"))) {
                return gift(e.getAsJsonObject(), account == null ? null : account.uid);
            }
        }
        throw refuse("礼包不存在");
    }

    /** A code once per account and gift, for accounts with a bound mobile, while codes last. */
    private JsonElement package_pack_get_package_code(Map<String, String> form) {
        Account account = account(form.get("uid"));
        JsonObject gift = (JsonObject) package_pack_info(Map.of("username", account.username, "pid", form.getOrDefault("pid", "")));
        if (account.mobile == null) {
            throw refuse("请先绑定手机");
        }
        String key = account.uid + ":" + form.get("pid");
        if (!giftCodes.containsKey(key)) {
            if (gift.get("pack_used_counts").getAsInt() >= gift.get("pack_counts").getAsInt()) {
                throw refuse("礼包已领完");
            }
            giftsClaimed.get(form.get("pid")).incrementAndGet();
            giftCodes.put(key, "GIFT" + form.get("pid") + "-" + (100000 + random.nextInt(900000)));
        }
        return new JsonPrimitive(giftCodes.get(key));
    }

    /** The save-money cards on offer, whether this account holds one, and the game's vouchers. */
    private JsonElement userbox_voucher_list_by_game(Map<String, String> form) {
        Account account = signedIn(form.get("uid"), form.get("token"));
        JsonArray vouchers = content.getAsJsonArray("vouchers").deepCopy();
        vouchers.forEach(v -> v.getAsJsonObject().addProperty("game_name", apps.get(form.get("appid"))[1]));
        JsonObject data = new JsonObject();
        data.add("card", content.getAsJsonArray("cards").deepCopy());
        data.add("list", vouchers);
        data.addProperty("is_card", cardHolders.contains(account.uid));
        return data;
    }

    private JsonElement userbox_task_list(Map<String, String> form) {
        signedIn(form.get("uid"), form.get("token"));
        JsonObject tasks = content.getAsJsonObject("tasks").deepCopy();
        JsonObject card = tasks.getAsJsonObject("purchase_card");
        card.addProperty("img_url", base + card.get("img_url").getAsString());
        tasks.getAsJsonArray("task_list").forEach(t -> t.getAsJsonObject().addProperty("img_url", base + t.getAsJsonObject().get("img_url").getAsString()));
        return tasks;
    }

    private JsonElement selfrebate_gamerebate(Map<String, String> form) {
        return content.get("rebate");
    }

    /** FAQ of the app host (AppApiService): groups → questions → the answer. */
    private JsonElement v1_question_sdk_question(Map<String, String> form) {
        JsonArray groups = content.getAsJsonArray("questions").deepCopy();
        groups.forEach(g -> g.getAsJsonObject().addProperty("img", base + g.getAsJsonObject().get("img").getAsString()));
        return groups;
    }

    // ---- transport ----

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // no kept-alive connections, so a stopped server is seen at once by the next request
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(code, body == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
