// Stand-in (stubs/) for the servers the app calls, as one loopback HTTP server: the domain blacklist (MainActivity),
// the course list (JiaoChengFragment), the share-link parser (OkhttpUtil), WeChat sign-in (/sns/...) and WeChat Pay
// (/pay/..., unpaid unless markPaid), plus the files of a folder under /files/.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static HttpServer server;
    private static volatile File dataDir;
    private static final Map<String, String[]> tokens = new ConcurrentHashMap<>(); // access_token -> {openid, unionid}
    private static final Map<String, String> orders = new ConcurrentHashMap<>(); // out_trade_no -> total_fee
    private static final Set<String> paid = ConcurrentHashMap.newKeySet();

    /** Starts the server once (127.0.0.1, free port); every call points /files/ and the data files at dataDir. */
    public static synchronized int start(File dir) {
        dataDir = dir;
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // many threads: the parser fetches pages from this same server
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "StubServer");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", ex -> {
                try {
                    route(ex);
                } catch (Exception e) {
                    send(ex, 500, "text/plain", String.valueOf(e));
                } finally {
                    ex.close();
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

    private static void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        boolean post = "POST".equals(ex.getRequestMethod());
        if (path.startsWith("/files/")) {
            File root = dataDir.getCanonicalFile();
            File f = new File(root, path.substring(7)).getCanonicalFile();
            if (!f.getPath().startsWith(root.getPath() + File.separator) || !f.isFile()) {
                send(ex, 404, "text/plain", "not found");
            } else {
                send(ex, 200, f.getName().matches("(?i).*\\.html?") ? "text/html; charset=utf-8" : "application/octet-stream", Files.readAllBytes(f.toPath()));
            }
        } else if (path.equals("/qsy_domain_reject")) {
            send(ex, 200, "application/json", dataFile("hei_list.json").toString());
        } else if (path.equals("/vap/course/getAllCourseOfClassificationAndPageAPI")) {
            send(ex, 200, "application/json", coursePage(q).toString());
        } else if (path.startsWith("/course/")) {
            for (JsonElement e : dataFile("courses.json").getAsJsonArray()) {
                if (e.getAsJsonObject().get("id").getAsString().equals(path.substring(8))) {
                    String title = e.getAsJsonObject().get("title").getAsString();
                    send(ex, 200, "text/html", "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>");
                    return;
                }
            }
            send(ex, 404, "text/plain", "not found");
        } else if (path.equals("/parse")) {
            send(ex, 200, "application/json", parse(q.get("url")).toString());
        } else if (path.equals("/sns/oauth2/access_token")) {
            send(ex, 200, "application/json", accessToken(q).toString());
        } else if (path.equals("/sns/userinfo")) {
            send(ex, 200, "application/json", userInfo(q).toString());
        } else if (path.equals("/pay/unifiedorder") && post) {
            send(ex, 200, "text/xml", xml(unifiedOrder(readXml(ex))));
        } else if (path.equals("/pay/orderquery") && post) {
            send(ex, 200, "text/xml", xml(orderQuery(readXml(ex))));
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    // <dataDir>/<name> when there is one, else the file beside this class (stubs/stubserver/)
    private static JsonElement dataFile(String name) throws IOException {
        File f = new File(dataDir, name);
        try (InputStream in = f.isFile() ? new FileInputStream(f) : StubServer.class.getResourceAsStream(name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    // JiaoChengRequstBean: the courses of classificationId, page pageNum of pageSize (1-based)
    private static JsonObject coursePage(Map<String, String> q) throws IOException {
        JsonObject res = new JsonObject();
        int id, page, size;
        try {
            id = Integer.parseInt(q.get("classificationId"));
            page = Integer.parseInt(q.get("pageNum"));
            size = Integer.parseInt(q.get("pageSize"));
        } catch (NumberFormatException e) {
            page = size = id = 0;
        }
        if (page < 1 || size < 1) {
            res.addProperty("resCode", "1001");
            res.addProperty("resDesc", "参数错误");
            return res;
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : dataFile("courses.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("classificationId").getAsInt() == id) {
                all.add(e.getAsJsonObject());
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            JsonObject c = all.get(i).deepCopy();
            c.addProperty("readUrl", base() + "/course/" + c.get("id").getAsInt());
            list.add(c);
        }
        res.addProperty("resCode", "0000");
        res.addProperty("resDesc", "成功");
        res.add("dataList", list);
        return res;
    }

    // CleanWaterDataBeanBeiYong: the shared page's video, cover and images
    private static JsonObject parse(String link) {
        JsonObject res = new JsonObject();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection(Proxy.NO_PROXY);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 13_2_3 like Mac OS X) Mobile/15E148");
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("page answered " + conn.getResponseCode());
            }
            String html;
            try (InputStream in = conn.getInputStream()) {
                html = new String(readAll(in), StandardCharsets.UTF_8);
            }
            URL page = conn.getURL();
            String video = null, cover = null, title = null;
            for (String tag : tags(html, "video")) {
                if (video == null) video = attr(tag, "src");
                if (cover == null) cover = attr(tag, "poster");
            }
            for (String tag : tags(html, "source")) {
                if (video == null) video = attr(tag, "src");
            }
            for (String tag : tags(html, "meta")) {
                String prop = attr(tag, "property") != null ? attr(tag, "property") : attr(tag, "name");
                String content = attr(tag, "content");
                if (prop == null || content == null) continue;
                if (video == null && prop.matches("og:video(:url|:secure_url)?")) video = content;
                if (cover == null && prop.equals("og:image")) cover = content;
                if (title == null && prop.equals("og:title")) title = content;
            }
            Matcher m = Pattern.compile("[\"'(=]\\s*([^\"'\\s<>()=]*?\\.mp4(\\?[^\"'\\s<>()]*)?)[\"')\\s]", Pattern.CASE_INSENSITIVE).matcher(html);
            if (video == null && m.find()) video = m.group(1);
            JsonArray pics = new JsonArray();
            for (String tag : tags(html, "img")) {
                String src = attr(tag, "src");
                if (src != null && !src.isEmpty() && !src.startsWith("data:")) {
                    String abs = new URL(page, src).toString();
                    if (!pics.contains(new JsonPrimitive(abs))) pics.add(abs);
                }
            }
            m = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
            if (title == null && m.find()) title = unescape(m.group(1).trim());
            if (video == null && cover == null && pics.size() == 0) {
                throw new IOException("no video or image in " + link);
            }
            JsonObject data = new JsonObject();
            data.addProperty("title", title == null ? "" : title);
            if (video != null) data.addProperty("url", new URL(page, video).toString());
            if (cover != null) data.addProperty("img", new URL(page, cover).toString());
            data.add("pics", pics);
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
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE).matcher(tag);
        if (!m.find()) return null;
        return unescape((m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3)).trim());
    }

    private static String unescape(String s) {
        return s.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    // WeChat sign-in: the code stands for the user, so the same code gives the same openid / unionid
    private static JsonObject accessToken(Map<String, String> q) throws Exception {
        JsonObject res = new JsonObject();
        String code = q.get("code");
        if (isEmpty(q.get("appid")) || isEmpty(q.get("secret")) || isEmpty(code) || !"authorization_code".equals(q.get("grant_type"))) {
            return error(res, 40029, "invalid code");
        }
        // Each call with the same code gives the same openid and unionid, plus a fresh token.
        // WeChat, by contrast, accepts each code only once.
        String openid = "o" + md5(q.get("appid") + code).substring(0, 27);
        String unionid = "u" + md5(code).substring(0, 27);
        String token = md5(UUID.randomUUID().toString());
        tokens.put(token, new String[]{openid, unionid});
        res.addProperty("access_token", token);
        // Tokens stay in the map for the life of the process, and the reported 7200 seconds is
        // never enforced. A WeChat access_token stops working once it expires.
        res.addProperty("expires_in", 7200);
        res.addProperty("refresh_token", md5(token));
        res.addProperty("openid", openid);
        res.addProperty("scope", "snsapi_userinfo");
        res.addProperty("unionid", unionid);
        return res;
    }

    private static JsonObject userInfo(Map<String, String> q) {
        JsonObject res = new JsonObject();
        String[] user = tokens.get(String.valueOf(q.get("access_token")));
        if (user == null || !user[0].equals(q.get("openid"))) {
            return error(res, 40001, "invalid credential, access_token is invalid or not latest");
        }
        res.addProperty("openid", user[0]);
        res.addProperty("nickname", "微信用户" + user[1].substring(24));
        res.addProperty("sex", 1);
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

    // WeChat Pay (no merchant key here: request signs are not checked, answers are not signed)
    private static Map<String, String> payAnswer(Map<String, String> req, String... required) {
        Map<String, String> res = new LinkedHashMap<>();
        for (String key : required) {
            if (isEmpty(req.get(key))) {
                res.put("return_code", "FAIL");
                res.put("return_msg", "缺少参数" + key);
                return res;
            }
        }
        res.put("return_code", "SUCCESS");
        res.put("return_msg", "OK");
        res.put("appid", req.get("appid"));
        res.put("mch_id", req.get("mch_id"));
        res.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
        return res;
    }

    private static Map<String, String> unifiedOrder(Map<String, String> req) throws Exception {
        Map<String, String> res = payAnswer(req, "appid", "mch_id", "nonce_str", "sign", "body", "out_trade_no", "total_fee", "spbill_create_ip", "notify_url", "trade_type");
        String no = req.get("out_trade_no");
        if (res.get("return_code").equals("FAIL")) {
            return res;
        } else if (!req.get("total_fee").matches("[1-9][0-9]*")) { // a whole number of fen
            res.put("return_code", "FAIL");
            res.put("return_msg", "invalid total_fee");
        } else if (orders.containsKey(no) && paid.contains(no)) {
            res.put("result_code", "FAIL");
            res.put("err_code", "ORDERPAID");
        } else {
            orders.put(no, req.get("total_fee"));
            res.put("result_code", "SUCCESS");
            res.put("prepay_id", "wx" + md5(no).substring(0, 30));
            res.put("trade_type", req.get("trade_type"));
        }
        return res;
    }

    private static Map<String, String> orderQuery(Map<String, String> req) throws Exception {
        Map<String, String> res = payAnswer(req, "appid", "mch_id", "nonce_str", "sign");
        String no = req.get("out_trade_no");
        if (res.get("return_code").equals("FAIL")) {
            return res;
        } else if (isEmpty(no) || !orders.containsKey(no)) {
            res.put("result_code", "FAIL");
            res.put("err_code", "ORDERNOTEXIST");
        } else {
            res.put("result_code", "SUCCESS");
            res.put("out_trade_no", no);
            res.put("total_fee", orders.get(no));
            res.put("trade_state", paid.contains(no) ? "SUCCESS" : "NOTPAY");
            if (paid.contains(no)) res.put("transaction_id", "42" + md5(no).substring(0, 26));
        }
        return res;
    }

    private static Map<String, String> readXml(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        Matcher m = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[(.*?)]]>|([^<]*))</\\1>", Pattern.DOTALL)
                .matcher(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        while (m.find()) map.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        return map;
    }

    private static String xml(Map<String, String> map) {
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : map.entrySet()) {
            sb.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></").append(e.getKey()).append('>');
        }
        return sb.append("</xml>").toString();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return map;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type.contains("charset") ? type : type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
