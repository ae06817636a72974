/*
 * Shows one custom toast at a time. A shared instance inflates the toast layout with the message
 * and gives it a rounded background coloured by status. It places the toast at the screen centre
 * or just above a given view. Each new toast cancels the previous one, so the toast field is state
 * shared between calls.
 */
package com.pritelix.metrokievfree.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pritelix.metrokievfree.R;

public class ToastHelper {
    /**
     * Holds the application context, so the shared instance does not keep the caller's activity.
     */
    private Context appContext;

    private Toast toast;

    private static ToastHelper instance;

    private ToastHelper(Context appContext) {
        this.appContext = appContext;
    }

    public static ToastHelper getInstance(Context context) {
        if (instance == null)
            instance = new ToastHelper(context.getApplicationContext());

        return instance;
    }


    public void show(final int status,  final int duration, final String message) {
        // Centres the toast with no offset.
        showAt(status, duration, message, 0, 0, null);
    }


    public void showAt(final int status, final int duration, final String message, final int x, final int y, final View anchor) {
        // Cancels the earlier toast so that messages replace each other instead of queuing.
        if (toast != null) {
            toast.cancel();
        }

        View layoutView = View.inflate(appContext, R.layout.toast_layout, null);

        TextView textViewMain = layoutView.findViewById(R.id.textView1);
        textViewMain.setText(message);

        textViewMain.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

        GradientDrawable gradientDrawable = new GradientDrawable();

        gradientDrawable.setCornerRadius(100);

        // Status 0 is grey, 1 is green and 2 is red; any other value sets no colour.
        if (status == 0) {
            gradientDrawable.setColor(ContextCompat.getColor(appContext, R.color.toastGrey));
        } else if (status == 1) {
            gradientDrawable.setColor(ContextCompat.getColor(appContext, R.color.toastGreen));
        } else if (status == 2) {
            gradientDrawable.setColor(ContextCompat.getColor(appContext, R.color.toastRed));
        }


        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            layoutView.setBackground(gradientDrawable);
        } else {
            layoutView.setBackgroundDrawable(gradientDrawable);
        }

        toast = new Toast(appContext);

        // Without an anchor, x and y are offsets from the screen centre.
        if (anchor == null)
            toast.setGravity(Gravity.CENTER, x, y);
        else {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);

            // This is 15 dp in pixels, rounded, which is 30 at density 2. With the anchor's top at
            // screen y 400 and y 0, the toast is placed 370 pixels from the top, 30 above the
            // anchor.
            int offsetPx = (int) (15 * appContext.getResources().getDisplayMetrics().density + 0.5f);

            toast.setGravity(Gravity.TOP, x, location[1] + y - offsetPx);
        }

        // duration goes straight to Toast.setDuration, so it should be Toast.LENGTH_SHORT or
        // LENGTH_LONG.
        toast.setDuration(duration);
        toast.setView(layoutView);

        toast.show();
    }
}
