/*
 * Parcelable pair of a caller's name and number; CREATOR rebuilds it through the protected Parcel
 * constructor.
 */
package com.ixdazo.app.booster.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The caller of a phone call: the contact's name when it was found, and the number. It travels to
 * TimingTaskActivity as the "contact_extra" parcelable.
 */
public class ContactInfo implements Parcelable {
    private String name;
    private String number;

    public ContactInfo() {
    }

    public ContactInfo(String name, String number) {
        // Either value may be null; writeString and readString carry null through the parcel.
        this.name = name;
        this.number = number;
    }

    protected ContactInfo(Parcel in) {
        // Fields are read in the same order writeToParcel writes them, name then number; swapping
        // either side mixes the two up.
        name = in.readString();
        number = in.readString();
    }

    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel in) {
            return new ContactInfo(in);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Only the number can change after construction; the name has no setter.
     */
    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(number);
    }
}
