/*
 * A city that lists its hospitals, made Parcelable so it can travel in an Intent or Bundle
 * together with its Hospital entries.
 */
package com.dalvatix.lincom.domain.job;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * 城市
 */
public class City implements Parcelable {

    private String name;
    private ArrayList<Hospital> hospitals;

    public City() {
    }

    /**
     * Reads fields in the same order writeToParcel wrote them, name first and then the hospital
     * list; changing either side alone breaks unparcelling.
     */
    private City(Parcel in) {
        name = in.readString();
        // Rebuilds each Hospital through Hospital.CREATOR.
        hospitals = in.createTypedArrayList(Hospital.CREATOR);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeTypedList(hospitals);
    }

    /**
     * Used by Parcel to rebuild City objects and arrays of them.
     */
    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Hospital> getHospitals() {
        return hospitals;
    }

    public void setHospitals(ArrayList<Hospital> hospitals) {
        this.hospitals = hospitals;
    }
}
