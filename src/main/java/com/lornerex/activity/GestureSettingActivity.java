/*
 * A settings screen that picks which action runs on a single tap, a double tap and a long press of
 * the overlay. Each gesture row opens a GestureDialog tagged with that row's view id. The dialog's
 * selection callback uses the id to choose the label and the stored key, saves the chosen action's
 * id through CON_MyApplication, and re-sends the overlay service its start action. onCreate fills
 * the three labels by looking up each stored action id in OptionRepository's map, and non-premium
 * users also get the animated more-apps button.
 */
package com.lornerex.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.drabenia.customnavbar.CON_MyApplication;
import base.app.data.OptionRepository;
import base.app.dialog.GestureDialog;
import common.app.anim.ActivityTransitions;
import app.device.PermissionUtils;

import com.drabenia.customnavbar.R;
import com.lornerex.datamodel.ActionItem;
import com.lornerex.service.LorneRexService;

import java.util.HashMap;

public class GestureSettingActivity extends FragmentActivity {

    public CON_MyApplication mApp;
    /**
     * These three labels show the current action title for each gesture; the selection callback
     * rewrites them, so they are fields rather than locals.
     */
    public TextView tvClickSecond;
    public TextView tvDoubleClickSecond;
    public TextView tvLongClickSecond;
    private HashMap<Integer, String> mapAnimText = new HashMap<>();

