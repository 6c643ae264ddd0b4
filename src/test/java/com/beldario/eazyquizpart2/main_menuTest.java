/*
 * Follows the app from its launcher intent through the redeem button into redeem_coins under
 * Robolectric, then waits for the points text that the screen's load fills in.
 */
package com.beldario.eazyquizpart2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The README's start command: the launcher opens the redeem screen on the stand-in's own data.
@RunWith(RobolectricTestRunner.class)
public class main_menuTest {

    @Test
    public void launcherOpensRedeemScreen() throws InterruptedException {
        // This gives null if no activity is declared for launch, so the next line would throw
        // instead of failing the assertion.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.beldario.eazyquizpart2");
        assertEquals(main_menu.class.getName(), launch.getComponent().getClassName());
        main_menu menu = Robolectric.buildActivity(main_menu.class, launch).setup().get();

        menu.findViewById(R.id.btnRedeem_mainMenu).performClick();
        // Robolectric only records started intents, so the next step builds redeem_coins from the
        // captured one.
        Intent redeem = shadowOf(menu).getNextStartedActivity();
        assertEquals(redeem_coins.class.getName(), redeem.getComponent().getClassName());
        redeem_coins activity = Robolectric.buildActivity(redeem_coins.class, redeem).setup().get();
        TextView points = activity.findViewById(R.id.coins_redeemLayout);
        // The app loads its data from AsyncTask's own thread, as it does on a device.
        for (int i = 0; i < 100 && points.length() == 0; i++) {
            // The loop runs at most 100 rounds of 50 ms, about five seconds, and stops once the
            // view has any text.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Current Points: 2500", points.getText().toString());
    }
}
