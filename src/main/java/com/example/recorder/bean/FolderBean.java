package com.example.recorder.bean;

import java.io.File;

/**
 * A folder row: the folder and the summed size of its files in MB.
 */
public class FolderBean {

    public File file;
    public double size;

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
}
