/*
 * Smoke test: MainActivity2 runs the full Robolectric lifecycle, shows both station fields and the
 * navigation view, holds 52 stations without any server started, and then shuts down without
 * error.
 */
package com.pritelix.metrokievfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {
    @Test
    public void startsAndShowsTheMainScreen() {
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class).setup();
        MainActivity2 activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fromEditText).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toEditText).getVisibility());
        assertNotNull(activity.findViewById(R.id.navigationView));
        assertEquals(52, activity.getStations().size());
        // Driving the controller through pause, stop and destroy checks that the activity's
        // teardown path does not throw.
        controller.pause().stop().destroy();
    }
}
