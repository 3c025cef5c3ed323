/*
 * Builds the list of launcher activities sorted by label and shows it with AppListAdapter. A tap
 * either launches the chosen app or sends it with its slot number to LorneRexService, depending on
 * the extras of the starting intent.
 */
package com.lornerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drabenia.customnavbar.R;
import com.lornerex.datamodel.AddAppData;
import com.lornerex.service.LorneRexService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.adapters.AppListAdapter;
import app.core.control.AppLauncher;

/**
 * Lists the launchable apps. Opened with "pos" it gives the pick back to the service for that
 * favorites slot; opened with "lauch_app" it launches the pick.
 */
public class AllAppActivity extends Activity {
    private final ArrayList<AddAppData> appList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_app);

        PackageManager packageManager = getPackageManager();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // A package with several launcher activities appears once for each of them.
        for (ResolveInfo info : packageManager.queryIntentActivities(launcherIntent, 0)) {
            appList.add(new AddAppData(info.loadLabel(packageManager).toString(), info.loadIcon(packageManager),
                    info.activityInfo.packageName));
        }
        // Sorting happens before the adapter is set, so list positions and appList indexes stay
        // the same.
        Collections.sort(appList, new Comparator<AddAppData>() {
            @Override
            public int compare(AddAppData first, AddAppData second) {
                return first.getName().compareToIgnoreCase(second.getName());
            }
        });

        ListView listView = findViewById(R.id.all_app_list);
        listView.setAdapter(new AppListAdapter(this, R.layout.custom_app_layout, appList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddAppData app = appList.get(position);
                Intent intent = getIntent();
                // When both extras are present, "lauch_app" wins and no slot is filled.
                if (intent.getBooleanExtra("lauch_app", false)) {
                    new AppLauncher(AllAppActivity.this).launchApp(app.getPackageName());
                } else if (intent.hasExtra("pos")) {
                    Intent serviceIntent = new Intent(AllAppActivity.this, LorneRexService.class);
                    serviceIntent.putExtra("add_app_key", app);
                    // The default of 0 is never used, because the branch is only taken when "pos"
                    // is present.
                    serviceIntent.putExtra("pos", intent.getIntExtra("pos", 0));
                    startService(serviceIntent);
                }
                // The screen closes after every tap, even when neither extra was given and nothing
                // happened.
                finish();
            }
        });
    }
}
