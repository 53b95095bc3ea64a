/*
 * Holds the device and app values sent to the server when an ID is generated. NGDIDRequestTask
 * gets an instance from NGDIDParementerUtil.build, adds the app name and version, and sends the
 * map from toParams as request parameters. App name and version have setters only, so toParams is
 * their one way out.
 */
package com.brivovia.base.ngdid;

import java.util.HashMap;
import java.util.Map;

class NGDIDParamenter {

	// 操作系统ID
	private Integer mOs;

	// URL参数
	// IMEI
	private String mImei;
	// IMSI
	private String mImsi;
	// MAC地址
	private String mMac;
	// 设备标示
	private String mCid;
	// 设备标示
	private String mCsd;
	// 设备序列号
	private String mSerialNumber;
	// SIM卡序列号
	private String mSim;

	// CPU型号
	private String mCpu;
	// 主频
	private String mFreq;
	// 内存大小
	private String mRam;
	// 外置存储大小
	private String mSd;
	// 内置存储
	private String mStorage;

	// Android ID
	private String mAId;

	// 蓝牙地址
	private String mBluetooth;

	// 应用的名称
	private String mAppName;
	// 应用的版本
	private String mAppVer;

	public String getFreq() {
		return mFreq;
	}

	public void setFreq(String fq) {
		mFreq = fq;
	}

	public String getRam() {
		return mRam;
	}

	public void setRam(String rm) {
		mRam = rm;
	}

	public String getSd() {
		return mSd;
	}

	public void setSd(String sd) {
		mSd = sd;
	}

	public String getStorage() {
		return mStorage;
	}

	public void setStorage(String st) {
		mStorage = st;
	}

	public String getAId() {
		return mAId;
	}

	public void setAId(String aid) {
		mAId = aid;
	}

	public String getBluetooth() {
		return mBluetooth;
	}

	public void setBluetooth(String bt) {
		mBluetooth = bt;
	}

	public Integer getOs() {
		return mOs;
	}

	public void setOs(Integer os) {
		mOs = os;
	}

	public String getIMEI() {
		return mImei;
	}

	public void setIMEI(String imei) {
		mImei = imei;
	}

	public String getIMSI() {
		return mImsi;
	}

	public void setIMSI(String imsi) {
		mImsi = imsi;
	}

	public String getMac() {
		return mMac;
	}

	public void setMac(String mac) {
		mMac = mac;
	}

	public String getCid() {
		return mCid;
	}

	public void setCid(String cid) {
		mCid = cid;
	}

	public String getCsd() {
		return mCsd;
	}

	public void setCsd(String csd) {
		mCsd = csd;
	}

	public String getSerialNumber() {
		return mSerialNumber;
	}

	public void setSerialNumber(String sn) {
		mSerialNumber = sn;
	}

	public String getSim() {
		return mSim;
	}

	public void setSim(String sim) {
		mSim = sim;
	}

	public String getCpu() {
		return mCpu;
	}

	public void setCpu(String cpu) {
		mCpu = cpu;
	}

	public void setAppName(String appName) {
		mAppName = appName;
	}

	public void setAppVer(String appVer) {
		mAppVer = appVer;
	}

	/**
	 * Puts all seventeen fields under fixed keys, including null for fields never set, since
	 * HashMap accepts null values; these keys are the names the map carries to
	 * AsyncHttpUtil.getJson.
	 */
	public Map<String, Object> toParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		try {
			// os stays an Integer, so the map holds a number or null rather than a string.
			params.put("os", mOs);
			params.put("imei", mImei);
			params.put("imsi", mImsi);
			params.put("mac", mMac);
			params.put("cid", mCid);
			params.put("csd", mCsd);
			params.put("serialNumber", mSerialNumber);
			params.put("sim", mSim);

			params.put("cpu", mCpu);
			params.put("freq", mFreq);
			params.put("ram", mRam);
			params.put("sd", mSd);
			params.put("storage", mStorage);

			params.put("aid", mAId);
			params.put("bluetooth", mBluetooth);

			// Name and version are the generator's init values, set by NGDIDRequestTask just
			// before this call.
			params.put("appName", mAppName);
			params.put("appVer", mAppVer);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return params;
	}

}
