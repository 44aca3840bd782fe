/*
 * Holds one entry of the list that ApiDataSource.getMusicList returns, parsed by fastjson; only
 * setH5 needs a @JSONField key mapping. ApiDataSource.downloadMusic reads audiourl to fetch the
 * file and title to name the saved LocalAudio. equals matches by id and then by title, and an ad
 * SDK object can be carried in ad.
 */
package com.example.recorder.bean;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

public class XunfeiMusicBean extends BaseBean {

    public String aword;
    /**
     * Must be non-empty for downloadMusic, which otherwise fails before creating any file.
     */
    public String audiourl;
    public String imgurl;
    public String id;
    public String title;
    /**
     * Kept as a string; the saved LocalAudio takes its duration from the decoded file instead.
     */
    public String duration;
    public String singer;
    @JSONField(name = "set_h5")
    public String setH5;


    /**
     * 书写我自己的比较方法
     * @param o 对象
     * @return 是否相等
     */
    @Override
    public boolean equals(@Nullable Object o) {

        if (o instanceof  XunfeiMusicBean){

            // Equal when the ids match (a missing id matches none). Otherwise they are equal when
            // both titles are non-empty and the same. Example: ids "1" and "2", both titled
            // "Rain", compare equal, so List.contains treats them as one track.
            return id != null && id.equals(((XunfeiMusicBean) o).getId()) ? true
                    : !TextUtils.isEmpty(title)
                    && !TextUtils.isEmpty(((XunfeiMusicBean) o).getTitle())
                    && title.equals(((XunfeiMusicBean) o).getTitle()) ? true : false;
        }else{
            // Null and other classes, MusicBean included, never compare equal.
            return false;
        }

    }

    /**
     * Declared after equals and without a JSON key; it holds an ad SDK object beside the track
     * data.
     */
    public TTNativeExpressAd ad;

    public TTNativeExpressAd getAd() {
        return ad;
    }

    public void setAd(TTNativeExpressAd ad) {
        this.ad = ad;
    }

    public String getAword() {
        return aword;
    }

    public void setAword(String aword) {
        this.aword = aword;
    }

    public String getAudiourl() {
        return audiourl;
    }

    public void setAudiourl(String audiourl) {
        this.audiourl = audiourl;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getSetH5() {
        return setH5;
    }

    public void setSetH5(String setH5) {
        this.setH5 = setH5;
    }
}
