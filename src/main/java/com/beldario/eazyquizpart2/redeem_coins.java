/*
 * Lets a signed-in user turn quiz points into a payout request. On creation it starts a background
 * task that attaches live Firebase Realtime Database listeners. One listener watches the user's
 * own record for points, redeemed count and contact details; the other watches the shared coin
 * settings for the conversion rate, the minimum amount and the required version code. The redeem
 * button reads those fields one second after the tap, checks the entered amount against them, and
 * writes the lowered balance to the user record and a request record under the redeem-request
 * node. The listeners are kept in fields so onDestroy can detach them.
 */
package com.beldario.eazyquizpart2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class redeem_coins extends AppCompatActivity {

    /**
     * The two point labels are refreshed only by the user-record listener, not by redeemFunc, so
     * they show new values once a write comes back through that listener.
     */
    private TextView currentCoins, currentRedeemCoins;
    private EditText redeemCoins;
    private Button btnRedeem_redeemLayout;
    private FirebaseAuth firebaseAuth;
    private FirebaseDatabase firebaseDatabase;
    TextView tvRate, tvInfo;
    /**
     * These boxed Integers stay null until the listeners fill them. Any comparison or arithmetic
     * on a null one throws a NullPointerException, which redeemFunc's inner catch turns into the
     * generic problem alert.
     */
    Integer itotalCoins,
            icurrentCoins, iredeemCoins, icurrentRedeemCoins, intRate,
            intMinAmt, userRedeemCoins, actualPointsI;
    /**
     * String twins of the Integer fields, kept because the database stores every value here as a
     * string. Each is parsed into its Integer after a read, or formatted from it before a write.
     */
    String scurrentCoins, stotalCoins, sredeemCoins, scurrentRedeemCoins, stringRate, stringMinAmt, actualPointsS;
    private String currentDate, currentTime, paymentOption_s;
    private SimpleDateFormat sdf;
    /**
     * Latest snapshot of the user record. The nested actual-points read takes its value from this
     * map, not from its own snapshot.
     */
    Map<String, String> map;
    /**
     * databaseReference and databaseReference_redeem both point at the same user record under
     * "User Details". The first is used for writes and the second carries the live listener.
     * databaseReference1 is the request record and databaseReference2 is the shared coin settings.
     */
    DatabaseReference databaseReference, databaseReference1, databaseReference2, databaseReference_redeem;
    private ProgressBar progressBar2;
    /**
     * alert1 to alert5 are rebuilt on every tap of the redeem button. alert7 is built only when
     * the stored version code differs from currentVersionCode.
     */
    AlertDialog alert1, alert2, alert3, alert4, alert5, alert7;
    String email, name, phn, userfirebaseid;
    private TextView alertTV;
    RadioGroup radioGroup;
    private RadioButton paytmRB, paypalRB, selectedrb;

    //Current Version Code of this Fie.
    private String currentVersionCode = "13";
    /**
     * Filled from "Redeem Version Code" in the coin settings. While it differs from
     * currentVersionCode, a redeem attempt shows the update prompt and writes nothing.
     */
    String versionCode;
    /**
     * Held so onDestroy can remove exactly the listeners that were attached.
     */
    ValueEventListener valueEventListener_redeem, valueEventListener2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_redeem_coins);
        // execute() runs onPreExecute at once, which finds the progress bar through the layout set
        // just above. The listener callbacks arrive later on the main thread, after onCreate has
        // found the views below.
        new redeemDataFromFirebaseClass().execute();

        btnRedeem_redeemLayout = findViewById(R.id.btnRedeem_redeemLayout);

        currentCoins = findViewById(R.id.coins_redeemLayout);
        currentRedeemCoins = findViewById(R.id.redeemedCoins);
        redeemCoins = findViewById(R.id.redeemCoins);
        tvRate = findViewById(R.id.tvRate);
        tvInfo = findViewById(R.id.tvInfo);
        paytmRB = findViewById(R.id.paytmRB);
        paypalRB = findViewById(R.id.paypalRB);
        radioGroup = findViewById(R.id.radioGroup);



        // Each tap rebuilds the dialogs and schedules a fresh check, so repeated taps queue
        // several checks.
        btnRedeem_redeemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemFunc();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both null checks cover the case where the background task threw before a listener was
        // attached.
        if (valueEventListener_redeem != null) {
            databaseReference_redeem.removeEventListener(valueEventListener_redeem);
        }
        if (valueEventListener2 != null) {
            databaseReference2.removeEventListener(valueEventListener2);
        }
    }








    /**
     * Validates the typed amount against the values the listeners last stored and, if all checks
     * pass, records a redeem request. A request needs four things: the amount is no more than
     * current points, at least the minimum, and a multiple of the rate, and actual earned points
     * are at least the minimum. Any nonzero redeemed count blocks a new request.
     */
    public void redeemFunc() {
        try {
            alert1 = new AlertDialog.Builder(redeem_coins.this).create();
            alert1.setTitle("Message");
            alert1.setMessage("Please enter a valid number.");
            alert1.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            alert2 = new AlertDialog.Builder(redeem_coins.this).create();
            alert2.setTitle("Message");
            alert2.setMessage("Redeem Request Created. You will receive your reward in 24 hours.");
            alert2.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(redeem_coins.this, main_menu.class));
                        }
                    });

            // alert3 keeps this default text only for the over-balance case; other branches
            // overwrite its message before showing it.
            alert3 = new AlertDialog.Builder(redeem_coins.this).create();
            alert3.setTitle("Message");
            alert3.setMessage("You cannot redeem more than your current Points.");
            alert3.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            alert4 = new AlertDialog.Builder(redeem_coins.this).create();
            alert4.setTitle("Message");
            alert4.setMessage("You have a pending redeem request. You cannot create a new redeem request.");
            alert4.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });


            //this alert is for catch part
            alert5 = new AlertDialog.Builder(redeem_coins.this).create();
            alert5.setTitle("Message");
            alert5.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            //this alert is for catch part


            Toast.makeText(this, "Processing Please Wait", Toast.LENGTH_SHORT).show();
            // The Handler is created on the main thread, so the check below runs there one second
            // after the tap. It uses whatever values the listeners have stored by then.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        String checkRedeemCoins = redeemCoins.getText().toString().trim();
                        // Filter the input field.
                        if (TextUtils.isEmpty(checkRedeemCoins)) {
                            alert1.show();
                        } else {
                            // parseInt throws on non-digits or on values beyond Integer.MAX_VALUE.
                            // The catch below then shows alert5 rather than alert1.
                            userRedeemCoins = Integer.parseInt(checkRedeemCoins);
                            // Zero means no request is pending. A positive value shows alert4, and
                            // a negative value matches neither branch, so nothing is shown.
                            if(icurrentRedeemCoins==0) {
                                // Example with rate 100, minimum 500, points 1200 and actual 800.
                                // Entering 600 passes all four checks, 650 fails the multiple
                                // test, and 1300 fails the balance test. A rate of zero makes the
                                // modulo throw ArithmeticException, which leads to alert5.
                                if ((icurrentCoins >= userRedeemCoins) && (userRedeemCoins>=intMinAmt) &&
                                        (userRedeemCoins % intRate == 0) && actualPointsI>=intMinAmt) {

                                    // A null versionCode, meaning the settings have not arrived
                                    // yet, throws here and shows alert5.
                                    if(!versionCode.equals(currentVersionCode)){
                                        alert7 = new AlertDialog.Builder(redeem_coins.this).create();
                                        alert7.setTitle("Message");
                                        alert7.setMessage("Please Update The App");
                                        alert7.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent launchupdate= getPackageManager().getLaunchIntentForPackage(
                                                                "com.beldario.eazyquiz");
                                                        Intent toMarket = new Intent(Intent.ACTION_VIEW);
                                                        toMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        toMarket.setData(Uri.parse("market://details?id=com.beldario.eazyquizpart2"));
                                                        startActivity(toMarket);

                                                        dialog.cancel();
                                                    }
                                                });
                                        alert7.show();
                                    }else {


                                        // Updating the fields first lets the strings below be
                                        // built from them. The live listener later overwrites them
                                        // with whatever the database then holds.
                                        icurrentRedeemCoins = userRedeemCoins;
                                        icurrentCoins = icurrentCoins - userRedeemCoins;
                                        actualPointsI = actualPointsI-userRedeemCoins;



                                        //Check for Actual Points to be negative, just in case :p
                                        if (actualPointsI<=0){
                                            actualPointsI = 0;
                                            actualPointsS = Integer.toString(actualPointsI);
                                        }else if(actualPointsI>0) {
                                            actualPointsS = Integer.toString(actualPointsI);
                                        }
                                        //Check for Actual Points to be negative, just in case :p




                                        scurrentCoins = Integer.toString(icurrentCoins);
                                        scurrentRedeemCoins = Integer.toString(icurrentRedeemCoins);
                                        //Inserting Data to Firebase

                                        //To get current System Date
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                                        currentDate = sdf.format(new Date());
                                        //To get current System Date

                                        //TO get current System Time
                                        SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                                        currentTime = stf.format(new Date());
                                        //TO get current System Time


                                        //To find out what the selected radio button
                                        int selectedId = radioGroup.getCheckedRadioButtonId();
                                        selectedrb = findViewById(selectedId);
                                        paymentOption_s = selectedrb.getText().toString().trim();
                                        //To find out what the selected radio button


                                        //Sending to Firebase
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("Points", scurrentCoins);
                                        map.put("Redeemed Coins", scurrentRedeemCoins);
                                        map.put("Redeemed Rate", stringRate);
                                        map.put("Actual Earned Points", actualPointsS);
                                        // updateChildren changes only these four keys and leaves
                                        // the rest of the user record alone. Neither write is
                                        // awaited, so alert2 appears before the server confirms.
                                        databaseReference.updateChildren(map);

                                        Map<String, Object> map1 = new HashMap<>();
                                        map1.put("eMail ID", email);
                                        map1.put("Name", name);
                                        map1.put("Phone Number", phn);
                                        map1.put("Redeemed Coins", scurrentRedeemCoins);
                                        map1.put("Redeemed Rate", stringRate);
                                        map1.put("Date", currentDate);
                                        map1.put("Time", currentTime);
                                        map1.put("Payment Option", paymentOption_s);
                                        // The request record is keyed by user id, so each user has
                                        // one record and a later request overwrites its fields.
                                        databaseReference1.updateChildren(map1);
                                        //Sending to Firebase Done

                                        alert2.show();

                                    }


                                } else if((userRedeemCoins>=intMinAmt) && (icurrentCoins>=intMinAmt)){

                                            if (userRedeemCoins % intRate != 0) {
                                                alert3.setMessage
                                                        ("Please Enter the amount in multiples of " + stringRate + " Points.");
                                                alert3.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.cancel();
                                                            }
                                                        });
                                                alert3.show();
                                            } else if (actualPointsI < intMinAmt) {
                                                // Example: minimum 500 and actual 320 produce "You
                                                // need 180 more points".
                                                Integer userMinPoints = intMinAmt - actualPointsI;
                                                String sUserMinPoits = Integer.toString(userMinPoints);
                                                alert3.setMessage("Your actual points are less then the Minimum Rewards Points i.e.\n" +
                                                        "Your Actual Points:-" + actualPointsS + "\n" +
                                                        "Minimum Points:-" + stringMinAmt + "\n" +
                                                        "You need " + sUserMinPoits + " more points in order to create a redeem request.\n" +
                                                        "Read FAQ-5 for more information.");
                                                alert3.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.cancel();
                                                            }
                                                        });
                                                alert3.show();

                                            } else {
                                                alert3.show();
                                            }






                                }else {
                                    alert3.setMessage("Minimum redeem amount is " + stringMinAmt+" Points.");
                                    alert3.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            });
                                    alert3.show();
                                }
                            }else if(icurrentRedeemCoins>0){
                                alert4.show();
                            }

                        }
                    } catch (Exception e) {
                        alert5.setMessage("There Is Some Problem. Please Restart The App & Check Your Internet Connection.");
                        alert5.show();
                    }
                }
            }, 1000);

        }catch (Exception e) {
            // Covers failures while building the dialogs or posting the delayed check.
            alert5.setMessage("There Is Some Problem. Please Restart The App & Check Your Internet Connection.");
            alert5.show();
        }
    }



    //Background Class to get data from Firebase
    private class redeemDataFromFirebaseClass extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            progressBar2 = findViewById(R.id.progressBar2);
            progressBar2.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // getCurrentUser returns null when nobody is signed in, and the resulting
                // exception lands in the catch below. The toast goes through runOnUiThread because
                // this method runs off the main thread.
                userfirebaseid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                databaseReference_redeem = FirebaseDatabase.getInstance().getReference().child("User Details").child(userfirebaseid);
                databaseReference = FirebaseDatabase.getInstance().getReference()
                        .child("User Details").child(userfirebaseid);
                databaseReference1 = FirebaseDatabase.getInstance().getReference()
                        .child("Questions").child("Redeem Request").child(userfirebaseid);
                firebaseAuth = FirebaseAuth.getInstance();
                firebaseDatabase = FirebaseDatabase.getInstance();

                // Fires once with the current record and again after every change, including the
                // writes made by redeemFunc.
                valueEventListener_redeem = databaseReference_redeem.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        GenericTypeIndicator<Map<String, String>> genericTypeIndicator = new GenericTypeIndicator<Map<String, String>>() {
                        };
                        // Every child must be a string for this mapping. "Points", "Total Coins"
                        // and "Redeemed Coins" must be numeric strings for the parses below. This
                        // callback runs later on the main thread, outside the surrounding try.
                        map = dataSnapshot.getValue(genericTypeIndicator);
                        scurrentCoins = map.get("Points");
                        stotalCoins = map.get("Total Coins");
                        scurrentRedeemCoins = map.get("Redeemed Coins");
                        name = map.get("Name");
                        phn = map.get("Phone Number");
                        email = map.get("eMail ID");

                        icurrentCoins = Integer.parseInt(scurrentCoins);
                        itotalCoins = Integer.parseInt(stotalCoins);
                        icurrentRedeemCoins = Integer.parseInt(scurrentRedeemCoins);

                        currentRedeemCoins.setText("Current Redeemed Points: " + scurrentRedeemCoins);
                        currentCoins.setText("Current Points: " + scurrentCoins);

                        //Getting Actual Points
                        DatabaseReference actualPointRef = FirebaseDatabase.getInstance().getReference()
                                .child("User Details").child(userfirebaseid);
                        // A one-time read of the same record that only tests whether the key
                        // exists. The value comes from the outer map captured above. When the key
                        // is absent, actualPointsI keeps its earlier value, which is null on first
                        // load.
                        actualPointRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.hasChild("Actual Earned Points")) {
                                    actualPointsS = map.get("Actual Earned Points");
                                    actualPointsI = Integer.parseInt(actualPointsS);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                        //Getting Actual Points




                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }catch (Exception e){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(redeem_coins.this,"There is some problem. Please Restart the app.",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // Kept in a separate try so a failure with the user record does not stop the settings
            // listener from being attached.
            try{
                databaseReference2 = FirebaseDatabase.getInstance().getReference()
                        .child("Questions").child("Coins");

                // Every settings change updates the rate, minimum and version code used by later
                // taps.
                valueEventListener2 = databaseReference2.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        GenericTypeIndicator<Map<String, String>> genericTypeIndicator1 = new GenericTypeIndicator<Map<String, String>>() {
                        };
                        Map<String, String> map2 = dataSnapshot.getValue(genericTypeIndicator1);
                        stringRate = map2.get("Rate");
                        stringMinAmt = map2.get("Min Coins");

                        //Version Control
                        versionCode = map2.get("Redeem Version Code");

                        // Both must be numeric strings; a zero rate is accepted here and only
                        // fails at the modulo in redeemFunc.
                        intRate = Integer.parseInt(stringRate);
                        intMinAmt = Integer.parseInt(stringMinAmt);

                        // States the rate as points per one unit of currency, using the rupee
                        // sign.
                        tvRate.setText("Current Points Conversion rate is " + stringRate + " Points = 1\u20b9/0.01$.");
                        tvInfo.setText("Enter Amount in the multiple of " + stringRate + " Points.");




                        //Version Code
                        if(!versionCode.equals(currentVersionCode)){
                            alert7 = new AlertDialog.Builder(redeem_coins.this).create();
                            alert7.setTitle("Message");
                            alert7.setMessage("Please Update The App");
                            alert7.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent launchupdate= getPackageManager().getLaunchIntentForPackage(
                                                    "com.beldario.eazyquiz");
                                            // Opens the app store listing for this package through
                                            // a market URI. The new-task flag lets it start as its
                                            // own task.
                                            Intent toMarket = new Intent(Intent.ACTION_VIEW);
                                            toMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            toMarket.setData(Uri.parse("market://details?id=com.beldario.eazyquizpart2"));
                                            startActivity(toMarket);

                                            dialog.cancel();
                                        }
                                    });
                            alert7.show();
                        }
                        //Version Code
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {}
                });
            } catch (Exception e){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(redeem_coins.this,"There is some problem. Please Restart the app.",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // The result is ignored; onPostExecute only hides the progress bar.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            progressBar2.setVisibility(View.INVISIBLE);
        }
    }
    //Background Class to get data from Firebase

}
