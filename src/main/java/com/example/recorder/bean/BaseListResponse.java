package com.example.recorder.bean;

import java.util.List;

/**
 * The same wrapper with a list as data.
 */
public class BaseListResponse<T> extends BaseResponse<List<T>> {
}
