/*
 * Holds one event's sign-up window, place, logo, fee, status and related fields, all as strings.
 * It is filled either by parseJson from a JSON object with matching keys or by copying the
 * overlapping fields from a Competition. parseJson sets every field, while the Competition
 * constructor sets six and leaves the rest null.
 */
package com.rallerel.marathon.entity;

import com.rallerel.marathon.controller.model.Competition;

import org.json.JSONObject;

public class EventEntity {

	public String matchId;
	public String name;
	public String sSignTime;
	public String eSignTime;
	public String location;
	public String logosrc;
	public String project;
	public String online;
	public String fee;
	public String status;
	public String readme;
	public String competition_id;
	public EventEntity() {

	}
	/**
	 * Copies only id, name, sign-up start and end, location and logo; matchId, project, online,
	 * fee, status and readme stay null.
	 */
	public EventEntity(Competition competition) {
		// String.valueOf turns cmpid into its text form, so an int id of 42 becomes "42".
		this.competition_id = String.valueOf(competition.cmpid);
		this.name = competition.cmpname;
		this.sSignTime = competition.applystart;
		this.eSignTime = competition.applyend;
		this.location = competition.location;
		this.logosrc = competition.logosrc;
	}
	/**
	 * Overwrites every field; a missing key gives an empty string rather than null, so parsing
	 * also clears values set earlier.
	 */
	public void parseJson(JSONObject jsonObject) {
		this.matchId = jsonObject.optString("matchId");
		this.name = jsonObject.optString("name");
		this.sSignTime = jsonObject.optString("sSignTime");
		this.eSignTime = jsonObject.optString("eSignTime");
		this.location = jsonObject.optString("location");
		this.logosrc = jsonObject.optString("logosrc");
		this.project = jsonObject.optString("project");
		this.online = jsonObject.optString("online");
		this.fee = jsonObject.optString("fee");
		this.status = jsonObject.optString("status");
		this.readme = jsonObject.optString("readme");
		this.competition_id = jsonObject.optString("competition_id");
	}

	/**
	 * The fields are public as well, so these accessors and direct field reads see the same
	 * values.
	 */
	public String getCompetition_id() {
		return competition_id;
	}
	public void setCompetition_id(String competition_id) {
		this.competition_id = competition_id;
	}
	public String getReadme() {
		return readme;
	}

	public void setReadme(String readme) {
		this.readme = readme;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String geteSignTime() {
		return eSignTime;
	}

	public void seteSignTime(String eSignTime) {
		this.eSignTime = eSignTime;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getLogosrc() {
		return logosrc;
	}

	public void setLogosrc(String logosrc) {
		this.logosrc = logosrc;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getsSignTime() {
		return sSignTime;
	}

	public void setsSignTime(String sSignTime) {
		this.sSignTime = sSignTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMatchId() {
		return matchId;
	}

	public void setMatchId(String matchId) {
		this.matchId = matchId;
	}

}
