/*
 * Lists paged course items fetched over HTTP and opens each one in a detail screen, limited by a
 * daily view allowance kept in SPUtil. onLazyLoad, load-more and pull-to-refresh all call
 * getJiaoCheng. That method pre-increments pageNum, runs a blocking OkHttp call on a new thread,
 * parses the JSON with Gson and posts the adapter update back to the UI thread. On an item click,
 * getNum() is checked: when fewer than one view is left and isApplyQuanXian is set, a dialog
 * offers a rewarded ad worth five views; otherwise the detail screen opens and the count is
 * updated. The category id sent to the server is always from + 1.
 */
package com.elviza.frgment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galtefen.basemoudle.adutil.manager.BannerManager;
import com.galtefen.basemoudle.adutil.manager.RwardManager;
import com.galtefen.basemoudle.adutil.manager.listener.OnADRewardListener;
import com.galtefen.basemoudle.base.BaseSplashActivity;
import com.galtefen.basemoudle.dialog.CommonDialog;
import com.galtefen.basemoudle.util.SPUtil;
import com.galtefen.basemoudle.util.UserUtil;
import com.google.gson.Gson;
import com.elviza.R;
import com.elviza.activity.NewsDetailActivity;
import com.elviza.adapter.JiaoChengAdapter;
import com.elviza.bean.JiaoChengBean;
import com.elviza.bean.JiaoChengRequstBean;
import com.galtefen.basemoudle.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The fragment serves as the adapter's load-more listener. pageNum is shared by the refresh
 * listener, load-more and the network callbacks.
 */
public class JiaoChengFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener {
    RecyclerView rc_view;
    SwipeRefreshLayout srl_my_refresh;

    FrameLayout bannerContainer;
    JiaoChengAdapter mJiaoChengAdapter;


    /**
     * Set through newInstance and read back in initParmers. It picks the category (sent as from +
     * 1) and the detail title: a value of 1 gives one title, and any other value gives the other.
     */
    int from;
    PromptDialog promptDialog;
    /**
     * These are SPUtil keys for the remaining-view count and for the day string on which that
     * count was last reset.
     */
    private String WATER_NUM = "news_num";
    private String OLD_TIME = "news_old_time";

    /**
     * Paging state. pageNum is the last page requested and is 0 before any load. mCurrentCounter
     * is the size of the latest response, and TOTAL_COUNTER records the adapter size after each
     * full page.
     */
    int TOTAL_COUNTER;
    int PAGE_SIZE = 10;
    int mCurrentCounter;
    int pageNum = 0;