    private FrameLayout btUpdateVersion;

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){

                // This screen's layout reuses the display screen's back-row id, so the same close
                // handling applies here.
                case R.id.display_setting_layout_back_container:
                    finish();
                    ActivityTransitions.animateClose(GestureSettingActivity.this);
                    break;
                // All three gesture rows fall through to one branch; the row's view id goes into
                // the dialog and comes back in the callback, and that id is how the callback tells
                // the gestures apart.
                case R.id.gesture_click_container:
                case R.id.gesture_double_click_container:
                case R.id.gesture_long_click_container:
                    GestureDialog dialog = new GestureDialog(GestureSettingActivity.this, v.getId());
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    dialog.setOptionSelectListener(new GestureDialog.OptionSelectListener() {
                        @Override
                        public void onOptionSelected(int containerId, int position) {
                            // position indexes the OptionRepository list, so it must line up with
                            // the order of that list as the dialog presents it.
                            ActionItem option = OptionRepository.getOptions().get(position);
                            // The keys one_click, double_click and long_press must match the ones
                            // onCreate reads; a containerId matching none of them saves nothing,
                            // but the service is still sent the start action.
                            if(containerId == R.id.gesture_click_container) {
                                tvClickSecond.setText(option.getTitle());
                                mApp.saveGestureAction("one_click", option.getActionId());
                            }else if(containerId == R.id.gesture_double_click_container) {
                                tvDoubleClickSecond.setText(option.getTitle());
                                mApp.saveGestureAction("double_click", option.getActionId());
                            }else if(containerId == R.id.gesture_long_click_container) {
                                tvLongClickSecond.setText(option.getTitle());
                                mApp.saveGestureAction("long_press", option.getActionId());
                            }
                            // Runs after each selection so the service is sent the start action
                            // with the new mapping already stored.
                            startOverlayService();
                        }
                    });
                    break;
                case R.id.bt_new_app_container:
                    MainActivity.openMoreAppSub(GestureSettingActivity.this);
                    break;
            }
        }
    };

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_setting_layout);


        btUpdateVersion= findViewById(R.id.bt_new_app_container);
        btUpdateVersion.setOnClickListener(onClickListener);
        // mApp has to be set before the stored gesture actions are read below.
        mApp=(CON_MyApplication) getApplicationContext();
        if(!MainActivity.mIsPremium) {
            btUpdateVersion.setVisibility(View.VISIBLE);

            ImageView downIcon = findViewById(R.id.bt_new_app);
            // Assumes the button's drawable is an AnimationDrawable and starts its frame
            // animation; the cast fails for any other drawable type.
            AnimationDrawable animationDrawable = (AnimationDrawable) downIcon.getDrawable();
            animationDrawable.start();
        } else{
            btUpdateVersion.setVisibility(View.GONE);
        }
        mapAnimText.put(1, getString(R.string.str_anim_speed_smooth));
        mapAnimText.put(2, getString(R.string.str_anim_speed_normal));
        mapAnimText.put(3, getString(R.string.str_anim_speed_quick));
        RelativeLayout btClickContainer = findViewById(R.id.gesture_click_container);
        RelativeLayout btDoubleClickContainer = findViewById(R.id.gesture_double_click_container);
        RelativeLayout btLongClickContainer = findViewById(R.id.gesture_long_click_container);
        RelativeLayout btBackContainer = findViewById(R.id.display_setting_layout_back_container);
        tvClickSecond = findViewById(R.id.gesture_click_tv_second);
        tvDoubleClickSecond = findViewById(R.id.gesture_double_click_tv_second);
        tvLongClickSecond = findViewById(R.id.gesture_long_click_tv_second);
        btClickContainer.setOnClickListener(onClickListener);
        btDoubleClickContainer.setOnClickListener(onClickListener);
        btLongClickContainer.setOnClickListener(onClickListener);
        btBackContainer.setOnClickListener(onClickListener);

        // Expects each stored action id to have an entry in the option map, because the title is
        // read straight from the result of the lookup.
        ActionItem clickOption = OptionRepository.getOptionMap().get(mApp.getGestureAction("one_click"));
        tvClickSecond.setText(clickOption.getTitle());
        ActionItem doubleClickOption = OptionRepository.getOptionMap().get(mApp.getGestureAction("double_click"));
        tvDoubleClickSecond.setText(doubleClickOption.getTitle());
        ActionItem longPressOption = OptionRepository.getOptionMap().get(mApp.getGestureAction("long_press"));
        tvLongClickSecond.setText(longPressOption.getTitle());

        ImageView ivClick = findViewById(R.id.gesture_click_icon);
        // MULTIPLY blends the icon's pixels with the blue resource color, tinting all three
        // gesture icons the same way.
        ivClick.setColorFilter(getResources().getColor(R.color.icon_blue), android.graphics.PorterDuff.Mode.MULTIPLY);

        ImageView ivDoubleClick = findViewById(R.id.gesture_double_click_icon);
        ivDoubleClick.setColorFilter(getResources().getColor(R.color.icon_blue), android.graphics.PorterDuff.Mode.MULTIPLY);

        ImageView ivLongClick = findViewById(R.id.gesture_long_click_icon);
        ivLongClick.setColorFilter(getResources().getColor(R.color.icon_blue), android.graphics.PorterDuff.Mode.MULTIPLY);
		
		// Applied last, after every view it touches has been inflated by setContentView.
		applyFonts();
    }

	public void applyFonts(){
		((TextView) findViewById(R.id.tvTitle)).setTypeface(MainActivity.type_Roboto_Medium);
		((TextView) findViewById(R.id.gesture_click_tv_first)).setTypeface(MainActivity.type_Roboto_Regular);
		((TextView) findViewById(R.id.gesture_click_tv_second)).setTypeface(MainActivity.type_Roboto_Regular);
		((TextView) findViewById(R.id.gesture_double_click_tv_first)).setTypeface(MainActivity.type_Roboto_Regular);
		((TextView) findViewById(R.id.gesture_double_click_tv_second)).setTypeface(MainActivity.type_Roboto_Regular);
		((TextView) findViewById(R.id.gesture_long_click_tv_first)).setTypeface(MainActivity.type_Roboto_Regular);
		((TextView) findViewById(R.id.gesture_long_click_tv_second)).setTypeface(MainActivity.type_Roboto_Regular);
	}
	
    /**
     * Sends the start action only when overlay permission is granted; the selection is already
     * saved either way.
     */
    public void startOverlayService(){
        if (PermissionUtils.canDrawOverlays(this)){
            Intent intent = new Intent(GestureSettingActivity.this, LorneRexService.class);
            intent.setAction("com.truiton.foregroundservice.action.startforeground");
            startService(intent);
        }
    }
	
	@Override
    public void onBackPressed() {
        // super finishes the activity, then the close transition plays, as in the back row's
        // handler.
        super.onBackPressed();
        ActivityTransitions.animateClose(GestureSettingActivity.this);
    }
}
