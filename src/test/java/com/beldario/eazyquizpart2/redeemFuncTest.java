/*
 * Each test submits one amount on a redeem_coins screen opened through redeem_coinsTest's helpers,
 * with Redeemed Coins and Actual Earned Points chosen so the request breaks the rule under test.
 * assertRefused holds the checks the tests share. dataMissing opens its screens itself, to test
 * before the data arrives and without the actual-points field.
 */
package com.beldario.eazyquizpart2;

import static com.beldario.eazyquizpart2.redeem_coinsTest.open;
import static com.beldario.eazyquizpart2.redeem_coinsTest.putData;
import static com.beldario.eazyquizpart2.redeem_coinsTest.read;
import static com.beldario.eazyquizpart2.redeem_coinsTest.redeem;
import static com.beldario.eazyquizpart2.redeem_coinsTest.reference;
import static com.beldario.eazyquizpart2.redeem_coinsTest.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;

// Each bad request gets its own message and writes nothing. Points are 2500, Rate 100, Min Coins 1000.
@RunWith(RobolectricTestRunner.class)
public class redeemFuncTest {

    private static void assertRefused(String redeemedCoins, String actualPoints, String amount, String message) {
        // Version code "13" keeps the update dialog away, so the dialog read is the refusal.
        redeem_coins activity = open(redeemedCoins, actualPoints, "13");
        assertEquals(message, redeem(activity, amount));
        assertEquals("2500", read("User Details", uid()).get("Points"));
        assertNull(read("Questions", "Redeem Request", uid()));
    }

    @Test
    public void emptyField() {
        assertRefused("0", "2000", "", "Please enter a valid number.");
    }

    @Test
    public void pendingRequest() {
        // Apart from the pending 500 Redeemed Coins, 1000 meets the other rules tested here: it is
        // a multiple of 100, reaches the 1000 minimum and fits in 2000 actual points.
        assertRefused("500", "2000", "1000",
                "You have a pending redeem request. You cannot create a new redeem request.");
    }

    @Test
    public void notAMultipleOfRate() {
        // 1050 % 100 leaves 50, while 1050 is above the minimum and within both point counts.
        assertRefused("0", "2000", "1050", "Please Enter the amount in multiples of 100 Points.");
    }

    @Test
    public void actualPointsTooLow() {
        // The shortfall in the message is 1000 - 900 = 100.
        assertRefused("0", "900", "1000", "Your actual points are less then the Minimum Rewards Points i.e.\n"
                + "Your Actual Points:-900\nMinimum Points:-1000\n"
                + "You need 100 more points in order to create a redeem request.\nRead FAQ-5 for more information.");
    }

    // Actual points equal to Min Coins are enough, so the refusal is for the current points alone.
    @Test
    public void moreThanCurrentPoints() {
        assertRefused("0", "1000", "3000", "You cannot redeem more than your current Points.");
    }

    @Test
    public void underMinimum() {
        // 500 divides by 100 and fits both point counts, but it is under Min Coins 1000.
        assertRefused("0", "2000", "500", "Minimum redeem amount is 1000 Points.");
    }

    // A redeem before the data has come, or with no "Actual Earned Points", is told as a problem, not a crash.
    @Test
    public void dataMissing() {
        String message = "There Is Some Problem. Please Restart The App & Check Your Internet Connection.";
        // An executor that drops each task keeps the load from ever running, so the screen has no
        // data.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        assertEquals(message, redeem(Robolectric.buildActivity(redeem_coins.class).setup().get(), "1000"));

        putData("0", "2000", "13");
        // A null value in updateChildren removes that key, which leaves the user node without
        // actual points.
        reference("User Details", uid()).updateChildren(
                Collections.<String, Object>singletonMap("Actual Earned Points", null));
        assertEquals(message, redeem(open(), "1000"));
        assertNull(read("Questions", "Redeem Request", uid()));
    }
}
