package com.example.recorder.bean;

/**
 * Answer of ReportApi.reportAd.
 */
public class GgMathBean {
}
