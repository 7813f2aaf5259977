/*
 * Shows five tappable entries and sends each tap to an image tool. Each handler first checks
 * UserUtil.isLogin(); when that is false it shows a warning dialog whose confirm callback calls
 * the same tool method, so both paths end in one place. Three tools open a PictureSelector gallery
 * (camera off, Glide loading, Android Q transform on), choose a usable path for each picked image
 * by API level, and pass it to an editor activity. One tool builds a collage through EasyPhotos,
 * and one only opens a screen. Views are bound once in bindView and hold no state beyond their
 * click listeners.
 */
package com.elviza.frgment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.galtefen.basemoudle.gdt.OnDialogOnclikListener;
import com.galtefen.basemoudle.gdt.UtilDialog;
import com.galtefen.basemoudle.imagevideopicker.GlideEngine;
import com.galtefen.basemoudle.util.ToastUtil;
import com.galtefen.basemoudle.util.UserUtil;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.PuzzleCallback;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.telvinia.imageeditlibrary.editimage.EditImageActivity;
import com.elviza.R;
import com.elviza.activity.EditLongImageActivity;
import com.elviza.activity.GetVideoFengMianActivity;
import com.elviza.activity.ImageCleanWaterActivity;
import com.elviza.activity.MainActivity;
import com.elviza.util.EasyGlideEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click listener for all five entries, so onClick tells them apart by view
 * id.
 */
