/*
 * Carries one string across a Parcel: the protected constructor reads it and writeToParcel writes
 * it, so both must keep the same single-field order.
 */
package com.galvoro.smartpos.deviceservice.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer of IDeviceInfo.getTUSN: the terminal's unique serial number, as the service sends it.
 */
public class TusnData implements Parcelable {

    private final String mTusn;

    protected TusnData(Parcel in) {
        mTusn = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTusn);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework rebuilds instances through CREATOR, since the class has no public constructor.
     */
    public static final Creator<TusnData> CREATOR = new Creator<TusnData>() {
        @Override
        public TusnData createFromParcel(Parcel in) {
            return new TusnData(in);
        }

        @Override
        public TusnData[] newArray(int size) {
            return new TusnData[size];
        }
    };
}
