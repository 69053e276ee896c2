/*
 * Plain holder for one caller lookup result: a number, name, place fields and image bytes, each
 * read and written through its own getter and setter with no checks or defaults.
 */
package com.samsung.vvm;

/**
 * Result of a caller-name (CANID) lookup. CallerNameManager.queryCANID fills it from the first row
 * of the caller-name provider; any field may stay null.
 */
public class CallerNameContact {
    private String mNumber;
    private String mName;
    private String mState;
    private String mCity;
    private String mCountry;
    private String mStateabbr;
    /**
     * The array is kept and handed back as the same object, with no copy, so a caller that changes
     * it after setImagedata also changes what getImagedata returns.
     */
    private byte[] mImagedata;

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        mState = state;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public String getStateabbr() {
        return mStateabbr;
    }

    public void setStateabbr(String stateabbr) {
        mStateabbr = stateabbr;
    }

    public byte[] getImagedata() {
        return mImagedata;
    }

    public void setImagedata(byte[] imagedata) {
        mImagedata = imagedata;
    }
}
