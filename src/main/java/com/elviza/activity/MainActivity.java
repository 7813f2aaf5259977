/*
 * MainActivity hosts four tab fragments in a bottom navigation bar, prepares the video and image
 * editing libraries and their working folder, and handles login, payment and editor results. RxBus
 * events drive login: a code event starts the login request, a user-info event runs queryUser, and
 * that either creates or updates the matching Bmob UserInfo record. The record is then cached in
 * SPUtil, and event 10069 is posted. On each resume a background thread checks the stored order
 * code against the payment service. A separate background request refills the shared heiList at
 * startup.
 */
package com.elviza.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.helper.GsonUtil;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.galtefen.basemoudle.adutil.manager.ChaPingManager;
import com.galtefen.basemoudle.bmobdata.UserInfo;
import com.galtefen.basemoudle.gdt.OnDialogOnclikListener;
import com.galtefen.basemoudle.gdt.UtilDialog;
import com.galtefen.basemoudle.rxbus.RxBus;
import com.galtefen.basemoudle.util.MyUtil;
import com.galtefen.basemoudle.util.Rom;
import com.galtefen.basemoudle.util.SPUtil;
import com.galtefen.basemoudle.util.UserUtil;
import com.galtefen.basemoudle.wxlogin.LoginTools;
import com.galtefen.basemoudle.wxlogin.WXUserInfoBean;
import com.galtefen.basemoudle.wxpayservice.WXserviceImpl;
import com.google.gson.Gson;
import com.lansosdk.videoeditor.LanSoEditor;
import com.lansosdk.videoeditor.LanSongFileUtil;
import com.libyuv.LibyuvUtil;
import com.telvinia.imageeditlibrary.editimage.EditImageActivity;
import com.elviza.R;
import com.elviza.bean.HeiListBean;
import com.elviza.frgment.HomeFragment;
import com.elviza.frgment.ImageEditFragment;
import com.elviza.frgment.MineFragment;
import com.elviza.frgment.NewsFragment;
import com.elviza.receiver.MyReceiver;
import com.elviza.util.FileChooseUtil;
import com.galtefen.basemoudle.util.ToastUtil;
import com.elviza.views.navigation.EasyNavigationBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainActivity extends AppCompatActivity {
    /**
     * Working folder under external storage root; given to LanSongFileUtil as its file directory
     * and created in onCreate if missing.
     */
    public static final String PATH = Environment.getExternalStorageDirectory() + "/beibang";
    EasyNavigationBar navigationBar;
    /**
     * Tab titles, selected icons and normal icons are matched by index with the fragments list, so
     * all four must stay the same length and order.
     */
    private String[] tabText = {"首页", "图片编辑", "运营教程", "我的"};
    private int[] selectIcon = {R.drawable.icon_main_home, R.drawable.icon_main_linliquan,
            R.drawable.icon_main_fulishe, R.drawable.icon_main_mine};
    private int[] normalIcon = {R.drawable.icon_main_unselect_no, R.drawable.icon_main_linliquan_no,
            R.drawable.icon_main_fulishe_no, R.drawable.icon_main_mine_no};
    private List<Fragment> fragments = new ArrayList<>();
    private String SP_VERSION_CODE = "sp_version_code";
    MyReceiver receiver;
    PromptDialog promptDialog;
    /**
     * Holds every RxBus subscription made in onCreate so that onDestroy can dispose them together.
     */
    CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Request code checked in onActivityResult to route a picked file to
     * PlaySaveLocalVideoActivity.
     */
    public static final int REQUEST_CHOOSEFILE = 8888;

    /**
     * Static and shared across instances; getHeiList clears it and then appends entries from a
     * background thread, so readers may see it empty until the request finishes.
     */
    public static List<String> heiList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the list download before any UI setup; it returns at once because the network
        // call runs on its own thread.
        getHeiList();
        promptDialog = new PromptDialog(this);
        // Any Throwable from SDK init is swallowed so the activity still opens if the editor
        // library fails to load.
        try {
            LanSoEditor.initSDK(this, null);
        } catch (Throwable e) {
        }
        LanSongFileUtil.setFileDir(PATH);
        LibyuvUtil.loadLibrary();
        File file = new File(PATH);
        if (!file.exists()) {
            file.mkdirs();
        }

        setContentView(R.layout.activity_main);
        navigationBar = findViewById(R.id.navigationBar);
        // Added in the same order as the tab arrays; index 0 is the first tab shown.
        fragments.add(new HomeFragment());
        fragments.add(new ImageEditFragment());
        fragments.add(new NewsFragment());
        fragments.add(new MineFragment());
        navigationBar
                .titleItems(tabText)
                .normalIconItems(normalIcon)
                .selectIconItems(selectIcon)
                .fragmentList(fragments)
                .fragmentManager(getSupportFragmentManager())
                .canScroll(true)
                .build();
        // The receiver only listens for the "VIDEO_EDIT_SUCCESS" action and is unregistered in
        // onDestroy.
        receiver = new MyReceiver();
        //注册广播接收器
        IntentFilter filter = new IntentFilter();
        //设置接收广播的类型
        filter.addAction("VIDEO_EDIT_SUCCESS");
        //注册接收器
        registerReceiver(receiver, filter);
        disposables.add(RxBus.getDefault().toObservable(10066, String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String emitBean) throws Exception {
                        ToastUtil.shortShow(MainActivity.this, "支付成功");
                    }
                }));
        // Shows the loading dialog before the login request; it stays up until queryUser, saveUser
        // or updateUser dismisses it on success or failure.
        disposables.add(RxBus.getDefault().toObservable(10067, String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String code) throws Exception {
                        promptDialog.showLoading("加载中...");
                        LoginTools.getLoginInfo(MainActivity.this, code);
                    }
                }));
        // Each received user-info bean triggers a Bmob lookup that ends in saveUser or updateUser.
        disposables.add(RxBus.getDefault().toObservable(10068, WXUserInfoBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<WXUserInfoBean>() {
                    @Override
                    public void accept(WXUserInfoBean userInfoBean) throws Exception {
                        queryUser(userInfoBean);
                    }
                }));
        // The renewal prompt is skipped on EMUI and OPPO ROMs and shown only when a logged-in
        // user's VIP is close to expiry; confirming opens OpenVipActivity.
        if (!Rom.isEmui() && !Rom.isOppo() && UserUtil.isLogin() && UserUtil.isVIPSoonBecomeDue()) {
            UtilDialog.showWarningDialog(this, "我再想想", "前往续费"
                    , "您的VIP会员还有" + UserUtil.getUserInfo().differentDaysByMillisecond() + "天就要到期了", new OnDialogOnclikListener() {
                        @Override
                        public void confirm() {
                            startActivity(new Intent(MainActivity.this, OpenVipActivity.class));
                        }
                    });
        }
        ChaPingManager.showAD(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Looks up at most one UserInfo whose userId equals the bean's unionid, then creates a record
     * when none exists or updates the first match; a query error dismisses the loading dialog and
     * shows a failure toast.
     */
    private void queryUser(WXUserInfoBean userInfoBean) {
        BmobQuery<UserInfo> query = new BmobQuery<UserInfo>();
        query.addWhereEqualTo("userId", userInfoBean.unionid);
        query.setLimit(1); //只访问一条数据
        query.findObjects(new FindListener<UserInfo>() {
            @Override
            public void done(List<UserInfo> object, BmobException e) {
                if (e == null) {
                    // An empty result means this unionid has no record yet, so a new one is saved.
                    if (object.size() == 0) {
                        saveUser(userInfoBean);
                    } else {
                        updateUser(userInfoBean, object.get(0));
                    }
                } else {
                    promptDialog.dismiss();
                    ToastUtil.toastCenter(MainActivity.this, "登录失败，请重试！");
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the payment screen re-checks the last stored
        // order. The network call is made off the main thread.
        WXserviceImpl wXservice = new WXserviceImpl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads the saved order code, with an empty string if none was saved, and
                    // passes it to orderQuery.
                    String out_trade_no = (String) SPUtil.get("ORDER_CODE", "");
                    Map<String, String> resultMap = wXservice.orderQuery(out_trade_no);
                    // Guards against a result map without trade_state; only the exact value
                    // "SUCCESS" leads to MyUtil.queryOrder.
                    if (resultMap.get("trade_state") != null) {
                        if (resultMap.get("trade_state").equals("SUCCESS")) {
                            MyUtil.queryOrder(MainActivity.this, out_trade_no);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * New records start as non-VIP, with an empty due time and vipType 0. Sex 1 maps to the first
     * label, and any other value, including 0, maps to the second.
     */
    public void saveUser(WXUserInfoBean userInfoBean) {
        UserInfo myUser = new UserInfo();
        myUser.setUserId(userInfoBean.unionid);
        myUser.setNickName(userInfoBean.nickname);
        myUser.setSex(userInfoBean.sex == 1 ? "男" : "女");
        myUser.setProvince(userInfoBean.province);
        myUser.setCity(userInfoBean.city);
        myUser.setCountry(userInfoBean.country);
        myUser.setVip(false);
        myUser.setDueTime("");
        myUser.setVipType(0);
        myUser.setHeadPath(userInfoBean.headimgurl);
        myUser.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                if (e == null) {
                    promptDialog.dismiss();
                    // On success the saved user is cached as JSON under USER_INFO, and event 10069
                    // is posted so that listeners can refresh.
                    SPUtil.put("USER_INFO", GsonUtil.toJson(myUser));
                    RxBus.getDefault().post(10069, "");
                } else {
                    promptDialog.dismiss();
                    ToastUtil.toastCenter(MainActivity.this, "登录失败，请重试！");
                }
            }
        });
    }

    /**
     * Overwrites only profile fields from the login bean and leaves the record's VIP status, due
     * time and VIP type as stored; the update is keyed by the record's objectId.
     */
    public void updateUser(WXUserInfoBean userInfoBean, UserInfo myUser) {
        myUser.setNickName(userInfoBean.nickname);
        myUser.setSex(userInfoBean.sex == 1 ? "男" : "女");
        myUser.setProvince(userInfoBean.province);
        myUser.setCity(userInfoBean.city);
        myUser.setCountry(userInfoBean.country);
        myUser.setUserId(userInfoBean.unionid);
        myUser.setHeadPath(userInfoBean.headimgurl);
        myUser.update(myUser.getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    promptDialog.dismiss();
                    SPUtil.put("USER_INFO", GsonUtil.toJson(myUser));
                    RxBus.getDefault().post(10069, "");
                } else {
                    promptDialog.dismiss();
                    ToastUtil.toastCenter(MainActivity.this, "登录失败，请重试！");
                }
            }
        });
    }


    public static final int ACTION_REQUEST_EDITIMAGE = 9;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops the RxBus callbacks from touching this activity after it is destroyed.
        disposables.dispose();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * 退出应用
     */
    public void onBackPressed() {
        // super is not called, so the back key never finishes the activity directly; the exit
        // dialog decides.
        UtilDialog.showExitAppDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CHOOSEFILE:
                    // The picked content Uri is resolved to a file path by FileChooseUtil and sent
                    // to the player with from set to 1.
                    Uri uri = data.getData();//得到uri，后面就是将uri转化成file的过程。
                    String path = FileChooseUtil.getInstance(this).getChooseFileResultPath(uri);
                    Intent intent = new Intent(this, PlaySaveLocalVideoActivity.class);
                    intent.putExtra("url", path);
                    intent.putExtra("from", 1);
                    startActivity(intent);
                    break;
                case ACTION_REQUEST_EDITIMAGE:
                    handleEditorImage(data);
                    break;
            }
        }
    }

    private void handleEditorImage(Intent data) {
        // Defaults to false when the editor sent no flag, in which case no toast is shown.
        boolean isImageEdit = data.getBooleanExtra(EditImageActivity.IMAGE_IS_EDIT, false);
        if (isImageEdit) {
            ToastUtil.toastCenter(this, "已成功保存到手机相册");
        }
        Log.d("image is edit", isImageEdit + "");
    }

    /**
     * The endpoint comes from SPUtil under URL_HEI_LIST, with a built-in default. Connect, write
     * and read timeouts are 3 seconds each, and any proxy is bypassed.
     */
    public void getHeiList() {
        heiList.clear();
        String url = (String) SPUtil.get("URL_HEI_LIST", "http://203.0.113.4:3000/qsy_domain_reject");
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS) //设置连接超时时间
                .writeTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .proxy(Proxy.NO_PROXY);
        OkHttpClient mOkHttpClient = builder.build();
        Request request = new Request.Builder().url(url).build();
        final Call call = mOkHttpClient.newCall(request);
        // call.execute blocks, so the request runs on a new thread, and the list is filled there.
        new Thread() {
            @Override
            public void run() {
                Response response = null;
                try {
                    response = call.execute();
                    int code = response.code();
                    // Only HTTP 200 is parsed: the body is read as JSON into HeiListBean, and its
                    // list is appended. Other codes close the response, and any exception leaves
                    // the list as cleared.
                    if (code == 200) {
                        String string = response.body().string();
                        Gson gson = new Gson();
                        HeiListBean heiListBean = gson.fromJson(string, HeiListBean.class);
                        heiList.addAll(heiListBean.list);
                    } else {
                        response.close();
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }
}
