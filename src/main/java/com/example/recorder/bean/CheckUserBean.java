/*
 * Holds the user record that ApiDataSource.getUserVip returns and that AppConfigBean carries under
 * the "user" key. Field names are in snake_case, such as create_time, so fastjson matches them to
 * JSON keys of the same spelling without annotations. Every value except id is a string, vip
 * included.
 */
package com.example.recorder.bean;

public class CheckUserBean {

    /**
     * Stays 0 when the JSON has no id.
     */
    public int id;
    public String mobile;
    public String account;
    public String union;
    public String platform;
    public String create_time;
    public String update_time;
    public String vip;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUnion() {
        return union;
    }

    public void setUnion(String union) {
        this.union = union;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }
}
