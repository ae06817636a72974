/*
 * Glide RequestBuilder subclass in which every override calls the base method and casts the
 * result, so chained calls keep the GlideRequestBuilder type. The casts hold because the base
 * methods return either this builder or a clone of it, and a clone keeps this class. GlideRequests
 * creates these builders through as().
 */
package com.pritelix.metrokievfree.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {
  /**
   * Package-private, so builders are created only through GlideRequests.as.
   */
  GlideRequestBuilder(com.bumptech.glide.Glide glide, com.bumptech.glide.RequestManager requestManager,
              Class<TranscodeType> transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * Adds value to any listeners already set, whereas listener below replaces them.
   */
  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> addListener(@Nullable com.bumptech.glide.request.RequestListener<TranscodeType> value) {
    return (GlideRequestBuilder<TranscodeType>) super.addListener(value);
  }

  /**
   * Merges other's options into this request; values set in other win over ones already present.
   */
  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> other) {
    return (GlideRequestBuilder<TranscodeType>) super.apply(other);
  }

  /**
   * Gives an independent builder, so one base request can be reused with different options without
   * altering this one.
   */
  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> clone() {
    return (GlideRequestBuilder<TranscodeType>) super.clone();
  }

  /**
   * Sets the class the resource is decoded to before transcoding.
   */
  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> decode(@NonNull Class<?> type) {
    return (GlideRequestBuilder<TranscodeType>) super.decode(type);
  }

  /**
   * Controls what is written to and read from the disk cache; for example, DiskCacheStrategy.NONE
   * skips the disk.
   */
  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy value) {
    return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> downsample(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy value) {
    return (GlideRequestBuilder<TranscodeType>) super.downsample(value);
  }

  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> listener(
      @Nullable com.bumptech.glide.request.RequestListener<TranscodeType> value) {
    return (GlideRequestBuilder<TranscodeType>) super.listener(value);
  }

  /**
   * Loads an Android resource id.
   */
  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> load(@Nullable Integer value) {
    return (GlideRequestBuilder<TranscodeType>) super.load(value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> load(@Nullable Object value) {
    return (GlideRequestBuilder<TranscodeType>) super.load(value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> load(@Nullable String value) {
    return (GlideRequestBuilder<TranscodeType>) super.load(value);
  }

  /**
   * lock changes this builder in place, so it returns this without a cast; after locking, further
   * option changes are rejected.
   */
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> lock() {
    super.lock();
    return this;
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> optionalCenterCrop() {
    return (GlideRequestBuilder<TranscodeType>) super.optionalCenterCrop();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> optionalCenterInside() {
    return (GlideRequestBuilder<TranscodeType>) super.optionalCenterInside();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> optionalFitCenter() {
    return (GlideRequestBuilder<TranscodeType>) super.optionalFitCenter();
  }

  /**
   * first is the target width and second the target height, both in pixels.
   */
  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> override(int first, int second) {
    return (GlideRequestBuilder<TranscodeType>) super.override(first, second);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> priority(@NonNull com.bumptech.glide.Priority value) {
    return (GlideRequestBuilder<TranscodeType>) super.priority(value);
  }

  @NonNull
  @Override
  @CheckResult
  public <Y> GlideRequestBuilder<TranscodeType> set(@NonNull com.bumptech.glide.load.Option<Y> key, @NonNull Y value) {
    return (GlideRequestBuilder<TranscodeType>) super.set(key, value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> signature(@NonNull com.bumptech.glide.load.Key value) {
    return (GlideRequestBuilder<TranscodeType>) super.signature(value);
  }

  /**
   * Scales the target size; Glide accepts values from 0 to 1.
   */
  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> sizeMultiplier(float value) {
    return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(value);
  }

  /**
   * true bypasses the in-memory cache for this request only.
   */
  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean value) {
    return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> transform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> value) {
    return (GlideRequestBuilder<TranscodeType>) super.transform(value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> useAnimationPool(boolean value) {
    return (GlideRequestBuilder<TranscodeType>) super.useAnimationPool(value);
  }
}
