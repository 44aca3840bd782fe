/*
 * Holds the app configuration that ApiDataSource.getSysConfig returns, parsed by fastjson into
 * public fields with plain getters and setters. Three fields take JSON keys that differ from their
 * names, mapped by @JSONField. The nested banner and user objects are parsed into BannerBean and
 * CheckUserBean. GlobalDataRepository keeps the parsed instance and reads serverTime to decide
 * whether ads are shown.
 */
package com.example.recorder.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class AppConfigBean extends BaseBean {

    public int needup;
    public int fs;
    public String act;
    public BannerBean banner;
    /**
     * Parsed from a JSON string array, and left null when the key is absent.
     */
    public List<String> laidianxiu;
    @JSONField(name = "laidianxiu_class")
    public String laidianxiuClass;
    /**
     * GlobalDataRepository.showAd compares this as exact text, so its format matters.
     */
    @JSONField(name = "server_time")
    public String serverTime;
    /**
     * The JSON key is "user", not the field name.
     */
    @JSONField(name = "user")
    public CheckUserBean checkUserBean;

    public CheckUserBean getCheckUserBean() {
        return checkUserBean;
    }

    public void setCheckUserBean(CheckUserBean checkUserBean) {
        this.checkUserBean = checkUserBean;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getLaidianxiuClass() {
        return laidianxiuClass;
    }

    public void setLaidianxiuClass(String laidianxiuClass) {
        this.laidianxiuClass = laidianxiuClass;
    }

    public int getNeedup() {
        return needup;
    }

    public void setNeedup(int needup) {
        this.needup = needup;
    }

    public int getFs() {
        return fs;
    }

    public void setFs(int fs) {
        this.fs = fs;
    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public BannerBean getBanner() {
        return banner;
    }

    public void setBanner(BannerBean banner) {
        this.banner = banner;
    }

    public List<String> getLaidianxiu() {
        return laidianxiu;
    }

    public void setLaidianxiu(List<String> laidianxiu) {
        this.laidianxiu = laidianxiu;
    }

    /**
     * Banner entry holding an image value and an h5 value, with no JSON key mapping of its own.
     */
    public static class BannerBean  {

        public String image;
        public String h5;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getH5() {
            return h5;
        }

        public void setH5(String h5) {
            this.h5 = h5;
        }
    }
}
