package com.rallerel.marathon.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One run group as the Group calls return it. ctime is in epoch seconds.
 */
public class GroupEntity extends BaseEntity implements Serializable {

	public String gid;
	public String uid;// 创建者
	public String name;
	public String logo;
	/**
	 * Kept as the server's text.
	 */
	public String membercount;
	public long ctime;

	@Override
	public void parseJson(JSONObject jsonObject) {
		this.gid = jsonObject.optString("gid");
		this.uid = jsonObject.optString("uid");
		this.name = jsonObject.optString("name");
		// Removes every backslash in the value, so "img\/a.png" becomes "img/a.png".
		this.logo = jsonObject.optString("logo").replace("\\", "");
		this.membercount = jsonObject.optString("membercount");
		// optLong gives 0 when ctime is missing or not a number.
		this.ctime = jsonObject.optLong("ctime");
	}

}
