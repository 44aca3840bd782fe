/*
 * Plain holder with public fields and bean accessors, so a JSON converter can fill it through
 * either. BaseListResponse fixes T to a list.
 */
package com.example.recorder.bean;

/**
 * Wrapper of every backend answer: {"code": "...", "msg": "...", "data": ...}.
 */
public class BaseResponse<T> {

    public String code;
    public String msg;
    public T data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
