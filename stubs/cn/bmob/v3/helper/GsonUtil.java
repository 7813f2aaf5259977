// Stand-in for the Bmob cloud SDK's helper.GsonUtil (stubs/): JSON through Gson.
package cn.bmob.v3.helper;

import com.google.gson.Gson;

public class GsonUtil {
    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }

    public static Object toObject(String json, Class<?> clazz) {
        return new Gson().fromJson(json, clazz);
    }
}
