package com.pritelix.metrokievfree.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.k_2<TranscodeType> implements Cloneable {
  GlideRequestBuilder(com.bumptech.glide.c glide, com.bumptech.glide.l_2 requestManager,
              Class<TranscodeType> transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> n0(@Nullable com.bumptech.glide.s.g_2<TranscodeType> value) {
    return (GlideRequestBuilder<TranscodeType>) super.n0(value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> a(@NonNull com.bumptech.glide.s.a<?> other) {
    return (GlideRequestBuilder<TranscodeType>) super.a(other);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> clone() {
    return (GlideRequestBuilder<TranscodeType>) super.clone();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> e(@NonNull Class<?> type) {
    return (GlideRequestBuilder<TranscodeType>) super.e(type);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> f(@NonNull com.bumptech.glide.load.n.j_2 value) {
    return (GlideRequestBuilder<TranscodeType>) super.f(value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> g(@NonNull com.bumptech.glide.load.p.d.l_2 value) {
    return (GlideRequestBuilder<TranscodeType>) super.g(value);
  }

  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> C0(
      @Nullable com.bumptech.glide.s.g_2<TranscodeType> value) {
    return (GlideRequestBuilder<TranscodeType>) super.C0(value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> E0(@Nullable Integer value) {
    return (GlideRequestBuilder<TranscodeType>) super.E0(value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> F0(@Nullable Object value) {
    return (GlideRequestBuilder<TranscodeType>) super.F0(value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> G0(@Nullable String value) {
    return (GlideRequestBuilder<TranscodeType>) super.G0(value);
  }

  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> Q() {
    super.Q();
    return (GlideRequestBuilder<TranscodeType>) this;
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> R() {
    return (GlideRequestBuilder<TranscodeType>) super.R();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> S() {
    return (GlideRequestBuilder<TranscodeType>) super.S();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> T() {
    return (GlideRequestBuilder<TranscodeType>) super.T();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> W(int first, int second) {
    return (GlideRequestBuilder<TranscodeType>) super.W(first, second);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> X(@NonNull com.bumptech.glide.h_2 value) {
    return (GlideRequestBuilder<TranscodeType>) super.X(value);
  }

  @NonNull
  @Override
  @CheckResult
  public <Y> GlideRequestBuilder<TranscodeType> c0(@NonNull com.bumptech.glide.load.h_2<Y> key, @NonNull Y value) {
    return (GlideRequestBuilder<TranscodeType>) super.c0(key, value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> d0(@NonNull com.bumptech.glide.load.g_2 value) {
    return (GlideRequestBuilder<TranscodeType>) super.d0(value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> e0(float value) {
    return (GlideRequestBuilder<TranscodeType>) super.e0(value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> f0(boolean value) {
    return (GlideRequestBuilder<TranscodeType>) super.f0(value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> h0(@NonNull com.bumptech.glide.load.m_2<Bitmap> value) {
    return (GlideRequestBuilder<TranscodeType>) super.h0(value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> m0(boolean value) {
    return (GlideRequestBuilder<TranscodeType>) super.m0(value);
  }
}
