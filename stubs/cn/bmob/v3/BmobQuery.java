// Stand-in for the Bmob cloud SDK's BmobQuery (stubs/): equality filters and a limit applied to the rows of the
// table kept on this machine; the table is the class the FindListener is written for.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.google.gson.JsonObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BmobQuery<T> {
    public enum CachePolicy {
        CACHE_ELSE_NETWORK
    }

    private final Map<String, Object> where = new LinkedHashMap<>();
    private int limit = 10; // the SDK answers 10 rows when no limit is set

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        where.put(key, value);
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    // the rows are on this machine, so every policy reads them there
    public void setCachePolicy(CachePolicy policy) {
    }

    @SuppressWarnings("unchecked")
    public void findObjects(final FindListener<T> listener) {
        List<T> list = new ArrayList<>();
        BmobException error = null;
        try {
            Type type = ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            Class<T> clazz = (Class<T>) type;
            for (JsonObject row : LocalTables.find(clazz.getSimpleName(), where, limit)) {
                list.add(LocalTables.GSON.fromJson(row, clazz));
            }
        } catch (BmobException e) {
            error = e;
        }
        final List<T> result = error == null ? list : null;
        final BmobException e = error;
        LocalTables.post(new Runnable() {
            @Override
            public void run() {
                listener.done(result, e);
            }
        });
    }
}
