/*
 * Offers the player a gallery pick or a camera shot, then crops the chosen image and hands the
 * cropped bitmap to ImageHelper.saveImageAsync. startChooseImage keeps the request and shows the
 * dialog, and the picker or camera activity is started on AppActivity.mActivity. Its result is fed
 * back through onPickPhotoFromGalleryFinish or onTakePhotoFinish. Both of these call startCrop,
 * and the crop result arrives at onSaveBitmap. The request Bundle is the state shared across this
 * round trip, and a newer startChooseImage replaces it.
 */
package com.netease.image;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.netease.common.Const;
import com.netease.sr101.R;
import com.netease.util.ImageHelper;
import com.netease.wjdld.AppActivity;

import java.io.File;

/**
 * Lets the player pick a photo from the gallery or take one, crops it and saves it as a PNG; the
 * Lua function given in the request then gets {status, filePath} (ImageHelper.saveImageAsync).
 * The request's Bundle carries "luaFunc", "savePath", "fileName" and the crop size "width" and
 * "height".
 */
public class ChooseImageHandler {
    /**
     * Created on first getInstance, so the result methods reach the same handler and the same
     * mRequest that startChooseImage set.
     */
    private static ChooseImageHandler s_Instance = null;
    /**
     * Starts empty so that every getter falls back to its default: a 200x200 crop, file name
     * "photo", luaFunc 0.
     */
    private Bundle mRequest = new Bundle();

    public static ChooseImageHandler getInstance() {
        if (s_Instance == null)
            s_Instance = new ChooseImageHandler();
        return s_Instance;
    }

    public void startChooseImage(Bundle data) {
        // The caller's Bundle is held by reference and read again only when the crop and save
        // steps run.
        mRequest = data;
        final AppActivity activity = AppActivity.mActivity;
        String[] items = {activity.getString(R.string.sr_choose_photo), activity.getString(R.string.sr_take_photo),
                activity.getString(R.string.sr_cancel)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.sr_choose_photo_channel)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into items: 0 opens the gallery and 1 the camera; 2
                        // (cancel) starts nothing.
                        if (which == 0) {
                            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            activity.startActivityForResult(pick, Const.request_code_pick_gallery);
                        } else if (which == 1) {
                            takePhoto(activity);
                        }
                    }
                }).show();
    }

    private void takePhoto(AppActivity activity) {
        // The photo file lives in the external cache dir, so without mounted storage a toast is
        // shown and no camera activity starts.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(activity, R.string.sr_invalid_sdcard, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent take = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes into this content URI (authority "<package>.fileprovider") rather than
        // returning the image in the result intent.
        take.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(getPhotoFile()));
        take.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(take, Const.reuqest_code_take_photo);
    }

    public void onPickPhotoFromGalleryFinish(Intent data) {
        // A cancelled pick or a result without a URI ends the flow with a toast, so startCrop
        // never gets null.
        if (data == null || data.getData() == null) {
            Toast.makeText(AppActivity.mActivity, R.string.sr_pick_photo_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        startCrop(data.getData());
    }

    public void onTakePhotoFinish(Intent data) {
        // The camera's result intent is not read: the image is expected in the EXTRA_OUTPUT file,
        // and its existence is the only check made.
        if (!getPhotoFile().exists()) {
            Toast.makeText(AppActivity.mActivity, R.string.sr_take_photo_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        startCrop(uriOf(getPhotoFile()));
    }

    public void onSaveBitmap(Intent data) {
        // Because startCrop asks for return-data, the cropped bitmap comes back as the "data"
        // extra; a null intent passes a null bitmap on.
        Bitmap bitmap = data == null ? null : (Bitmap) data.getParcelableExtra("data");
        // Defaults: the app's files dir, "photo" and luaFunc 0.
        ImageHelper.saveImageAsync(bitmap, mRequest.getString("savePath", AppActivity.mActivity.getFilesDir().getPath()),
                mRequest.getString("fileName", "photo"), mRequest.getInt("luaFunc", 0));
    }

    private void startCrop(Uri uri) {
        Intent crop = new Intent("com.android.camera.action.CROP");
        crop.setDataAndType(uri, "image/*");
        crop.putExtra("crop", "true");
        // aspectX/aspectY 1:1 ask for a square selection, while outputX/outputY come from the
        // request, e.g. width 300 and height 150 are sent as given.
        crop.putExtra("aspectX", 1);
        crop.putExtra("aspectY", 1);
        crop.putExtra("outputX", mRequest.getInt("width", 200));
        crop.putExtra("outputY", mRequest.getInt("height", 200));
        crop.putExtra("return-data", true);
        // Grants the crop activity read access to a FileProvider URI such as the camera file's.
        crop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        AppActivity.mActivity.startActivityForResult(crop, Const.request_code_crop_photo);
    }

    private File getPhotoFile() {
        // One fixed name, so each capture overwrites the last and onTakePhotoFinish knows where to
        // look.
        return new File(AppActivity.mActivity.getExternalCacheDir(), "choose_image.jpg");
    }

    private Uri uriOf(File file) {
        AppActivity activity = AppActivity.mActivity;
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }
}
