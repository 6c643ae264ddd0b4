/*
 * Shows the main menu layout and opens redeem_coins, with an explicit intent, when the redeem
 * button is tapped.
 */
package com.beldario.eazyquizpart2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class main_menu extends AppCompatActivity {

    private Button btnRedeem_mainMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        // findViewById gives null if the layout lacks this id, and the next line would then throw.
        btnRedeem_mainMenu = findViewById(R.id.btnRedeem_mainMenu);
        btnRedeem_mainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(main_menu.this, redeem_coins.class));
            }
        });
    }
}
