package com.example.recorder.bean;

/**
 * A trash entry: where the file was (oldPath) and where it sits in the trash (newPath).
 */
public class DeleteBean {

    public String oldPath;
    public String newPath;

    public String getOldPath() {
        return oldPath;
    }

    public void setOldPath(String oldPath) {
        this.oldPath = oldPath;
    }

    public String getNewPath() {
        return newPath;
    }

    public void setNewPath(String newPath) {
        this.newPath = newPath;
    }
}
