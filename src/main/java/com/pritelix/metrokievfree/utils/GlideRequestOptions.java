package com.pritelix.metrokievfree.utils;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

public final class GlideRequestOptions extends com.bumptech.glide.s.h_2 implements Cloneable {
  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions S() {
    return (GlideRequestOptions) super.S();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions T() {
    return (GlideRequestOptions) super.T();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions W(int first, int second) {
    return (GlideRequestOptions) super.W(first, second);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions X(@NonNull com.bumptech.glide.h_2 value) {
    return (GlideRequestOptions) super.X(value);
  }

  @NonNull
  @Override
  @CheckResult
  public <Y> GlideRequestOptions c0(@NonNull com.bumptech.glide.load.h_2<Y> key, @NonNull Y value) {
    return (GlideRequestOptions) super.c0(key, value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions d0(@NonNull com.bumptech.glide.load.g_2 value) {
    return (GlideRequestOptions) super.d0(value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions e0(float value) {
    return (GlideRequestOptions) super.e0(value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions f0(boolean value) {
    return (GlideRequestOptions) super.f0(value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions g0(int value) {
    return (GlideRequestOptions) super.g0(value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions h0(@NonNull com.bumptech.glide.load.m_2<Bitmap> value) {
    return (GlideRequestOptions) super.h0(value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions m0(boolean value) {
    return (GlideRequestOptions) super.m0(value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions a(@NonNull com.bumptech.glide.s.a<?> other) {
    return (GlideRequestOptions) super.a(other);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions b() {
    return (GlideRequestOptions) super.b();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions clone() {
    return (GlideRequestOptions) super.clone();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions e(@NonNull Class<?> type) {
    return (GlideRequestOptions) super.e(type);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions f(@NonNull com.bumptech.glide.load.n.j_2 value) {
    return (GlideRequestOptions) super.f(value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions g(@NonNull com.bumptech.glide.load.p.d.l_2 value) {
    return (GlideRequestOptions) super.g(value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions h() {
    return (GlideRequestOptions) super.h();
  }

  @NonNull
  @Override
  public GlideRequestOptions Q() {
    super.Q();
    return (GlideRequestOptions) this;
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions R() {
    return (GlideRequestOptions) super.R();
  }
}
