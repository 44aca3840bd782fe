package com.example.recorder.bean;

import java.io.File;

/**
 * A recycle bin row: a recording or a whole folder lying in the trash directory.
 */
public class DeleteListBean {

    public File file;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
