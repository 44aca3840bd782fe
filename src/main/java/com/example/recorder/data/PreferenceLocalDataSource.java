package com.example.recorder.data;

import d.b.a.c.u0;

public enum PreferenceLocalDataSource {
    INSTANCE;

    /**
     * These strings are the stored keys. Renaming one leaves values saved under the old name
     * unread.
     */
    public static final String keyRecorderType = "recorder_type";
    public static final String keySharePlate = "share_plate";
    public static final String keyFirstOpen = "first_open";
    public static final String keyAdType = "guanggao_type";
    public static final String keyUserVip = "user_vip";
    PreferenceLocalDataSource() {
    }

    /**
     * Defaults when unset: "wav" here, "" for the share plate, true for first open, "csj_type" for
     * the ad type and "0" for vip.
     */
    public String getKeyRecorderType() {
        return u0.c().a(keyRecorderType, "wav");
    }

    public void setKeyRecorderType(String sharedPlate) {
        u0.c().b(keyRecorderType, sharedPlate);
    }



    public String getKeySharePlate() {
        return u0.c().a(keySharePlate, "");
    }

    public void setKeySharePlate(String sharedPlate) {
        u0.c().b(keySharePlate, sharedPlate);
    }
    public boolean getKeyFirstOpen() {
        return u0.c().a(keyFirstOpen, true);
    }

    public void setKeyFirstOpen(boolean firstOpen) {
        u0.c().b(keyFirstOpen, firstOpen);
    }


    public String getKeyAdType() {
        return u0.c().a(keyAdType,"csj_type");
    }

    public void setKeyAdType(String adType) {
        u0.c().b(keyAdType, adType);
    }

    public String getKeyUserVip() {
        return u0.c().a(keyUserVip,"0");
    }

    public void setKeyUserVip(String vipDate) {
        u0.c().b(keyUserVip, vipDate);
    }
}
