/*
 * Holds helpers that redeemFuncTest also imports, and three tests of the screen. putData merges
 * fixed user and Questions/Coins values; open starts redeem_coins with AsyncTask work run inline
 * and the main looper drained; redeem submits an amount and returns the dialog text; read fetches
 * a node as a string map. Each helper reaches the user's node through uid(), so all of them need
 * someone signed in.
 */
package com.beldario.eazyquizpart2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

// The redeem screen: its data, the update dialog and a redeem request. The helpers put data into the
// stand-in database through its own calls.
@RunWith(RobolectricTestRunner.class)
public class redeem_coinsTest {

    /**
     * Chains child() from the root, one key per argument; with no arguments this is the root
     * itself.
     */
    static DatabaseReference reference(String... path) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        for (String key : path) {
            reference = reference.child(key);
        }
        return reference;
    }

    /**
     * getCurrentUser gives null once the user has signed out, so this then throws a
     * NullPointerException.
     */
    static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    static void putData(String redeemedCoins, String actualPoints, String versionCode) {
        // updateChildren merges, so keys not named here, such as Redeemed Rate, keep any earlier
        // value. Every value is a string, as read() expects.
        reference("User Details", uid()).updateChildren(Map.<String, Object>of("Points", "2500",
                "Total Coins", "3000", "Redeemed Coins", redeemedCoins, "Name", "Tester",
                "Phone Number", "5550100", "eMail ID", "tester@example.com", "Actual Earned Points", actualPoints));
        // Rate 100 and Min Coins 1000 give the figures these tests' messages use. Version code
        // "12" brings up the update dialog and "13" does not.
        reference("Questions", "Coins").updateChildren(Map.<String, Object>of("Rate", "100",
                "Min Coins", "1000", "Redeem Version Code", versionCode));
    }

    static redeem_coins open(String redeemedCoins, String actualPoints, String versionCode) {
        putData(redeemedCoins, actualPoints, versionCode);
        return open();
    }

    static redeem_coins open() {
        // Runnable::run makes AsyncTask's background work run inside execute() on this thread, and
        // idling the main looper afterwards delivers what it posted there.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        redeem_coins activity = Robolectric.buildActivity(redeem_coins.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // Types the amount, taps Redeem, waits out the second that redeemFunc waits, and gives the dialog's message.
    static String redeem(redeem_coins activity, String amount) {
        ((TextView) activity.findViewById(R.id.redeemCoins)).setText(amount);
        activity.findViewById(R.id.btnRedeem_redeemLayout).performClick();
        // Advancing the paused looper's clock also runs delayed posts, which a plain idle() would
        // leave queued.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return message();
    }

    static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(redeem_coins activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> read(String... path) {
        // A one-element array lets the anonymous listener hand back its value, because a captured
        // local must be effectively final.
        final Map<String, String>[] value = new Map[1];
        reference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue(new GenericTypeIndicator<Map<String, String>>() {
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The listener is called through a post to the main looper, so value[0] stays null until
        // this idle. It is also null for a node that does not exist.
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    @Test
    public void showsProgressThenDataAndFollowsChanges() {
        putData("300", "2000", "13");
        List<Runnable> background = new ArrayList<>();
        // Collecting tasks instead of running them keeps the load pending, so the progress bar is
        // checked before any data.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ActivityController<redeem_coins> controller = Robolectric.buildActivity(redeem_coins.class).setup();
        redeem_coins activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar2).getVisibility());

        // Runs the one queued load by hand; what it posts waits on the main looper until the idle
        // below.
        background.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar2).getVisibility());
        assertEquals("Current Points: 2500", text(activity, R.id.coins_redeemLayout));
        assertEquals("Current Redeemed Points: 300", text(activity, R.id.redeemedCoins));
        assertEquals("Current Points Conversion rate is 100 Points = 1\u20b9/0.01$.", text(activity, R.id.tvRate));
        assertEquals("Enter Amount in the multiple of 100 Points.", text(activity, R.id.tvInfo));

        // Writes made after the first load must still reach the screen, which needs a listener
        // that stays registered.
        reference("User Details", uid()).updateChildren(Map.<String, Object>of("Points", "1800"));
        reference("Questions", "Coins").updateChildren(Map.<String, Object>of("Rate", "200"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Current Points: 1800", text(activity, R.id.coins_redeemLayout));
        assertEquals("Enter Amount in the multiple of 200 Points.", text(activity, R.id.tvInfo));

        // Once the screen is gone, it no longer listens.
        controller.destroy();
        reference("User Details", uid()).updateChildren(Map.<String, Object>of("Points", "1500"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Current Points: 1800", text(activity, R.id.coins_redeemLayout));
    }

    @Test
    public void outdatedAppAsksForUpdateOnOpeningAndAtRedeem() {
        // Version code "12" shows the update dialog as soon as the data loads, before any redeem.
        redeem_coins activity = open("0", "2000", "12");
        assertEquals("Please Update The App", message());
        clickOk();
        // OK sends an ACTION_VIEW intent for this package's store page, which Robolectric records
        // instead of opening.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.beldario.eazyquizpart2", market.getDataString());

        // The redeem path checks the version too, and Points still at 2500 shows that nothing was
        // deducted.
        assertEquals("Please Update The App", redeem(activity, "1000"));
        assertEquals("2500", read("User Details", uid()).get("Points"));
    }

    @Test
    public void createsRedeemRequest() {
        redeem_coins activity = open("0", "2000", "13");
        activity.findViewById(R.id.paypalRB).performClick();

        // 1200 is a multiple of 100, at least 1000, and within both the 2500 current and 2000
        // actual points.
        assertEquals("Redeem Request Created. You will receive your reward in 24 hours.", redeem(activity, "1200"));
        Map<String, String> user = read("User Details", uid());
        // 2500 - 1200 = 1300 current points, and 2000 - 1200 = 800 actual earned points.
        assertEquals("1300", user.get("Points"));
        assertEquals("1200", user.get("Redeemed Coins"));
        assertEquals("100", user.get("Redeemed Rate"));
        assertEquals("800", user.get("Actual Earned Points"));
        Map<String, String> request = read("Questions", "Redeem Request", uid());
        assertEquals("Tester", request.get("Name"));
        assertEquals("tester@example.com", request.get("eMail ID"));
        assertEquals("5550100", request.get("Phone Number"));
        assertEquals("1200", request.get("Redeemed Coins"));
        assertEquals("100", request.get("Redeemed Rate"));
        assertEquals("PayPal", request.get("Payment Option"));
        // Time and date come from the clock, so only their lengths are checked: 8 characters as in
        // hh:mm:ss, and 10 as in a date with a four-digit year.
        assertEquals(8, request.get("Time").length());
        assertEquals(10, request.get("Date").length());
        assertEquals("Current Points: 1300", text(activity, R.id.coins_redeemLayout));

        clickOk();
        assertEquals(main_menu.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
