package com.beldario.eazyquizpart2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

// The redeem screen with no signed-in user: the load, on its own thread, tells of the problem on the main thread.
@RunWith(RobolectricTestRunner.class)
public class redeemDataFromFirebaseClassTest {

    @Test
    public void noSignedInUser() throws InterruptedException {
        FirebaseAuth.getInstance().signOut();
        Thread[] background = new Thread[1];
        ShadowPausedAsyncTask.overrideExecutor(task -> (background[0] = new Thread(task)).start());
        Robolectric.buildActivity(redeem_coins.class).setup();
        background[0].join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("There is some problem. Please Restart the app.", ShadowToast.getTextOfLatestToast());
    }
}
