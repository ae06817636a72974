/*
 * RequestOptions subclass in which every override calls the base method and casts the result, so
 * option chains stay typed as GlideRequestOptions. GlideRequests.setRequestOptions converts any
 * plain RequestOptions into this class, so options stored on the request manager are always of
 * this type.
 */
package com.pritelix.metrokievfree.utils;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

public final class GlideRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {
  /**
   * The optional variants apply the transformation to resources that support it and skip the rest
   * instead of failing.
   */
  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions optionalCenterInside() {
    return (GlideRequestOptions) super.optionalCenterInside();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions optionalFitCenter() {
    return (GlideRequestOptions) super.optionalFitCenter();
  }

  /**
   * first is the width and second the height, both in pixels.
   */
  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions override(int first, int second) {
    return (GlideRequestOptions) super.override(first, second);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions priority(@NonNull com.bumptech.glide.Priority value) {
    return (GlideRequestOptions) super.priority(value);
  }

  @NonNull
  @Override
  @CheckResult
  public <Y> GlideRequestOptions set(@NonNull com.bumptech.glide.load.Option<Y> key, @NonNull Y value) {
    return (GlideRequestOptions) super.set(key, value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions signature(@NonNull com.bumptech.glide.load.Key value) {
    return (GlideRequestOptions) super.signature(value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions sizeMultiplier(float value) {
    return (GlideRequestOptions) super.sizeMultiplier(value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions skipMemoryCache(boolean value) {
    return (GlideRequestOptions) super.skipMemoryCache(value);
  }

  /**
   * Timeout in milliseconds for network loads.
   */
  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions timeout(int value) {
    return (GlideRequestOptions) super.timeout(value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions transform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> value) {
    return (GlideRequestOptions) super.transform(value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions useAnimationPool(boolean value) {
    return (GlideRequestOptions) super.useAnimationPool(value);
  }

  /**
   * Copies the values set in other over this object's values; GlideRequests uses this to convert a
   * plain RequestOptions.
   */
  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> other) {
    return (GlideRequestOptions) super.apply(other);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions centerCrop() {
    return (GlideRequestOptions) super.centerCrop();
  }

  /**
   * Returns an unlocked copy that can be changed while this object stays as it is.
   */
  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions clone() {
    return (GlideRequestOptions) super.clone();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions decode(@NonNull Class<?> type) {
    return (GlideRequestOptions) super.decode(type);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy value) {
    return (GlideRequestOptions) super.diskCacheStrategy(value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions downsample(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy value) {
    return (GlideRequestOptions) super.downsample(value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions fitCenter() {
    return (GlideRequestOptions) super.fitCenter();
  }

  /**
   * lock changes this object in place, so it returns this; locked options reject later changes.
   */
  @NonNull
  @Override
  public GlideRequestOptions lock() {
    super.lock();
    return this;
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions optionalCenterCrop() {
    return (GlideRequestOptions) super.optionalCenterCrop();
  }
}
