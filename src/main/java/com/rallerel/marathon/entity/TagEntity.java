package com.rallerel.marathon.entity;

import org.json.JSONObject;

/**
 * One tag of a user category. parseJson fills only tid and tagName; the caller sets the
 * category's id and title into tagTypeId and tagTypeName.
 */
public class TagEntity extends BaseEntity {

	public String tid;
	public String tagName;
	public String tagTypeId;
	public String tagTypeName;

	@Override
	public void parseJson(JSONObject jsonObject) {
		// The server's "id" and "title" keys fill tid and tagName; missing keys give "".
		this.tid = jsonObject.optString("id");
		this.tagName = jsonObject.optString("title");
	}

}
