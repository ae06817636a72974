/*
 * A Glide bitmap transformation that rotates each loaded image by a fixed angle in degrees.
 */
package com.pritelix.metrokievfree.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RotateTransformation extends BitmapTransformation {

    private float angle = 0f;


    public RotateTransformation(float angle) {
        this.angle = angle;
    }


    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The angle is part of the cache key, so 90f gives "rotate90.0" and images rotated by
        // different angles are cached apart.
        messageDigest.update(("rotate" + angle).getBytes());
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();

        // The requested output size and the pool are not used. createBitmap sizes the result to
        // the rotated bounds, so a 100×50 image turned 90 degrees comes out 50×100, with filtering
        // on the resampled pixels.
        matrix.postRotate(angle);
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }
}
