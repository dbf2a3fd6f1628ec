// Replacement for the app's backend (which can't be had here): the actions of /index.php and the
// in-memory state behind them, seeded from seed.json. Contract: /work/shared/server-api.md.
// Nothing here marks an order paid or makes a user VIP.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Api {
    /** The app's region table (address.AssetAddressProvider reads it too): county id → province, city, county names. */
    static final String REGIONS = "src/main/assets/region.json";
    /** Item fields never sent. */
    private static final Set<String> HIDDEN = new HashSet<>(Arrays.asList("kind", "cats", "status", "ids", "ref", "tracks", "play_url"));
    /** Item fields sent only by the *_show actions. */
    private static final Set<String> HEAVY = new HashSet<>(Arrays.asList("content_list", "params_list", "params_price", "thumb_list",
            "serve_list", "content_top_params", "phone"));

    static class Fail extends RuntimeException {
        final String state;

        Fail(String state, String title) {
            super(title);
            this.state = state;
        }
    }

    private final JsonObject seed;
    private final Map<String, JsonObject> items = new LinkedHashMap<>(), users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** "col|uid|kind" collections and "his|uid|kind" history, newest first. */
    private final Map<String, List<String>> lists = new HashMap<>();
    /** "h|uid|info_id" likes, "c|uid|comment id" comment likes, "f|uid|target" follows. */
    private final Set<String> marks = new HashSet<>();
    private final List<JsonObject> comments = new ArrayList<>(), mallComments = new ArrayList<>(), messages = new ArrayList<>(),
            addresses = new ArrayList<>(), orders = new ArrayList<>(), bills = new ArrayList<>(), feedback = new ArrayList<>();
    private final Random random = new Random();
    private int seq = 1000;
    /** {user field, social id} of the last social sign-in answered with bind_phone. */
    private String[] pending;
    private String verCode;

    public Api(String seedPath) {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(seedPath), StandardCharsets.UTF_8);
             InputStreamReader rg = new InputStreamReader(new FileInputStream(REGIONS), StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(in).getAsJsonObject();
            JsonObject regions = new JsonObject();
            for (JsonElement pr : new JsonParser().parse(rg).getAsJsonArray())
                for (JsonElement c : pr.getAsJsonObject().getAsJsonArray("cities"))
                    for (JsonElement k : c.getAsJsonObject().getAsJsonArray("counties")) {
                        JsonArray names = new JsonArray();
                        for (JsonElement e : new JsonElement[]{pr, c, k})
                            names.add(e.getAsJsonObject().get("name"));
                        regions.add(str(k.getAsJsonObject(), "id"), names);
                    }
            seed.add("regions", regions);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        verCode = str(seed.getAsJsonObject("version"), "ver_code");
        for (JsonElement e : seed.getAsJsonArray("items"))
            items.put(str(e.getAsJsonObject(), "info_id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("users"))
            users.put(str(e.getAsJsonObject(), "user_id"), fill(e.getAsJsonObject()));
        for (JsonElement e : seed.getAsJsonArray("follows"))
            marks.add("f|" + e.getAsJsonArray().get(0).getAsString() + "|" + e.getAsJsonArray().get(1).getAsString());
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            e.getAsJsonObject().addProperty("status", "normal");
            comments.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("mall_comments"))
            mallComments.add(e.getAsJsonObject());
    }

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized void setVerCode(int code) {
        verCode = String.valueOf(code);
    }

    synchronized byte[] file(String hash) {
        return files.get(hash);
    }

    public synchronized JsonObject handle(String a, Map<String, String> p, byte[] data) {
        JsonObject r = new JsonObject();
        r.addProperty("state", "normal");
        try {
            act(a, p, data, r);
            if (!r.has("title"))
                r.addProperty("title", "OK");
        } catch (Fail f) {
            r = o("state", f.state, "title", f.getMessage());
        }
        return r;
    }

    private void act(String a, Map<String, String> p, byte[] data, JsonObject r) {
        JsonObject u = opt(p);
        String me = u == null ? "" : str(u, "user_id"), id = s(p, "id");
        String[] m;
        if ((m = match("(article|audio|video)_hand(2?)(_cancel)?", a)) != null) {
            JsonObject it = item(id, m[1].equals("video") && m[2].isEmpty() ? "video" : m[2].isEmpty() ? m[1] : "vedio");
            toggle("h|" + need(p) + "|" + id, m[3] == null, it);
            r.addProperty("title", m[3] == null ? "Liked" : "Like removed");
        } else if ((m = match("(article|audio|video)_comment_(list|post|hand|hand_cancel)", a)) != null) {
            comment(m[1], m[2], id, p, u, r);
        } else if ((m = match("collection_(arcile|video|vedio|mall|audio)_(add|dell|list)", a)) != null) {
            List<String> l = list("col|" + need(p) + "|" + m[1]);
            if (m[2].equals("list")) {
                r.add("list", idRows(l, p, u));
            } else if (m[2].equals("add")) {
                item(id, m[1].equals("arcile") ? "article" : m[1]);
                if (l.contains(id))
                    throw err("Already in your collection");
                l.add(0, id);
                r.addProperty("title", "Added to your collection");
            } else {
                l.removeAll(sel(id));
                r.addProperty("title", "Removed from your collection");
            }
        } else if ((m = match("history_(arcile|video|vedio|mall|audio)_(list|clear)", a)) != null) {
            List<String> l = list("his|" + need(p) + "|" + m[1]);
            if (m[2].equals("list")) {
                r.add("list", idRows(l, p, u));
            } else {
                l.clear();
                r.addProperty("title", "History cleared");
            }
        } else if ((m = match("ulist_(comment|video|vedio)_(waste|wait|normal)_list", a)) != null) {
            need(p);
            final String st = m[2];
            if (m[1].equals("comment"))
                r.add("list", commentRows(find(comments, c -> me.equals(str(c, "user_id")) && st.equals(str(c, "status"))), p, u));
            else
                r.add("list", rows(query(m[1], "", "", it -> me.equals(str(it, "user_id")) && st.equals(status(it)), true), p, u));
        } else if ((m = match("ulist_(comment|video|vedio)_list_dell", a)) != null) {
            need(p);
            List<String> del = sel(id);
            Iterator<JsonObject> i = (m[1].equals("comment") ? comments : new ArrayList<>(items.values())).iterator();
            while (i.hasNext()) {
                JsonObject x = i.next();
                String xid = str(x, m[1].equals("comment") ? "id" : "info_id");
                if (!del.contains(xid) || !me.equals(str(x, "user_id")) || (!m[1].equals("comment") && !m[1].equals(str(x, "kind"))))
                    continue;
                if (status(x).equals("waste") && m[1].equals("comment"))
                    i.remove();
                else if (status(x).equals("waste"))
                    items.remove(xid);
                else
                    x.addProperty("status", "waste");
            }
            r.addProperty("title", "Deleted");
        } else if ((m = match("personal_(comment|vedio|video|article)_list", a)) != null) {
            final String uid = s(p, "uid");
            if (m[1].equals("comment"))
                r.add("list", commentRows(find(comments, c -> uid.equals(str(c, "user_id")) && "normal".equals(str(c, "status"))), p, u));
            else
                r.add("list", rows(query(m[1], s(p, "cat_id"), "", it -> uid.equals(str(it, "user_id")) && !status(it).equals("waste"), true), p, u));
        } else if ((m = match("login_fast_(wechat|qq|alipay)", a)) != null) {
            String sid = s(p, m[1].equals("qq") ? "openid" : "code");
            if (sid.isEmpty())
                throw err("Sign-in failed");
            JsonObject x = findUser(m[1] + "_id", sid);
            if (x == null) {
                pending = new String[]{m[1] + "_id", sid};
                r.addProperty("state", "bind_phone");
                r.addProperty("title", "Bind your phone number to finish signing in");
            } else {
                login(x, null, r);
            }
        } else if ((m = match("bind_(wechat|qq|alipay)", a)) != null) {
            need(p);
            String sid = s(p, m[1].equals("qq") ? "openid" : "code");
            JsonObject x = findUser(m[1] + "_id", sid);
            if (sid.isEmpty())
                throw err("Binding failed");
            if (x != null && x != u)
                throw err("This account is bound to another user");
            u.addProperty(m[1] + "_id", sid);
            r.addProperty("title", "Bound");
        } else {
            plain(a, p, data, u, me, id, r);
        }
    }

    private void plain(String a, Map<String, String> p, byte[] data, JsonObject u, String me, String id, JsonObject r) {
        switch (a) {
            case "category_store_type":
                r.add("type", seed.get("store_type"));
                break;
            case "public_get_ads":
                copy(seed.getAsJsonObject("ads"), r);
                break;
            case "check_ver_adnroid": {
                JsonObject v = seed.getAsJsonObject("version");
                r.add("data", o("ver_code", verCode, "title", v.get("title"), "down_url", v.get("down_url")));
                break;
            }
            case "category_list_all":
                copy(seed.getAsJsonObject("categories"), r);
                break;
            case "protocol_list":
                r.add("use_content", seed.get("protocol"));
                break;
            case "public_get_info": {
                JsonObject it = item(id);
                String k = str(it, "kind");
                r.add("info", o("info_id", id, "type", k.equals("vedio") ? "video" : k, "vertical", k.equals("vedio") ? "1" : "0", "thumb", it.get("thumb")));
                break;
            }
            case "sms_send_code":
            case "sms_bind_code": {
                String ph = s(p, "phone");
                if (!ph.matches("\\d{5,15}"))
                    throw err("Enter a valid phone number");
                int n = 4 + random.nextInt(3);
                String c = String.valueOf((int) Math.pow(10, n - 1) + random.nextInt(9 * (int) Math.pow(10, n - 1)));
                codes.put(ph, c);
                System.out.println("SMS code for " + ph + ": " + c);
                r.addProperty("title", "The code was sent");
                break;
            }
            case "login_fast_sms": {
                String ph = checkCode(p);
                JsonObject x = findUser("phone", ph);
                login(x == null ? newUser(ph) : x, null, r);
                break;
            }
            case "bind_phone": {
                String ph = checkCode(p);
                JsonObject owner = findUser("phone", ph);
                if (u == null) {
                    if (pending == null)
                        throw new Fail("login", "Please log in");
                    u = owner != null ? owner : newUser(ph);
                    u.addProperty(pending[0], pending[1]);
                    pending = null;
                    login(u, null, r);
                } else {
                    if (owner != null && owner != u)
                        throw err("This phone number is used by another account");
                    u.addProperty("phone", ph);
                    login(u, s(p, "access_token"), r);
                }
                r.addProperty("title", "Phone number bound");
                break;
            }
            case "user_info": {
                need(p);
                String ph = str(u, "phone");
                r.add("info", o("name", u.get("nickname"), "thumb", u.get("thumb"), "is_vip", u.get("is_vip"), "sex_txt", sexTxt(u),
                        "city_txt", region(str(u, "city_id"), " "), "sign_text", u.get("sign_text"), "phone", ph,
                        "wechat", bound(u, "wechat_id", ""), "qq", bound(u, "qq_id", ""), "bind_phone", ph.isEmpty() ? "Not bound" : "Bound",
                        "bind_wechat", bound(u, "wechat_id", "Not bound"), "bind_qq", bound(u, "qq_id", "Not bound"),
                        "bind_alipay", bound(u, "alipay_id", "Not bound")));
                break;
            }
            case "user_nick_name_edit":
            case "user_sex_edit":
            case "user_city_edit":
            case "user_sign_text_edit": {
                need(p);
                String k = a.equals("user_nick_name_edit") ? "name" : a.equals("user_sex_edit") ? "sex" : a.equals("user_city_edit") ? "city_id" : "sign_text";
                String v = s(p, k).trim();
                if ((k.equals("name") && v.isEmpty()) || (k.equals("sex") && !v.matches("[12]"))
                        || (k.equals("city_id") && !seed.getAsJsonObject("regions").has(v)))
                    throw err("Please check the value");
                u.addProperty(k.equals("name") ? "nickname" : k, v);
                r.addProperty("title", "Saved");
                break;
            }
            case "user_avatar_upload":
                need(p);
                u.addProperty("thumb", fileUrl(s(p, "hash")));
                r.addProperty("title", "Avatar changed");
                break;
            case "upload_image":
            case "upload_video": {
                need(p);
                if (data == null || data.length == 0)
                    throw err("No file received");
                String h = md5(data);
                files.put(h, data);
                for (String k : new String[]{"hash", "url", "http_min_url", "http_full_url"})
                    r.addProperty(k, k.equals("hash") ? h : fileUrl(h));
                r.addProperty("title", "Uploaded");
                break;
            }
            case "article_info_home":
            case "article_item_list": {
                String cat = s(p, "cat_id");
                r.add("list", rows(query(null, cat, "", it -> !str(it, "kind").equals("vedio"), false), p, u));
                if (page(p) == 1 && seed.getAsJsonObject("sliders").has(cat)) {
                    JsonArray sl = new JsonArray();
                    for (JsonElement e : seed.getAsJsonObject("sliders").getAsJsonArray(cat)) {
                        JsonObject x = row(items.get(e.getAsString()), u);
                        sl.add(o("info_id", x.get("info_id"), "title", x.get("title"), "is_free", x.has("is_free") ? x.get("is_free") : "0",
                                "type", x.get("vertical").getAsString().equals("1") ? "video_group" : x.get("type"), "thumb", x.get("thumb")));
                    }
                    r.add("slider", sl);
                }
                break;
            }
            case "article_info_list_search":
            case "article_vip_list":
                r.add("list", rows(query("article", s(p, "cat_id"), s(p, "key"), null, false), p, u));
                break;
            case "audio_info_list_search":
                r.add("list", rows(query("audio", s(p, "cat_id"), s(p, "key"), null, false), p, u));
                break;
            case "audio_vip_list":
                r.add("list", rows(query("audio", s(p, "cat_id"), "", it -> str(it, "is_free").equals("1"), false), p, u));
                break;
            case "video_info_list":
            case "video_info_list_search":
            case "video_vip_list":
                r.add("list", rows(query("video", s(p, "cat_id"), s(p, "key"), null, false), p, u));
                break;
            case "video_small_list":
            case "video_small_list_search":
                r.add("list", rows(query("vedio", s(p, "cat_id"), s(p, "key"), null, false), p, u));
                break;
            case "mall_list":
            case "mall_list_search": {
                String cat = s(p, "cat_id");
                r.add("list", rows(query("mall", cat, s(p, "key"), null, false), p, u));
                if (a.equals("mall_list") && page(p) == 1) {
                    JsonObject ads = seed.getAsJsonObject("mall_ads");
                    String k = cat.isEmpty() ? "10003" : cat;
                    r.add("ads", ads.has(k) ? ads.get(k) : new JsonArray());
                    r.add("category", k.equals("10003") ? seed.getAsJsonObject("categories").get("list_mall") : new JsonArray());
                }
                break;
            }
            case "article_hot_keywords":
            case "audio_hot_keywords":
            case "mall_hot_keywords":
            case "video_hot_small_keywords": {
                JsonArray w = new JsonArray();
                for (JsonElement e : seed.getAsJsonObject("hot_words").getAsJsonArray(a.startsWith("video") ? "vedio" : a.substring(0, a.indexOf('_'))))
                    w.add(o("title", e));
                r.add("words", w);
                break;
            }
            case "article_show": {
                JsonObject it = item(id, "article");
                copy(full(it, u), r);
                r.add("list", rows(related(it, "article", "video"), p, u));
                history(u, it);
                break;
            }
            case "audio_show": {
                JsonObject it = item(id, "audio");
                r.add("info", full(it, u));
                r.add("list", rows(related(it, "audio"), p, u));
                JsonArray t = new JsonArray();
                for (JsonElement e : it.getAsJsonArray("tracks")) {
                    JsonObject x = copy(e.getAsJsonObject(), new JsonObject());
                    x.addProperty("is_free", vip(u) ? "0" : str(x, "is_free"));
                    t.add(x);
                }
                r.add("collect", t);
                history(u, it);
                break;
            }
            case "video_show": {
                JsonObject it = item(id, "video");
                r.add("info", full(it, u));
                r.add("list", rows(related(it, "video"), p, u));
                history(u, it);
                break;
            }
            case "video_small_show": {
                JsonObject it = item(id, "vedio");
                List<JsonObject> all = query("vedio", "", "", null, false);
                List<JsonObject> next = new ArrayList<>(all.subList(all.indexOf(it) + 1, all.size()));
                int pg = page(p), from = Math.min((pg - 1) * 10, next.size());
                r.add("list", rows(next.subList(from, Math.min(from + 10, next.size())), null, u));
                if (pg == 1) {
                    r.add("info", full(it, u));
                    history(u, it);
                }
                break;
            }
            case "mall_show": {
                JsonObject it = item(id, "mall");
                r.add("info", full(it, u));
                r.add("comment_list", mallRows(id, null));
                history(u, it);
                break;
            }
            case "mall_comment_list":
                item(id, "mall");
                r.add("list", mallRows(id, p));
                break;
            case "video_play_url": {
                JsonObject it = item(id, "video", "vedio");
                r.add("info", o("play_url", it.get("play_url"), "free_time", it.has("free_time") ? it.get("free_time") : "0"));
                break;
            }
            case "follow_add":
            case "follow_dell": {
                String t = s(p, "user_id");
                if (!users.containsKey(t) || t.equals(need(p)))
                    throw err("You can't follow this user");
                toggle("f|" + me + "|" + t, a.equals("follow_add"), null);
                r.addProperty("title", a.equals("follow_add") ? "Followed" : "Unfollowed");
                break;
            }
            case "follow_list": {
                need(p);
                List<JsonObject> l = new ArrayList<>();
                for (String t : users.keySet())
                    if (marks.contains("f|" + me + "|" + t))
                        l.add(o("user_id", t, "account", acc(t, u)));
                r.add("list", arr(page(l, p)));
                break;
            }
            case "personal_get_info": {
                if (!users.containsKey(s(p, "uid")))
                    throw err("User not found");
                r.add("account", acc(s(p, "uid"), u));
                break;
            }
            case "message_list":
                need(p);
                r.add("list", arr(page(reverse(find(messages, x -> me.equals(str(x, "user_id")))), p)));
                break;
            case "message_view": {
                JsonObject x = mine(messages, id, need(p));
                x.addProperty("status", "1");
                r.add("info", x);
                break;
            }
            case "message_dell":
                need(p);
                messages.removeIf(x -> me.equals(str(x, "user_id")) && sel(id).contains(str(x, "id")));
                r.addProperty("title", "Deleted");
                break;
            case "address_list":
                need(p);
                r.add("list", arr(page(find(addresses, x -> me.equals(str(x, "user_id"))), p)));
                break;
            case "address_view":
                r.add("info", mine(addresses, id, need(p)));
                break;
            case "address_add":
            case "address_edit": {
                JsonObject x = a.equals("address_edit") ? mine(addresses, id, need(p)) : new JsonObject();
                need(p);
                for (String k : new String[]{"author", "phone", "address"})
                    if (s(p, k).trim().isEmpty())
                        throw err("Please fill in name, phone and address");
                if (!x.has("id")) {
                    x.addProperty("id", next());
                    x.addProperty("user_id", me);
                    addresses.add(x);
                }
                String city = s(p, "city_id");
                for (String k : new String[]{"author", "phone", "address", "id_card", "city_id"})
                    x.addProperty(k, s(p, k));
                String[] names = region(city, "\n").split("\n", -1);
                for (int i = 0; i < 3; i++)
                    x.addProperty("city_title_" + (3 - i), names.length == 3 ? names[i] : "");
                x.addProperty("full_address", (region(city, " ") + " " + s(p, "address")).trim());
                x.addProperty("defaults", "0");
                if (s(p, "defaults").equals("1"))
                    for (JsonObject y : addresses)
                        if (me.equals(str(y, "user_id")))
                            y.addProperty("defaults", y == x ? "1" : "0");
                fixDefault(me);
                copy(o("id", x.get("id"), "full_address", x.get("full_address"), "author", x.get("author"), "phone", x.get("phone"), "title", "Saved"), r);
                break;
            }
            case "address_dell":
                need(p);
                if (!addresses.removeIf(x -> me.equals(str(x, "user_id")) && ids(id).contains(str(x, "id"))))
                    throw err("Address not found");
                fixDefault(me);
                r.addProperty("title", "Deleted");
                break;
            case "order_mall_preview": {
                need(p);
                JsonObject g = item(id, "mall"), pr = price(g, s(p, "param"));
                int total = Math.max(1, num(s(p, "total"), 1));
                JsonObject ad = null;
                for (JsonObject x : addresses)
                    if (me.equals(str(x, "user_id")) && str(x, "defaults").equals("1"))
                        ad = x;
                r.add("info", o("address_id", ad == null ? "0" : ad.get("id"), "author", ad == null ? "" : ad.get("author"),
                        "phone", ad == null ? "" : ad.get("phone"), "address", ad == null ? "" : ad.get("full_address"),
                        "option_param", pr.get("option_param"), "title", g.get("title"), "price", pr.get("price"), "org_price", pr.get("org_price"),
                        "freight", g.get("freight"), "discount", g.get("discount"), "total", String.valueOf(total),
                        "pay_total", money(dbl(pr, "price") * total + dbl(g, "freight")), "thumb", g.get("thumb")));
                break;
            }
            case "order_mall_buy": {
                need(p);
                JsonObject g = item(id, "mall"), pr = price(g, s(p, "param")), ad = mine(addresses, s(p, "address_id"), me);
                String type = payType(p);
                int total = Math.max(1, num(s(p, "total"), 1));
                JsonObject x = o("id", next(), "kind", "mall", "user_id", me, "goods_id", id, "type", "order", "title", g.get("title"),
                        "thumb", g.get("thumb"), "price", pr.get("price"), "org_price", pr.get("org_price"), "freight", g.get("freight"),
                        "discount", g.get("discount"), "total", String.valueOf(total), "param", s(p, "param"), "option_param", pr.get("option_param"),
                        "pay_total", money(dbl(pr, "price") * total + dbl(g, "freight")), "note", s(p, "note"), "author", ad.get("author"),
                        "phone", ad.get("phone"), "address", ad.get("full_address"), "address_id", ad.get("id"), "pay_type", type);
                order(x, r);
                break;
            }
            case "vip_add_info": {
                need(p);
                JsonObject plan = null;
                for (JsonElement e : seed.getAsJsonObject("vip").getAsJsonArray("plans"))
                    if (str(e.getAsJsonObject(), "id").equals(id))
                        plan = e.getAsJsonObject();
                if (plan == null)
                    throw err("Choose a plan");
                order(o("id", next(), "kind", "vip", "user_id", me, "plan_id", id, "type", "order", "title", "VIP " + str(plan, "title"),
                        "thumb", new JsonArray(), "price", plan.get("price"), "org_price", plan.get("price"), "freight", "0.00", "discount", "0",
                        "total", "1", "pay_total", plan.get("price"), "note", "", "author", "", "phone", str(u, "phone"), "address", "",
                        "pay_type", payType(p)), r);
                break;
            }
            case "order_list": {
                need(p);
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject x : reverse(find(orders, x -> me.equals(str(x, "user_id")) && str(x, "kind").equals("mall"))))
                    l.add(o("type", "order", "info_id", x.get("id"), "title", x.get("title"), "price", x.get("price"), "discount", x.get("discount"),
                            "duration", x.get("duration"), "vertical", "7", "thumb", x.get("thumb"), "total", x.get("total"), "pay_total", x.get("pay_total")));
                r.add("list", arr(page(l, p)));
                break;
            }
            case "order_read": {
                JsonObject x = copy(mine(orders, id, need(p)), new JsonObject());
                x.addProperty("info_id", str(x, "id"));
                r.add("info", x);
                r.add("list", rows(query("mall", "", "", it -> !str(it, "info_id").equals(str(x, "goods_id")), false), p, u));
                break;
            }
            case "pay_info_plus_list": {
                need(p);
                Map<String, JsonArray> groups = new LinkedHashMap<>();
                for (JsonObject b : reverse(find(bills, b -> me.equals(str(b, "user_id"))))) {
                    if (!groups.containsKey(str(b, "group")))
                        groups.put(str(b, "group"), new JsonArray());
                    groups.get(str(b, "group")).add(b);
                }
                JsonArray l = new JsonArray();
                for (Map.Entry<String, JsonArray> e : groups.entrySet())
                    l.add(o("title", e.getKey(), "min_list", e.getValue()));
                r.add("list", l);
                break;
            }
            case "vip_home_info": {
                JsonObject vip = seed.getAsJsonObject("vip");
                r.add("vip_info", o("is_enabled", vip(u) ? "1" : "0", "vip_start_time", u == null ? "" : u.get("vip_start_time"),
                        "vip_end_time", u == null ? "" : u.get("vip_end_time")));
                r.add("vip_content", vip.get("content"));
                r.add("vip_list", vip.get("plans"));
                r.add("permissions", vip.get("permissions"));
                for (String k : new String[]{"article", "audio", "video"}) {
                    List<JsonObject> l = new ArrayList<>();
                    for (JsonElement e : vip.getAsJsonArray(k))
                        if (items.containsKey(e.getAsString()))
                            l.add(items.get(e.getAsString()));
                    r.add(k, rows(l, null, u));
                }
                break;
            }
            case "feedback_add":
            case "report_post_mall": {
                need(p);
                if (s(p, "content").trim().isEmpty())
                    throw err("Please write something");
                JsonArray pics = new JsonArray();
                for (String h : ids(s(p, "thumb_list")))
                    pics.add(fileUrl(h));
                feedback.add(o("user_id", me, "action", a, "id", id, "content", s(p, "content"), "vercode", s(p, "vercode"),
                        "phone", s(p, "phone"), "thumb_list", pics, "time", now("yyyy-MM-dd HH:mm")));
                r.addProperty("title", "Thank you, we received it");
                break;
            }
            case "video_uploads_post": {
                need(p);
                String v = fileUrl(s(p, "hash")), cover = s(p, "thumb_list").isEmpty() ? "{base}/img/cover.png" : fileUrl(s(p, "thumb_list"));
                String nid = next();
                items.put(nid, o("kind", "vedio", "info_id", nid, "cats", new JsonArray(), "status", "wait", "title", s(p, "title"),
                        "thumb", arr1(cover), "play_url", v, "width", "720", "height", "1280", "hand", "0", "user_id", me,
                        "update_time", now("yyyy-MM-dd HH:mm"), "share_thumb", arr1(cover), "share_url", "{base}/web/short" + nid));
                r.addProperty("title", "Sent for review");
                break;
            }
            default:
                throw err("Unknown action");
        }
    }

    // ---- users and sign-in

    private JsonObject fill(JsonObject u) {
        for (String k : new String[]{"phone", "nickname", "thumb", "sex", "city_id", "sign_text", "wechat_id", "qq_id", "alipay_id", "is_vip",
                "vip_start_time", "vip_end_time"})
            if (!u.has(k))
                u.addProperty(k, k.equals("is_vip") ? "0" : k.equals("thumb") ? "{base}/img/avatar.png" : "");
        return u;
    }

    private JsonObject newUser(String phone) {
        String uid = next();
        JsonObject u = fill(o("user_id", uid, "phone", phone, "nickname", "User " + phone.substring(Math.max(0, phone.length() - 4))));
        users.put(uid, u);
        JsonObject nu = seed.getAsJsonObject("new_user");
        for (JsonElement e : nu.getAsJsonArray("messages"))
            messages.add(o("id", next(), "user_id", uid, "title", e.getAsJsonObject().get("title"), "content", e.getAsJsonObject().get("content"),
                    "update_time_txt", now("yyyy-MM-dd HH:mm"), "status", "0", "type", "system"));
        for (JsonElement e : nu.getAsJsonArray("collection_vedio"))
            list("col|" + uid + "|vedio").add(e.getAsString());
        return u;
    }

    private void login(JsonObject u, String token, JsonObject r) {
        if (token == null || !tokens.containsKey(token)) {
            token = md5((random.nextLong() + ":" + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
            tokens.put(token, str(u, "user_id"));
        }
        r.addProperty("title", "Signed in");
        r.addProperty("access_token", token);
        r.add("account", o("user_id", u.get("user_id"), "nickname", u.get("nickname"), "thumb", u.get("thumb"), "sex_txt", sexTxt(u),
                "vip", vip(u) ? u.get("vip_end_time") : "0"));
    }

    private String checkCode(Map<String, String> p) {
        String ph = s(p, "phone"), c = s(p, "code");
        if (c.isEmpty() || !c.equals(codes.get(ph)))
            throw err("The code is wrong");
        return ph;
    }

    private JsonObject findUser(String k, String v) {
        for (JsonObject u : users.values())
            if (!v.isEmpty() && v.equals(str(u, k)))
                return u;
        return null;
    }

    private JsonObject opt(Map<String, String> p) {
        String uid = tokens.get(s(p, "access_token"));
        return uid == null ? null : users.get(uid);
    }

    /** The signed-in user's id, or a "login" reply. */
    private String need(Map<String, String> p) {
        JsonObject u = opt(p);
        if (u == null)
            throw new Fail("login", "Please log in");
        return str(u, "user_id");
    }

    private static boolean vip(JsonObject u) {
        return u != null && "1".equals(str(u, "is_vip"));
    }

    private static String sexTxt(JsonObject u) {
        String s = str(u, "sex");
        return s.equals("1") ? "Male" : s.equals("2") ? "Female" : "";
    }

    private static String bound(JsonObject u, String k, String none) {
        return str(u, k).isEmpty() ? none : "Bound";
    }

    private String region(String id, String sep) {
        JsonArray a = seed.getAsJsonObject("regions").getAsJsonArray(id);
        if (a == null)
            return "";
        return a.get(0).getAsString() + sep + a.get(1).getAsString() + sep + a.get(2).getAsString();
    }

    /** ACC of a user, with follow_status as seen by the viewer. */
    private JsonObject acc(String uid, JsonObject viewer) {
        JsonObject u = users.get(uid);
        if (u == null)
            return o("user_id", uid, "nickname", "", "thumb", "{base}/img/avatar.png", "sign_text", "");
        int fans = 0, follows = 0, posts = 0;
        for (String k : marks) {
            if (k.startsWith("f|" + uid + "|"))
                follows++;
            if (k.startsWith("f|") && k.endsWith("|" + uid))
                fans++;
        }
        for (JsonObject it : items.values())
            if (uid.equals(str(it, "user_id")) && !status(it).equals("waste") && !str(it, "kind").equals("mall"))
                posts++;
        return o("user_id", uid, "nickname", u.get("nickname"), "thumb", u.get("thumb"), "sign_text", u.get("sign_text"), "sex_txt", sexTxt(u),
                "vip", vip(u) ? u.get("vip_end_time") : "0", "follow_status", flag(viewer != null && marks.contains("f|" + str(viewer, "user_id") + "|" + uid)),
                "fan_count", String.valueOf(fans), "follow_count", String.valueOf(follows), "post_count", String.valueOf(posts));
    }

    // ---- content

    private JsonObject item(String id, String... kinds) {
        JsonObject it = items.get(id);
        if (it == null || (kinds.length > 0 && !Arrays.asList(kinds).contains(str(it, "kind"))))
            throw err("Not found");
        return it;
    }

    private static String status(JsonObject it) {
        return it.has("status") ? str(it, "status") : "normal";
    }

    /** Items of a kind (null = any, groups too), published unless anyStatus, in a category, with key in the title. */
    private List<JsonObject> query(String kind, String cat, String key, Predicate<JsonObject> extra, boolean anyStatus) {
        List<JsonObject> l = new ArrayList<>();
        String k = key.toLowerCase(Locale.ROOT);
        for (JsonObject it : items.values()) {
            if ((kind == null || kind.equals(str(it, "kind"))) && (anyStatus || status(it).equals("normal"))
                    && (cat.isEmpty() || it.getAsJsonArray("cats").contains(new JsonPrimitive(cat)))
                    && (k.isEmpty() || str(it, "title").toLowerCase(Locale.ROOT).contains(k)) && (extra == null || extra.test(it)))
                l.add(it);
        }
        return l;
    }

    /** Up to 10 other published items of these kinds, those sharing a category first. */
    private List<JsonObject> related(JsonObject it, String... kinds) {
        List<JsonObject> l = new ArrayList<>(), rest = new ArrayList<>();
        for (JsonObject x : items.values())
            if (x != it && Arrays.asList(kinds).contains(str(x, "kind")) && status(x).equals("normal")) {
                boolean shared = false;
                for (JsonElement c : x.getAsJsonArray("cats"))
                    shared |= it.getAsJsonArray("cats").contains(c);
                (shared ? l : rest).add(x);
            }
        l.addAll(rest);
        return l.subList(0, Math.min(10, l.size()));
    }

    /** A list row of an item (HOME/ART/VID/SV/AUD/MALL shapes), with the viewer's flags. */
    private JsonObject row(JsonObject it, JsonObject u) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : it.entrySet())
            if (!HIDDEN.contains(e.getKey()) && !HEAVY.contains(e.getKey()))
                r.add(e.getKey(), e.getValue());
        String kind = str(it, "kind"), id = str(it, "info_id"), me = u == null ? "" : str(u, "user_id");
        if (kind.equals("group")) {
            if (it.has("ref")) {
                for (JsonObject c : mallComments)
                    if (str(c, "id").equals(str(it, "ref")))
                        return mallRow(c);
            }
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : it.getAsJsonArray("ids"))
                if (items.containsKey(e.getAsString()) && status(items.get(e.getAsString())).equals("normal"))
                    l.add(items.get(e.getAsString()));
            r.add("list", rows(l, null, u));
            return r;
        }
        if (!r.has("type"))
            r.addProperty("type", kind.equals("vedio") ? "video" : kind);
        if (!r.has("vertical"))
            r.addProperty("vertical", kind.equals("vedio") ? "1" : "0");
        if (it.has("is_free"))
            r.addProperty("is_free", vip(u) ? "0" : str(it, "is_free"));
        int n = 0;
        for (JsonObject c : comments)
            if (id.equals(str(c, "info_id")) && !kind.equals("mall") && "normal".equals(str(c, "status")))
                n++;
        if (kind.equals("mall"))
            for (JsonObject c : mallComments)
                if (id.equals(str(c, "info_id")))
                    n++;
        r.addProperty("comment", String.valueOf(n));
        if (!r.has("hand"))
            r.addProperty("hand", "0");
        r.addProperty("hand_status", flag(marks.contains("h|" + me + "|" + id)));
        r.addProperty("collection_status", flag(list("col|" + me + "|" + (kind.equals("article") ? "arcile" : kind)).contains(id)));
        r.addProperty("follow_status", flag(marks.contains("f|" + me + "|" + str(it, "user_id"))));
        r.add("account", acc(str(it, "user_id"), u));
        return r;
    }

    /** Row plus the detail fields, for the *_show actions. */
    private JsonObject full(JsonObject it, JsonObject u) {
        JsonObject r = row(it, u);
        for (String k : HEAVY)
            if (it.has(k))
                r.add(k, it.get(k));
        return r;
    }

    private JsonArray rows(List<JsonObject> l, Map<String, String> p, JsonObject u) {
        JsonArray a = new JsonArray();
        for (JsonObject it : p == null ? l : page(l, p))
            a.add(row(it, u));
        return a;
    }

    private JsonArray idRows(List<String> ids, Map<String, String> p, JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (String i : ids)
            if (items.containsKey(i))
                l.add(items.get(i));
        return rows(l, p, u);
    }

    private void history(JsonObject u, JsonObject it) {
        if (u == null)
            return;
        String k = str(it, "kind");
        List<String> l = list("his|" + str(u, "user_id") + "|" + (k.equals("article") ? "arcile" : k));
        l.remove(str(it, "info_id"));
        l.add(0, str(it, "info_id"));
    }

    /** Adds (on) or removes a like/follow mark and moves the item's hand count. */
    private void toggle(String mark, boolean on, JsonObject it) {
        if (on ? !marks.add(mark) : !marks.remove(mark))
            throw err(on ? "Already done" : "Not done yet");
        if (it != null)
            it.addProperty("hand", String.valueOf(Math.max(0, num(str(it, "hand"), 0) + (on ? 1 : -1))));
    }

    // ---- comments

    private void comment(String kind, String op, String id, Map<String, String> p, JsonObject u, JsonObject r) {
        String[] kinds = kind.equals("video") ? new String[]{"video", "vedio"} : new String[]{kind};
        if (op.equals("list")) {
            item(id, kinds);
            r.add("list", commentRows(reverse(find(comments, c -> kind.equals(str(c, "kind")) && id.equals(str(c, "info_id"))
                    && "normal".equals(str(c, "status")))), p, u));
        } else if (op.equals("post")) {
            String me = need(p);
            item(id, kinds);
            if (s(p, "content").trim().isEmpty())
                throw err("Please write a comment");
            comments.add(o("id", next(), "kind", kind, "info_id", id, "user_id", me, "content", s(p, "content"),
                    "update_time", now("yyyy-MM-dd HH:mm"), "hand", "0", "status", "normal"));
            r.addProperty("title", "Comment posted");
        } else {
            String me = need(p);
            JsonObject c = null;
            for (JsonObject x : comments)
                if (str(x, "id").equals(id) && str(x, "kind").equals(kind))
                    c = x;
            if (c == null)
                throw err("Not found");
            toggle("c|" + me + "|" + id, op.equals("hand"), c);
            r.addProperty("title", op.equals("hand") ? "Liked" : "Like removed");
        }
    }

    /** CMT and MYCMT rows: id and info_id are both the comment id; title is the commented item's. */
    private JsonArray commentRows(List<JsonObject> l, Map<String, String> p, JsonObject u) {
        JsonArray a = new JsonArray();
        String me = u == null ? "" : str(u, "user_id");
        for (JsonObject c : page(l, p)) {
            JsonObject it = items.get(str(c, "info_id"));
            a.add(o("id", c.get("id"), "info_id", c.get("id"), "type", "comment", "title", it == null ? "" : it.get("title"), "content", c.get("content"),
                    "update_time", c.get("update_time"), "hand", c.get("hand"), "hand_status", flag(marks.contains("c|" + me + "|" + str(c, "id"))),
                    "status", c.get("status"), "account", acc(str(c, "user_id"), u)));
        }
        return a;
    }

    private JsonObject mallRow(JsonObject c) {
        return o("type", "mall_comment", "id", c.get("id"), "info_id", c.get("info_id"), "title", c.get("title"), "thumb", c.get("thumb"),
                "account", acc(str(c, "user_id"), null));
    }

    private JsonArray mallRows(String id, Map<String, String> p) {
        List<JsonObject> l = find(mallComments, c -> id.equals(str(c, "info_id")));
        JsonArray a = new JsonArray();
        for (JsonObject c : p == null ? l.subList(0, Math.min(3, l.size())) : page(l, p))
            a.add(mallRow(c));
        return a;
    }

    // ---- orders and bills

    /** Price of the goods for the chosen option values "v1,v2,": params_price key is the values ascending, joined by "_". */
    private JsonObject price(JsonObject g, String param) {
        List<Integer> v = new ArrayList<>();
        for (String s : ids(param))
            v.add(num(s, -1));
        Collections.sort(v);
        StringBuilder key = new StringBuilder(), text = new StringBuilder();
        for (Integer i : v)
            key.append(key.length() > 0 ? "_" : "").append(i);
        for (JsonElement grp : g.getAsJsonArray("params_list"))
            for (JsonElement e : grp.getAsJsonObject().getAsJsonArray("list"))
                if (v.contains(num(str(e.getAsJsonObject(), "value"), -2)))
                    text.append(text.length() > 0 ? ", " : "").append(str(grp.getAsJsonObject(), "title")).append(": ").append(str(e.getAsJsonObject(), "title"));
        if (g.getAsJsonArray("params_price").size() == 0)
            return o("price", g.get("price"), "org_price", g.get("org_price"), "option_param", "");
        for (JsonElement e : g.getAsJsonArray("params_price"))
            if (str(e.getAsJsonObject(), "value").equals(key.toString()))
                return o("price", e.getAsJsonObject().get("price"), "org_price", e.getAsJsonObject().get("org_price"), "option_param", text.toString());
        throw err("Please choose the options");
    }

    private static String payType(Map<String, String> p) {
        String t = s(p, "type");
        if (!t.equals("alipay_app") && !t.equals("wechat_app"))
            throw err("Choose a payment method");
        return t;
    }

    /** Stores an unpaid order (goods or VIP plan), adds its bill row and answers PAY. */
    private void order(JsonObject x, JsonObject r) {
        String time = now("yyyy-MM-dd HH:mm:ss"), id = str(x, "id"), nonce = md5(String.valueOf(random.nextLong()).getBytes(StandardCharsets.UTF_8));
        x.addProperty("duration", "Unpaid");
        x.addProperty("input_time", time);
        x.addProperty("update_time", "");
        x.addProperty("express_type", "");
        x.addProperty("express_id", "");
        orders.add(x);
        String pay = str(x, "pay_type").equals("alipay_app") ? "Alipay" : "WeChat";
        bills.add(o("user_id", x.get("user_id"), "group", now("yyyy-MM"), "title", x.get("title"), "infos2", "Unpaid", "infos3", time,
                "price", x.get("pay_total"), "params", arr(Arrays.asList(o("title", "Order no.", "value", id), o("title", "Payment", "value", pay),
                        o("title", "Status", "value", "Unpaid")))));
        String ts = String.valueOf(System.currentTimeMillis() / 1000), order = "out_trade_no=" + id + "&total_amount=" + str(x, "pay_total")
                + "&subject=" + str(x, "title") + "&timestamp=" + ts;
        copy(o("id", id, "out_trade_no", id, "price", x.get("pay_total"), "orderString", order, "partnerid", "test-partner", "prepayid", "wx" + id,
                "package", "Sign=WXPay", "noncestr", nonce, "timestamp", ts,
                "sign", md5((order + nonce).getBytes(StandardCharsets.UTF_8)), "title", "Order created"), r);
    }

    private void fixDefault(String me) {
        JsonObject first = null;
        for (JsonObject x : addresses)
            if (me.equals(str(x, "user_id"))) {
                if (str(x, "defaults").equals("1"))
                    return;
                if (first == null)
                    first = x;
            }
        if (first != null)
            first.addProperty("defaults", "1");
    }

    // ---- small helpers

    private List<String> list(String key) {
        if (!lists.containsKey(key))
            lists.put(key, new ArrayList<String>());
        return lists.get(key);
    }

    private JsonObject mine(List<JsonObject> l, String id, String me) {
        for (JsonObject x : l)
            if (str(x, "id").equals(id) && str(x, "user_id").equals(me))
                return x;
        throw err(l == addresses ? "Please choose a delivery address" : "Not found");
    }

    private String fileUrl(String hash) {
        if (!files.containsKey(hash))
            throw err("Upload the file first");
        return "{base}/files/" + hash;
    }

    private String next() {
        return String.valueOf(++seq);
    }

    private static List<JsonObject> find(List<JsonObject> l, Predicate<JsonObject> f) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject x : l)
            if (f.test(x))
                r.add(x);
        return r;
    }

    private static <T> List<T> reverse(List<T> l) {
        Collections.reverse(l);
        return l;
    }

    private static int page(Map<String, String> p) {
        return Math.max(1, num(s(p, "page"), 1));
    }

    private static <T> List<T> page(List<T> l, Map<String, String> p) {
        int limit = Math.max(1, num(s(p, "limit"), 20)), from = Math.min((page(p) - 1) * limit, l.size());
        return l.subList(from, Math.min(from + limit, l.size()));
    }

    private static List<String> ids(String s) {
        List<String> l = new ArrayList<>();
        for (String x : s.split(","))
            if (!x.trim().isEmpty())
                l.add(x.trim());
        return l;
    }

    /** The selected ids of a delete, at least one. */
    private static List<String> sel(String s) {
        if (ids(s).isEmpty())
            throw err("Nothing selected");
        return ids(s);
    }

    private static String[] match(String re, String a) {
        Matcher m = Pattern.compile(re).matcher(a);
        if (!m.matches())
            return null;
        String[] g = new String[m.groupCount() + 1];
        for (int i = 0; i <= m.groupCount(); i++)
            g[i] = m.group(i);
        return g;
    }

    static Fail err(String title) {
        return new Fail("error", title);
    }

    private static String s(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static double dbl(JsonObject o, String k) {
        try {
            return Double.parseDouble(str(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    private static String now(String f) {
        return new SimpleDateFormat(f, Locale.US).format(new Date());
    }

    private static String md5(byte[] b) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b))
                s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static JsonObject copy(JsonObject from, JsonObject to) {
        for (Map.Entry<String, JsonElement> e : from.entrySet())
            to.add(e.getKey(), e.getValue());
        return to;
    }

    private static JsonArray arr(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject x : l)
            a.add(x);
        return a;
    }

    private static JsonArray arr1(String s) {
        JsonArray a = new JsonArray();
        a.add(s);
        return a;
    }

    /** A JSON object from key/value pairs; scalars become JSON strings, null becomes "". */
    static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            r.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : new JsonPrimitive(v == null ? "" : v.toString()));
        }
        return r;
    }
}
