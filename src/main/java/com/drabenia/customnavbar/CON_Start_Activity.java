/*
 * Shows the shared start layout with the first title and opens CON_Start_ActivityTWO when its
 * button is tapped.
 */
package com.drabenia.customnavbar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * First start screen after the splash; its start button opens CON_Start_ActivityTWO.
 */
public class CON_Start_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CON_Start_ActivityTWO uses the same layout; only the title text set next differs.
        setContentView(R.layout.con_activity_start);
        ((TextView) findViewById(R.id.start_title)).setText(R.string.start_title_one);
        findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is not finished, so Back from the next screen returns here.
                startActivity(new Intent(CON_Start_Activity.this, CON_Start_ActivityTWO.class));
            }
        });
    }
}
