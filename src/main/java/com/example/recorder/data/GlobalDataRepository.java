/*
 * Holds app-wide values in one enum instance: the API base address read from the recorder.api
 * system property, the device id and the last loaded AppConfigBean. Until initData runs, the
 * address and device id are empty strings.
 */
package com.example.recorder.data;

import com.example.recorder.bean.AppConfigBean;

import com.blankj.utilcode.util.DeviceUtils;

public enum GlobalDataRepository {
    INSTANCE;

    public static String serviceAddress = "";
	public AppConfigBean mAppConfigBean;

	public String mDeviceId = "";

	public String getServiceAddress() {
		return serviceAddress;
	}

	public void initData() {
		serviceAddress = System.getProperty("recorder.api", "http://api.example/");
		mDeviceId = DeviceUtils.getUniqueDeviceId();
    }


	public void setAppConfigBean(AppConfigBean appConfig) {
		this.mAppConfigBean = appConfig;
	}

	public AppConfigBean getAppConfig() {
		return mAppConfigBean;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public boolean showAd() {
		// No config means no ads; with a config, ads are off only when serverTime equals this
		// fixed date string.
		return mAppConfigBean != null && !"1970-01-01".equals(mAppConfigBean.getServerTime());
	}

}
