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

    public synchronized JsonObject handle(String action, Map<String, String> params, byte[] data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("state", "normal");
        try {
            act(action, params, data, reply);
            if (!reply.has("title"))
                reply.addProperty("title", "OK");
        } catch (Fail f) {
            reply = json("state", f.state, "title", f.getMessage());
        }
        return reply;
    }

    private void act(String action, Map<String, String> params, byte[] data, JsonObject reply) {
        JsonObject user = signedInUser(params);
        String me = user == null ? "" : str(user, "user_id"), id = param(params, "id");
        String[] m;
        if ((m = match("(article|audio|video)_hand(2?)(_cancel)?", action)) != null) {
            JsonObject it = item(id, m[1].equals("video") && m[2].isEmpty() ? "video" : m[2].isEmpty() ? m[1] : "vedio");
            toggle("h|" + signedInId(params) + "|" + id, m[3] == null, it);
            reply.addProperty("title", m[3] == null ? "Liked" : "Like removed");
        } else if ((m = match("(article|audio|video)_comment_(list|post|hand|hand_cancel)", action)) != null) {
            comment(m[1], m[2], id, params, user, reply);
        } else if ((m = match("collection_(arcile|video|vedio|mall|audio)_(add|dell|list)", action)) != null) {
            List<String> l = list("col|" + signedInId(params) + "|" + m[1]);
            if (m[2].equals("list")) {
                reply.add("list", idRows(l, params, user));
            } else if (m[2].equals("add")) {
                item(id, m[1].equals("arcile") ? "article" : m[1]);
                if (l.contains(id))
                    throw err("Already in your collection");
                l.add(0, id);
                reply.addProperty("title", "Added to your collection");
            } else {
                l.removeAll(selected(id));
                reply.addProperty("title", "Removed from your collection");
            }
        } else if ((m = match("history_(arcile|video|vedio|mall|audio)_(list|clear)", action)) != null) {
            List<String> l = list("his|" + signedInId(params) + "|" + m[1]);
            if (m[2].equals("list")) {
                reply.add("list", idRows(l, params, user));
            } else {
                l.clear();
                reply.addProperty("title", "History cleared");
            }
        } else if ((m = match("ulist_(comment|video|vedio)_(waste|wait|normal)_list", action)) != null) {
            signedInId(params);
            final String st = m[2];
            if (m[1].equals("comment"))
                reply.add("list", commentRows(find(comments, c -> me.equals(str(c, "user_id")) && st.equals(str(c, "status"))), params, user));
            else
                reply.add("list", rows(query(m[1], "", "", it -> me.equals(str(it, "user_id")) && st.equals(status(it)), true), params, user));
        } else if ((m = match("ulist_(comment|video|vedio)_list_dell", action)) != null) {
            signedInId(params);
            List<String> del = selected(id);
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
            reply.addProperty("title", "Deleted");
        } else if ((m = match("personal_(comment|vedio|video|article)_list", action)) != null) {
            final String uid = param(params, "uid");
            if (m[1].equals("comment"))
                reply.add("list", commentRows(find(comments, c -> uid.equals(str(c, "user_id")) && "normal".equals(str(c, "status"))), params, user));
            else
                reply.add("list", rows(query(m[1], param(params, "cat_id"), "", it -> uid.equals(str(it, "user_id")) && !status(it).equals("waste"), true), params, user));
        } else if ((m = match("login_fast_(wechat|qq|alipay)", action)) != null) {
            String sid = param(params, m[1].equals("qq") ? "openid" : "code");
            if (sid.isEmpty())
                throw err("Sign-in failed");
            JsonObject x = findUser(m[1] + "_id", sid);
            if (x == null) {
                pending = new String[]{m[1] + "_id", sid};
                reply.addProperty("state", "bind_phone");
                reply.addProperty("title", "Bind your phone number to finish signing in");
            } else {
                login(x, null, reply);
            }
        } else if ((m = match("bind_(wechat|qq|alipay)", action)) != null) {
            signedInId(params);
            String sid = param(params, m[1].equals("qq") ? "openid" : "code");
            JsonObject x = findUser(m[1] + "_id", sid);
            if (sid.isEmpty())
                throw err("Binding failed");
            if (x != null && x != user)
                throw err("This account is bound to another user");
            user.addProperty(m[1] + "_id", sid);
            reply.addProperty("title", "Bound");
        } else {
            plain(action, params, data, user, me, id, reply);
        }
    }

    private void plain(String action, Map<String, String> params, byte[] data, JsonObject user, String me, String id, JsonObject reply) {
        switch (action) {
            case "category_store_type":
                reply.add("type", seed.get("store_type"));
                break;
            case "public_get_ads":
                copy(seed.getAsJsonObject("ads"), reply);
                break;
            case "check_ver_adnroid": {
                JsonObject v = seed.getAsJsonObject("version");
                reply.add("data", json("ver_code", verCode, "title", v.get("title"), "down_url", v.get("down_url")));
                break;
            }
            case "category_list_all":
                copy(seed.getAsJsonObject("categories"), reply);
                break;
            case "protocol_list":
                reply.add("use_content", seed.get("protocol"));
                break;
            case "public_get_info": {
                JsonObject it = item(id);
                String k = str(it, "kind");
                reply.add("info", json("info_id", id, "type", k.equals("vedio") ? "video" : k, "vertical", k.equals("vedio") ? "1" : "0", "thumb", it.get("thumb")));
                break;
            }
            case "sms_send_code":
            case "sms_bind_code": {
                String ph = param(params, "phone");
                if (!ph.matches("\\d{5,15}"))
                    throw err("Enter a valid phone number");
                int n = 4 + random.nextInt(3);
                String c = String.valueOf((int) Math.pow(10, n - 1) + random.nextInt(9 * (int) Math.pow(10, n - 1)));
                codes.put(ph, c);
                // The code only goes to standard output and into codes, where lastCode reads it
                // back; no text message is sent, whereas the app's real flow expects the user to
                // receive the code by SMS.
                System.out.println("SMS code for " + ph + ": " + c);
                reply.addProperty("title", "The code was sent");
                break;
            }
            case "login_fast_sms": {
                String ph = checkCode(params);
                JsonObject x = findUser("phone", ph);
                login(x == null ? newUser(ph) : x, null, reply);
                break;
            }
            case "bind_phone": {
                String ph = checkCode(params);
                JsonObject owner = findUser("phone", ph);
                if (user == null) {
                    if (pending == null)
                        throw new Fail("login", "Please log in");
                    user = owner != null ? owner : newUser(ph);
                    user.addProperty(pending[0], pending[1]);
                    pending = null;
                    login(user, null, reply);
                } else {
                    if (owner != null && owner != user)
                        throw err("This phone number is used by another account");
                    user.addProperty("phone", ph);
                    login(user, param(params, "access_token"), reply);
                }
                reply.addProperty("title", "Phone number bound");
                break;
            }
            case "user_info": {
                signedInId(params);
                String ph = str(user, "phone");
                reply.add("info", json("name", user.get("nickname"), "thumb", user.get("thumb"), "is_vip", user.get("is_vip"), "sex_txt", sexTxt(user),
                        "city_txt", region(str(user, "city_id"), " "), "sign_text", user.get("sign_text"), "phone", ph,
                        "wechat", bound(user, "wechat_id", ""), "qq", bound(user, "qq_id", ""), "bind_phone", ph.isEmpty() ? "Not bound" : "Bound",
                        "bind_wechat", bound(user, "wechat_id", "Not bound"), "bind_qq", bound(user, "qq_id", "Not bound"),
                        "bind_alipay", bound(user, "alipay_id", "Not bound")));
                break;
            }
            case "user_nick_name_edit":
            case "user_sex_edit":
            case "user_city_edit":
            case "user_sign_text_edit": {
                signedInId(params);
                String k = action.equals("user_nick_name_edit") ? "name" : action.equals("user_sex_edit") ? "sex" : action.equals("user_city_edit") ? "city_id" : "sign_text";
                String v = param(params, k).trim();
                if ((k.equals("name") && v.isEmpty()) || (k.equals("sex") && !v.matches("[12]"))
                        || (k.equals("city_id") && !seed.getAsJsonObject("regions").has(v)))
                    throw err("Please check the value");
                user.addProperty(k.equals("name") ? "nickname" : k, v);
                reply.addProperty("title", "Saved");
                break;
            }
            case "user_avatar_upload":
                signedInId(params);
                user.addProperty("thumb", fileUrl(param(params, "hash")));
                reply.addProperty("title", "Avatar changed");
                break;
            case "upload_image":
            case "upload_video": {
                signedInId(params);
                if (data == null || data.length == 0)
                    throw err("No file received");
                String h = md5(data);
                files.put(h, data);
                for (String k : new String[]{"hash", "url", "http_min_url", "http_full_url"})
                    reply.addProperty(k, k.equals("hash") ? h : fileUrl(h));
                reply.addProperty("title", "Uploaded");
                break;
            }
            case "article_info_home":
            case "article_item_list": {
                String cat = param(params, "cat_id");
                reply.add("list", rows(query(null, cat, "", it -> !str(it, "kind").equals("vedio"), false), params, user));
                if (page(params) == 1 && seed.getAsJsonObject("sliders").has(cat)) {
                    JsonArray sl = new JsonArray();
                    for (JsonElement e : seed.getAsJsonObject("sliders").getAsJsonArray(cat)) {
                        JsonObject x = row(items.get(e.getAsString()), user);
                        sl.add(json("info_id", x.get("info_id"), "title", x.get("title"), "is_free", x.has("is_free") ? x.get("is_free") : "0",
                                "type", x.get("vertical").getAsString().equals("1") ? "video_group" : x.get("type"), "thumb", x.get("thumb")));
                    }
                    reply.add("slider", sl);
                }
                break;
            }
            case "article_info_list_search":
            case "article_vip_list":
                reply.add("list", rows(query("article", param(params, "cat_id"), param(params, "key"), null, false), params, user));
                break;
            case "audio_info_list_search":
                reply.add("list", rows(query("audio", param(params, "cat_id"), param(params, "key"), null, false), params, user));
                break;
            case "audio_vip_list":
                reply.add("list", rows(query("audio", param(params, "cat_id"), "", it -> str(it, "is_free").equals("1"), false), params, user));
                break;
            case "video_info_list":
            case "video_info_list_search":
            case "video_vip_list":
                reply.add("list", rows(query("video", param(params, "cat_id"), param(params, "key"), null, false), params, user));
                break;
            case "video_small_list":
            case "video_small_list_search":
                reply.add("list", rows(query("vedio", param(params, "cat_id"), param(params, "key"), null, false), params, user));
                break;
            case "mall_list":
            case "mall_list_search": {
                String cat = param(params, "cat_id");
                reply.add("list", rows(query("mall", cat, param(params, "key"), null, false), params, user));
                if (action.equals("mall_list") && page(params) == 1) {
                    JsonObject ads = seed.getAsJsonObject("mall_ads");
                    String k = cat.isEmpty() ? "10003" : cat;
                    reply.add("ads", ads.has(k) ? ads.get(k) : new JsonArray());
                    reply.add("category", k.equals("10003") ? seed.getAsJsonObject("categories").get("list_mall") : new JsonArray());
                }
                break;
            }
            case "article_hot_keywords":
            case "audio_hot_keywords":
            case "mall_hot_keywords":
            case "video_hot_small_keywords": {
                JsonArray w = new JsonArray();
                for (JsonElement e : seed.getAsJsonObject("hot_words").getAsJsonArray(action.startsWith("video") ? "vedio" : action.substring(0, action.indexOf('_'))))
                    w.add(json("title", e));
                reply.add("words", w);
                break;
            }
            case "article_show": {
                JsonObject it = item(id, "article");
                copy(full(it, user), reply);
                reply.add("list", rows(related(it, "article", "video"), params, user));
                history(user, it);
                break;
            }
            case "audio_show": {
                JsonObject it = item(id, "audio");
                reply.add("info", full(it, user));
                reply.add("list", rows(related(it, "audio"), params, user));
                JsonArray t = new JsonArray();
                for (JsonElement e : it.getAsJsonArray("tracks")) {
                    JsonObject x = copy(e.getAsJsonObject(), new JsonObject());
                    x.addProperty("is_free", vip(user) ? "0" : str(x, "is_free"));
                    t.add(x);
                }
                reply.add("collect", t);
                history(user, it);
                break;
            }
            case "video_show": {
                JsonObject it = item(id, "video");
                reply.add("info", full(it, user));
                reply.add("list", rows(related(it, "video"), params, user));
                history(user, it);
                break;
            }
            case "video_small_show": {
                JsonObject it = item(id, "vedio");
                List<JsonObject> all = query("vedio", "", "", null, false);
                List<JsonObject> next = new ArrayList<>(all.subList(all.indexOf(it) + 1, all.size()));
                int pg = page(params), from = Math.min((pg - 1) * 10, next.size());
                reply.add("list", rows(next.subList(from, Math.min(from + 10, next.size())), null, user));
                if (pg == 1) {
                    reply.add("info", full(it, user));
                    history(user, it);
                }
                break;
            }
            case "mall_show": {
                JsonObject it = item(id, "mall");
                reply.add("info", full(it, user));
                reply.add("comment_list", mallRows(id, null));
                history(user, it);
                break;
            }
            case "mall_comment_list":
                item(id, "mall");
                reply.add("list", mallRows(id, params));
                break;
            case "video_play_url": {
                JsonObject it = item(id, "video", "vedio");
                reply.add("info", json("play_url", it.get("play_url"), "free_time", it.has("free_time") ? it.get("free_time") : "0"));
                break;
            }
            case "follow_add":
            case "follow_dell": {
                String t = param(params, "user_id");
                if (!users.containsKey(t) || t.equals(signedInId(params)))
                    throw err("You can't follow this user");
                toggle("f|" + me + "|" + t, action.equals("follow_add"), null);
                reply.addProperty("title", action.equals("follow_add") ? "Followed" : "Unfollowed");
                break;
            }
            case "follow_list": {
                signedInId(params);
                List<JsonObject> l = new ArrayList<>();
                for (String t : users.keySet())
                    if (marks.contains("f|" + me + "|" + t))
                        l.add(json("user_id", t, "account", account(t, user)));
                reply.add("list", arr(page(l, params)));
                break;
            }
            case "personal_get_info": {
                if (!users.containsKey(param(params, "uid")))
                    throw err("User not found");
                reply.add("account", account(param(params, "uid"), user));
                break;
            }
            case "message_list":
                signedInId(params);
                reply.add("list", arr(page(reverse(find(messages, x -> me.equals(str(x, "user_id")))), params)));
                break;
            case "message_view": {
                JsonObject x = mine(messages, id, signedInId(params));
                x.addProperty("status", "1");
                reply.add("info", x);
                break;
            }
            case "message_dell":
                signedInId(params);
                messages.removeIf(x -> me.equals(str(x, "user_id")) && selected(id).contains(str(x, "id")));
                reply.addProperty("title", "Deleted");
                break;
            case "address_list":
                signedInId(params);
                reply.add("list", arr(page(find(addresses, x -> me.equals(str(x, "user_id"))), params)));
                break;
            case "address_view":
                reply.add("info", mine(addresses, id, signedInId(params)));
                break;
            case "address_add":
            case "address_edit": {
                JsonObject x = action.equals("address_edit") ? mine(addresses, id, signedInId(params)) : new JsonObject();
                signedInId(params);
                for (String k : new String[]{"author", "phone", "address"})
                    if (param(params, k).trim().isEmpty())
                        throw err("Please fill in name, phone and address");
                if (!x.has("id")) {
                    x.addProperty("id", next());
                    x.addProperty("user_id", me);
                    addresses.add(x);
                }
                String city = param(params, "city_id");
                for (String k : new String[]{"author", "phone", "address", "id_card", "city_id"})
                    x.addProperty(k, param(params, k));
                String[] names = region(city, "\n").split("\n", -1);
                for (int i = 0; i < 3; i++)
                    x.addProperty("city_title_" + (3 - i), names.length == 3 ? names[i] : "");
                x.addProperty("full_address", (region(city, " ") + " " + param(params, "address")).trim());
                x.addProperty("defaults", "0");
                if (param(params, "defaults").equals("1"))
                    for (JsonObject y : addresses)
                        if (me.equals(str(y, "user_id")))
                            y.addProperty("defaults", y == x ? "1" : "0");
                fixDefault(me);
                copy(json("id", x.get("id"), "full_address", x.get("full_address"), "author", x.get("author"), "phone", x.get("phone"), "title", "Saved"), reply);
                break;
            }
            case "address_dell":
                signedInId(params);
                if (!addresses.removeIf(x -> me.equals(str(x, "user_id")) && ids(id).contains(str(x, "id"))))
                    throw err("Address not found");
                fixDefault(me);
                reply.addProperty("title", "Deleted");
                break;
            case "order_mall_preview": {
                signedInId(params);
                JsonObject g = item(id, "mall"), pr = price(g, param(params, "param"));
                int total = Math.max(1, num(param(params, "total"), 1));
                JsonObject ad = null;
                for (JsonObject x : addresses)
                    if (me.equals(str(x, "user_id")) && str(x, "defaults").equals("1"))
                        ad = x;
                reply.add("info", json("address_id", ad == null ? "0" : ad.get("id"), "author", ad == null ? "" : ad.get("author"),
                        "phone", ad == null ? "" : ad.get("phone"), "address", ad == null ? "" : ad.get("full_address"),
                        "option_param", pr.get("option_param"), "title", g.get("title"), "price", pr.get("price"), "org_price", pr.get("org_price"),
                        "freight", g.get("freight"), "discount", g.get("discount"), "total", String.valueOf(total),
                        "pay_total", money(dbl(pr, "price") * total + dbl(g, "freight")), "thumb", g.get("thumb")));
                break;
            }
            case "order_mall_buy": {
                signedInId(params);
                JsonObject g = item(id, "mall"), pr = price(g, param(params, "param")), ad = mine(addresses, param(params, "address_id"), me);
                String type = payType(params);
                int total = Math.max(1, num(param(params, "total"), 1));
                JsonObject x = json("id", next(), "kind", "mall", "user_id", me, "goods_id", id, "type", "order", "title", g.get("title"),
                        "thumb", g.get("thumb"), "price", pr.get("price"), "org_price", pr.get("org_price"), "freight", g.get("freight"),
                        "discount", g.get("discount"), "total", String.valueOf(total), "param", param(params, "param"), "option_param", pr.get("option_param"),
                        "pay_total", money(dbl(pr, "price") * total + dbl(g, "freight")), "note", param(params, "note"), "author", ad.get("author"),
                        "phone", ad.get("phone"), "address", ad.get("full_address"), "address_id", ad.get("id"), "pay_type", type);
                order(x, reply);
                break;
            }
            case "vip_add_info": {
                signedInId(params);
                JsonObject plan = null;
                for (JsonElement e : seed.getAsJsonObject("vip").getAsJsonArray("plans"))
                    if (str(e.getAsJsonObject(), "id").equals(id))
                        plan = e.getAsJsonObject();
                if (plan == null)
                    throw err("Choose a plan");
                order(json("id", next(), "kind", "vip", "user_id", me, "plan_id", id, "type", "order", "title", "VIP " + str(plan, "title"),
                        "thumb", new JsonArray(), "price", plan.get("price"), "org_price", plan.get("price"), "freight", "0.00", "discount", "0",
                        "total", "1", "pay_total", plan.get("price"), "note", "", "author", "", "phone", str(user, "phone"), "address", "",
                        "pay_type", payType(params)), reply);
                break;
            }
            case "order_list": {
                signedInId(params);
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject x : reverse(find(orders, x -> me.equals(str(x, "user_id")) && str(x, "kind").equals("mall"))))
                    l.add(json("type", "order", "info_id", x.get("id"), "title", x.get("title"), "price", x.get("price"), "discount", x.get("discount"),
                            "duration", x.get("duration"), "vertical", "7", "thumb", x.get("thumb"), "total", x.get("total"), "pay_total", x.get("pay_total")));
                reply.add("list", arr(page(l, params)));
                break;
            }
            case "order_read": {
                JsonObject x = copy(mine(orders, id, signedInId(params)), new JsonObject());
                x.addProperty("info_id", str(x, "id"));
                reply.add("info", x);
                reply.add("list", rows(query("mall", "", "", it -> !str(it, "info_id").equals(str(x, "goods_id")), false), params, user));
                break;
            }
            case "pay_info_plus_list": {
                signedInId(params);
                Map<String, JsonArray> groups = new LinkedHashMap<>();
                for (JsonObject b : reverse(find(bills, b -> me.equals(str(b, "user_id"))))) {
                    if (!groups.containsKey(str(b, "group")))
                        groups.put(str(b, "group"), new JsonArray());
                    groups.get(str(b, "group")).add(b);
                }
                JsonArray l = new JsonArray();
                for (Map.Entry<String, JsonArray> e : groups.entrySet())
                    l.add(json("title", e.getKey(), "min_list", e.getValue()));
                reply.add("list", l);
                break;
            }
            case "vip_home_info": {
                JsonObject vip = seed.getAsJsonObject("vip");
                reply.add("vip_info", json("is_enabled", vip(user) ? "1" : "0", "vip_start_time", user == null ? "" : user.get("vip_start_time"),
                        "vip_end_time", user == null ? "" : user.get("vip_end_time")));
                reply.add("vip_content", vip.get("content"));
                reply.add("vip_list", vip.get("plans"));
                reply.add("permissions", vip.get("permissions"));
                for (String k : new String[]{"article", "audio", "video"}) {
                    List<JsonObject> l = new ArrayList<>();
                    for (JsonElement e : vip.getAsJsonArray(k))
                        if (items.containsKey(e.getAsString()))
                            l.add(items.get(e.getAsString()));
                    reply.add(k, rows(l, null, user));
                }
                break;
            }
            case "feedback_add":
            case "report_post_mall": {
                signedInId(params);
                if (param(params, "content").trim().isEmpty())
                    throw err("Please write something");
                JsonArray pics = new JsonArray();
                for (String h : ids(param(params, "thumb_list")))
                    pics.add(fileUrl(h));
                feedback.add(json("user_id", me, "action", action, "id", id, "content", param(params, "content"), "vercode", param(params, "vercode"),
                        "phone", param(params, "phone"), "thumb_list", pics, "time", now("yyyy-MM-dd HH:mm")));
                reply.addProperty("title", "Thank you, we received it");
                break;
            }
            case "video_uploads_post": {
                signedInId(params);
                String v = fileUrl(param(params, "hash")), cover = param(params, "thumb_list").isEmpty() ? "{base}/img/cover.png" : fileUrl(param(params, "thumb_list"));
                String nid = next();
                items.put(nid, json("kind", "vedio", "info_id", nid, "cats", new JsonArray(), "status", "wait", "title", param(params, "title"),
                        "thumb", singleArray(cover), "play_url", v, "width", "720", "height", "1280", "hand", "0", "user_id", me,
                        "update_time", now("yyyy-MM-dd HH:mm"), "share_thumb", singleArray(cover), "share_url", "{base}/web/short" + nid));
                reply.addProperty("title", "Sent for review");
                break;
            }
            default:
                throw err("Unknown action");
        }
    }

    // ---- users and sign-in

    private JsonObject fill(JsonObject user) {
        for (String k : new String[]{"phone", "nickname", "thumb", "sex", "city_id", "sign_text", "wechat_id", "qq_id", "alipay_id", "is_vip",
                "vip_start_time", "vip_end_time"})
            if (!user.has(k))
                user.addProperty(k, k.equals("is_vip") ? "0" : k.equals("thumb") ? "{base}/img/avatar.png" : "");
        return user;
    }

    private JsonObject newUser(String phone) {
        String uid = next();
        JsonObject user = fill(json("user_id", uid, "phone", phone, "nickname", "User " + phone.substring(Math.max(0, phone.length() - 4))));
        users.put(uid, user);
        JsonObject nu = seed.getAsJsonObject("new_user");
        for (JsonElement e : nu.getAsJsonArray("messages"))
            messages.add(json("id", next(), "user_id", uid, "title", e.getAsJsonObject().get("title"), "content", e.getAsJsonObject().get("content"),
                    "update_time_txt", now("yyyy-MM-dd HH:mm"), "status", "0", "type", "system"));
        for (JsonElement e : nu.getAsJsonArray("collection_vedio"))
            list("col|" + uid + "|vedio").add(e.getAsString());
        return user;
    }

    private void login(JsonObject user, String token, JsonObject reply) {
        if (token == null || !tokens.containsKey(token)) {
            token = md5((random.nextLong() + ":" + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
            tokens.put(token, str(user, "user_id"));
        }
        reply.addProperty("title", "Signed in");
        reply.addProperty("access_token", token);
        reply.add("account", json("user_id", user.get("user_id"), "nickname", user.get("nickname"), "thumb", user.get("thumb"), "sex_txt", sexTxt(user),
                "vip", vip(user) ? user.get("vip_end_time") : "0"));
    }

    private String checkCode(Map<String, String> params) {
        String ph = param(params, "phone"), c = param(params, "code");
        if (c.isEmpty() || !c.equals(codes.get(ph)))
            throw err("The code is wrong");
        return ph;
    }

    private JsonObject findUser(String k, String v) {
        for (JsonObject user : users.values())
            if (!v.isEmpty() && v.equals(str(user, k)))
                return user;
        return null;
    }

    private JsonObject signedInUser(Map<String, String> params) {
        String uid = tokens.get(param(params, "access_token"));
        return uid == null ? null : users.get(uid);
    }

    /** The signed-in user's id, or a "login" reply. */
    private String signedInId(Map<String, String> params) {
        JsonObject user = signedInUser(params);
        if (user == null)
            throw new Fail("login", "Please log in");
        return str(user, "user_id");
    }

    private static boolean vip(JsonObject user) {
        return user != null && "1".equals(str(user, "is_vip"));
    }

    private static String sexTxt(JsonObject user) {
        String s = str(user, "sex");
        return s.equals("1") ? "Male" : s.equals("2") ? "Female" : "";
    }

    private static String bound(JsonObject user, String k, String none) {
        return str(user, k).isEmpty() ? none : "Bound";
    }

    private String region(String id, String sep) {
        JsonArray a = seed.getAsJsonObject("regions").getAsJsonArray(id);
        if (a == null)
            return "";
        return a.get(0).getAsString() + sep + a.get(1).getAsString() + sep + a.get(2).getAsString();
    }

    /** ACC of a user, with follow_status as seen by the viewer. */
    private JsonObject account(String uid, JsonObject viewer) {
        JsonObject user = users.get(uid);
        if (user == null)
            return json("user_id", uid, "nickname", "", "thumb", "{base}/img/avatar.png", "sign_text", "");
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
        return json("user_id", uid, "nickname", user.get("nickname"), "thumb", user.get("thumb"), "sign_text", user.get("sign_text"), "sex_txt", sexTxt(user),
                "vip", vip(user) ? user.get("vip_end_time") : "0", "follow_status", flag(viewer != null && marks.contains("f|" + str(viewer, "user_id") + "|" + uid)),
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
    private JsonObject row(JsonObject it, JsonObject user) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : it.entrySet())
            if (!HIDDEN.contains(e.getKey()) && !HEAVY.contains(e.getKey()))
                r.add(e.getKey(), e.getValue());
        String kind = str(it, "kind"), id = str(it, "info_id"), me = user == null ? "" : str(user, "user_id");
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
            r.add("list", rows(l, null, user));
            return r;
        }
        if (!r.has("type"))
            r.addProperty("type", kind.equals("vedio") ? "video" : kind);
        if (!r.has("vertical"))
            r.addProperty("vertical", kind.equals("vedio") ? "1" : "0");
        if (it.has("is_free"))
            r.addProperty("is_free", vip(user) ? "0" : str(it, "is_free"));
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
        r.add("account", account(str(it, "user_id"), user));
        return r;
    }

    /** Row plus the detail fields, for the *_show actions. */
    private JsonObject full(JsonObject it, JsonObject user) {
        JsonObject r = row(it, user);
        for (String k : HEAVY)
            if (it.has(k))
                r.add(k, it.get(k));
        return r;
    }

    private JsonArray rows(List<JsonObject> l, Map<String, String> params, JsonObject user) {
        JsonArray a = new JsonArray();
        for (JsonObject it : params == null ? l : page(l, params))
            a.add(row(it, user));
        return a;
    }

    private JsonArray idRows(List<String> ids, Map<String, String> params, JsonObject user) {
        List<JsonObject> l = new ArrayList<>();
        for (String i : ids)
            if (items.containsKey(i))
                l.add(items.get(i));
        return rows(l, params, user);
    }

    private void history(JsonObject user, JsonObject it) {
        if (user == null)
            return;
        String k = str(it, "kind");
        List<String> l = list("his|" + str(user, "user_id") + "|" + (k.equals("article") ? "arcile" : k));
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

    private void comment(String kind, String op, String id, Map<String, String> params, JsonObject user, JsonObject reply) {
        String[] kinds = kind.equals("video") ? new String[]{"video", "vedio"} : new String[]{kind};
        if (op.equals("list")) {
            item(id, kinds);
            reply.add("list", commentRows(reverse(find(comments, c -> kind.equals(str(c, "kind")) && id.equals(str(c, "info_id"))
                    && "normal".equals(str(c, "status")))), params, user));
        } else if (op.equals("post")) {
            String me = signedInId(params);
            item(id, kinds);
            if (param(params, "content").trim().isEmpty())
                throw err("Please write a comment");
            comments.add(json("id", next(), "kind", kind, "info_id", id, "user_id", me, "content", param(params, "content"),
                    "update_time", now("yyyy-MM-dd HH:mm"), "hand", "0", "status", "normal"));
            reply.addProperty("title", "Comment posted");
        } else {
            String me = signedInId(params);
            JsonObject c = null;
            for (JsonObject x : comments)
                if (str(x, "id").equals(id) && str(x, "kind").equals(kind))
                    c = x;
            if (c == null)
                throw err("Not found");
            toggle("c|" + me + "|" + id, op.equals("hand"), c);
            reply.addProperty("title", op.equals("hand") ? "Liked" : "Like removed");
        }
    }

    /** CMT and MYCMT rows: id and info_id are both the comment id; title is the commented item's. */
    private JsonArray commentRows(List<JsonObject> l, Map<String, String> params, JsonObject user) {
        JsonArray a = new JsonArray();
        String me = user == null ? "" : str(user, "user_id");
        for (JsonObject c : page(l, params)) {
            JsonObject it = items.get(str(c, "info_id"));
            a.add(json("id", c.get("id"), "info_id", c.get("id"), "type", "comment", "title", it == null ? "" : it.get("title"), "content", c.get("content"),
                    "update_time", c.get("update_time"), "hand", c.get("hand"), "hand_status", flag(marks.contains("c|" + me + "|" + str(c, "id"))),
                    "status", c.get("status"), "account", account(str(c, "user_id"), user)));
        }
        return a;
    }

    private JsonObject mallRow(JsonObject c) {
        return json("type", "mall_comment", "id", c.get("id"), "info_id", c.get("info_id"), "title", c.get("title"), "thumb", c.get("thumb"),
                "account", account(str(c, "user_id"), null));
    }

    private JsonArray mallRows(String id, Map<String, String> params) {
        List<JsonObject> l = find(mallComments, c -> id.equals(str(c, "info_id")));
        JsonArray a = new JsonArray();
        for (JsonObject c : params == null ? l.subList(0, Math.min(3, l.size())) : page(l, params))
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
            return json("price", g.get("price"), "org_price", g.get("org_price"), "option_param", "");
        for (JsonElement e : g.getAsJsonArray("params_price"))
            if (str(e.getAsJsonObject(), "value").equals(key.toString()))
                return json("price", e.getAsJsonObject().get("price"), "org_price", e.getAsJsonObject().get("org_price"), "option_param", text.toString());
        throw err("Please choose the options");
    }

    private static String payType(Map<String, String> params) {
        String t = param(params, "type");
        if (!t.equals("alipay_app") && !t.equals("wechat_app"))
            throw err("Choose a payment method");
        return t;
    }

    /** Stores an unpaid order (goods or VIP plan), adds its bill row and answers PAY. */
    private void order(JsonObject x, JsonObject reply) {
        String time = now("yyyy-MM-dd HH:mm:ss"), id = str(x, "id"), nonce = md5(String.valueOf(random.nextLong()).getBytes(StandardCharsets.UTF_8));
        x.addProperty("duration", "Unpaid");
        x.addProperty("input_time", time);
        x.addProperty("update_time", "");
        x.addProperty("express_type", "");
        x.addProperty("express_id", "");
        orders.add(x);
        String pay = str(x, "pay_type").equals("alipay_app") ? "Alipay" : "WeChat";
        bills.add(json("user_id", x.get("user_id"), "group", now("yyyy-MM"), "title", x.get("title"), "infos2", "Unpaid", "infos3", time,
                "price", x.get("pay_total"), "params", arr(Arrays.asList(json("title", "Order no.", "value", id), json("title", "Payment", "value", pay),
                        json("title", "Status", "value", "Unpaid")))));
        String ts = String.valueOf(System.currentTimeMillis() / 1000), order = "out_trade_no=" + id + "&total_amount=" + str(x, "pay_total")
                + "&subject=" + str(x, "title") + "&timestamp=" + ts;
        // The stub hands back fixed or self-made payment fields: partnerid is the constant
        // test-partner, prepayid is "wx" plus the order id, and orderString is an unsigned query
        // of four fields with sign being an MD5 of it and the nonce. The Alipay and WeChat Pay
        // SDKs need a merchant-signed request that carries an app id, and a prepay id issued by
        // WeChat, so a payment started from these values cannot complete.
        copy(json("id", id, "out_trade_no", id, "price", x.get("pay_total"), "orderString", order, "partnerid", "test-partner", "prepayid", "wx" + id,
                "package", "Sign=WXPay", "noncestr", nonce, "timestamp", ts,
                "sign", md5((order + nonce).getBytes(StandardCharsets.UTF_8)), "title", "Order created"), reply);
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

    private static int page(Map<String, String> params) {
        return Math.max(1, num(param(params, "page"), 1));
    }

    private static <T> List<T> page(List<T> l, Map<String, String> params) {
        int limit = Math.max(1, num(param(params, "limit"), 20)), from = Math.min((page(params) - 1) * limit, l.size());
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
    private static List<String> selected(String s) {
        if (ids(s).isEmpty())
            throw err("Nothing selected");
        return ids(s);
    }

    private static String[] match(String re, String input) {
        Matcher m = Pattern.compile(re).matcher(input);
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

    private static String param(Map<String, String> params, String k) {
        String v = params.get(k);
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

    private static JsonArray singleArray(String s) {
        JsonArray a = new JsonArray();
        a.add(s);
        return a;
    }

    /** A JSON object from key/value pairs; scalars become JSON strings, null becomes "". */
    static JsonObject json(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            r.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : new JsonPrimitive(v == null ? "" : v.toString()));
        }
        return r;
    }
}
