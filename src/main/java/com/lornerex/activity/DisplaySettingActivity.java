/*
 * A settings screen for the overlay's animation speed, size and transparency. Each choice is
 * written to the shared CON_MyApplication as soon as it is made, and then startOverlayService
 * sends the service its start action so the service is re-triggered after each change. onCreate
 * reads the stored values, with -1 meaning none has been saved yet, and shows them through
 * setAnimSpeed and the two seek bars. Users without premium also see an animated button that opens
 * the more-apps page through MainActivity.
 */
package com.lornerex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.drabenia.customnavbar.CON_MyApplication;
import common.app.anim.ActivityTransitions;
import app.device.PermissionUtils;

import com.drabenia.customnavbar.R;
import com.lornerex.service.LorneRexService;

import java.util.HashMap;

public class DisplaySettingActivity extends FragmentActivity {

    private RadioButton rbAnim_05;
    private RadioButton rbAnim_10;
    private RadioButton rbAnim_20;
    private SeekBar sbDisplaySize;
    private SeekBar sbDisplayAlpha;
    /**
     * Keys are the stored speed values 1 to 3, which are the radio positions plus one, so
     * setAnimSpeed looks up the label by speed rather than by position.
     */
    private HashMap<Integer, String> mapAnimText = new HashMap<>();

    public CON_MyApplication mApp;
    private TextView tvAnim;

    private FrameLayout btUpdateVersion;

