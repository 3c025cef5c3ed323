/*
 * Shows the shared start layout with the second title and opens SplashActivity when its button is
 * tapped.
 */
package com.drabenia.customnavbar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drabenia.customnavbar.activities.SplashActivity;

/**
 * Second start screen; its start button opens the nav bar's base screen, SplashActivity.
 */
public class CON_Start_ActivityTWO extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.con_activity_start);
        ((TextView) findViewById(R.id.start_title)).setText(R.string.start_title_two);
        findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither start screen calls finish, so Back from SplashActivity goes back through
                // both of them in turn.
                startActivity(new Intent(CON_Start_ActivityTWO.this, SplashActivity.class));
            }
        });
    }
}
