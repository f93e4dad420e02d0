package com.rallerel.marathon.entity;

import java.util.Date;

/**
 * The totals of one day, week or month (type "1", "2", "3") for one user, before they go into a
 * SummarizedVO row.
 */
public class SummarizedEntity {

	public Date date;
	public String type;
	public float distance;
	public float calories;
	public long timeUsed;
	/**
	 * Speeds are text, unlike distance and calories, which are floats.
	 */
	public String avgSpeed;
	public String maxSpeed;
	public int isupLoad;
	public String uid;

}
