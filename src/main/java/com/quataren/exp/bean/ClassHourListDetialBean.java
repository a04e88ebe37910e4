/*
 * Holds five string fields, each reached through a getter and setter with no defaults or
 * validation, so any of them can be null; toString prints all five.
 */
package com.quataren.exp.bean;

public class ClassHourListDetialBean {

    /**
     * livedid : 9
     * livedName : 公网
     */

    private String livedid;
    private String livedName;
    /**
     * The time-named fields are plain strings, so no format, and no ordering between start and
     * end, is checked here.
     */
    private String trainTime;
    private String startTime;
    private String endTime;

    public String getLivedid() {
        return livedid;
    }

    public void setLivedid(String livedid) {
        this.livedid = livedid;
    }

    public String getLivedName() {
        return livedName;
    }

    public void setLivedName(String livedName) {
        this.livedName = livedName;
    }

    public String getTrainTime() {
        return trainTime;
    }

    public void setTrainTime(String trainTime) {
        this.trainTime = trainTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Each value is wrapped in single quotes, and a null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "ClassHourListDetialBean{" +
                "livedid='" + livedid + '\'' +
                ", livedName='" + livedName + '\'' +
                ", trainTime='" + trainTime + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                '}';
    }
}
