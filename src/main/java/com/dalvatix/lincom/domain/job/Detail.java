/*
 * A sub-department identified by id and name, Parcelable so it can be passed between screens.
 */
package com.dalvatix.lincom.domain.job;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 科室下的细分科室
 */
public class Detail implements Parcelable {

    private int id;
    private String name;

    public Detail() {
    }

    /**
     * Must read id and then name, the same order writeToParcel writes them, or the fields come
     * back swapped or corrupt.
     */
    private Detail(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    /**
     * Lets Parcel rebuild single Detail objects and typed arrays of them.
     */
    public static final Creator<Detail> CREATOR = new Creator<Detail>() {
        @Override
        public Detail createFromParcel(Parcel in) {
            return new Detail(in);
        }

        @Override
        public Detail[] newArray(int size) {
            return new Detail[size];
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
