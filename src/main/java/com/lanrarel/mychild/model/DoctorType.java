package com.lanrarel.mychild.model;

/**
 * A doctor speciality as listed on the home screen: its label and icon.
 */
public class DoctorType {

    private String doctorType = "";
    /**
     * A drawable resource id.
     */
    private int drawable;

    public String getDoctorType() {
        return doctorType;
    }

    public void setDoctorType(String doctorType) {
        this.doctorType = doctorType;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }
}
