/*
 * Stand-in for com.github.HuanTanSheng:EasyPhotos (not served by any registry reachable here) (stubs/).
 * Only the members the project calls:
 * - createAlbum(fragment, isShowCamera, engine).setCount/setPuzzleMenu/setFileProviderAuthority/start(SelectCallback):
 *   the user picks up to count photos in PictureSelector's gallery (a served library already in the app).
 * - startPuzzleWithPhotos(..): lays the photos into one image (a grid of square cells, centre-cropped), saves it as
 *   <dir>/<prefix><time>.jpg, and calls PuzzleCallback on the main thread.
 */
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.galtefen.basemoudle.imagevideopicker.GlideEngine;
import com.huantansheng.easyphotos.callback.PuzzleCallback;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Neither the library's album screen nor its puzzle editor is shown. The image engine passed to
 * createAlbum is ignored, picking goes through PictureSelector, and the puzzle is laid out with no
 * user step.
 */
public class EasyPhotos {
    private static final int CELL = 480;

    public static AlbumBuilder createAlbum(Fragment fragment, boolean isShowCamera, ImageEngine imageEngine) {
        return new AlbumBuilder(fragment, isShowCamera);
    }

    public static class AlbumBuilder {
        private final Fragment fragment;
        private final boolean isShowCamera;
        private int count = 1;

        AlbumBuilder(Fragment fragment, boolean isShowCamera) {
            this.fragment = fragment;
            this.isShowCamera = isShowCamera;
        }

        public AlbumBuilder setCount(int selectorMaxCount) {
            this.count = selectorMaxCount;
            return this;
        }

        /**
         * This and setFileProviderAuthority do nothing here, unlike the library, where they set
         * the album's puzzle entry and the camera's file provider authority.
         */
        public AlbumBuilder setPuzzleMenu(boolean shouldShow) {
            return this;
        }

        public AlbumBuilder setFileProviderAuthority(String fileProviderAuthority) {
            return this;
        }

        public void start(final SelectCallback callback) {
            PictureSelector.create(fragment)
                    .openGallery(PictureMimeType.ofImage())
                    .selectionMode(count > 1 ? PictureConfig.MULTIPLE : PictureConfig.SINGLE)
                    .maxSelectNum(count)
                    .isCamera(isShowCamera)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(List<LocalMedia> result) {
                            ArrayList<Photo> photos = new ArrayList<>();
                            for (LocalMedia media : result) {
                                String path = TextUtils.isEmpty(media.getRealPath()) ? media.getPath() : media.getRealPath();
                                Uri uri = path.startsWith("content://") ? Uri.parse(path) : Uri.fromFile(new File(path));
                                photos.add(new Photo(media.getFileName(), uri, path, media.getWidth(), media.getHeight(), media.getMimeType()));
                            }
                            // The second argument, the library's original-picture flag, is always
                            // false here.
                            callback.onResult(photos, false);
                        }

                        @Override
                        public void onCancel() {
                            callback.onCancel();
                        }
                    });
        }
    }

    public static void startPuzzleWithPhotos(final Activity act, final ArrayList<Photo> photos, final String puzzleSaveDirPath,
                                             final String puzzleSaveNamePrefix, boolean replaceCustom, final ImageEngine imageEngine,
                                             final PuzzleCallback callback) {
        new Thread() {
            @Override
            public void run() {
                final Photo result = makePuzzle(act, photos, puzzleSaveDirPath, puzzleSaveNamePrefix, imageEngine);
                // Failures are only logged, so no callback follows them.
                if (result != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            }
        }.start();
    }

    private static Photo makePuzzle(Activity act, List<Photo> photos, String dir, String prefix, ImageEngine imageEngine) {
        int n = photos.size();
        // Worked grid: 5 photos give 3 columns and 2 rows, a 1440 by 960 canvas. The replaceCustom
        // argument is ignored.
        int columns = n <= 1 ? 1 : n <= 4 ? 2 : 3;
        int rows = (n + columns - 1) / columns;
        Bitmap puzzle = Bitmap.createBitmap(columns * CELL, rows * CELL, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(puzzle);
        canvas.drawColor(Color.WHITE);
        try {
            for (int i = 0; i < n; i++) {
                Bitmap bitmap = imageEngine.getCacheBitmap(act, photos.get(i).uri, CELL, CELL);
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                int left = (bitmap.getWidth() - side) / 2, top = (bitmap.getHeight() - side) / 2;
                int x = (i % columns) * CELL, y = (i / columns) * CELL;
                canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(x, y, x + CELL, y + CELL), null);
            }
            File folder = new File(dir);
            folder.mkdirs();
            File file = new File(folder, prefix + System.currentTimeMillis() + ".jpg");
            OutputStream out = new FileOutputStream(file);
            try {
                puzzle.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            MediaScannerConnection.scanFile(act, new String[]{file.getAbsolutePath()}, null, null);
            return new Photo(file.getName(), Uri.fromFile(file), file.getAbsolutePath(), puzzle.getWidth(), puzzle.getHeight(), "image/jpeg");
        } catch (Exception e) {
            Log.e("EasyPhotos", "puzzle failed", e);
            return null;
        }
    }
}