    /**
     * Handles the back row, the three speed rows and the more-apps button; the speed rows pass
     * positions 0, 1 and 2 to setAnimSpeed.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){

                case R.id.display_setting_layout_back_container:
                    // Closes the screen, then plays the close transition, the same pair of calls
                    // as onBackPressed.
                    finish();
                    ActivityTransitions.animateClose(DisplaySettingActivity.this);
                    break;
                case R.id.display_setting_anim_5x_container:
                    setAnimSpeed(0);
                    break;
                case R.id.display_setting_anim_10x_container:
                    setAnimSpeed(1);
                    break;
                case R.id.display_setting_anim_20x_container:
                    setAnimSpeed(2);
                    break;
                case R.id.bt_new_app_container:
                    MainActivity.openMoreAppSub(DisplaySettingActivity.this);
                    break;
            }
        }
    };

    /**
     * Only onStopTrackingTouch acts, so a value is saved once when the finger lifts; the
     * setProgress calls in onCreate don't save anything.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The shared listener tells the bars apart by view id; the progress is stored as it
            // stands, in the bar's own range.
            switch (seekBar.getId()){
                case R.id.display_setting_seekbar_size:
                    mApp.setOverlaySize(seekBar.getProgress());
                    break;
                case R.id.display_setting_seekbar_alpha:
                    mApp.setOverlayAlpha(seekBar.getProgress());
                    break;
            }
            // Runs after either bar changes, so the service is re-sent the start action with the
            // new value already stored.
            startOverlayService();
        }
    };

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_setting_layout);


        btUpdateVersion= findViewById(R.id.bt_new_app_container);
        btUpdateVersion.setOnClickListener(onClickListener);
        // mApp must be set before the getters and setAnimSpeed calls below, since all of them read
        // or write through it.
        mApp=(CON_MyApplication) getApplicationContext();
        if(!MainActivity.mIsPremium) {
            btUpdateVersion.setVisibility(View.VISIBLE);

            ImageView downIcon = findViewById(R.id.bt_new_app);
            // Assumes the button's drawable is an AnimationDrawable; the cast fails otherwise.
            // Starting it runs the frame animation.
            AnimationDrawable animationDrawable = (AnimationDrawable) downIcon.getDrawable();
            animationDrawable.start();
        } else{
            btUpdateVersion.setVisibility(View.GONE);
        }
        // Must be filled before setAnimSpeed runs below, because it reads its label from this map.
        mapAnimText.put(1, getString(R.string.str_anim_speed_smooth));
        mapAnimText.put(2, getString(R.string.str_anim_speed_normal));
        mapAnimText.put(3, getString(R.string.str_anim_speed_quick));
        RelativeLayout btBackContainer = findViewById(R.id.display_setting_layout_back_container);
        LinearLayout btAnim_05 = findViewById(R.id.display_setting_anim_5x_container);
        LinearLayout btAnim_10 = findViewById(R.id.display_setting_anim_10x_container);
        LinearLayout btAnim_20 = findViewById(R.id.display_setting_anim_20x_container);
        tvAnim = findViewById(R.id.display_setting_layout_tv_anim_second);
        sbDisplaySize = findViewById(R.id.display_setting_seekbar_size);
        sbDisplayAlpha = findViewById(R.id.display_setting_seekbar_alpha);
        btBackContainer.setOnClickListener(onClickListener);
        btAnim_05.setOnClickListener(onClickListener);
        btAnim_10.setOnClickListener(onClickListener);
        btAnim_20.setOnClickListener(onClickListener);
        sbDisplaySize.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbDisplayAlpha.setOnSeekBarChangeListener(onSeekBarChangeListener);
        rbAnim_05 = findViewById(R.id.display_setting_anim_5x);
        rbAnim_10 = findViewById(R.id.display_setting_anim_10x);
        rbAnim_20 = findViewById(R.id.display_setting_anim_20x);

        // A stored value of -1 means that setting has never been saved.
        int mAnimSpeed = mApp.getAnimSpeed();
        int mSize = mApp.getOverlaySize();
        int mAlpha = mApp.getOverlayAlpha();
        // The stored speed is 1-based, so the position is speed minus one. For example, a stored 3
        // gives position 2, which checks the 20x button and shows the key-3 label. When nothing is
        // stored, position 1 is used, which saves speed 2. Either way this saves and starts the
        // service on every open.
        if(mAnimSpeed == -1){
            setAnimSpeed(1);
        }else {
            setAnimSpeed(mAnimSpeed - 1);
        }
        // The defaults of 50 and 35 only set the bar; they are stored only once the user drags a
        // bar.
        sbDisplaySize.setProgress(mSize == -1 ? 50 : mSize);
        sbDisplayAlpha.setProgress(mAlpha == -1 ? 35 : mAlpha);
		
		applyFonts();
    }
	
	public void applyFonts(){
		((TextView) findViewById(R.id.tvTitle)).setTypeface(MainActivity.type_Roboto_Medium);
		((TextView) findViewById(R.id.display_setting_layout_tv_anim_first)).setTypeface(MainActivity.type_Roboto_Regular);
		((TextView) findViewById(R.id.display_setting_layout_tv_anim_second)).setTypeface(MainActivity.type_Roboto_Regular);
		((TextView) findViewById(R.id.display_setting_layout_rb_anim_1)).setTypeface(MainActivity.type_Roboto_Regular);
		((TextView) findViewById(R.id.display_setting_layout_rb_anim_2)).setTypeface(MainActivity.type_Roboto_Regular);
		((TextView) findViewById(R.id.display_setting_layout_rb_anim_3)).setTypeface(MainActivity.type_Roboto_Regular);
		((TextView) findViewById(R.id.display_setting_layout_tv_size)).setTypeface(MainActivity.type_Roboto_Regular);
		((TextView) findViewById(R.id.display_setting_layout_tv_alpha)).setTypeface(MainActivity.type_Roboto_Regular);
	}

    /**
     * Saves pos+1 as the speed, shows its label, and checks exactly one of the three radio buttons
     * by hand for pos 0 to 2. A pos outside that range still saves and sets the text, but leaves
     * the radio buttons as they were.
     */
    public void setAnimSpeed(int pos){
        int speed = pos+1;
        mApp.saveAnimSpeed(speed);
        tvAnim.setText(mapAnimText.get(speed));
        switch (pos){
            case 0:
                rbAnim_05.setChecked(true);
                rbAnim_10.setChecked(false);
                rbAnim_20.setChecked(false);
                break;
            case 1:
                rbAnim_05.setChecked(false);
                rbAnim_10.setChecked(true);
                rbAnim_20.setChecked(false);
                break;
            case 2:
                rbAnim_05.setChecked(false);
                rbAnim_10.setChecked(false);
                rbAnim_20.setChecked(true);
                break;
        }
        startOverlayService();
    }

    /**
     * Sends the service its start action only when overlay permission is granted; without it, the
     * setting is still saved but nothing is sent.
     */
    public void startOverlayService(){
        if (PermissionUtils.canDrawOverlays(this)){
            Intent intent = new Intent(DisplaySettingActivity.this, LorneRexService.class);
            intent.setAction("com.truiton.foregroundservice.action.startforeground");
            startService(intent);
        }
    }
	
	@Override
    public void onBackPressed() {
        // super finishes the activity, then the close transition plays, which matches the back
        // row's click handling.
        super.onBackPressed();
        ActivityTransitions.animateClose(DisplaySettingActivity.this);
    }
}
