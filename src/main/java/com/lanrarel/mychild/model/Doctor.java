/*
 * Carries one doctor search result as plain text fields plus a day-to-availability map, with
 * getters and setters and no logic. Unlike Child and User it is not Serializable, so handing it to
 * CachingObj makes ObjectOutputStream throw, and nothing is left on disk.
 */
package com.lanrarel.mychild.model;

import java.util.HashMap;

/**
 * One doctor from the doctor search. All values are Strings as shown; availability is keyed by
 * the lower-case day name ("monday".."sunday").
 */
public class Doctor {

    private String id = "";
    private String name = "";
    /**
     * Held as text, so "" has to be handled before any numeric parsing or comparison.
     */
    private String cusltationFee = "";
    private String doctorPractiseUrl = "";
    private String hospital = "";
    private String experience = "";
    private String views = "";
    private String place = "";
    private String recomendationCount = "";
    /**
     * Utility.getDayInString returns today's key in the same lower-case form, so
     * availableDays.get(Utility.getDayInString()) looks up today; a day missing from the map
     * yields null rather than false, and unboxing that null into a boolean throws
     * NullPointerException.
     */
    private HashMap<String, Boolean> availableDays = new HashMap<>();

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCusltationFee() {
        return cusltationFee;
    }

    public void setCusltationFee(String cusltationFee) {
        this.cusltationFee = cusltationFee;
    }

    public String getDoctorPractiseUrl() {
        return doctorPractiseUrl;
    }

    public void setDoctorPractiseUrl(String doctorPractiseUrl) {
        this.doctorPractiseUrl = doctorPractiseUrl;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getRecomendationCount() {
        return recomendationCount;
    }

    public void setRecomendationCount(String recomendationCount) {
        this.recomendationCount = recomendationCount;
    }

    public HashMap<String, Boolean> getAvailableDays() {
        return availableDays;
    }

    public void setAvailableDays(HashMap<String, Boolean> availableDays) {
        this.availableDays = availableDays;
    }
}
