/*
 * Wraps the default SPUtils preference store behind one enum instance, pairing each key constant
 * with a getter and a setter. Nothing is cached: every getter reads the store and every setter
 * writes straight to it. Each getter's default applies only to a key that has never been written.
 */
package com.example.recorder.data;

import com.blankj.utilcode.util.SPUtils;

public enum PreferenceLocalDataSource {
    INSTANCE;

    public static final String keyRecorderType = "recorder_type";
    public static final String keySharePlate = "share_plate";
    public static final String keyFirstOpen = "first_open";
    public static final String keyAdType = "guanggao_type";
    public static final String keyUserVip = "user_vip";
    PreferenceLocalDataSource() {
    }

    public String getKeyRecorderType() {
        // Returns "wav" until a type has been stored.
        return SPUtils.getInstance().getString(keyRecorderType, "wav");
    }

    public void setKeyRecorderType(String recorderType) {
        SPUtils.getInstance().put(keyRecorderType, recorderType);
    }



    public String getKeySharePlate() {
        return SPUtils.getInstance().getString(keySharePlate, "");
    }

    public void setKeySharePlate(String sharedPlate) {
        SPUtils.getInstance().put(keySharePlate, sharedPlate);
    }
    public boolean getKeyFirstOpen() {
        // Reads true until setKeyFirstOpen(false) has been stored.
        return SPUtils.getInstance().getBoolean(keyFirstOpen, true);
    }

    public void setKeyFirstOpen(boolean firstOpen) {
        SPUtils.getInstance().put(keyFirstOpen, firstOpen);
    }


    public String getKeyAdType() {
        return SPUtils.getInstance().getString(keyAdType, "csj_type");
    }

    public void setKeyAdType(String adType) {
        SPUtils.getInstance().put(keyAdType, adType);
    }

    public String getKeyUserVip() {
        // Stored as a string; "0" comes back when nothing has been saved.
        return SPUtils.getInstance().getString(keyUserVip, "0");
    }

    public void setKeyUserVip(String vipDate) {
        SPUtils.getInstance().put(keyUserVip, vipDate);
    }
}
