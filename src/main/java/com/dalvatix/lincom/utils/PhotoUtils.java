/*
 * Helpers for getting a picture into the app and processing it, all static with no shared state.
 * getPhoto shows a choice dialog and starts either the gallery picker or the camera, which writes
 * its image to tempFile; both results come back to the activity's onActivityResult under the
 * request codes the caller passed. onPhotoFromCamera and onPhotoFromPick then open
 * ClipPictureActivity on a file path. The remaining methods resolve content URIs to paths, read
 * the EXIF rotation, and rotate, decode, downsample, compress, save and recycle bitmaps.
 */
package com.dalvatix.lincom.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.dalvatix.lincom.ui.ClipPictureActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照、相册选图、裁剪和图片处理
 */
public class PhotoUtils {

    public static String getPhotoFileName() {
        // Second resolution only, so two calls in the same second give the same name; the quoted
        // IMG is literal text, giving "IMG_" plus an 8-digit date, "_", a 6-digit time and ".jpg"
        // in the default locale and time zone.
        return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
    }

    /** 选择拍照或相册，拍照的图片存到tempFile */
    public static void getPhoto(final Activity activity, final int takePhotoRequestCode,
                                final int galleryRequestCode, final File tempFile) {
        // A one-element array lets both listeners, which are built before the dialog exists, reach
        // the dialog once it is assigned here.
        final Dialog[] dialog = new Dialog[1];
        dialog[0] = UIHelper.create().getPhotoDialogView(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog[0].dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                activity.startActivityForResult(intent, galleryRequestCode);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog[0].dismiss();
                // The camera app must be able to create tempFile, so its directory is made first;
                // the mkdirs result is not checked.
                tempFile.getParentFile().mkdirs();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes the full image to tempFile instead of
                // returning a small bitmap in the result intent, so the caller reads the file
                // afterwards.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                activity.startActivityForResult(intent, takePhotoRequestCode);
            }
        });
    }

    public static String getRealPathFromURI(Context context, Uri uri) {
        // A file URI already holds the path; any other URI is asked for its DATA column, and null
        // comes back when there is no cursor or no row.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }

    /** 图片的EXIF旋转角度 */
    public static int readPictureDegree(String path) {
        try {
            // Only the three pure rotations map to degrees; normal, mirrored and transposed
            // orientations, and a file that can't be read, all give 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Builds a new bitmap and leaves the input as it is; for 90 or 270 the sides swap, so
        // 400x300 becomes 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        try {
            // decodeStream gives null when the data is not an image, so callers get null both for
            // a missing URI and for undecodable content.
            return BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 压缩到100K以内 */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Integer division means anything under 101×1024 bytes passes; e.g. 150,000 bytes at 100
        // gives 146, so it retries at 90, 80 and so on down to 10, where it stops and keeps the
        // result even if it is still over 100K.
        while (baos.size() / 1024 > 100 && quality > 10) {
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // The bitmap is decoded back from the JPEG bytes, so it keeps its pixel size but carries
        // the compression loss and has no alpha.
        return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
    }

    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // Guards null and double recycling so it can be called on any bitmap reference.
            bitmap.recycle();
        }
    }

    /** 裁剪拍下的照片，裁好后以"path"返回 */
    public static void onPhotoFromCamera(Activity activity, int requestCode, String path) {
        // ClipPictureActivity reads the "path" and "code" extras; its result comes back under the
        // same requestCode.
        Intent intent = new Intent(activity, ClipPictureActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("code", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void onPhotoFromPick(Activity activity, int requestCode, String path, Intent data) {
        // The intent data is not used; a picked picture is clipped from its path exactly like a
        // camera photo.
        onPhotoFromCamera(activity, requestCode, path);
    }

    public static Bitmap getBitmapFromPath(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** 按reqWidth×reqHeight缩小采样读出图片，读不出为null */
    public static Bitmap getLocalImage(File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = 1;
        // Doubles the sample size while both halved sides still reach the request; e.g. 4000x3000
        // with 1000x750 gives 4 (1000x750), since 8 would give 500 wide.
        while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
                && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    public static void savePhotoToSDCard(Bitmap bitmap, String path) {
        File file = new File(path);
        // Missing directories are created; write errors are only printed, so the caller is not
        // told when saving fails.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
