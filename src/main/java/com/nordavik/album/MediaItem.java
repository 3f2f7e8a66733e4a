/*
 * Group of album items sharing one dateTaken value, which writes and reads itself through a
 * Parcel; equality depends on dateTaken alone.
 */
package com.nordavik.album;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

class MediaItem implements Parcelable {
    public long dateTaken;
    public List<AlbumItem> items = new ArrayList<>();

    protected MediaItem(Parcel in) {
        dateTaken = in.readLong();
        // Must read in the same order writeToParcel writes: the long first, then the typed list.
        items = in.createTypedArrayList(AlbumItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(dateTaken);
        dest.writeTypedList(items);
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setItems(List<AlbumItem> items) {
        // Stores the caller's list itself, so later changes to it show up here.
        this.items = items;
    }

    @Override
    public boolean equals(Object obj) {
        // Two groups with the same dateTaken are equal whatever their items; any other type falls
        // back to identity.
        if (obj instanceof MediaItem) {
            MediaItem item = (MediaItem) obj;
            return (this.dateTaken == item.dateTaken);
        }
        return super.equals(obj);
    }

    public MediaItem() {
    }

    public MediaItem(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
