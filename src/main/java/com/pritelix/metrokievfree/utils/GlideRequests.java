package com.pritelix.metrokievfree.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

public class GlideRequests extends com.bumptech.glide.l_2 {
    public GlideRequests(com.bumptech.glide.c glide, com.bumptech.glide.p.l_2 lifecycle, com.bumptech.glide.p.q treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @Override
    @CheckResult
    public <ResourceType> GlideRequestBuilder<ResourceType> d(@NonNull Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(e, this, resourceClass, f);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<Drawable> k() {
        return (GlideRequestBuilder<Drawable>) super.k();
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<File> asFile() {
        return (GlideRequestBuilder<File>) super.m();
    }


    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<Drawable> q(@Nullable Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.q(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<Drawable> s(@Nullable String url) {
        return (GlideRequestBuilder<Drawable>) super.s(url);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<Bitmap> e() {
        return (GlideRequestBuilder<Bitmap>) super.e();
    }

    @Override
    protected void y(@NonNull com.bumptech.glide.s.h_2 toSet) {
        if (toSet instanceof GlideRequestOptions) {
            super.y(toSet);
        } else {
            super.y(new GlideRequestOptions().a(toSet));
        }
    }
}
