/*
 * Builds a home screen for video tools: a rotating two-image banner, a scrolling notice, four
 * shortcut views and a grid of labelled tiles. Each shortcut or tile either opens an activity at
 * once or first asks the user to pick one video through getVideoUrl. The chosen path is then
 * passed to the next activity as an extra. initParmers fills the tile list logoBeans through
 * initLogoData. onLazyLoad builds the grid adapter over that list and attaches every click
 * handler. A tile click is routed by the text shown in the tile, so the labels in initLogoData and
 * the case strings in the click switch must match exactly.
 */
package com.elviza.frgment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galtefen.basemoudle.imagevideopicker.GlideEngine;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.elviza.R;
import com.elviza.activity.CleanWaterActivity;
import com.elviza.activity.CleanWaterGetImageListActivity;
import com.elviza.activity.CourseActivity;
import com.elviza.activity.LogoAdapter;
import com.elviza.activity.PreviewDealVideoActivity;
import com.elviza.activity.PreviewMarkerVideoActivity;
import com.elviza.activity.cuttime.TrimVideoActivity;
import com.elviza.bean.LogoBean;
import com.elviza.util.GlideImageLoader;
import com.elviza.util.MD5Utils;
import com.galtefen.basemoudle.util.ToastUtil;
import com.elviza.views.FiveTextView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.zhaoss.weixinrecorded.activity.CutSizeActivity;
import com.zhaoss.weixinrecorded.activity.EditVideoActivity;

import java.util.ArrayList;
import java.util.List;

public class MjHomeFragment extends BaseFragment {

