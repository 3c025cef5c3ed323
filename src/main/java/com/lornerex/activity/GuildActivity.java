/*
 * A one-screen guide that renders the HTML text passed in MESSAGE_EXTRA; its button writes 3 under
 * MainActivity's LAUNCH_TIME_KEY in Prefs and then closes the screen.
 */
package com.lornerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import app.core.prefs.Prefs;

import com.drabenia.customnavbar.R;

public class GuildActivity extends Activity {

    public static final String MESSAGE_EXTRA = "message_extra";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guild);
        String message = null;
        Intent intent = getIntent();
        if (intent != null) {
            // The extra is parsed as HTML markup, so tags in the message become styled text.
            message = intent.getStringExtra(MESSAGE_EXTRA);
        } else {
            finish();
        }
        if (message == null) {
            finish();
        } else {
            TextView tvMessage = findViewById(R.id.guild_text);
            Spanned html = Html.fromHtml(message);
            tvMessage.setText(html);
        }
        findViewById(R.id.guild_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is written before finish, so it is stored even though the screen
                // is closing.
                Prefs.getInstance(GuildActivity.this).putInt(MainActivity.LAUNCH_TIME_KEY, 3);
                finish();
            }
        });
    }
}
