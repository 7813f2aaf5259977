// Stand-in for the Bmob cloud SDK (cn.bmob.v3.Bmob) (stubs/): the served SDK needs a native library that can't
// load here, so the rows are kept on this machine, one JSON file per table under <files dir>/bmob/.
package cn.bmob.v3;

import android.content.Context;

import java.io.File;

public class Bmob {
    private static File dir;

    public static void initialize(Context context, String appKey) {
        // Ignores appKey, unlike Bmob, which uses it as the Application ID.
        dir = new File(context.getApplicationContext().getFilesDir(), "bmob");
    }

    static File getTablesDir() {
        return dir;
    }
}
