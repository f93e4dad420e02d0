package com.rallerel.marathon.entity;

/**
 * One tracked point of a run, before it goes into a GPSLocation row.
 */
public class LocationEntity {

	public double latitude;
	public double longitude;
	public float speed;
	public float course;
	/**
	 * Text fields are stored as given, without parsing.
	 */
	public String trainname;
	public String timestamp;

}
