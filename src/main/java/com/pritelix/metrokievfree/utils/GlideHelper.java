/*
 * Returns the app's GlideRequests for a context or activity; the cast throws ClassCastException
 * unless Glide builds GlideRequests managers.
 */
package com.pritelix.metrokievfree.utils;

import android.content.Context;

public final class GlideHelper {
  public static GlideRequests with(Context context) {
    return (GlideRequests) com.bumptech.glide.Glide.with(context);
  }

  public static GlideRequests with(androidx.fragment.app.FragmentActivity activity) {
    return (GlideRequests) com.bumptech.glide.Glide.with(activity);
  }
}
