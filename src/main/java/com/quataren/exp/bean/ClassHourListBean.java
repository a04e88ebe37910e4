/*
 * Plain holder for three string fields with getters and setters; toString prints every field in
 * quotes, so a null field shows as 'null'.
 */
package com.quataren.exp.bean;

public class ClassHourListBean {

    /**
     * No field has a default, so every getter returns null until its setter runs.
     */
    private String dtName;
    private String dtUri;
    private String trainTime;

    public String getDtName() {
        return dtName;
    }

    public void setDtName(String dtName) {
        this.dtName = dtName;
    }

    public String getDtUri() {
        return dtUri;
    }

    public void setDtUri(String dtUri) {
        this.dtUri = dtUri;
    }

    public String getTrainTime() {
        return trainTime;
    }

    public void setTrainTime(String trainTime) {
        this.trainTime = trainTime;
    }

    @Override
    public String toString() {
        return "ClassHourListBean{" +
                "dtName='" + dtName + '\'' +
                ", dtUri='" + dtUri + '\'' +
                ", trainTime='" + trainTime + '\'' +
                '}';
    }
}
