/*
 * Holds a user's profile, login tokens, location and recent-run figures. parseJson reads the
 * profile, location and login fields from a JSON object, while the UserInfo constructor copies the
 * profile, location and run figures across. Fields that neither path touches keep Java defaults
 * until they are set directly or through a setter.
 */
package com.rallerel.marathon.entity;

import com.rallerel.marathon.controller.model.UserInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfoEntity implements Serializable {

	/**
	 * Neither parseJson nor the UserInfo constructor sets the two oauth fields, so they stay null
	 * until assigned directly.
	 */
	public String oauth_token;
	public String oauth_token_secret;
	public String uid;
	public String mobile;
	public float longitude;
	public float latitude;
	public String reg_time;
	public String last_login;
	public String rongyun_token;
	private String sortLetters;// 显示数据拼音的首字母
	public String uname;
	public String sex;
	public String headsrc;
	public String myPdTag;
	public String fiveKmTag;
	public String tenKmTag;
	public String halfMarathonTag;
	public String fullMarathonTag;
	/**
	 * lastdis, the other last* fields, distance and the four distance tags come only from the
	 * UserInfo constructor; parseJson leaves them as they were.
	 */
	public float lastdis;
	public String lasttime;
	public String lastspeed;
	public String lastenergy;
	public String lastpace;
	public float distance;
	public String intro;
	public String location;
	/**
	 * follower and following are set by neither fill path and stay 0 until assigned.
	 */
	public int follower;
	public int following;

	public void parseJson(JSONObject jsonObject) {
		this.uid = jsonObject.optString("uid");
		this.uname = jsonObject.optString("uname");
		this.intro = jsonObject.optString("intro");
		this.mobile = jsonObject.optString("mobile");
		this.sex = jsonObject.optString("sex");
		this.location = jsonObject.optString("location");
		// optDouble gives NaN for a missing or non-numeric key, and the float cast keeps it NaN,
		// so the coordinates may be NaN after parsing.
		this.longitude = (float) jsonObject.optDouble("longitude");
		this.latitude = (float) jsonObject.optDouble("latitude");
		this.reg_time = jsonObject.optString("reg_time");
		this.last_login = jsonObject.optString("last_login");
		this.rongyun_token = jsonObject.optString("rongyun_token");
		// Every backslash is dropped from the avatar value, so an escaped a\/b.png becomes
		// a/b.png; a missing key gives an empty string.
		this.headsrc = jsonObject.optString("avatar").replace("\\", "");
	}

	public UserInfoEntity() {
	}

	/**
	 * Copies field by field and leaves the oauth tokens, sortLetters, follower and following
	 * untouched; userInfo must be non-null.
	 */
	public UserInfoEntity(UserInfo userInfo) {
		this.uid = userInfo.uid;
		this.mobile = userInfo.mobile;
		this.headsrc = userInfo.headsrc;
		this.sex = userInfo.sex;
		this.uname = userInfo.uname;
		this.intro = userInfo.intro;
		this.location = userInfo.location;
		this.longitude = userInfo.longitude;
		this.latitude = userInfo.latitude;
		this.reg_time = userInfo.reg_time;
		this.last_login = userInfo.last_login;
		this.rongyun_token = userInfo.rongyun_token;
		this.lastdis = userInfo.lastdis;
		this.lasttime = userInfo.lasttime;
		this.lastpace = userInfo.lastpace;
		this.lastspeed = userInfo.lastspeed;
		this.lastenergy = userInfo.lastenergy;
		this.distance = userInfo.distance;
		this.myPdTag = userInfo.myPdTag;
		this.fiveKmTag = userInfo.fiveKmTag;
		this.tenKmTag = userInfo.tenKmTag;
		this.halfMarathonTag = userInfo.halfMarathonTag;
		this.fullMarathonTag = userInfo.fullMarathonTag;
	}

	public String getLastpace() {
		return lastpace;
	}

	public void setLastpace(String lastpace) {
		this.lastpace = lastpace;
	}

	public String getLastenergy() {
		return lastenergy;
	}

	public void setLastenergy(String lastenergy) {
		this.lastenergy = lastenergy;
	}

	public String getLastspeed() {
		return lastspeed;
	}

	public void setLastspeed(String lastspeed) {
		this.lastspeed = lastspeed;
	}

	public String getLasttime() {
		return lasttime;
	}

	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}

	/**
	 * Returns 0 for an entity filled only by parseJson.
	 */
	public float getLastdis() {
		return lastdis;
	}

	public void setLastdis(float lastdis) {
		this.lastdis = lastdis;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHeadsrc() {
		return headsrc;
	}

	public void setHeadsrc(String headsrc) {
		this.headsrc = headsrc;
	}

	public String getMyPdTag() {
		return myPdTag;
	}

	public void setMyPdTag(String myPdTag) {
		this.myPdTag = myPdTag;
	}

	public String getFiveKmTag() {
		return fiveKmTag;
	}

	public void setFiveKmTag(String fiveKmTag) {
		this.fiveKmTag = fiveKmTag;
	}

	public String getTenKmTag() {
		return tenKmTag;
	}

	public void setTenKmTag(String tenKmTag) {
		this.tenKmTag = tenKmTag;
	}

	public String getHalfMarathonTag() {
		return halfMarathonTag;
	}

	public void setHalfMarathonTag(String halfMarathonTag) {
		this.halfMarathonTag = halfMarathonTag;
	}

	public String getFullMarathonTag() {
		return fullMarathonTag;
	}

	public void setFullMarathonTag(String fullMarathonTag) {
		this.fullMarathonTag = fullMarathonTag;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	/**
	 * After parseJson this is an empty string, not null, when the uid key is absent.
	 */
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * May return NaN after parseJson when the longitude key is absent or not numeric.
	 */
	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public String getReg_time() {
		return reg_time;
	}

	public void setReg_time(String reg_time) {
		this.reg_time = reg_time;
	}

	public String getLast_login() {
		return last_login;
	}

	public void setLast_login(String last_login) {
		this.last_login = last_login;
	}

	public String getRongyun_token() {
		return rongyun_token;
	}

	public void setRongyun_token(String rongyun_token) {
		this.rongyun_token = rongyun_token;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	/**
	 * sortLetters is set only here; neither fill path assigns it, so it reads null until this is
	 * called.
	 */
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

}
