/*
 * Plain data holder for recorded activities. The outer class has no members of its own and only
 * scopes ActivitiesBean. ActivitiesBean stores one record's start time, distance, duration, top
 * speed and average speed as unparsed strings, plus a list of LocationBean track points. Nothing
 * here converts or checks values, so callers must parse the strings and handle fields that are
 * still null.
 */
package com.normelor.lingdong.tomoloo.amaputils;

import java.util.List;

/**
 * 运动记录：每条记录的开始时间、距离、时长、速度与轨迹点
 */
public class GaoActivitiesInfo {

    /**
     * One record filled through its setters. Each field stays null until its setter runs, so a
     * record built without setLocation returns a null track list, not an empty one.
     */
    public static class ActivitiesBean {
        private String timeStart;
        private String distance;
        private String time;
        private String topSpeed;
        private String avgSpeed;
        private List<LocationBean> location;

        public String getTimeStart() {
            return timeStart;
        }

        public void setTimeStart(String timeStart) {
            this.timeStart = timeStart;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getTopSpeed() {
            return topSpeed;
        }

        public void setTopSpeed(String topSpeed) {
            this.topSpeed = topSpeed;
        }

        public String getAvgSpeed() {
            return avgSpeed;
        }

        public void setAvgSpeed(String avgSpeed) {
            this.avgSpeed = avgSpeed;
        }

        public List<LocationBean> getLocation() {
            return location;
        }

        public void setLocation(List<LocationBean> location) {
            // The caller's list itself is stored, not a copy, so later changes to that list show
            // up in this record.
            this.location = location;
        }

        /**
         * 轨迹点：海拔、纬度、经度
         */
        public static class LocationBean {
            /**
             * Coordinates stay strings; turning them into numbers for the map is left to whoever
             * reads them.
             */
            private String altitude;
            private String latitude;
            private String longitude;

            public String getAltitude() {
                return altitude;
            }

            public void setAltitude(String altitude) {
                this.altitude = altitude;
            }

            public String getLatitude() {
                return latitude;
            }

            public void setLatitude(String latitude) {
                this.latitude = latitude;
            }

            public String getLongitude() {
                return longitude;
            }

            public void setLongitude(String longitude) {
                this.longitude = longitude;
            }
        }
    }
}
