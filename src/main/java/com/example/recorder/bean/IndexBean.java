package com.example.recorder.bean;

/**
 * An item of the /api/v1/x/index list.
 */
public class IndexBean {

    public String id;
    public String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
