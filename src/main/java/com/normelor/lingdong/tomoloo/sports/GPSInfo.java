/*
 * Holds one row of the gpsinfo table as plain strings plus an Integer key. GPSInfoService reads
 * these fields to build insert values and creates objects from cursor rows. Every measurement is
 * text, so units and formats are set by whoever fills the object, and nothing here checks or
 * converts them.
 */
package com.normelor.lingdong.tomoloo.sports;

public class GPSInfo {
    /**
     * Null on objects built with the six-argument or empty constructor. Only the seven-argument
     * constructor, used when rows are read back, sets it.
     */
    private Integer gpsinfoid;
    /**
     * The matching table column is parsed by HistoryMemoryActivity as a JSON array of objects with
     * longitude, latitude and altitude keys.
     */
    private String location;
    private String timeInterval;
    private String distance;
    private String time;
    private String topspeed;
    private String avgspeed;

    /**
     * Leaves the key null, because the table's autoincrement assigns it on insert.
     */
    public GPSInfo(String location,String timeInterval,String distance,String time,String topspeed,String avgspeed) {
        super();
        this.location = location;
        this.timeInterval = timeInterval;
        this.distance = distance;
        this.time = time;
        this.topspeed = topspeed;
        this.avgspeed = avgspeed;
    }

    public GPSInfo() {

    }

    public GPSInfo(Integer gpsinfoid,String location,String timeInterval,String distance,String time,String topspeed,String avgspeed) {
        super();
        this.gpsinfoid = gpsinfoid;
        this.location = location;
        this.timeInterval = timeInterval;
        this.distance = distance;
        this.time = time;
        this.topspeed = topspeed;
        this.avgspeed = avgspeed;

    }

    /**
     * getId and setId read and write gpsinfoid, so the accessor names differ from the field and
     * column name.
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

    public String getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(String timeInterval) {
        this.timeInterval = timeInterval;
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

    @Override
    public String toString() {
        // A null field prints as the text null.
        return "GPSInfo [gpsinfoid=" + gpsinfoid + ", location=" + location + ", timeInterval=" + timeInterval
                + ", distance=" +distance + ", time=" + time + ", topspeed=" +topspeed + ", avgspeed=" + avgspeed + "]";
    }

}
