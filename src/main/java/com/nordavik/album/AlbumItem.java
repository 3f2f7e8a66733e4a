/*
 * Parcelable record of one album entry, holding its file path, modification time and whether it is
 * selected, so lists of items can travel in Intent extras and Bundles.
 */
package com.nordavik.album;

import android.os.Parcel;
import android.os.Parcelable;

public class AlbumItem implements Parcelable {

    public String path;
    public long dateModified;
    public boolean selected;

    public AlbumItem() {

    }

    protected AlbumItem(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them: path, date, then selected
        // as a byte.
        path = in.readString();
        dateModified = in.readLong();
        selected = in.readByte() != 0;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(dateModified);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AlbumItem) {
            return ((AlbumItem) obj).path.equals(path);
        }
        return super.equals(obj);
    }

    public static final Parcelable.Creator<AlbumItem> CREATOR = new Parcelable.Creator<AlbumItem>() {
        @Override
        public AlbumItem createFromParcel(Parcel source) {
            return new AlbumItem(source);
        }

        @Override
        public AlbumItem[] newArray(int size) {
            return new AlbumItem[size];
        }
    };
}
