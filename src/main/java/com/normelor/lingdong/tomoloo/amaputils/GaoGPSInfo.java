/*
 * Holds one gpsinfo row: an Integer id plus six text values that mirror the table columns. The
 * six-argument constructor leaves the id null, for rows not yet inserted. The seven-argument
 * constructor carries the id, and GaoGPSInfoService uses it when reading rows back. All values
 * stay strings, so any parsing of distance, time or speeds happens elsewhere.
 */
package com.normelor.lingdong.tomoloo.amaputils;

public class GaoGPSInfo {
	/**
	 * Stays null until the object is built from a stored row or setId is called. The database
	 * assigns it, and insert never writes it.
	 */
	private Integer gpsinfoid;
	private String location;
	private String timeStart;
	private String distance;
	private String time;
	private String topspeed;
	private String avgspeed;

	/**
	 * Argument order follows the table's column order after the id. Values are stored as given,
	 * including null.
	 */
	public GaoGPSInfo(String location, String timestart, String distance, String time,
			String topspeed, String avgspeed) {
		this.location = location;
		this.timeStart = timestart;
		this.distance = distance;
		this.time = time;
		this.topspeed = topspeed;
		this.avgspeed = avgspeed;
	}
	public GaoGPSInfo() {
	}
	public GaoGPSInfo(Integer gpsinfoid, String location, String timeStart,
			String distance, String time, String topspeed, String avgspeed) {
		super();
		this.gpsinfoid = gpsinfoid;
		this.location = location;
		this.timeStart = timeStart;
		this.distance = distance;
		this.time = time;
		this.topspeed = topspeed;
		this.avgspeed = avgspeed;
	}
	/**
	 * Exposes the gpsinfoid field under the name getId, and setId does the same for writing it.
	 */
	public Integer getId() {
		return gpsinfoid;
	}
	public void setId(Integer gpsinfoid) {
		this.gpsinfoid = gpsinfoid;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getTimeStart() {
		return timeStart;
	}
	public void setTimeStart(String timestart) {
		this.timeStart = timestart;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getTopspeed() {
		return topspeed;
	}

	public String getAvgspeed() {
		return avgspeed;
	}
	public void setTopspeed(String topspeed) {
		this.topspeed = topspeed;
	}
	public void setAvgspeed(String avgspeed) {
		this.avgspeed = avgspeed;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	/**
	 * Lists every field, including a null id for unsaved objects.
	 */
	@Override
	public String toString() {
		return "GaoGPSInfo [gpsinfoid=" + gpsinfoid + ", location=" + location
				+ ", timestart=" + timeStart + ", distance=" + distance
				+ ", time=" + time + ", topspeed=" + topspeed + ", avgspeed="
				+ avgspeed + "]";
	}
	
}
