/*
 * Shows the result of a boost: it builds a "Freed … MB RAM" message from the "size" extra,
 * computing a value from AppUtils.freeMemory when the extra is missing, and writes it into two
 * text views. A frame animation plays on the rocket image while a delay animation runs on the same
 * view. When the delay ends, the done icon, result and notice become visible with a shared
 * animation. Any of three controls closes the screen.
 */
package com.lornerex.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.AppUtils;

import com.drabenia.customnavbar.R;

public class PhoneBoostDoneActivity extends Activity implements View.OnClickListener {
    private TextView btDone;
    private FrameLayout cleanDoneIconContainer;
    private ViewGroup fbAdsContainer;
    private boolean isFloatingButton;
    private ObjectAnimator mProgressBarAnimatorCleanDone;
    private TextView tvResult2;
    public ImageView ivDone;
    public Animation ivDoneAnim;
    private ViewGroup ivDoneContainer;
    private Animation ivGoneAnim;
    public TextView tvNotice;
    public TextView tvResult;

    private ImageView rocketImage;
    private AnimationDrawable rocketAnimation;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_bt_up:
            case R.id.clean_up_tv_done:
            case R.id.clean_up_done_icon_container:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_boost_done);

        String sizePhoneBoost = getIntent().getStringExtra("size");
        // The extra is null when this screen is started without it, for example from somewhere
        // other than the clean button.
        if (sizePhoneBoost == null) {
            sizePhoneBoost = AppUtils.freeMemory(this, false) + "";
        }

        Animation shake = AnimationUtils.loadAnimation(this, R.anim.delay_anim);
        rocketImage = findViewById(R.id.clean_up_rocket);
        // The background is set first so getBackground returns this drawable, which the cast
        // requires to be a frame animation.
        rocketImage.setBackgroundResource(R.drawable.anim_boost_done);
        rocketImage.startAnimation(shake);
        rocketAnimation = (AnimationDrawable)rocketImage.getBackground();
        rocketAnimation.start();
        shake.start(); // start animation

        ivDoneContainer = findViewById(R.id.phone_boost_done_iv_done_container);
        fbAdsContainer = findViewById(R.id.native_ads_container_wrap);

        cleanDoneIconContainer = findViewById(R.id.clean_up_done_icon_container);
        btDone = findViewById(R.id.clean_up_tv_done);
        btDone.setOnClickListener(this);
        cleanDoneIconContainer.setOnClickListener(this);
        tvNotice = findViewById(R.id.clean_up_done_tv_notice);
        tvResult = findViewById(R.id.clean_up_done_tv_result);
        tvResult.setText("Freed " + sizePhoneBoost + " MB RAM");

        tvResult2 = findViewById(R.id.tv_result_2);
        tvResult2.setText("Freed " + sizePhoneBoost + " MB RAM");

        ivDone = findViewById(R.id.clean_done_iv_done);
        ivDoneAnim = AnimationUtils.loadAnimation(this, R.anim.ic_done_anim);
        ivGoneAnim = AnimationUtils.loadAnimation(this, R.anim.ic_gone_anim);

        // The end of the delay animation is what reveals the result, so the icon, result and
        // notice stay hidden until it finishes.
        shake.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // All three views start the same Animation instance, so they animate together and
                // share the listener set on ivDoneAnim below.
                ivDone.setVisibility(View.VISIBLE);
                ivDone.startAnimation(ivDoneAnim);

                tvResult.setVisibility(View.VISIBLE);
                tvResult.startAnimation(ivDoneAnim);

                tvNotice.setVisibility(View.VISIBLE);
                tvNotice.startAnimation(ivDoneAnim);

            }
        });

        ivDoneAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                boolean mIsPremium = MainActivity.mIsPremium;
            }
        });

    }
}
