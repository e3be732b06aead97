/*
 * Rebuilds the pick list each time the screen is created, from two sources: the package names
 * flagged selected in the stored list, and the installed apps that have a launch intent. Each
 * listed app takes its label as name and is ticked only if its package name is in that stored set.
 * Stored entries for apps no longer installed therefore drop out, and new apps start unticked. The
 * apps list and the adapter's names grow together, which keeps row i of the list view tied to
 * apps.get(i) both for restoring ticks and for handling taps.
 */
package com.fendazo.flash.call.sms.bright.alert.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fendazo.flash.call.sms.bright.alert.R;
import com.fendazo.flash.call.sms.bright.alert.datamodel.ApplicationInfo;
import com.fendazo.flash.call.sms.bright.alert.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Lists the installed apps that the launcher shows, each with a tick box. Every tap stores the
 * whole list through SharePreferenceUtils, so the ticks are there when the screen opens again.
 */
public class ManageAppActivity extends AppCompatActivity {
    /**
     * Kept in the same order as the list rows, since the tick restore and the click listener both
     * index it by row position.
     */
    private final ArrayList<ApplicationInfo> apps = new ArrayList<>();
    private SharePreferenceUtils sharePreferenceUtils;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharePreferenceUtils = SharePreferenceUtils.getInstance(ManageAppActivity.this);
        setContentView(R.layout.activity_manage_app);

        Set<String> ticked = new HashSet<>();
        // Only the selected flag and package name of each stored entry are read. With an empty
        // stored list the set stays empty and every row opens unticked.
        for (Object stored : sharePreferenceUtils.getAppList()) {
            if (((ApplicationInfo) stored).isSelected()) {
                ticked.add(((ApplicationInfo) stored).getPackageName());
            }
        }

        PackageManager packageManager = getPackageManager();
        ArrayList<String> names = new ArrayList<>();
        for (android.content.pm.ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            // Packages without a launcher entry, such as background services, are left out of both
            // lists.
            if (packageManager.getLaunchIntentForPackage(info.packageName) != null) {
                ApplicationInfo app = new ApplicationInfo(packageManager.getApplicationLabel(info).toString(), info.packageName);
                app.setSelected(ticked.contains(info.packageName));
                apps.add(app);
                names.add(app.getName());
            }
        }

        listView = findViewById(R.id.lvApps);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < apps.size(); i++) {
            listView.setItemChecked(i, apps.get(i).isSelected());
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list view has already flipped the tick of the tapped row.
                apps.get(position).setSelected(listView.isItemChecked(position));
                sharePreferenceUtils.saveAppList(apps);
            }
        });
    }
}
