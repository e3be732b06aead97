/*
 * Holds one app's label and package name, both set by the constructor, and a selected flag that
 * starts false; only the flag has a setter, which the manage screen calls on each tap.
 */
package com.fendazo.flash.call.sms.bright.alert.datamodel;

/**
 * One app of the manage-apps list, as SharePreferenceUtils stores it through Gson.
 */
public class ApplicationInfo {
    private String name;
    private String packageName;
    private boolean selected;

    public ApplicationInfo(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
