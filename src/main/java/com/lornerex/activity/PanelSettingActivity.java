/*
 * Shows the panel layout settings as pages of a ViewPager backed by PanelPagerAdapter, together
 * with a back row and a promotional button. The button's visibility follows MainActivity's static
 * mIsPremium flag. One listener handles both clicks, and both ways back, the row and the system
 * back key, pair finishing with the closing transition.
 */
package com.lornerex.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.drabenia.customnavbar.R;
import com.lornerex.activity.adapter.PanelPagerAdapter;

import common.app.anim.ActivityTransitions;

public class PanelSettingActivity extends FragmentActivity
{
    private PanelPagerAdapter adapter;
    private FrameLayout btUpdateVersion;
    private ViewPager viewPager;
    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            switch (view.getId())
            {
            case R.id.bt_new_app_container:
                 // Can throw ActivityNotFoundException when no app handles the store URL, because
                 // openMoreAppSub catches nothing.
                 MainActivity.openMoreAppSub(PanelSettingActivity.this);
                return;

            case R.id.panel_setting_layout_back_container:
                finish();
                ActivityTransitions.animateClose(PanelSettingActivity.this);
                return;
            }
        }
    };

    public void onBackPressed()
    {
        super.onBackPressed();
        ActivityTransitions.animateClose(this);
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_panel_setting_layout);
        btUpdateVersion = findViewById(R.id.bt_new_app_container);
        btUpdateVersion.setOnClickListener(onClickListener);
        if(!MainActivity.mIsPremium) {
            btUpdateVersion.setVisibility(View.VISIBLE);
            ImageView imageView = findViewById(R.id.bt_new_app);
            // The cast requires bt_new_app's drawable to be an AnimationDrawable. The animation is
            // started only when the button is shown.
            AnimationDrawable anim = (AnimationDrawable) imageView.getDrawable();
            anim.start();
        } else {
            btUpdateVersion.setVisibility(View.GONE);
        }
        viewPager = findViewById(R.id.setting_layout_viewpager);
        adapter = new PanelPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        ((RelativeLayout)findViewById(R.id.panel_setting_layout_back_container)).setOnClickListener(onClickListener);
        applyTitleTypeface();
    }

    /**
     * Makes the pager re-query its pages. It does nothing if called before onCreate has created
     * the adapter.
     */
    public void resetAdapter()
    {
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the typeface shared through MainActivity's static field.
     */
    public void applyTitleTypeface()
    {
        ((TextView)findViewById(R.id.tvTitle)).setTypeface(MainActivity.type_Roboto_Medium);
    }
}
