/*
 * Takes a snapshot of a TrainInfo row in the constructor so the record list can show it.
 * recordname comes from trainname and date from trainDate, every other field keeps its name, and
 * nothing is converted or computed.
 */
package com.rallerel.marathon.entity;

import com.rallerel.marathon.controller.model.TrainInfo;

import java.util.Date;

/**
 * One saved run as the record list shows it, copied from a TrainInfo row.
 */
public class RecordEntity {

	public String recordname;
	public Long starttime;
	public Long endtime;
	public String runtime;
	public float distance;
	public float speed;
	public float energy;
	public float pace;
	public float maxSpeed;
	public float minSpeed;
	public Date date;

	public RecordEntity(TrainInfo trainInfo) {
		this.recordname = trainInfo.trainname;
		this.starttime = trainInfo.starttime;
		this.endtime = trainInfo.endtime;
		this.runtime = trainInfo.runtime;
		this.distance = trainInfo.distance;
		this.speed = trainInfo.speed;
		this.energy = trainInfo.energy;
		this.pace = trainInfo.pace;
		this.maxSpeed = trainInfo.maxSpeed;
		this.minSpeed = trainInfo.minSpeed;
		this.date = trainInfo.trainDate;
	}

}
