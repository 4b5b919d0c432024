/*
 * A hospital identified by id and name, Parcelable so City can write it as a typed list.
 */
package com.dalvatix.lincom.domain.job;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 医院
 */
public class Hospital implements Parcelable {

    private int id;
    private String name;

    public Hospital() {
    }

    /**
     * Reads id before name to mirror writeToParcel; the two methods must stay in step.
     */
    private Hospital(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 since nothing in the parcel is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    /**
     * City's parcel constructor passes this to createTypedArrayList to rebuild its hospitals.
     */
    public static final Creator<Hospital> CREATOR = new Creator<Hospital>() {
        @Override
        public Hospital createFromParcel(Parcel in) {
            return new Hospital(in);
        }

        @Override
        public Hospital[] newArray(int size) {
            return new Hospital[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
