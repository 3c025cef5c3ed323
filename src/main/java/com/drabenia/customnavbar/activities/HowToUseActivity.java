package com.drabenia.customnavbar.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.drabenia.customnavbar.R;

/**
 * Shows, step by step, how to turn on and use the navigation bar.
 */
public class HowToUseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_use);
    }
}
