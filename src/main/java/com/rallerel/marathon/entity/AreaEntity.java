/*
 * Turns a JSON array of region objects into a list of Area, one per element, in array order.
 */
package com.rallerel.marathon.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaEntity implements Serializable{
	private static final long serialVersionUID = -7060210544600464481L;
	private List<Area> areaList;

	public void parseJson(JSONArray jsonArray) {
		// A null array leaves areaList as it was, null if never parsed; otherwise a fresh list
		// replaces the old one.
		if (jsonArray != null) {
			areaList = new ArrayList<Area>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.optJSONObject(i);
				Area area = new Area();
				area.parseJson(object);
				areaList.add(area);
			}
		}

	}


	public List<Area> getAreaList() {
		return areaList;
	}

}