public class ImageEditFragment extends BaseFragment implements View.OnClickListener {
    /**
     * These containers are found in bindView and used only to attach this fragment as their click
     * listener.
     */
    View rl_icon_removewater_rect ;
    View rl_long_photo ;
    View rl_pintu ;
    View rl_video_fengmian ;
    View rl_zonghe ;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image_edit;
    }

    @Override
    protected void bindView(View view) {

        // findViewById returns null when the layout has no view with the id, and the
        // setOnClickListener calls below would then throw, so every one of these ids must exist in
        // fragment_image_edit.
        rl_icon_removewater_rect = view.findViewById(R.id.rl_icon_removewater_rect);
        rl_long_photo = view.findViewById(R.id.rl_long_photo);
        rl_pintu = view.findViewById(R.id.rl_pintu);
        rl_video_fengmian = view.findViewById(R.id.rl_video_fengmian);
        rl_zonghe = view.findViewById(R.id.rl_zonghe);

        rl_icon_removewater_rect.setOnClickListener(this);
        rl_long_photo.setOnClickListener(this);
        rl_pintu.setOnClickListener(this);
        rl_video_fengmian.setOnClickListener(this);
        rl_zonghe.setOnClickListener(this);
    }

    /**
     * Nothing is loaded lazily here; all work starts from clicks.
     */
    @Override
    protected void onLazyLoad() {

    }

    /**
     * The fragment takes no arguments, so the bundle is not read.
     */
    @Override
    public void initParmers(Bundle parms) {

    }

    @Override
    public void onClick(View view) {
        // Every case follows the same pattern. Logged-in users go straight to the tool, and others
        // get a cancel/confirm dialog in which only confirm runs the tool. Cancelling does
        // nothing.
        switch (view.getId()){
            case R.id.rl_icon_removewater_rect:
                if (UserUtil.isLogin()){
                    cleanWatermark();
                }else {
                    UtilDialog.showWarningDialog(getActivity(), "取消", "确定", "是否继续？", new OnDialogOnclikListener() {
                        @Override
                        public void confirm() {
                            cleanWatermark();
                        }
                    });
                }
                break;
            case R.id.rl_long_photo:
                if (UserUtil.isLogin()){
                    pinLongTu();
                }else {
                    UtilDialog.showWarningDialog(getActivity(), "取消", "确定", "是否继续？", new OnDialogOnclikListener() {
                        @Override
                        public void confirm() {
                            pinLongTu();
                        }
                    });
                }
                break;
            case R.id.rl_pintu:
                if (UserUtil.isLogin()){
                    pinTu();
                }else {
                    UtilDialog.showWarningDialog(getActivity(), "取消", "确定", "是否继续？", new OnDialogOnclikListener() {
                        @Override
                        public void confirm() {
                            pinTu();
                        }
                    });
                }
                break;
            case R.id.rl_video_fengmian:
                if (UserUtil.isLogin()){
                    getVideoFengMian();

                }else {
                    UtilDialog.showWarningDialog(getActivity(), "取消", "确定", "是否继续？", new OnDialogOnclikListener() {
                        @Override
                        public void confirm() {
                            getVideoFengMian();
                        }
                    });
                }
                break;
            case R.id.rl_zonghe:
                if (UserUtil.isLogin()){
                    zongHe();
                }else {
                    UtilDialog.showWarningDialog(getActivity(), "取消", "确定", "是否继续？", new OnDialogOnclikListener() {
                        @Override
                        public void confirm() {
                            zongHe();
                        }
                    });
                }
                break;
        }
    }

    private void zongHe() {
        // This is a single-image picker with the camera off. isAndroidQTransform(true) makes the
        // library fill in getAndroidQToPath(), which onResult reads on newer API levels.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(false)
                .imageEngine(GlideEngine.createGlideEngine())
                .isAndroidQTransform(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // Only the first item is read because the selection mode is SINGLE. The
                        // check SDK_INT > P selects API 29 and above. For example, a device on API
                        // 29 takes getAndroidQToPath(), while one on API 28 keeps getPath().
                        String picUrl = result.get(0).getPath();
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            picUrl = result.get(0).getAndroidQToPath();
                        }
                        // The same path is passed as both path arguments. The launch is made on
                        // getActivity() with MainActivity.ACTION_REQUEST_EDITIMAGE as the request
                        // code, not on this fragment.
                        EditImageActivity.start(getActivity(), picUrl, picUrl, MainActivity.ACTION_REQUEST_EDITIMAGE);
                    }

                    // Cancelling the picker leaves everything as it was.
                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * This opens the screen directly with no extras and no image picking.
     */
    private void getVideoFengMian() {
        startActivity(new Intent(getContext(), GetVideoFengMianActivity.class));
    }

    private void pinLongTu() {
        // The picker setup matches zongHe except for MULTIPLE mode, so result can hold several
        // images.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.MULTIPLE)
                .isCamera(false)
                .imageEngine(GlideEngine.createGlideEngine())
                .isAndroidQTransform(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        ArrayList<String> pathList = new ArrayList<>();
                        // Each item gets the same per-API path choice as in zongHe, and paths are
                        // added in result order. For example, three images picked on API 30 give
                        // three getAndroidQToPath() values.
                        for (int i = 0; i < result.size(); i++) {
                            String path = result.get(i).getPath();
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                path = result.get(i).getAndroidQToPath();
                            }
                            pathList.add(path);
                        }
                        Intent toEditLongImage = new Intent(getContext(), EditLongImageActivity.class);
                        // EditLongImageActivity receives the ordered paths under the key
                        // "pathList".
                        toEditLongImage.putStringArrayListExtra("pathList", pathList);
                        startActivity(toEditLongImage);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void pinTu() {
        // This opens an EasyPhotos album without the camera (false), limited to 9 photos, with the
        // collage menu hidden. The FileProvider authority is built as the package name plus
        // ".fileProvider" and has to match a provider the app declares.
        EasyPhotos.createAlbum(this, false, EasyGlideEngine.getInstance())
                .setCount(9)
                .setPuzzleMenu(false)
                .setFileProviderAuthority(getContext().getPackageName() + ".fileProvider")
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        // The chosen photos go straight into the EasyPhotos puzzle screen, with
                        // the external-storage root and "beibang" passed as the save location and
                        // name arguments. The completion callback only shows a toast and does not
                        // use the returned Photo.
                        EasyPhotos.startPuzzleWithPhotos(getActivity(), photos, Environment.getExternalStorageDirectory().getAbsolutePath(), "beibang", false, EasyGlideEngine.getInstance(), new PuzzleCallback() {
                            @Override
                            public void onResult(Photo photo) {
                                ToastUtil.shortShow(getContext(),"保存成功");
                            }
                        });
                    }
                });
    }

    /**
     * Unlike the other tools this method is public. It picks one image and forwards its path to
     * ImageCleanWaterActivity under the key "path".
     */
    public void cleanWatermark() {
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .selectionMode(PictureConfig.SINGLE)
                    .isCamera(false)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .isAndroidQTransform(true)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(List<LocalMedia> result) {
                            // This uses the same single-item read and API 29+ path swap as zongHe.
                            String picUrl = result.get(0).getPath();
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                picUrl = result.get(0).getAndroidQToPath();
                            }
                            Intent toCleanWater = new Intent(getContext(), ImageCleanWaterActivity.class);
                            toCleanWater.putExtra("path", picUrl);
                            startActivity(toCleanWater);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
    }
}
