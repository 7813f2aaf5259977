/*
 * When a "VIDEO_EDIT_SUCCESS" broadcast arrives, opens PlaySaveLocalVideoActivity and passes the
 * broadcast's "path" extra on as "url"; it ignores every other action.
 */
package com.elviza.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elviza.activity.PlaySaveLocalVideoActivity;

/**
 * 视频编辑完成后预览保存
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("VIDEO_EDIT_SUCCESS".equals(intent.getAction())) {
            Intent it = new Intent(context, PlaySaveLocalVideoActivity.class);
            it.putExtra("url", intent.getStringExtra("path"));
            // The receiver's context is not an Activity, and starting an activity from a
            // non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
    }
}
