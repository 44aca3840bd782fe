package com.example.recorder.bean;

import java.io.File;

/**
 * A recording row: the file, its size in MB and its duration in ms.
 */
public class AllRecorderBean {

    public File file;
    public double size;
    public long durtion;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public long getDurtion() {
        return durtion;
    }

    public void setDurtion(long durtion) {
        this.durtion = durtion;
    }
}
