// Stand-in (stubs/) for the servers the app calls, on one loopback HTTP server: the domain blacklist
// (MainActivity.getHeiList), the course list (JiaoChengFragment), the link parser (OkhttpUtil), WeChat sign-in
// (api.weixin.qq.com /sns/...) and WeChat Pay (api.mch.weixin.qq.com /pay/..., always unpaid unless markPaid);
// it also serves the files of a folder under /files/. Endpoints: /work/notes/API.md.
// Run on its own: java -cp <classes + gson> stubserver.StubServer <dataDir>
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static HttpServer server;
    private static volatile File dataDir;
    // WeChat sign-in: access_token -> {openid, unionid}
    private static final Map<String, String[]> tokens = new ConcurrentHashMap<>();
    // WeChat Pay: out_trade_no -> total_fee; orders a test marked paid
    private static final Map<String, String> orders = new ConcurrentHashMap<>();
    private static final Set<String> paid = ConcurrentHashMap.newKeySet();

    /** Starts the server once (127.0.0.1, a free port); each call points /files/ and the data files at dataDir. */
    public static synchronized int start(File dir) {
        dataDir = dir;
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // many threads: the link parser fetches pages from this same server
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "StubServer");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    try {
                        route(ex);
                    } catch (Exception e) {
                        send(ex, 500, "text/plain", String.valueOf(e));
                    } finally {
                        ex.close();
                    }
                }
            });
            server.start();
        }
        return server.getAddress().getPort();
    }

    public static String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Only tests call this: the order's next query answers trade_state SUCCESS. */
    public static void markPaid(String outTradeNo) {
        paid.add(outTradeNo);
    }

    public static void main(String[] args) throws InterruptedException {
        start(new File(args.length > 0 ? args[0] : "."));
        System.out.println(base());
        Thread.currentThread().join();
    }

    private static void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (path.startsWith("/files/")) {
            files(ex, path.substring("/files/".length()));
        } else if (path.equals("/qsy_domain_reject")) {
            send(ex, 200, "application/json", dataFile("hei_list.json").toString());
        } else if (path.equals("/vap/course/getAllCourseOfClassificationAndPageAPI")) {
            send(ex, 200, "application/json", coursePage(q).toString());
        } else if (path.startsWith("/course/")) {
            courseDetail(ex, path.substring("/course/".length()));
        } else if (path.equals("/parse")) {
            send(ex, 200, "application/json", parse(q.get("url")).toString());
        } else if (path.equals("/sns/oauth2/access_token")) {
            send(ex, 200, "application/json", accessToken(q).toString());
        } else if (path.equals("/sns/userinfo")) {
            send(ex, 200, "application/json", userInfo(q).toString());
        } else if (path.equals("/pay/unifiedorder") && "POST".equals(ex.getRequestMethod())) {
            send(ex, 200, "text/xml", xml(unifiedOrder(readXml(ex))));
        } else if (path.equals("/pay/orderquery") && "POST".equals(ex.getRequestMethod())) {
            send(ex, 200, "text/xml", xml(orderQuery(readXml(ex))));
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    // ---------- files ----------

    private static void files(HttpExchange ex, String rel) throws IOException {
        File root = dataDir.getCanonicalFile();
        File f = new File(root, URLDecoder.decode(rel, "UTF-8")).getCanonicalFile();
        if (!f.getPath().startsWith(root.getPath() + File.separator) || !f.isFile()) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        String name = f.getName().toLowerCase(Locale.US);
        String type = name.endsWith(".html") || name.endsWith(".htm") ? "text/html; charset=utf-8"
                : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".png") ? "image/png"
                : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".json") ? "application/json" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    // a data file: <dataDir>/<name> when there is one, else the one beside this class (stubs/stubserver/)
    private static JsonElement dataFile(String name) throws IOException {
        File f = new File(dataDir, name);
        InputStream in = f.isFile() ? new FileInputStream(f) : StubServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("no data file " + name);
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }

    // ---------- course list (JiaoChengRequstBean) ----------

    private static JsonObject coursePage(Map<String, String> q) throws IOException {
        JsonObject res = new JsonObject();
        int classificationId, pageNum, pageSize;
        try {
            classificationId = Integer.parseInt(q.get("classificationId"));
            pageNum = Integer.parseInt(q.get("pageNum"));
            pageSize = Integer.parseInt(q.get("pageSize"));
        } catch (NumberFormatException e) {
            res.addProperty("resCode", "1001");
            res.addProperty("resDesc", "参数错误");
            return res;
        }
        if (pageNum < 1 || pageSize < 1) {
            res.addProperty("resCode", "1001");
            res.addProperty("resDesc", "参数错误");
            return res;
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : dataFile("courses.json").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("classificationId") && c.get("classificationId").getAsInt() == classificationId) {
                all.add(c);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < all.size() && i < pageNum * pageSize; i++) {
            JsonObject c = all.get(i).deepCopy();
            if (!c.has("readUrl")) {
                c.addProperty("readUrl", base() + "/course/" + c.get("id").getAsInt());
            }
            page.add(c);
        }
        res.addProperty("resCode", "0000");
        res.addProperty("resDesc", "成功");
        res.add("dataList", page);
        return res;
    }

    private static void courseDetail(HttpExchange ex, String id) throws IOException {
        for (JsonElement e : dataFile("courses.json").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsString().equals(id)) {
                String title = c.has("title") ? c.get("title").getAsString() : "";
                String content = c.has("content") ? c.get("content").getAsString() : "";
                send(ex, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + title
                        + "</title></head><body><h1>" + title + "</h1>" + content + "</body></html>");
                return;
            }
        }
        send(ex, 404, "text/plain", "not found");
    }

    // ---------- link parser (CleanWaterDataBeanBeiYong) ----------

    private static JsonObject parse(String link) {
        JsonObject res = new JsonObject();
        try {
            if (link == null || link.isEmpty()) {
                throw new IOException("no url");
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection(Proxy.NO_PROXY);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 13_2_3 like Mac OS X) AppleWebKit/605.1.15 Mobile/15E148");
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("page answered " + conn.getResponseCode());
            }
            String html;
            try (InputStream in = conn.getInputStream()) {
                html = new String(readAll(in), StandardCharsets.UTF_8);
            }
            URL page = conn.getURL();

            String video = null, cover = null, title = null;
            List<String> pics = new ArrayList<>();
            for (String tag : tags(html, "video")) {
                if (video == null) video = attr(tag, "src");
                if (cover == null) cover = attr(tag, "poster");
            }
            if (video == null) {
                for (String tag : tags(html, "source")) {
                    if (video == null) video = attr(tag, "src");
                }
            }
            for (String tag : tags(html, "meta")) {
                String prop = attr(tag, "property");
                if (prop == null) prop = attr(tag, "name");
                String content = attr(tag, "content");
                if (prop == null || content == null) continue;
                if (video == null && (prop.equals("og:video") || prop.equals("og:video:url") || prop.equals("og:video:secure_url"))) {
                    video = content;
                } else if (cover == null && prop.equals("og:image")) {
                    cover = content;
                } else if (title == null && prop.equals("og:title")) {
                    title = content;
                }
            }
            if (video == null) {
                Matcher m = Pattern.compile("[\"'(=]\\s*((?:https?:)?[^\"'\\s<>()]*?\\.mp4(?:\\?[^\"'\\s<>()]*)?)", Pattern.CASE_INSENSITIVE).matcher(html);
                if (m.find()) video = m.group(1);
            }
            for (String tag : tags(html, "img")) {
                String src = attr(tag, "src");
                if (src != null && !src.isEmpty() && !src.startsWith("data:")) {
                    String abs = resolve(page, src);
                    if (!pics.contains(abs)) pics.add(abs);
                }
            }
            if (title == null) {
                Matcher m = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
                if (m.find()) title = unescape(m.group(1).trim());
            }
            if (video == null && cover == null && pics.isEmpty()) {
                throw new IOException("no video or image found in " + link);
            }
            JsonObject data = new JsonObject();
            data.addProperty("title", title == null ? "" : title);
            if (video != null) data.addProperty("url", resolve(page, video));
            if (cover != null) data.addProperty("img", resolve(page, cover));
            JsonArray arr = new JsonArray();
            for (String p : pics) arr.add(p);
            data.add("pics", arr);
            res.addProperty("code", 200);
            res.addProperty("msg", "解析成功");
            res.add("data", data);
        } catch (Exception e) {
            res.addProperty("code", 201);
            res.addProperty("msg", "解析失败：" + e.getMessage());
        }
        return res;
    }

    private static List<String> tags(String html, String name) {
        List<String> list = new ArrayList<>();
        Matcher m = Pattern.compile("<" + name + "\\b[^>]*>", Pattern.CASE_INSENSITIVE).matcher(html);
        while (m.find()) list.add(m.group());
        return list;
    }

    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile("\\s" + Pattern.quote(name) + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE).matcher(tag);
        if (!m.find()) return null;
        String v = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
        return unescape(v.trim());
    }

    private static String unescape(String s) {
        return s.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    private static String resolve(URL page, String ref) throws IOException {
        return new URL(page, ref).toString();
    }

    // ---------- WeChat sign-in ----------

    private static JsonObject accessToken(Map<String, String> q) throws Exception {
        JsonObject res = new JsonObject();
        if (isEmpty(q.get("appid"))) {
            return error(res, 41002, "appid missing");
        }
        if (isEmpty(q.get("secret"))) {
            return error(res, 41004, "appsecret missing");
        }
        if (!"authorization_code".equals(q.get("grant_type"))) {
            return error(res, 40002, "invalid grant_type");
        }
        String code = q.get("code");
        if (isEmpty(code)) {
            return error(res, 41008, "missing code");
        }
        // the code stands for the user who signed in: the same code gives the same user
        String openid = "o" + md5(q.get("appid") + code).substring(0, 27);
        String unionid = "u" + md5(code).substring(0, 27);
        String token = md5(UUID.randomUUID().toString());
        tokens.put(token, new String[]{openid, unionid});
        res.addProperty("access_token", token);
        res.addProperty("expires_in", 7200);
        res.addProperty("refresh_token", md5(UUID.randomUUID().toString()));
        res.addProperty("openid", openid);
        res.addProperty("scope", "snsapi_userinfo");
        res.addProperty("unionid", unionid);
        return res;
    }

    private static JsonObject userInfo(Map<String, String> q) {
        JsonObject res = new JsonObject();
        String[] user = q.get("access_token") == null ? null : tokens.get(q.get("access_token"));
        if (user == null) {
            return error(res, 40001, "invalid credential, access_token is invalid or not latest");
        }
        if (!user[0].equals(q.get("openid"))) {
            return error(res, 40003, "invalid openid");
        }
        res.addProperty("openid", user[0]);
        res.addProperty("nickname", "微信用户" + user[1].substring(user[1].length() - 4));
        res.addProperty("sex", 1);
        res.addProperty("language", "zh_CN");
        res.addProperty("province", "广东");
        res.addProperty("city", "深圳");
        res.addProperty("country", "中国");
        res.addProperty("headimgurl", "");
        res.add("privilege", new JsonArray());
        res.addProperty("unionid", user[1]);
        return res;
    }

    private static JsonObject error(JsonObject res, int code, String msg) {
        res.addProperty("errcode", code);
        res.addProperty("errmsg", msg);
        return res;
    }

    // ---------- WeChat Pay ----------

    private static Map<String, String> unifiedOrder(Map<String, String> req) throws Exception {
        Map<String, String> res = new LinkedHashMap<>();
        for (String key : new String[]{"appid", "mch_id", "nonce_str", "sign", "body", "out_trade_no", "total_fee", "spbill_create_ip", "notify_url", "trade_type"}) {
            if (isEmpty(req.get(key))) {
                res.put("return_code", "FAIL");
                res.put("return_msg", "缺少参数" + key);
                return res;
            }
        }
        String outTradeNo = req.get("out_trade_no");
        res.put("return_code", "SUCCESS");
        res.put("return_msg", "OK");
        res.put("appid", req.get("appid"));
        res.put("mch_id", req.get("mch_id"));
        res.put("nonce_str", md5(UUID.randomUUID().toString()));
        if (paid.contains(outTradeNo) && orders.containsKey(outTradeNo)) {
            res.put("result_code", "FAIL");
            res.put("err_code", "ORDERPAID");
            res.put("err_code_des", "该订单已支付");
        } else {
            orders.put(outTradeNo, req.get("total_fee"));
            res.put("result_code", "SUCCESS");
            res.put("prepay_id", "wx" + md5(outTradeNo).substring(0, 30));
            res.put("trade_type", req.get("trade_type"));
        }
        res.put("sign", sign(res));
        return res;
    }

    private static Map<String, String> orderQuery(Map<String, String> req) throws Exception {
        Map<String, String> res = new LinkedHashMap<>();
        for (String key : new String[]{"appid", "mch_id", "nonce_str", "sign"}) {
            if (isEmpty(req.get(key))) {
                res.put("return_code", "FAIL");
                res.put("return_msg", "缺少参数" + key);
                return res;
            }
        }
        String outTradeNo = req.get("out_trade_no");
        res.put("return_code", "SUCCESS");
        res.put("return_msg", "OK");
        res.put("appid", req.get("appid"));
        res.put("mch_id", req.get("mch_id"));
        res.put("nonce_str", md5(UUID.randomUUID().toString()));
        if (isEmpty(outTradeNo) || !orders.containsKey(outTradeNo)) {
            res.put("result_code", "FAIL");
            res.put("err_code", "ORDERNOTEXIST");
            res.put("err_code_des", "此交易订单号不存在");
        } else {
            res.put("result_code", "SUCCESS");
            res.put("out_trade_no", outTradeNo);
            res.put("total_fee", orders.get(outTradeNo));
            res.put("trade_type", "APP");
            if (paid.contains(outTradeNo)) {
                res.put("trade_state", "SUCCESS");
                res.put("trade_state_desc", "支付成功");
                res.put("transaction_id", "42" + md5(outTradeNo).substring(0, 26));
                res.put("time_end", new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()));
            } else {
                res.put("trade_state", "NOTPAY");
                res.put("trade_state_desc", "订单未支付");
            }
        }
        res.put("sign", sign(res));
        return res;
    }

    // the stand-in has no merchant key: the answer is signed without one
    private static String sign(Map<String, String> data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(data).entrySet()) {
            if (!e.getKey().equals("sign") && !isEmpty(e.getValue())) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        return md5(sb.toString()).toUpperCase(Locale.US);
    }

    private static Map<String, String> readXml(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> map = new HashMap<>();
        Matcher m = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[(.*?)\\]\\]>|([^<]*))</\\1>", Pattern.DOTALL).matcher(body);
        while (m.find()) {
            map.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        }
        return map;
    }

    private static String xml(Map<String, String> map) {
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : map.entrySet()) {
            sb.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></").append(e.getKey()).append('>');
        }
        return sb.append("</xml>").toString();
    }

    // ---------- plumbing ----------

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            map.put(k, v);
        }
        return map;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        if (!type.contains("charset")) type += "; charset=utf-8";
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
