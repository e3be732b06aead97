/*
 * Fakes three installed packages in Robolectric's package manager, two with a main launcher
 * activity and one without. It then opens the manage screen the way a user reaches it: by tapping
 * the app-setting row of MainActivity and starting the intent that row fires. The one test checks
 * the launcher filter, and that a single tick survives into a fresh screen, which can only come
 * from the stored list.
 */
package com.fendazo.flash.call.sms.bright.alert.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.fendazo.flash.call.sms.bright.alert.R;
import com.fendazo.flash.call.sms.bright.alert.utils.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManageAppActivityTest {
    @Before
    public void setUp() throws Exception {
        // Clearing the static singleton makes the next getInstance build a new one for this test's
        // application, instead of reusing one left from an earlier test.
        ReflectionHelpers.setStaticField(SharePreferenceUtils.class, "sharePreferenceUtils", null);
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        install(packageManager, "com.example.mail", "Mail", true);
        install(packageManager, "com.example.chat", "Chat", true);
        install(packageManager, "com.example.service", "Service", false);
    }

    private static void install(ShadowPackageManager packageManager, String name, String label, boolean launcher) throws Exception {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = name;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = name;
        // nonLocalizedLabel supplies the label without string resources, so getApplicationLabel
        // returns it as given.
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageManager.installPackage(packageInfo);
        // The MAIN and LAUNCHER filter is what lets getLaunchIntentForPackage find an activity;
        // Service gets none, so the screen must leave it out.
        if (launcher) {
            ComponentName main = new ComponentName(name, name + ".Main");
            packageManager.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packageManager.addIntentFilterForActivity(main, filter);
        }
    }

    private ListView openFromAppSettingRow() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rlAppSetting).performClick();
        // Robolectric records the started intent without launching it, so the screen is built by
        // hand from that same intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ManageAppActivity.class.getName(), started.getComponent().getClassName());
        ManageAppActivity manage = Robolectric.buildActivity(ManageAppActivity.class, started).setup().get();
        return (ListView) manage.findViewById(R.id.lvApps);
    }

    private static List<String> names(ListView listView) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < listView.getCount(); i++) {
            names.add(listView.getItemAtPosition(i).toString());
        }
        return names;
    }

    @Test
    public void listsLauncherAppsAndKeepsTheTickedOne() {
        ListView listView = openFromAppSettingRow();
        List<String> names = names(listView);
        assertTrue(names.contains("Mail"));
        assertTrue(names.contains("Chat"));
        assertFalse(names.contains("Service"));
        assertEquals(0, listView.getCheckedItemCount());

        int chat = names.indexOf("Chat");
        // Taps the Chat row as the list view's own click handling would, flipping its tick and
        // calling the screen's listener, which stores the list.
        listView.performItemClick(null, chat, 0);

        // Builds a new MainActivity and a new manage screen, so the tick seen here comes from
        // storage, not from the first screen's views.
        listView = openFromAppSettingRow();
        names = names(listView);
        assertTrue(listView.isItemChecked(names.indexOf("Chat")));
        assertFalse(listView.isItemChecked(names.indexOf("Mail")));
        assertEquals(1, listView.getCheckedItemCount());
    }
}
