package com.example.recorder.bean;

/**
 * An item of the /api/v1/x/index list.
 */
public class IndexBean {
}
