package com.galratra.spreadbeauty;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start, not a test: starts the server stand-in, runs the splash screen under
 * Robolectric and prints the screen it lands on once its data has come.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppTestSupport.server();
        Intent next = AppTestSupport.runSplash();
        System.out.println("Splash opened: " + (next == null ? "nothing" : next.getComponent().getClassName()));
        if (next == null) {
            return;
        }
        final Activity home = AppTestSupport.launch(HomeActivity.class, next).get();
        // Let the tabs load from the server.
        long until = System.currentTimeMillis() + 3000;
        AppTestSupport.idleUntil(() -> System.currentTimeMillis() > until);
        System.out.println("Screen: " + home.getClass().getName()
                + (home.getActionBar() != null ? " [" + home.getActionBar().getTitle() + "]" : ""));
        for (String text : AppTestSupport.visibleTexts(home.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
