// Stand-in for the Bmob cloud (stubs/): the tables, one JSON array of rows per class name, kept on this machine.
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.exception.BmobException;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

class LocalTables {
    static final Gson GSON = new Gson();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    // listeners answer on the main thread, as the SDK does
    static void post(Runnable r) {
        MAIN.post(r);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    static String newObjectId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    private static File file(String table) throws BmobException {
        File dir = Bmob.getTablesDir();
        if (dir == null) {
            throw new BmobException(9001, "Application Id为空，请初始化.");
        }
        return new File(dir, table + ".json");
    }

    static synchronized JsonArray read(String table) throws BmobException {
        File f = file(table);
        if (!f.exists()) {
            return new JsonArray();
        }
        try (Reader in = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonArray();
        } catch (Exception e) {
            throw new BmobException(9015, e.toString());
        }
    }

    static synchronized void write(String table, JsonArray rows) throws BmobException {
        File f = file(table);
        f.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
            GSON.toJson(rows, out);
        } catch (Exception e) {
            throw new BmobException(9015, e.toString());
        }
    }

    static synchronized void insert(String table, JsonObject row) throws BmobException {
        JsonArray rows = read(table);
        rows.add(row);
        write(table, rows);
    }

    // writes only the fields that are set (Gson leaves out the null ones)
    static synchronized void update(String table, String objectId, JsonObject fields) throws BmobException {
        JsonArray rows = read(table);
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            if (row.has("objectId") && row.get("objectId").getAsString().equals(objectId)) {
                for (Map.Entry<String, JsonElement> f : fields.entrySet()) {
                    if (!f.getKey().equals("objectId") && !f.getKey().equals("createdAt")) {
                        row.add(f.getKey(), f.getValue());
                    }
                }
                row.addProperty("updatedAt", now());
                write(table, rows);
                return;
            }
        }
        throw new BmobException(101, "object not found for " + table + ".");
    }

    static synchronized void delete(String table, String objectId) throws BmobException {
        JsonArray rows = read(table);
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = rows.get(i).getAsJsonObject();
            if (row.has("objectId") && row.get("objectId").getAsString().equals(objectId)) {
                rows.remove(i);
                write(table, rows);
                return;
            }
        }
        throw new BmobException(101, "object not found for " + table + ".");
    }

    static synchronized List<JsonObject> find(String table, Map<String, Object> where, int limit) throws BmobException {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : read(table)) {
            if (found.size() >= limit) {
                break;
            }
            JsonObject row = e.getAsJsonObject();
            boolean match = true;
            for (Map.Entry<String, Object> w : where.entrySet()) {
                JsonElement have = row.get(w.getKey());
                JsonElement want = GSON.toJsonTree(w.getValue());
                if (want.isJsonNull() ? have != null && !have.isJsonNull() : !want.equals(have)) {
                    match = false;
                    break;
                }
            }
            if (match) {
                found.add(row);
            }
        }
        return found;
    }
}
