package com.elviza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.galtefen.basemoudle.bean.ShuiYinUrl;
import com.galtefen.basemoudle.util.SPUtil;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** Test support: the loopback stand-in servers, with the app's address settings pointed at them. */
public class TestApp {
    public static File dataDir;

    public static String servers() throws Exception {
        dataDir = Files.createTempDirectory("stub").toFile();
        StubServer.start(dataDir);
        String base = StubServer.base();
        SPUtil.put("URL_HEI_LIST", base + "/qsy_domain_reject");
        SPUtil.put("URL_JIAOCHENG", base + "/vap/course/getAllCourseOfClassificationAndPageAPI");
        SPUtil.put("URL_WX_API", base);
        SPUtil.put("URL_WX_PAY", base);
        ShuiYinUrl url = new ShuiYinUrl();
        url.FirstUrl = base + "/parse";
        url.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
            }
        });
        idle();
        return base;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
