/*
 * Stand-in for com.google.android.gms.maps.model.MapStyleOptions of the Google Maps Android SDK
 * (play-services-maps): a map style in the SDK's JSON form, read from a raw resource.
 */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class MapStyleOptions {
    private final String json;

    /**
     * Private here, while the SDK's constructor taking the style JSON is public.
     */
    private MapStyleOptions(String json) {
        this.json = json;
    }

    /** Throws Resources.NotFoundException when the resource is missing or unreadable, as the SDK does. */
    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new MapStyleOptions(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            Resources.NotFoundException notFound =
                    new Resources.NotFoundException("Failed to read resource " + resourceId);
            notFound.initCause(e);
            throw notFound;
        }
    }
}
