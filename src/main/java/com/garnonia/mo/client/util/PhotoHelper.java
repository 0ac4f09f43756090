/*
 * Builds system intents for picking a gallery image, capturing a photo into a file, and cropping
 * an image. Each is started for result from either an Activity or a Fragment, so the reply lands
 * in that caller's onActivityResult under the given request code. The capture methods return the
 * output file's absolute path, because the camera writes the photo there. Callers must keep that
 * path until the result arrives.
 */
package com.garnonia.mo.client.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 选图、拍照、裁剪的系统Intent，结果回到调用者的onActivityResult
 */
public class PhotoHelper {

    private PhotoHelper() {
    }

    private static Intent getPickImageIntent() {
        // Targets the external images collection so the picker offers images from the media store.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    private static Intent getCaptureImageIntent(File output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera save the full-size photo to this file instead of returning
        // a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        return intent;
    }

    private static Intent getPhotoCropIntent(Uri input, Uri output, int aspectX, int aspectY, int outputX,
            int outputY) {
        // aspectX/aspectY fix the crop box ratio, outputX/outputY the pixel size, and scale lets
        // the image scale to that size.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(input, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // With return-data false, the crop activity writes the result to the output Uri as JPEG
        // instead of putting a bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        return intent;
    }

    public static void startPickImage(Activity activity, int requestCode) {
        activity.startActivityForResult(getPickImageIntent(), requestCode);
    }

    public static void startPickImage(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(getPickImageIntent(), requestCode);
    }

    /**
     * 拍照的输出文件放在用户图片目录下
     * @return 拍照保存的文件路径
     */
    public static String startCaptureImage(Activity activity, long accountId, int requestCode) {
        // The file location comes from FileUtils.getUserImageFile for this account. The same path
        // is returned so the caller can read the photo in onActivityResult.
        File file = FileUtils.getUserImageFile(activity, accountId);
        activity.startActivityForResult(getCaptureImageIntent(file), requestCode);
        return file.getAbsolutePath();
    }

    /**
     * @return 拍照保存的文件路径
     */
    public static String startCaptureImage(Fragment fragment, long accountId, int requestCode) {
        // getActivity() must be non-null here, so the fragment has to be attached when this is
        // called.
        File file = FileUtils.getUserImageFile(fragment.getActivity(), accountId);
        fragment.startActivityForResult(getCaptureImageIntent(file), requestCode);
        return file.getAbsolutePath();
    }

    public static void startPhotoCrop(Activity activity, Uri input, Uri output, int aspectX, int aspectY,
            int outputX, int outputY, int requestCode) {
        activity.startActivityForResult(getPhotoCropIntent(input, output, aspectX, aspectY, outputX, outputY),
                requestCode);
    }

    public static void startPhotoCrop(Fragment fragment, Uri input, Uri output, int aspectX, int aspectY,
            int outputX, int outputY, int requestCode) {
        fragment.startActivityForResult(getPhotoCropIntent(input, output, aspectX, aspectY, outputX, outputY),
                requestCode);
    }
}
