/*
 * Makes thumbnails in two steps. A decode that reads only the bounds picks a power-of-two sample
 * size, and the sampled image is then scaled exactly to fit the box.
 */
package com.pelvolix.ksbmerchant.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片缩略图工具类
 */
public class BitmapUtil {

    /**
     * The picture at path, scaled to fit inside w x h with its proportions kept; null when the file
     * can't be decoded.
     */
    public Bitmap createThumbnail(String path, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Without this clamp, a box side of 0 would keep the loop condition true and the sample
        // size would double without end.
        w = Math.max(w, 1);
        h = Math.max(h, 1);
        // 先按2的幂缩小解码, 再精确缩放
        options.inSampleSize = 1;
        // Example: a 4000x3000 file into a 400x300 box doubles to 2, 4 and 8 (500x375 still covers
        // the box), then stops at 16 (250 < 400). The file is decoded at 1/8 and scaled by 0.8 to
        // 400x300.
        while (options.outWidth / (options.inSampleSize * 2) >= w
                && options.outHeight / (options.inSampleSize * 2) >= h) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        // Small images are never enlarged; one that already fits is returned as decoded.
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
