/*
 * Serializable holder for a piece of audio: its File, int left and right cut points, a long length
 * and an int array. MixBean builds on it, and every field is public with a matching getter and
 * setter.
 */
package com.example.recorder.bean;

import java.io.File;
import java.io.Serializable;

/**
 * 自定义的文件
 */
public class TogetherBean implements Serializable {

    public File file;
    public int leftDurtion;//剪切文件左端
    public int rightDurtion;//剪切文件右端
    public long durtion;//时间
    /**
     * May be null; nothing in this class sizes or fills it.
     */
    public int [] ints;

    public long getDurtion() {
        return durtion;
    }

    public void setDurtion(long durtion) {
        this.durtion = durtion;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public int getLeftDurtion() {
        return leftDurtion;
    }

    public void setLeftDurtion(int leftDurtion) {
        this.leftDurtion = leftDurtion;
    }

    public int getRightDurtion() {
        return rightDurtion;
    }

    public void setRightDurtion(int rightDurtion) {
        this.rightDurtion = rightDurtion;
    }

    public int[] getInts() {
        return ints;
    }

    public void setInts(int[] ints) {
        this.ints = ints;
    }
}
