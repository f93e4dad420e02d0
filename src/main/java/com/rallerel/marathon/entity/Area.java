/*
 * Holds one region record read from JSON, with its own code, its parent's code and a national
 * code.
 */
package com.rallerel.marathon.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class Area implements Serializable {

	private String aId;// id
	private String nodeName;// 区名
	private String nodeCode;
	private String parentCode;
	private String nationalCode;

	/**
	 * optString yields an empty string for a missing key, so no field is left null after parsing.
	 */
	public void parseJson(JSONObject jsonObject) {
		this.aId = jsonObject.optString("aid");
		this.nodeName = jsonObject.optString("nodeName");
		this.nodeCode = jsonObject.optString("nodeCode");
		this.parentCode = jsonObject.optString("parentCode");
		this.nationalCode = jsonObject.optString("nationalCode");
	}
	/**
	 * Overwrites every field to make a catch-all entry named 不限 with empty id and codes.
	 */
	public void createArea(){
		
		this.aId = "";
		this.nodeName = "不限";
		this.nodeCode = "";
		this.parentCode ="";
		this.nationalCode ="";
	}

	public String getNationalCode() {
		return nationalCode;
	}

	public String getaId() {
		return aId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public String getNodeCode() {
		return nodeCode;
	}

	public String getParentCode() {
		return parentCode;
	}

}
