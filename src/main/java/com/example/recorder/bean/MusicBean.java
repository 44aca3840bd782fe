/*
 * Holds one track parsed by fastjson, with four snake_case JSON keys mapped onto camelCase fields
 * and an ad SDK object carried beside the data. equals treats two tracks as the same when their
 * numeric ids match. When the ids differ, it treats them as the same if both carry the same
 * non-empty thirdId.
 */
package com.example.recorder.bean;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

public class MusicBean extends BaseBean {

    public String name;
    public int duration;
    @JSONField(name = "play_url")
    public String playUrl;
    public long id;
    public String singer;
    public String title;
    @JSONField(name = "share_url")
    public String shareUrl;
    @JSONField(name = "play_count")
    public int playCount;
    @JSONField(name = "third_id")
    public String thirdId;
    public String price;
    public String image;

    /**
     * Not among the JSON-keyed fields; it holds a native express ad object beside the track data.
     */
    public TTNativeExpressAd ad;
    public TTNativeExpressAd getAd() {
        return ad;
    }

    public void setAd(TTNativeExpressAd ad) {
        this.ad = ad;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getThirdId() {
        return thirdId;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * 书写我自己的比较方法
     * @param o 对象
     * @return 是否相等
     */
    @Override
    public boolean equals(@Nullable Object o) {
        // The id test comes first, so matching ids win even when the thirdIds differ, and two
        // beans whose id was never set both hold 0 and compare equal. Example: ids 5 and 6 with
        // thirdId "a" on both are equal, but ids 5 and 6 with an empty thirdId on one side are
        // not.
        if (o instanceof MusicBean){
            return id == ((MusicBean) o).getId() ? true
                    : !TextUtils.isEmpty(thirdId)
                    && !TextUtils.isEmpty(((MusicBean) o).getThirdId())
                    && thirdId.equals(((MusicBean) o).getThirdId()) ? true : false;
        }else {
            // A null argument or any other class, XunfeiMusicBean included, is never equal.
            return false;
        }
    }
}
