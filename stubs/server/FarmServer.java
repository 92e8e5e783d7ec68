/*
 * FarmServer: the stand-in for the app's backend, which can't be had. A small working replacement written
 * from the app's own calls (http/Url.java and its callers), on the JDK alone (com.sun.net.httpserver).
 *
 *   java stubs/server/FarmServer.java 8080      (from the repo root; port 0 = a free port; binds 127.0.0.1)
 *   the app is pointed at it with -Dxiaozhu.api=http://127.0.0.1:8080
 *
 * - The catalogue (config, home carousel, lands with their plots, seeds, hotels, scenes, videos, messages) is
 *   read from catalog.json beside this file. Users, addresses, orders, bills and plots held by users live in
 *   memory only; nothing of them is seeded, and a restart begins again from the catalogue.
 * - The SMS gateway is not rebuilt: each code sent is printed to the log, e.g. "[SMS] reg 13800000001 code=482913".
 * - An order is created unpaid. Only WeChat's payment notification (POST /api/Order/notify_wxpay, an XML body
 *   with out_trade_no and result_code SUCCESS) marks it paid and applies its effects; no stand-in sends one.
 * - Placeholder files under files/ are served at /files/<name> (Range supported). files/video.mp4 is a bare
 *   'ftyp' box and files/app.apk an empty zip: no video tools are at hand, and the app's players are
 *   stand-ins that decode nothing. Uploaded avatars are kept in memory and served at /files/avatar/...
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FarmServer {

    /** An error reply: errMsg goes back to the app as {"state":0,"rep":{"errMsg":...}} */
    static class Fail extends RuntimeException {
        Fail(String errMsg) { super(errMsg, null, false, false); }
    }

    /** One endpoint: returns the rep of a success reply */
    interface Api { Object call(Req r); }

    /** One request: query and body parameters merged, uploaded files, envelope keys besides state/rep */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, Object> top = new LinkedHashMap<>();
        String s(String k) { String v = p.get(k); return v == null ? "" : v; } // a missing parameter is ""
    }

    static class User {
        String id, phone = "", passwd = "", nickname, headpic = "", province = "", city = "", area = "", code;
        int sex = 2;            // 0 female, 1 male, 2 unset
        double money;           // balance: changed only by cash back / invite reward
        long readUpTo;          // type-1 messages with a larger id are unread
        Offer offer;            // pending landlord-card offer
    }
    static class Piece { int id; String no, spec; Map<String, Object> land; int state; User owner; List<Plant> plants = new ArrayList<>(); }
    static class Plant { long id; Map<String, Object> seed; long grow, expect; }
    static class Address { long id; User user; String name, mobile, province = "", city = "", area = "", detail; int isDefault; }
    static class Offer { Piece piece; double amount, ret; User inviter; }
    static class Order { String sn, type, content; User user; double amount, ret; int status; long time; Piece piece; List<Map<String, Object>> seeds; User inviter; Address address; }
    static class Msg { long id; int type; User user; String title, desc, picture = "", url = "", mode = "text"; long time; }
    static class Code { String code; long expires; boolean used; }
    static class Bill { User user; Map<String, Object> row; }

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern MD5 = Pattern.compile("^[0-9a-fA-F]{32}$");
    private static final Map<String, Integer> BILL_TYPE = new HashMap<>();
    private static final Map<String, String> PAID_TITLE = new HashMap<>();
    static {
        BILL_TYPE.put("land", 1); BILL_TYPE.put("card", 2); BILL_TYPE.put("seed", 4); BILL_TYPE.put("hotel", 5); BILL_TYPE.put("scene", 7);
        PAID_TITLE.put("land", "土地租赁成功"); PAID_TITLE.put("card", "地主卡购买成功"); PAID_TITLE.put("seed", "种植成功");
        PAID_TITLE.put("hotel", "餐厅买单成功"); PAID_TITLE.put("scene", "扫码支付成功");
    }

    private final SecureRandom rnd = new SecureRandom();
    private final File dataDir;
    private HttpServer http;
    private String host;                 // Host of the request being served, for absolute URLs

    // catalogue (catalog.json)
    private Map<String, Object> config, special;
    private final List<Map<String, Object>> lands = new ArrayList<>();
    private List<Map<String, Object>> seeds, hotels, scenes, videos;
    private final List<Piece> pieces = new ArrayList<>();
    private final List<Msg> msgs = new ArrayList<>();
    // state
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, User> social = new HashMap<>();     // "qq:<openid>" / "weibo:<uid>"
    private final Map<String, Code> codes = new HashMap<>();      // "<purpose> <phone>"
    private final List<Address> addresses = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Bill> bills = new ArrayList<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();  // avatar path -> PNG
    private long nextId = 1000;
    private final Map<String, Api> apis = new HashMap<>();

    // ---------------------------------------------------------------- public API for tests and main

    /** Starts a server on 127.0.0.1:port (0 = a free port) with catalog.json and files/ from dataDir. */
    public static FarmServer start(int port, File dataDir) throws IOException {
        FarmServer s = new FarmServer(dataDir);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** The last code "sent" for (purpose, phone): purpose reg, forget, passwd or bind; null if none. */
    public synchronized String smsCode(String purpose, String phone) {
        Code c = codes.get(purpose + " " + phone);
        return c == null ? null : c.code;
    }

    /** The address_id a card order is sent to, as the back office reads it; "" if none. */
    public synchronized String orderAddress(String orderSn) {
        Order o = orders.get(orderSn);
        return o == null || o.address == null ? "" : String.valueOf(o.address.id);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        FarmServer s = start(port, new File(args.length > 1 ? args[1] : "stubs/server"));
        System.out.println("FarmServer on http://127.0.0.1:" + s.port());
    }

    // ---------------------------------------------------------------- catalogue

    @SuppressWarnings("unchecked")
    private FarmServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        Map<String, Object> cat = (Map<String, Object>) new JsonParser(
                new String(readAll(new FileInputStream(new File(dataDir, "catalog.json"))), StandardCharsets.UTF_8)).value();
        config = (Map<String, Object>) cat.get("config");
        special = (Map<String, Object>) cat.get("index_special");
        seeds = (List<Map<String, Object>>) cat.get("seeds");
        hotels = (List<Map<String, Object>>) cat.get("hotels");
        scenes = (List<Map<String, Object>>) cat.get("scenes");
        videos = new ArrayList<>((List<Map<String, Object>>) cat.get("videos"));
        Collections.sort(videos, (a, b) -> Long.compare(lng(b, "affix_addtime"), lng(a, "affix_addtime")));
        for (Map<String, Object> l : (List<Map<String, Object>>) cat.get("lands")) {
            Map<String, Object> land = new LinkedHashMap<>((Map<String, Object>) cat.get("land_defaults"));
            land.putAll(l);
            lands.add(land);
            Map<String, Object> spec = (Map<String, Object>) land.get("pieces");
            for (int i = 1; i <= num(spec, "count"); i++) {
                Piece p = new Piece();
                p.id = pieces.size() + 1;
                p.no = str(spec, "prefix") + String.format(Locale.ROOT, "%02d", i);
                p.spec = str(spec, "spec");
                p.land = land;
                p.state = ((List<Object>) spec.get("planted")).contains((long) i) ? 3
                        : ((List<Object>) spec.get("leased")).contains((long) i) ? 2 : 0; // held outside the app
                pieces.add(p);
            }
        }
        for (Map<String, Object> m : (List<Map<String, Object>>) cat.get("messages")) {
            Msg g = new Msg();
            g.id = Long.parseLong(str(m, "message_id"));
            g.type = num(m, "message_type");
            g.title = str(m, "message_title");
            g.desc = str(m, "message_desc");
            g.picture = str(m, "message_picture");
            g.url = str(m, "message_url");
            g.mode = str(m, "message_mode");
            g.time = lng(m, "create_time");
            msgs.add(g);
            nextId = Math.max(nextId, g.id + 1);
        }
        apis.put("/api/login/get_regcode", this::getRegcode);
        apis.put("/api/login/register", this::register);
        apis.put("/api/login/login", this::login);
        apis.put("/api/login/qq_login", r -> socialLogin(r, "qq", "QQ用户"));
        apis.put("/api/login/weibo_login", r -> socialLogin(r, "weibo", "微博用户"));
        apis.put("/api/login/login_out", this::loginOut);
        apis.put("/api/login/send_forget_code", this::sendForgetCode);
        apis.put("/api/login/reset_passwd", this::resetPasswd);
        apis.put("/api/member/send_passwd_code", this::sendPasswdCode);
        apis.put("/api/member/edit_passwd", this::editPasswd);
        apis.put("/api/member/send_bind_code", this::sendBindCode);
        apis.put("/api/member/bind_mobile", this::bindMobile);
        apis.put("/api/member/edit_userinfo", this::editUserinfo);
        apis.put("/api/member/edit_avatar", this::editAvatar);
        apis.put("/api/member/get_bill", this::getBill);
        apis.put("/api/address/get_address", this::getAddress);
        apis.put("/api/address/add_address", this::addAddress);
        apis.put("/api/address/edit_address", this::editAddress);
        apis.put("/api/address/delete_address", this::deleteAddress);
        apis.put("/api/index/index", this::index);
        apis.put("/api/index/feedback", this::feedback);
        apis.put("/api/land/filter", this::landFilter);
        apis.put("/api/land/detail", this::landDetail);
        apis.put("/api/land/get_pieces", this::getPieces);
        apis.put("/api/land/save_order", this::saveLandOrder);
        apis.put("/api/land/get_scene", this::getScene);
        apis.put("/api/land/save_scene_order", this::saveSceneOrder);
        apis.put("/api/plant/get_seed_list", this::getSeedList);
        apis.put("/api/plant/save_seed_order", this::saveSeedOrder);
        apis.put("/api/card/get_order", this::cardGetOrder);
        apis.put("/api/card/save_order", this::cardSaveOrder);
        apis.put("/api/hotel/filter", this::hotelFilter);
        apis.put("/api/hotel/detail", this::hotelDetail);
        apis.put("/api/hotel/save_order", this::saveHotelOrder);
        apis.put("/api/video/get_videos", this::getVideos);
        apis.put("/api/message/get_messages", this::getMessages);
        apis.put("/api/message/msg_tongji", this::msgTongji);
    }

    // ---------------------------------------------------------------- account (A1-A8)

    private Object getRegcode(Req r) {
        String phone = phone(r.s("user_phoneNum"));
        if (byPhone(phone) != null) throw new Fail("该手机号已注册");
        sendCode("reg", phone);
        return obj();
    }

    private Object register(Req r) {
        String phone = phone(r.s("user_phoneNum")), nickname = r.s("user_nickname").trim();
        if (nickname.isEmpty()) throw new Fail("参数错误");
        String passwd = md5(r.s("user_password"));
        if (byPhone(phone) != null) throw new Fail("该手机号已注册");
        checkCode("reg", phone, r.s("vcode"));
        User u = newUser(nickname);
        u.phone = phone;
        u.passwd = passwd;
        message(u, "注册成功", "欢迎加入，快去租一块属于自己的土地吧。");
        return userReply(u);
    }

    private Object login(Req r) {
        User u = byPhone(r.s("user_phoneNum").trim());
        if (u == null) throw new Fail("该手机号未注册");
        if (u.passwd.isEmpty() || !u.passwd.equalsIgnoreCase(r.s("user_password").trim())) throw new Fail("密码错误");
        return userReply(u);
    }

    /** QQ and Weibo are outside services: the token can't be verified, so it is logged and the openid trusted. */
    private Object socialLogin(Req r, String provider, String namePrefix) {
        String openid = r.s("openid").trim();
        if (openid.isEmpty()) throw new Fail("参数错误");
        System.out.println("[LOGIN] " + provider + " openid=" + openid + " access_token=" + r.s("access_token"));
        User u = social.get(provider + ":" + openid);
        if (u == null) {
            u = newUser(null);
            u.nickname = namePrefix + u.id.substring(u.id.length() - 4);
            social.put(provider + ":" + openid, u);
        }
        return userReply(u);
    }

    private Object loginOut(Req r) {
        tokens.remove(r.s("token"));
        return obj();
    }

    private Object sendForgetCode(Req r) {
        String phone = phone(r.s("mobile_num"));
        if (byPhone(phone) == null) throw new Fail("该手机号未注册");
        sendCode("forget", phone);
        return obj();
    }

    private Object resetPasswd(Req r) {
        String phone = r.s("mobile_num").trim();
        User u = byPhone(phone);
        if (u == null) throw new Fail("该手机号未注册");
        String passwd = md5(r.s("passwd"));
        checkCode("forget", phone, r.s("code"));
        setPasswd(u, passwd);
        return obj();
    }

    // ---------------------------------------------------------------- member (M1-M6)

    private Object sendPasswdCode(Req r) {
        User u = user(r);
        if (u.phone.isEmpty()) throw new Fail("请先绑定手机号");
        sendCode("passwd", u.phone);
        return obj();
    }

    private Object editPasswd(Req r) {
        User u = user(r);
        String passwd = md5(r.s("passwd"));
        checkCode("passwd", u.phone, r.s("code"));
        setPasswd(u, passwd);
        return obj();
    }

    private Object sendBindCode(Req r) {
        User u = user(r);
        String phone = freePhone(u, r.s("mobile_num"));
        sendCode("bind", phone);
        return obj();
    }

    private Object bindMobile(Req r) {
        User u = user(r);
        String phone = freePhone(u, r.s("mobile_num"));
        checkCode("bind", phone, r.s("code"));
        u.phone = phone;
        return obj();
    }

    /** Partial update: only the parameters present change. */
    private Object editUserinfo(Req r) {
        User u = user(r);
        String nickname = r.p.containsKey("user_nickname") ? r.s("user_nickname").trim() : null;
        String sex = r.p.get("user_sex");
        if ("".equals(nickname) || sex != null && !sex.trim().matches("[012]")) throw new Fail("参数错误");
        boolean any = nickname != null || sex != null;
        if (nickname != null) u.nickname = nickname;
        if (sex != null) u.sex = Integer.parseInt(sex.trim());
        if (r.p.containsKey("user_province")) { u.province = r.s("user_province"); any = true; }
        if (r.p.containsKey("user_city")) { u.city = r.s("user_city"); any = true; }
        if (r.p.containsKey("user_area")) { u.area = r.s("user_area"); any = true; }
        if (!any) throw new Fail("参数错误");
        return obj();
    }

    private Object editAvatar(Req r) {
        User u = user(r);
        byte[] png = r.files.get("user_avatar");
        if (png == null || png.length == 0) throw new Fail("参数错误");
        String path = "/files/avatar/" + u.id + "_" + System.currentTimeMillis() + ".png";
        while (uploads.containsKey(path)) path = path.replace(".png", "_.png");
        uploads.put(path, png);
        u.headpic = path;
        r.top.put("user_avatar", url(path));
        return obj("user_avatar", url(path));
    }

    private Object getBill(Req r) {
        User u = user(r);
        List<Object> rep = new ArrayList<>();
        for (int i = bills.size() - 1; i >= 0; i--) {
            if (bills.get(i).user == u) rep.add(bills.get(i).row);
        }
        r.top.put("user_money", String.format(Locale.ROOT, "%.2f", u.money));
        return rep;
    }

    // ---------------------------------------------------------------- address (D1-D4)

    private Object getAddress(Req r) {
        User u = user(r);
        List<Object> rep = new ArrayList<>();
        for (Address a : addresses) if (a.user == u) rep.add(address(a));
        return rep;
    }

    private Object addAddress(Req r) {
        User u = user(r);
        Address a = new Address();
        a.user = u;
        a.name = r.s("user_name").trim();
        a.mobile = r.s("user_mobile").trim();
        a.detail = r.s("user_address").trim();
        if (a.name.isEmpty() || a.mobile.isEmpty() || a.detail.isEmpty()) throw new Fail("请填写完整的收货信息");
        phone(a.mobile);
        a.province = r.s("user_province");
        a.city = r.s("user_city");
        a.area = r.s("user_area");
        a.id = nextId++;
        addresses.add(a);
        if ("1".equals(r.s("is_default").trim()) || defaultAddress(u) == null) makeDefault(a);
        return address(a);
    }

    /** Partial update: the set-default form sends only token, address_id and is_default. */
    private Object editAddress(Req r) {
        User u = user(r);
        Address a = ownAddress(u, r.s("address_id"));
        for (String k : new String[]{"user_name", "user_mobile", "user_address"})
            if (r.p.containsKey(k) && r.s(k).trim().isEmpty()) throw new Fail("请填写完整的收货信息");
        if (r.p.containsKey("user_mobile")) phone(r.s("user_mobile"));
        if (r.p.containsKey("user_name")) a.name = r.s("user_name").trim();
        if (r.p.containsKey("user_mobile")) a.mobile = r.s("user_mobile").trim();
        if (r.p.containsKey("user_address")) a.detail = r.s("user_address").trim();
        if (r.p.containsKey("user_province")) a.province = r.s("user_province");
        if (r.p.containsKey("user_city")) a.city = r.s("user_city");
        if (r.p.containsKey("user_area")) a.area = r.s("user_area");
        if ("1".equals(r.s("is_default").trim())) makeDefault(a); // is_default=0 on the default is ignored
        return address(a);
    }

    private Object deleteAddress(Req r) {
        User u = user(r);
        Address a = ownAddress(u, r.s("address_id"));
        addresses.remove(a);
        if (a.isDefault == 1) {
            for (int i = addresses.size() - 1; i >= 0; i--) {
                if (addresses.get(i).user == u) { makeDefault(addresses.get(i)); break; }
            }
        }
        return obj();
    }

    // ---------------------------------------------------------------- home and land (L1-L5)

    private Object index(Req r) {
        User u = r.s("token").isEmpty() ? null : user(r);
        List<Object> landInfo = new ArrayList<>();
        for (Piece p : pieces) {
            if (u == null || p.owner != u || p.state < 2) continue;
            List<Object> plants = new ArrayList<>();
            long now = now();
            for (Plant pl : p.plants) {
                Map<String, Object> s = pl.seed;
                plants.add(obj("pl_id", String.valueOf(pl.id), "seed_id", str(s, "seed_id"), "seed_name", str(s, "seed_name"),
                        "grow_time", String.valueOf(pl.grow), "expect_time", String.valueOf(pl.expect), "actual_time", "0",
                        "grow_state", now < pl.expect ? "0" : "1", "seed_yield", num(s, "seed_yield"),
                        "seed_ripe_price", str(s, "seed_ripe_price"), "seed_pic", url(str(s, "seed_pic")),
                        "seed_pic1", url(str(s, "seed_pic1")), "seed_pic2", url(str(s, "seed_pic2"))));
            }
            landInfo.add(obj("pi_id", String.valueOf(p.id), "land_id", str(p.land, "land_id"), "land_name", str(p.land, "land_name"),
                    "pi_no", p.no, "pi_spectext", p.spec, "pi_state", String.valueOf(p.state),
                    "cam_url", url(str(p.land, "cam_url")), "plant_info", plants));
        }
        return obj("index_special", abs(special), "land_info", landInfo,
                "version_info", obj("version_code", num(config, "version_code"), "version_desc", str(config, "version_desc"),
                        "version_apk_url", url(str(config, "version_apk_url"))));
    }

    private Object landFilter(Req r) {
        List<Object> rep = new ArrayList<>();
        for (Map<String, Object> l : page(r, lands)) {
            int sum = 0, free = 0;
            for (Piece p : pieces) if (p.land == l) { sum++; if (p.state == 0) free++; }
            rep.add(obj("land_id", str(l, "land_id"), "land_name", str(l, "land_name"), "land_pic", url(str(l, "land_pic")),
                    "land_area", str(l, "land_area"), "land_opentime", str(l, "land_opentime"),
                    "land_sumcount", sum, "land_remaincount", free, "land_state", num(l, "land_state")));
        }
        return rep;
    }

    private Object landDetail(Req r) {
        Map<String, Object> l = land(r.s("land_id"));
        List<Object> rec = new ArrayList<>();
        for (Map<String, Object> o : lands) {
            if (o != l && rec.size() < 4) rec.add(obj("land_id", str(o, "land_id"), "land_name", str(o, "land_name"),
                    "land_area", str(o, "land_area"), "land_pic", url(str(o, "land_pic"))));
        }
        return obj("is_self", num(l, "is_self"), "land_name", str(l, "land_name"), "land_area", str(l, "land_area"),
                "land_longitude", ((Number) l.get("land_longitude")).doubleValue(),
                "land_latitude", ((Number) l.get("land_latitude")).doubleValue(),
                "land_tel", str(l, "land_tel"), "land_price", str(l, "land_price"), "land_state", num(l, "land_state"),
                "cam_url", num(l, "land_state") == 1 ? url(str(l, "cam_url")) : "", "land_pic", url(str(l, "land_pic")),
                "land_affix", abs(l.get("land_affix")), "land_rec", rec,
                "land_info", abs(l.get("land_info")), "land_service", abs(l.get("land_service")));
    }

    private Object getPieces(Req r) {
        Map<String, Object> l = land(r.s("land_id"));
        List<Object> rep = new ArrayList<>();
        for (Piece p : pieces) {
            if (p.land == l) rep.add(obj("pi_id", p.id, "pi_no", p.no, "pi_spectext", p.spec, "pi_state", p.state));
        }
        return rep;
    }

    /** Form A sends piece_id; form B land_id and pi_no as typed. */
    private Object saveLandOrder(Req r) {
        User u = user(r);
        Piece p = null;
        if (!r.s("piece_id").trim().isEmpty()) {
            p = piece(r.s("piece_id"));
        } else {
            for (Piece q : pieces) {
                if (str(q.land, "land_id").equals(r.s("land_id").trim()) && q.no.equalsIgnoreCase(r.s("pi_no").trim())) p = q;
            }
        }
        if (p == null) throw new Fail("土地编号不存在");
        if (num(p.land, "land_state") != 1) throw new Fail("该农场暂未开放");
        if (p.state != 0) throw new Fail("该土地已被租用");
        Order o = order(u, "land", money(Double.parseDouble(str(p.land, "land_price"))),
                "租赁土地 " + str(p.land, "land_name") + " " + p.no);
        o.piece = p;
        p.state = 1;
        return obj("land_name", str(p.land, "land_name"), "piece_no", p.no, "order_amount", o.amount, "order_sn", o.sn);
    }

    // ---------------------------------------------------------------- plant (P1-P2)

    private Object getSeedList(Req r) {
        ownPiece(user(r), r.s("piece_id"));
        List<Object> rep = new ArrayList<>();
        for (Map<String, Object> s : seeds) {
            rep.add(obj("seed_id", str(s, "seed_id"), "seed_name", str(s, "seed_name"), "seed_info", str(s, "seed_info"),
                    "seed_growtime", str(s, "seed_growtime"), "seed_pic", url(str(s, "seed_pic"))));
        }
        return rep;
    }

    private Object saveSeedOrder(Req r) {
        Piece p = ownPiece(user(r), r.s("piece_id"));
        if (p.state == 3) throw new Fail("该地块已种植");
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (String id : r.s("seed_id").split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
        if (ids.isEmpty() || ids.size() > 3) throw new Fail("请选择1至3种植物");
        List<Map<String, Object>> chosen = new ArrayList<>();
        List<String> names = new ArrayList<>();
        double amount = 0;
        for (String id : ids) {
            Map<String, Object> s = find(seeds, "seed_id", id);
            if (s == null) throw new Fail("种子不存在");
            chosen.add(s);
            names.add(str(s, "seed_name"));
            amount += ((Number) s.get("seed_price")).doubleValue();
        }
        String seedName = String.join("、", names);
        Order o = order(p.owner, "seed", money(amount), "购买种子 " + seedName);
        o.piece = p;
        o.seeds = chosen;
        return obj("piece_no", p.no, "seed_name", seedName, "order_amount", o.amount, "order_sn", o.sn);
    }

    // ---------------------------------------------------------------- landlord card (C1-C2)

    private Object cardGetOrder(Req r) {
        User u = user(r);
        Offer f = offer(u, r.s("invite_code"));
        Address a = defaultAddress(u);
        return obj("pi_no", f.piece.no, "land_name", str(f.piece.land, "land_name"), "order_amount", f.amount,
                "order_return", f.ret, "user_address", a == null ? null : address(a));
    }

    /** Sent again when another address is chosen: a new order for the same offer, which lasts until a card order is paid. */
    private Object cardSaveOrder(Req r) {
        User u = user(r);
        Address a = r.s("address_id").trim().isEmpty() ? null : ownAddress(u, r.s("address_id"));
        Offer f = offer(u, r.s("invite_code"));
        Order o = order(u, "card", f.amount, "购买地主卡 " + str(f.piece.land, "land_name") + " " + f.piece.no);
        o.address = a;
        o.piece = f.piece;
        o.ret = f.ret;
        o.inviter = f.inviter;
        return obj("order_sn", o.sn, "order_amount", o.amount);
    }

    /** The user's pending card offer (a reserved free plot, the configured card land first); made if none. */
    private Offer offer(User u, String inviteCode) {
        User inviter = null;
        if (!inviteCode.trim().isEmpty()) {
            for (User o : users) if (o.code.equalsIgnoreCase(inviteCode.trim())) inviter = o;
            if (inviter == null || inviter == u) throw new Fail("邀请码无效");
        }
        if (u.offer == null) {
            Piece free = null;
            for (Piece p : pieces) {
                if (p.state != 0 || num(p.land, "land_state") != 1) continue;
                if (str(p.land, "land_id").equals(str(config, "card_land"))) { free = p; break; }
                if (free == null) free = p;
            }
            if (free == null) throw new Fail("暂无可分配的土地");
            free.state = 1;
            u.offer = new Offer();
            u.offer.piece = free;
            u.offer.amount = money(dbl(config, "card_price"));
        }
        u.offer.inviter = inviter;
        u.offer.ret = money(dbl(config, "card_return") + (inviter != null ? dbl(config, "invite_reward") : 0));
        return u.offer;
    }

    // ---------------------------------------------------------------- hotel (H1-H3)

    private Object hotelFilter(Req r) {
        List<Object> rep = new ArrayList<>();
        for (Map<String, Object> h : page(r, hotels)) {
            rep.add(obj("hotel_id", str(h, "hotel_id"), "hotel_name", str(h, "hotel_name"), "hotel_img", url(str(h, "hotel_img")),
                    "hotel_position", str(h, "hotel_position"), "hotel_status", num(h, "hotel_status")));
        }
        return rep;
    }

    private Object hotelDetail(Req r) {
        Map<String, Object> h = find(hotels, "hotel_id", r.s("hotel_id").trim());
        if (h == null) throw new Fail("餐厅不存在");
        return obj("hotel_name", str(h, "hotel_name"), "hotel_avg_price", str(h, "hotel_avg_price"), "hotel_tel", str(h, "hotel_tel"),
                "hotel_position", str(h, "hotel_position"), "hotel_manjian", abs(h.get("hotel_manjian")),
                "hotel_affix", abs(h.get("hotel_affix")), "hotel_description", abs(h.get("hotel_description")));
    }

    private Object saveHotelOrder(Req r) {
        User u = user(r);
        Map<String, Object> h = find(hotels, "hotel_id", r.s("hotel_id").trim());
        if (h == null) throw new Fail("餐厅不存在");
        if (num(h, "hotel_status") != 1) throw new Fail("该餐厅暂未开放");
        double fee = amount(r.s("hotel_fee"));
        Order o = order(u, "hotel", money(Math.max(0.01, fee - manjian(h.get("hotel_manjian"), fee))), "餐厅消费 " + str(h, "hotel_name"));
        return obj("order_sn", o.sn, "order_amount", o.amount);
    }

    // ---------------------------------------------------------------- scene code (S1-S2)

    private Object getScene(Req r) {
        Map<String, Object> s = find(scenes, "scene_code", r.s("scene_code").trim());
        if (s == null) throw new Fail("无效的二维码");
        Map<String, Object> l = find(lands, "land_id", str(s, "land_id"));
        return obj("scene_id", str(s, "scene_id"), "scene_name", str(s, "scene_name"),
                "land_name", str(l, "land_name"), "land_pic", url(str(l, "land_pic")));
    }

    /** Due = typed amount x the scene's rate, less its 满减 tier for the typed amount; at least 0.01. */
    private Object saveSceneOrder(Req r) {
        User u = user(r);
        Map<String, Object> s = find(scenes, "scene_id", r.s("scene_id").trim());
        if (s == null) throw new Fail("无效的二维码");
        double typed = amount(r.s("order_amount"));
        double due = money(Math.max(0.01, typed * dbl(s, "discount_rate") - manjian(s.get("manjian"), typed)));
        Order o = order(u, "scene", due, "扫码支付 " + str(s, "scene_name"));
        return obj("order_sn", o.sn, "order_amount", o.amount, "create_time", String.valueOf(o.time));
    }

    // ---------------------------------------------------------------- video, message, feedback (V1, G1, G2, F1)

    private Object getVideos(Req r) {
        List<Object> rep = new ArrayList<>();
        for (Map<String, Object> v : page(r, videos)) rep.add(abs(v));
        return rep;
    }

    private Object getMessages(Req r) {
        User u = user(r);
        String type = r.s("message_type").trim();
        if (!type.equals("1") && !type.equals("2")) throw new Fail("参数错误");
        List<Object> rep = new ArrayList<>();
        for (Msg g : messages(u, Integer.parseInt(type))) {
            rep.add(obj("message_id", String.valueOf(g.id), "from_userid", 0, "message_title", g.title, "message_desc", g.desc,
                    "message_picture", url(g.picture), "message_url", url(g.url), "message_mode", g.mode,
                    "create_time", String.valueOf(g.time)));
            if (type.equals("1")) u.readUpTo = Math.max(u.readUpTo, g.id);
        }
        return rep;
    }

    private Object msgTongji(Req r) {
        User u = user(r);
        List<Msg> sys = messages(u, 1);
        int unread = 0;
        for (Msg g : sys) if (g.id > u.readUpTo) unread++;
        return obj("sysmessage", obj("lastmsg_title", sys.isEmpty() ? "" : sys.get(0).title,
                "lastmsg_time", sys.isEmpty() ? "0" : String.valueOf(sys.get(0).time), "count", unread));
    }

    private Object feedback(Req r) {
        User u = tokens.get(r.s("token")); // an unknown token is a guest
        String content = r.s("content").trim();
        if (content.isEmpty()) throw new Fail("请输入您的建议");
        feedback.add(obj("user_id", u == null ? "" : u.id, "content", content, "user_contact", r.s("user_contact"),
                "like_function", r.s("like_function"), "like_design", r.s("like_design"), "create_time", String.valueOf(now())));
        System.out.println("[FEEDBACK] user=" + (u == null ? "guest" : u.id) + " contact=" + r.s("user_contact")
                + " function=" + r.s("like_function") + " design=" + r.s("like_design") + " content=" + content);
        return obj();
    }

    // ---------------------------------------------------------------- payment

    /** WeChat's payment notification: the only way an order becomes paid. */
    private synchronized String notifyWxpay(String xml) {
        String sn = xmlField(xml, "out_trade_no"), result = xmlField(xml, "result_code");
        Order o = orders.get(sn);
        System.out.println("[PAY] notify_wxpay out_trade_no=" + sn + " result_code=" + result);
        if (o == null) return wxReply("FAIL", "ORDER NOT FOUND");
        if ("SUCCESS".equals(result) && o.status == 0) pay(o);
        return wxReply("SUCCESS", "OK");
    }

    private void pay(Order o) {
        o.status = 1;
        User u = o.user;
        Piece p = o.piece;
        if (o.type.equals("land") || o.type.equals("card")) {
            p.state = 2;
            p.owner = u;
            if (u.offer != null && u.offer.piece == p) u.offer = null;
        } else if (o.type.equals("seed")) {
            for (Map<String, Object> s : o.seeds) {
                Plant pl = new Plant();
                pl.id = nextId++;
                pl.seed = s;
                pl.grow = now();
                pl.expect = pl.grow + Long.parseLong(str(s, "seed_growtime")) * 86400L;
                p.plants.add(pl);
            }
            p.state = 3;
        }
        bill(u, BILL_TYPE.get(o.type), o.content, -o.amount);
        if (o.type.equals("card")) {
            bill(u, 3, "地主卡返现", o.ret);
            if (o.inviter != null) bill(o.inviter, 3, "邀请奖励", dbl(config, "invite_reward"));
        }
        message(u, PAID_TITLE.get(o.type), o.content + "，订单号 " + o.sn + "，金额 ￥" + String.format(Locale.ROOT, "%.2f", o.amount));
    }

    // ---------------------------------------------------------------- shared helpers

    private User user(Req r) {
        User u = tokens.get(r.s("token"));
        if (u == null) throw new Fail("请先登录");
        return u;
    }

    private User newUser(String nickname) {
        User u = new User();
        u.id = String.valueOf(10001 + users.size());
        u.nickname = nickname;
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(abc.charAt(rnd.nextInt(abc.length())));
            u.code = sb.toString();
        } while (byCode(u.code) != null);
        users.add(u);
        return u;
    }

    private User byCode(String code) {
        for (User u : users) if (u.code.equals(code)) return u;
        return null;
    }

    private User byPhone(String phone) {
        for (User u : users) if (!phone.isEmpty() && u.phone.equals(phone)) return u;
        return null;
    }

    private Map<String, Object> userReply(User u) {
        byte[] b = new byte[16];
        rnd.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x & 0xff));
        tokens.put(token.toString(), u);
        return obj("token", token.toString(), "user_id", u.id, "user_nickname", u.nickname, "user_mobile", u.phone,
                "user_headpic", url(u.headpic), "user_sex", u.sex, "user_province", u.province, "user_city", u.city,
                "user_code", u.code);
    }

    /** Sets a new password hash and drops all of the user's tokens. */
    private void setPasswd(User u, String passwd) {
        u.passwd = passwd;
        tokens.values().removeAll(Collections.singleton(u));
    }

    private static String phone(String phone) {
        if (!PHONE.matcher(phone.trim()).matches()) throw new Fail("手机号码格式不正确");
        return phone.trim();
    }

    private static String md5(String hash) {
        if (!MD5.matcher(hash.trim()).matches()) throw new Fail("参数错误");
        return hash.trim();
    }

    /** A well-formed phone not bound to another user. */
    private String freePhone(User u, String phone) {
        User other = byPhone(phone(phone));
        if (other != null && other != u) throw new Fail("该手机号已被绑定");
        return phone.trim();
    }

    private void sendCode(String purpose, String phone) {
        Code c = new Code();
        c.code = String.format(Locale.ROOT, "%06d", rnd.nextInt(1000000));
        c.expires = System.currentTimeMillis() + 10 * 60 * 1000L;
        codes.put(purpose + " " + phone, c);
        System.out.println("[SMS] " + purpose + " " + phone + " code=" + c.code);
    }

    private void checkCode(String purpose, String phone, String code) {
        Code c = codes.get(purpose + " " + phone);
        if (c == null || c.used || c.expires < System.currentTimeMillis() || !c.code.equals(code.trim())) {
            throw new Fail("验证码错误或已过期");
        }
        c.used = true;
    }

    private Address ownAddress(User u, String id) {
        for (Address a : addresses) if (a.user == u && String.valueOf(a.id).equals(id.trim())) return a;
        throw new Fail("收货地址不存在");
    }

    private Address defaultAddress(User u) {
        for (Address a : addresses) if (a.user == u && a.isDefault == 1) return a;
        return null;
    }

    private void makeDefault(Address d) {
        for (Address a : addresses) if (a.user == d.user) a.isDefault = a == d ? 1 : 0;
    }

    private static Map<String, Object> address(Address a) {
        return obj("address_id", String.valueOf(a.id), "user_name", a.name, "user_mobile", a.mobile, "user_province", a.province,
                "user_city", a.city, "user_area", a.area, "user_address", a.detail, "is_default", a.isDefault);
    }

    private Map<String, Object> land(String id) {
        Map<String, Object> l = find(lands, "land_id", id.trim());
        if (l == null) throw new Fail("农场不存在");
        return l;
    }

    private Piece piece(String id) {
        for (Piece p : pieces) if (String.valueOf(p.id).equals(id.trim())) return p;
        return null;
    }

    private Piece ownPiece(User u, String id) {
        Piece p = piece(id);
        if (p == null || p.owner != u || p.state < 2) throw new Fail("该地块不属于您");
        return p;
    }

    private Order order(User u, String type, double amount, String content) {
        Order o = new Order();
        o.user = u;
        o.type = type;
        o.amount = amount;
        o.content = content;
        o.time = now();
        String day = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date(o.time * 1000));
        do {
            o.sn = day + String.format(Locale.ROOT, "%06d", rnd.nextInt(1000000));
        } while (orders.containsKey(o.sn));
        orders.put(o.sn, o);
        System.out.println("[ORDER] " + o.sn + " " + type + " user=" + u.id + " amount=" + amount + " unpaid");
        return o;
    }

    private void bill(User u, int type, String content, double amount) {
        if (type == 3 || type == 6) u.money = money(u.money + amount);
        Bill b = new Bill();
        b.user = u;
        b.row = obj("bill_type", String.valueOf(type), "bill_content", content, "bill_amount", money(amount),
                "bill_money", u.money, "create_time", String.valueOf(now()));
        bills.add(b);
    }

    private void message(User u, String title, String desc) {
        Msg g = new Msg();
        g.id = nextId++;
        g.type = 1;
        g.user = u;
        g.title = title;
        g.desc = desc;
        g.time = now();
        msgs.add(g);
    }

    /** Type 1: broadcasts and the user's own; type 2: the shared feed. Newest first. */
    private List<Msg> messages(User u, int type) {
        List<Msg> list = new ArrayList<>();
        for (Msg g : msgs) if (g.type == type && (g.user == null || g.user == u)) list.add(g);
        Collections.sort(list, (a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Long.compare(b.id, a.id));
        return list;
    }

    /** The largest 满减 reduction whose threshold the amount reaches. */
    private static double manjian(Object tiers, double amount) {
        double off = 0;
        for (Object t : (List<?>) tiers) {
            Map<?, ?> m = (Map<?, ?>) t;
            if (Double.parseDouble((String) m.get("count_man")) <= amount) off = Math.max(off, Double.parseDouble((String) m.get("count_jian")));
        }
        return off;
    }

    private static double amount(String text) {
        try {
            double v = money(Double.parseDouble(text.trim()));
            if (v > 0 && !Double.isInfinite(v)) return v;
        } catch (NumberFormatException e) {
            // falls through
        }
        throw new Fail("请输入正确的金额");
    }

    /** Rounds half-up to 0.01. */
    private static double money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private <T> List<T> page(Req r, List<T> all) {
        int size = intParam(r.s("size"), 10), page = Math.max(1, intParam(r.s("page"), 1));
        if (size <= 0) size = 10;
        r.top.put("page_total", (all.size() + size - 1) / size);
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static int intParam(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return def; }
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        for (Map<String, Object> m : list) if (str(m, key).equals(value)) return m;
        return null;
    }

    private static String str(Map<String, Object> m, String k) { Object v = m.get(k); return v == null ? "" : v.toString(); }
    private static int num(Map<String, Object> m, String k) { return ((Number) m.get(k)).intValue(); }
    private static double dbl(Map<String, Object> m, String k) { return ((Number) m.get(k)).doubleValue(); }
    private static long lng(Map<String, Object> m, String k) { return Long.parseLong(str(m, k)); }
    private static long now() { return System.currentTimeMillis() / 1000; }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A served path ("/files/x.png") as an absolute URL on this server; "" stays "". */
    private String url(String path) {
        return path.startsWith("/") ? "http://" + host + path : path;
    }

    /** A copy of catalogue data with every served path made absolute. */
    private Object abs(Object v) {
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put((String) e.getKey(), abs(e.getValue()));
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<?>) v) l.add(abs(o));
            return l;
        }
        return v instanceof String ? url((String) v) : v;
    }

    private static String xmlField(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">\\s*(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?\\s*</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }

    private static String wxReply(String code, String msg) {
        return "<xml><return_code><![CDATA[" + code + "]]></return_code><return_msg><![CDATA[" + msg + "]]></return_msg></xml>";
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String key = path.toLowerCase(Locale.ROOT).replaceAll("/+$", "");
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
            } else if (key.equals("/api/order/notify_wxpay")) {
                send(ex, 200, "text/xml; charset=utf-8", notifyWxpay(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            } else if (apis.containsKey(key)) {
                send(ex, 200, "application/json; charset=utf-8", Json.write(call(ex, apis.get(key), body)).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "server error".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Runs one endpoint under the lock and wraps its rep, or its Fail, in the envelope. */
    private synchronized Map<String, Object> call(HttpExchange ex, Api api, byte[] body) {
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null || h.isEmpty() ? "127.0.0.1:" + port() : h;
        Req r = new Req();
        try {
            form(ex.getRequestURI().getRawQuery(), r.p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                multipart(body, type, r);
            } else {
                form(new String(body, StandardCharsets.UTF_8), r.p);
            }
            Object rep = api.call(r);
            Map<String, Object> env = obj("state", 1);
            env.putAll(r.top);
            env.put("rep", rep);
            return env;
        } catch (Fail f) {
            return obj("state", 0, "rep", obj("errMsg", f.getMessage()));
        }
    }

    /** x-www-form-urlencoded or a query string, always UTF-8. */
    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        try {
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (IllegalArgumentException | IOException e) {
            throw new Fail("参数错误");
        }
    }

    /** multipart/form-data: text parts become parameters, parts with a filename become files. */
    private static void multipart(byte[] body, String contentType, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) throw new Fail("参数错误");
        byte[] dash = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, dash, 0);
        while (pos >= 0) {
            int start = pos + dash.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;  // closing delimiter
            int headEnd = indexOf(body, blank, start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
                if (Pattern.compile("(?i)filename=\"").matcher(head).find()) r.files.put(name.group(1), content);
                else r.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2; // at "--boundary"
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i + needle.length <= hay.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A placeholder file from files/ (or an uploaded avatar), with its Content-Type and Range support. */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data;
        synchronized (this) { data = uploads.get("/files/" + name); }
        File f = new File(new File(dataDir, "files"), name);
        if (data == null && !name.contains("..") && f.isFile()) data = readAll(new FileInputStream(f));
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                : ext.equals("mp4") ? "video/mp4" : ext.equals("html") ? "text/html; charset=utf-8"
                : ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("^bytes=(\\d*)-(\\d*)$").matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            long len = data.length, from, to;
            if (m.group(1).isEmpty()) {                 // bytes=-n: the last n bytes
                from = Math.max(0, len - Long.parseLong(m.group(2)));
                to = len - 1;
            } else {
                from = Long.parseLong(m.group(1));
                to = m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(m.group(2)));
            }
            if (from >= len || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                send(ex, 416, type, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
            send(ex, 206, type, Arrays.copyOfRange(data, (int) from, (int) to + 1));
        } else {
            send(ex, 200, type, data);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head || data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    // ---------------------------------------------------------------- JSON

    /** JSON writer: Map, List, String, Number, Boolean and null. */
    static class Json {
        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(v, sb);
            return sb.toString();
        }

        static void write(Object v, StringBuilder sb) {
            if (v == null) {
                sb.append("null");
            } else if (v instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    write(e.getKey().toString(), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (v instanceof List) {
                sb.append('[');
                for (int i = 0; i < ((List<?>) v).size(); i++) {
                    if (i > 0) sb.append(',');
                    write(((List<?>) v).get(i), sb);
                }
                sb.append(']');
            } else if (v instanceof Number || v instanceof Boolean) {
                sb.append(v);
            } else {
                sb.append('"');
                for (char c : v.toString().toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c == '\n') sb.append("\\n");
                    else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
                sb.append('"');
            }
        }
    }

    /** JSON parser for catalog.json: objects, arrays, strings, numbers (Long or Double), true/false/null. */
    static class JsonParser {
        private final String s;
        private int i;

        JsonParser(String s) { this.s = s; }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') { i++; return m; }
                do {
                    skip();
                    String k = (String) value();
                    skip();
                    expect(':');
                    m.put(k, value());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw error();
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') { i++; return l; }
                do {
                    l.add(value());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw error();
                return l;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        char e = s.charAt(++i);
                        if (e == 'u') { sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
                        else sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                    } else {
                        sb.append(ch);
                    }
                }
                i++;
                return sb.toString();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) { i += word.length(); return word.equals("null") ? null : Boolean.valueOf(word); }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw error();
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        private void skip() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private void expect(char c) { if (s.charAt(i++) != c) throw error(); }

        private IllegalArgumentException error() { return new IllegalArgumentException("catalog.json: bad JSON at " + i); }
    }
}