    /**
     * Stores from in the arguments bundle under "from", which initParmers reads back.
     */
    public static JiaoChengFragment newInstance(int from) {
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        JiaoChengFragment fragment = new JiaoChengFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initParmers(Bundle parms) {
        // getInt returns 0 for a missing key, so a fragment built without newInstance requests
        // category 1.
        from = parms.getInt("from");
    }

    @Override
    protected void bindView(View view) {
        rc_view = view.findViewById(R.id.rc_view);
        bannerContainer = view.findViewById(R.id.bannerContainer);
        srl_my_refresh = view.findViewById(R.id.srl_my_refresh);
        // A refresh resets pageNum to 0 and clears the list before loading. The next request is
        // then page 1, and its items are not appended after the old ones.
        srl_my_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNum = 0;
                mJiaoChengAdapter.setNewData(new ArrayList<>());
                getJiaoCheng(from + 1);
            }
        });

        mJiaoChengAdapter = new JiaoChengAdapter(new ArrayList<>());
        // Load-more is wired to rc_view here, before the adapter is attached to it below.
        mJiaoChengAdapter.setOnLoadMoreListener(this, rc_view);

        mJiaoChengAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // getNum() returns 10000 for VIP users or when isApplyQuanXian is false, so only
                // non-VIP users with the flag set can reach this dialog. For example, a stored
                // count of 0 shows the dialog instead of opening the item.
                if (getNum() < 1 && BaseSplashActivity.isApplyQuanXian) {
                    final CommonDialog dialog = new CommonDialog(getContext());
                    dialog.setPositive("确定");
                    dialog.setNegtive("取消");
                    dialog.setTitle("温馨提示")
                            .setMessage("您今日观看教程次数已用尽，请点击确定,观看完视频，今日观看教程次数即可增加5次！")
                            .setSingle(false).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                        @Override
                        public void onPositiveClick() {
                            RwardManager.showAD(getActivity(), new OnADRewardListener() {
                                @Override
                                public void onAdReward() {
                                    // The count is read again when the reward arrives and
                                    // increased by 5, so 0 becomes 5.
                                    SPUtil.put(WATER_NUM, getNum() + 5);
                                    ToastUtil.toastCenter(getContext(), "恭喜您，获得5次观看教程机会");
                                }
                            });
                            // The dialog is dismissed as soon as showAD returns, separately from
                            // the reward callback.
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegtiveClick() {
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    // The position indexes the adapter's data list, which only getJiaoCheng fills,
                    // with JiaoChengBean items.
                    JiaoChengBean item = (JiaoChengBean) mJiaoChengAdapter.getData().get(position);
                    Intent toDetail = new Intent(getContext(), NewsDetailActivity.class);
                    toDetail.putExtra("url", item.readUrl);
                    toDetail.putExtra("title", from == 1 ? "运营教程" : "基础教程");
                    startActivity(toDetail);
                    // A non-VIP user with the flag set spends one view, so 3 becomes 2. In any
                    // other case the stored count is set to 1.
                    if (!UserUtil.isVIP() && BaseSplashActivity.isApplyQuanXian) {
                        SPUtil.put(WATER_NUM, getNum() - 1);
                    } else {
                        SPUtil.put(WATER_NUM, 1);
                    }


                }

            }
        });
        rc_view.setAdapter(mJiaoChengAdapter);


        BannerManager.showAD(getActivity(), bannerContainer);
    }

    /**
     * Returns the views left today. The date is formatted to the day, so a mismatch with the
     * stored string means a new day has started, and the count is reset to 1. The very first call
     * only records the date.
     */
    private int getNum() {
        if (UserUtil.isVIP()) {
            return 10000;
        }

        if (!BaseSplashActivity.isApplyQuanXian) {
            return 10000;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        String format = simpleDateFormat.format(new Date(System.currentTimeMillis()));

        // The remaining view count is reset once per day
        String oldTime = (String) SPUtil.get(OLD_TIME, "");
        if (oldTime.equals("")) {
            SPUtil.put(OLD_TIME, format);
        } else {
            if (!format.equals(oldTime)) {
                SPUtil.put(OLD_TIME, format);
                SPUtil.put(WATER_NUM, 1);
            }
        }
        // The default of 1 applies when no count has been stored yet.
        int num = (int) SPUtil.get(WATER_NUM, 1);

        return num;
    }

    @Override
    protected void onLazyLoad() {

        // The dialog is created here, before the first getJiaoCheng call, which shows it straight
        // away.
        promptDialog = new PromptDialog(getActivity());
        getJiaoCheng(from + 1);
    }


    @Override
    public void onLoadMoreRequested() {
        // The load is posted to rc_view's queue with a 100 ms delay instead of running inside the
        // adapter's callback.
        rc_view.postDelayed(new Runnable() {
            @Override
            public void run() {
                getJiaoCheng(from + 1);

            }
        }, 100);

    }

    public void getJiaoCheng(int classificationId) {
        promptDialog.showLoading("正在加载...");

        // pageNum is incremented before the URL is built, so the first request after a reset asks
        // for pageNum=1, and later ones ask for 2, 3 and so on, with pageSize=10. The base URL is
        // read from the SPUtil key URL_JIAOCHENG, and a built-in default is used when none is
        // stored.
        String url = (String) SPUtil.get("URL_JIAOCHENG", "http://203.0.113.10/vap/course/getAllCourseOfClassificationAndPageAPI") + "?pageNum=" + ++pageNum + "&classificationId=" + classificationId + "&pageSize=" + PAGE_SIZE;

        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .build();
        final Call call = okHttpClient.newCall(request);

        // execute() blocks, so the request runs on its own thread, and every view change is posted
        // back through runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                try {
                    String string = call.execute().body().string();
                    Gson gson = new Gson();
                    JiaoChengRequstBean jiaoChengRequstBean = gson.fromJson(string, JiaoChengRequstBean.class);
                    List<JiaoChengBean> dataList = jiaoChengRequstBean.dataList;
                    // A missing dataList counts as 0 items.
                    mCurrentCounter = dataList == null ? 0 : dataList.size();

                    // If the fragment is no longer attached when the response arrives,
                    // getActivity() is null and the result is dropped.
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getContext() == null) {
                                return;
                            }
                            promptDialog.dismiss();
                            srl_my_refresh.setRefreshing(false);
                            // There are three outcomes. No items marks load-more as failed. Fewer
                            // than PAGE_SIZE items (for example 7 of 10) are appended and paging
                            // ends. A full page is appended and another load-more is allowed.
                            if (dataList == null || mCurrentCounter == 0) {
                                Toast.makeText(getContext(), "加载失败，请下拉刷新重新获取", Toast.LENGTH_LONG).show();
                                mJiaoChengAdapter.loadMoreFail();
                            } else if (mCurrentCounter < PAGE_SIZE) {
                                mJiaoChengAdapter.addData(dataList);
                                mJiaoChengAdapter.loadMoreEnd();

                            } else {
                                mJiaoChengAdapter.addData(dataList);
                                TOTAL_COUNTER = mJiaoChengAdapter.getData().size();
                                mJiaoChengAdapter.loadMoreComplete();
                            }
                        }
                    });


                } catch (Exception e) {
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getContext() == null) {
                                return;
                            }
                            // Any exception here, whether from the network, a null body or
                            // parsing, rolls pageNum back by one, so the next attempt requests the
                            // same page again.
                            pageNum--;
                            promptDialog.dismiss();
                            srl_my_refresh.setRefreshing(false);
                            Toast.makeText(getContext(), "加载失败，请下拉刷新重新获取", Toast.LENGTH_LONG).show();
                            mJiaoChengAdapter.loadMoreFail();
                            e.printStackTrace();
                        }
                    });

                }
            }
        }.start();


    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_jiaocheng;
    }


}
