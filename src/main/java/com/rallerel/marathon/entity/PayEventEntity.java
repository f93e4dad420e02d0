/*
 * Holds one sign-up row, filled by parseJson from a server JSON object. Every field stays the raw
 * string, and optString turns a missing key into an empty string rather than null.
 */
package com.rallerel.marathon.entity;

import org.json.JSONObject;

/**
 * One event the user signed up for. is_pay, is_get and is_end are "0"/"1" strings.
 */
public class PayEventEntity extends BaseEntity {

	public String competition_name;
	public String project_name;
	public String money;
	public String is_pay;
	public String ccode;// 参赛号
	public String is_get;
	public String is_end;

	@Override
	public void parseJson(JSONObject jsonObject) {
		this.competition_name = jsonObject.optString("competition_name");
		this.project_name = jsonObject.optString("project_name");
		this.money = jsonObject.optString("money");
		this.is_pay = jsonObject.optString("is_pay");
		this.ccode = jsonObject.optString("ccode");
		this.is_get = jsonObject.optString("is_get");
		this.is_end = jsonObject.optString("is_end");
	}

}
