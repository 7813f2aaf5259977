// Stand-in for the Bmob cloud SDK's BmobObject (stubs/): save / update / delete a row of the table named after
// the class, in the tables kept on this machine (LocalTables); listeners are called on the main looper.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * Saves, updates and deletes rows by reading and rewriting the local table file on the calling
 * thread, so each call blocks on disk I/O before its listener is posted, unlike the Bmob SDK,
 * which sends the request over the network and answers later.
 */
public class BmobObject implements Serializable {
    private String objectId;
    private String createdAt;
    private String updatedAt;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    private String table() {
        return getClass().getSimpleName();
    }

    public void save(final SaveListener<String> listener) {
        BmobException error = null;
        try {
            String id = LocalTables.newObjectId();
            String time = LocalTables.now();
            JsonObject row = LocalTables.GSON.toJsonTree(this).getAsJsonObject();
            row.addProperty("objectId", id);
            row.addProperty("createdAt", time);
            row.addProperty("updatedAt", time);
            LocalTables.insert(table(), row);
            objectId = id;
            createdAt = time;
            updatedAt = time;
        } catch (BmobException e) {
            error = e;
        }
        final BmobException e = error;
        final String id = objectId;
        LocalTables.post(new Runnable() {
            @Override
            public void run() {
                listener.done(e == null ? id : null, e);
            }
        });
    }

    public void update(String objectId, final UpdateListener listener) {
        BmobException error = null;
        try {
            if (objectId == null || objectId.isEmpty()) {
                throw new BmobException(104, "objectId is null.");
            }
            LocalTables.update(table(), objectId, LocalTables.GSON.toJsonTree(this).getAsJsonObject());
        } catch (BmobException e) {
            error = e;
        }
        done(listener, error);
    }

    public void delete(final UpdateListener listener) {
        BmobException error = null;
        try {
            if (objectId == null || objectId.isEmpty()) {
                throw new BmobException(104, "objectId is null.");
            }
            LocalTables.delete(table(), objectId);
        } catch (BmobException e) {
            error = e;
        }
        done(listener, error);
    }

    private static void done(final UpdateListener listener, final BmobException e) {
        LocalTables.post(new Runnable() {
            @Override
            public void run() {
                listener.done(e);
            }
        });
    }
}
