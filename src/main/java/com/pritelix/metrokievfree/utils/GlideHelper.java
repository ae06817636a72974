package com.pritelix.metrokievfree.utils;

import android.content.Context;

public final class GlideHelper {
  public static GlideRequests with(Context context) {
    return (GlideRequests) com.bumptech.glide.c.t(context);
  }

  public static GlideRequests with(androidx.fragment.app.c activity) {
    return (GlideRequests) com.bumptech.glide.c.u(activity);
  }
}