    RecyclerView rc_view;
    TextView tv_save;
    Banner banner;
    FiveTextView tv_notice;
    View ll_tuji, net_clean_water, local_clean_water, add_water;
    LogoAdapter logoAdapter;
    /**
     * Backing list handed to the grid adapter in onLazyLoad. initLogoData fills it with twelve
     * entries.
     */
    List<LogoBean> logoBeans = new ArrayList<>();
    /**
     * Label of the most recently clicked tile, trimmed of surrounding whitespace. It is written
     * just before the switch in the item click handler and read only there.
     */
    String selectMode = "";
    String videoUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.mj_fragment_home;
    }

    /**
     * Only looks up views. Data, adapters and listeners are attached later in onLazyLoad, so these
     * fields are found but unconfigured until then.
     */
    @Override
    protected void bindView(View view) {
        rc_view = view.findViewById(R.id.rc_view);
        net_clean_water = view.findViewById(R.id.net_clean_water);
        local_clean_water = view.findViewById(R.id.local_clean_water);
        add_water = view.findViewById(R.id.add_water);
        tv_save = view.findViewById(R.id.tv_save);
        banner = view.findViewById(R.id.banner);
        tv_notice = view.findViewById(R.id.tv_notice);
        ll_tuji = view.findViewById(R.id.ll_tuji);
    }

    private void initBanner() {
        // Advances slides every 3000 ms.
        banner.setDelayTime(3000);
        banner.setImageLoader(new GlideImageLoader());
        List<Integer> images = new ArrayList<>();
        images.add(R.drawable.banner2);
        images.add(R.drawable.banner1);
        // The banner gets drawable resource ids, not URLs, so GlideImageLoader has to accept
        // Integer sources. The list order fixes positions: 0 is banner2 and 1 is banner1, which
        // the click handler below depends on.
        banner.setImages(images);
        banner.start();
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Position 0 (banner2) opens CourseActivity and position 1 (banner1) opens
                // CleanWaterActivity; any other position does nothing.
                if (position == 0) {
                    startActivity(new Intent(getContext(), CourseActivity.class));
                }
                if (position == 1) {
                    startActivity(new Intent(getActivity(), CleanWaterActivity.class));
                }
            }
        });
    }

    /**
     * Opens the gallery limited to videos, with single selection and no camera entry, then hands
     * the chosen path to listener. The listener runs only from onResult; cancelling calls nothing,
     * so a caller's follow-up activity is simply never started.
     */
    public void getVideoUrl(OnSelectedVideoListener listener) {
        PictureSelector.create(getActivity())
                .openGallery(PictureMimeType.ofVideo())
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(false)
                .imageEngine(GlideEngine.createGlideEngine())
                .isAndroidQTransform(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // Takes index 0, so this assumes the result list holds at least one item;
                        // in SINGLE mode only one video can be chosen.
                        String videoPath = result.get(0).getPath();
                        // Newer Android versions use the copied path instead of the original one
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            // VERSION_CODES.P is API 28, so this branch runs from API 29 upward;
                            // isAndroidQTransform(true) above asks the selector to provide that
                            // path.
                            videoPath = result.get(0).getAndroidQToPath();
                        }
                        listener.onselected(videoPath);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Callback for getVideoUrl. It receives the path chosen there, which on API 29 and above is
     * the one from getAndroidQToPath.
     */
    public interface OnSelectedVideoListener {
        void onselected(String url);
    }

    @Override
    protected void onLazyLoad() {
        // Sets up all views and listeners in one pass. Each shortcut and tile that needs a video
        // goes through getVideoUrl and starts its activity only inside the callback.
        initBanner();
        // The window manager comes from the host activity, so this needs the fragment to be
        // attached when lazy loading runs.
        tv_notice.initScrollTextView(getActivity().getWindowManager(), "此软件永久免费使用，稳定长期更新，有需要的功能可以在应用市场留言哦！", 1.0f);
        tv_notice.starScroll();
        // logoAdapter is assigned here and used for setOnItemClickListener further down, so this
        // line must stay ahead of that call.
        rc_view.setAdapter(logoAdapter = new LogoAdapter(logoBeans));
        net_clean_water.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CleanWaterActivity.class));
            }
        });
        local_clean_water.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens PreviewMarkerVideoActivity with url, title and desc extras but, unlike the
                // tile flow that follows, no type extra.
                getVideoUrl(new OnSelectedVideoListener() {
                    @Override
                    public void onselected(String url) {
                        Intent intent = new Intent(getActivity(), PreviewMarkerVideoActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", "本地去水印");
                        intent.putExtra("desc", "手指框住水印区域，点击右上角下一步即可去除水印");
                        startActivity(intent);
                    }
                });
            }
        });
        add_water.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVideoUrl(new OnSelectedVideoListener() {
                    @Override
                    public void onselected(String url) {
                        // This flow passes the path under the key intent_path, not url; the size
                        // and duration cropping tiles below use the same key for their activities.
                        Intent intent = new Intent(mContext, EditVideoActivity.class);
                        intent.putExtra("intent_path", url);
                        startActivity(intent);
                    }
                });
            }
        });
        ll_tuji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CleanWaterGetImageListActivity.class));
            }
        });
        logoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The label is read from the clicked row's own tv_grid text, not from logoBeans at
                // position. Changing that view id or the text it shows therefore changes the
                // routing.
                TextView tv_grid = view.findViewById(R.id.tv_grid);
                selectMode = tv_grid.getText().toString().trim();
                // Most cases open PreviewDealVideoActivity with a type code: reverse 0, remove
                // sound 1, compress 2, speed change 3, mirror 4, extract audio 5, GIF 6, rotate 7,
                // format conversion 8, change cover 9. For example, the tile "视频变速" sends type 3.
                // A label with no matching case does nothing.
                switch (selectMode) {
                    case "视频压缩":
                        getVideoUrl(new OnSelectedVideoListener() {
                            @Override
                            public void onselected(String url) {
                                Intent intent = new Intent(getActivity(), PreviewDealVideoActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("type", 2);
                                intent.putExtra("title", "视频压缩");
                                intent.putExtra("desc", "点击右上角下一步即可压缩视频");
                                startActivity(intent);
                            }
                        });
                        break;
                    case "视频变速":
                        getVideoUrl(new OnSelectedVideoListener() {
                            @Override
                            public void onselected(String url) {
                                Intent intent = new Intent(getActivity(), PreviewDealVideoActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("type", 3);
                                intent.putExtra("title", "视频变速");
                                intent.putExtra("desc", "点击右上角下一步即可视频变速");
                                startActivity(intent);
                            }
                        });
                        break;
                    case "视频镜像":
                        getVideoUrl(new OnSelectedVideoListener() {
                            @Override
                            public void onselected(String url) {
                                Intent intent = new Intent(getActivity(), PreviewDealVideoActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("type", 4);
                                intent.putExtra("title", "视频镜像");
                                intent.putExtra("desc", "点击右上角下一步即可镜像视频");
                                startActivity(intent);
                            }
                        });
                        break;
                    case "去除声音":
                        getVideoUrl(new OnSelectedVideoListener() {
                            @Override
                            public void onselected(String url) {
                                Intent intent = new Intent(getActivity(), PreviewDealVideoActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("type", 1);
                                intent.putExtra("title", "去除声音");
                                intent.putExtra("desc", "点击右上角下一步即可去除声音");
                                startActivity(intent);
                            }
                        });
                        break;
                    case "提取声音":
                        getVideoUrl(new OnSelectedVideoListener() {
                            @Override
                            public void onselected(String url) {
                                Intent intent = new Intent(getActivity(), PreviewDealVideoActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("type", 5);
                                // The tile label is "提取声音", but the title passed on is "提取音频".
                                intent.putExtra("title", "提取音频");
                                intent.putExtra("desc", "点击右上角下一步即可提取音频");
                                startActivity(intent);
                            }
                        });
                        break;
                    case "视频倒放":
                        getVideoUrl(new OnSelectedVideoListener() {
                            @Override
                            public void onselected(String url) {
                                Intent intent = new Intent(getActivity(), PreviewDealVideoActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("type", 0);
                                intent.putExtra("title", "视频倒放");
                                intent.putExtra("desc", "点击右上角下一步即可倒放视频");
                                startActivity(intent);
                            }
                        });
                        break;
                    // Shows a centred toast and does not open the video picker.
                    case "正在开发中...":
                        ToastUtil.toastCenter(mContext, "正在开发中....");
                        break;
                    case "MD5转码":
                        getVideoUrl(new OnSelectedVideoListener() {
                            @Override
                            public void onselected(String url) {
                                // Uses PreviewMarkerVideoActivity rather than
                                // PreviewDealVideoActivity and sends type 1 to it. The desc text
                                // embeds MD5Utils.getMD5(url), which is computed before the
                                // activity starts.
                                Intent intent = new Intent(getActivity(), PreviewMarkerVideoActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("type", 1);
                                intent.putExtra("title", "转换视频MD5");
                                intent.putExtra("desc", "当前MD5值：" + MD5Utils.getMD5(url));
                                startActivity(intent);
                            }
                        });
                        break;
                    case "修改封面":
                        getVideoUrl(new OnSelectedVideoListener() {
                            @Override
                            public void onselected(String url) {
                                Intent intent = new Intent(getActivity(), PreviewDealVideoActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("type", 9);
                                intent.putExtra("title", "修改封面");
                                intent.putExtra("desc", "点击下一步即可修改封面");
                                startActivity(intent);
                            }
                        });
                        break;
                    case "格式转换":
                        getVideoUrl(new OnSelectedVideoListener() {
                            @Override
                            public void onselected(String url) {
                                Intent intent = new Intent(getActivity(), PreviewDealVideoActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("type", 8);
                                intent.putExtra("title", "视频转格式");
                                intent.putExtra("desc", "点击下一步即可转格式");
                                startActivity(intent);
                            }
                        });
                        break;
                    case "剪裁尺寸":
                        getVideoUrl(new OnSelectedVideoListener() {
                            @Override
                            public void onselected(String url) {
                                // CutSizeActivity receives only intent_path; there are no title or
                                // desc extras.
                                Intent intent = new Intent(mContext, CutSizeActivity.class);
                                intent.putExtra("intent_path", url);
                                startActivity(intent);
                            }
                        });
                        break;
                    case "剪裁时长":

                        getVideoUrl(new OnSelectedVideoListener() {
                            @Override
                            public void onselected(String url) {
                                // TrimVideoActivity also receives only intent_path; there are no
                                // title, desc or type extras.
                                Intent intent = new Intent(mContext, TrimVideoActivity.class);
                                intent.putExtra("intent_path", url);
                                startActivity(intent);
                            }
                        });
                        break;
                    case "视频旋转":
                        getVideoUrl(new OnSelectedVideoListener() {
                            @Override
                            public void onselected(String url) {
                                Intent intent = new Intent(getActivity(), PreviewDealVideoActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("type", 7);
                                intent.putExtra("title", "视频旋转");
                                intent.putExtra("desc", "点击右上角下一步即可将视频旋转");
                                startActivity(intent);
                            }
                        });
                        break;
                    case "视频转GIF":
                        getVideoUrl(new OnSelectedVideoListener() {
                            @Override
                            public void onselected(String url) {
                                Intent intent = new Intent(getActivity(), PreviewDealVideoActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("type", 6);
                                intent.putExtra("title", "视频转GIF");
                                intent.putExtra("desc", "点击右上角下一步即可将视频转为GIF");
                                startActivity(intent);
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * Defines the twelve tiles in display order, each pairing an icon with the label the click
     * switch matches on. Clearing first means a second call rebuilds the same twelve entries
     * instead of appending duplicates.
     */
    private void initLogoData() {
        logoBeans.clear();
        logoBeans.add(new LogoBean(R.drawable.ic_fun_cutsize, "剪裁尺寸"));
        logoBeans.add(new LogoBean(R.drawable.ic_fun_cuttime, "剪裁时长"));
        logoBeans.add(new LogoBean(R.drawable.ic_fun_md5, "MD5转码"));
        logoBeans.add(new LogoBean(R.drawable.ic_filter_oils, "视频转GIF"));
        logoBeans.add(new LogoBean(R.drawable.ic_filter_relief, "视频旋转"));
        logoBeans.add(new LogoBean(R.drawable.ic_fun_speed, "视频变速"));
        logoBeans.add(new LogoBean(R.drawable.ic_fun_addlogo, "视频倒放"));
        logoBeans.add(new LogoBean(R.drawable.ic_fun_changeaudio, "去除声音"));
        logoBeans.add(new LogoBean(R.drawable.ic_filter_bgblur, "视频压缩"));
        logoBeans.add(new LogoBean(R.drawable.ic_filter_filter, "视频镜像"));
        logoBeans.add(new LogoBean(R.drawable.ic_filter_magic, "格式转换"));
        logoBeans.add(new LogoBean(R.drawable.ic_fun_getaudio, "提取声音"));
    }

    @Override
    public void initParmers(Bundle bundle) {
        // Tile data is prepared here, before onLazyLoad builds the adapter. The bundle argument is
        // not read.
        initLogoData();
    }
}
