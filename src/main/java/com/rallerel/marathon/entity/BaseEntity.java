/*
 * Declares a parseJson contract for entities filled from a JSONObject.
 */
package com.rallerel.marathon.entity;

import org.json.JSONObject;

public abstract class BaseEntity {

	public abstract void parseJson(JSONObject jsonObject);

}
