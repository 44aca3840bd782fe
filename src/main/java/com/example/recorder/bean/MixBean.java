/*
 * Extends TogetherBean with an int sound value and the isXunhuan flag, each in a public field with
 * a getter and setter.
 */
package com.example.recorder.bean;

public class MixBean extends TogetherBean {

    public int sound;
    public boolean isXunhuan;

    public int getSound() {
        return sound;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    public boolean isXunhuan() {
        return isXunhuan;
    }

    public void setXunhuan(boolean xunhuan) {
        isXunhuan = xunhuan;
    }
}
