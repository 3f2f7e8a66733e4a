/*
 * Wraps one inflated header view: the owner calls setDate, setCount and setCheckState when
 * binding, and the listener given to the constructor gets the box's taps.
 */
package com.nordavik.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nxtools.app.cn3.booster.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The head of one date's pictures: the date, how many, and a check box that selects them all.
 * Only the user's taps on the box reach the listener; setCheckState does not.
 */
class AlbumHeader {
    private final View view;
    private final TextView dateText;
    private final TextView countText;
    private final CheckBox checkBox;

    public AlbumHeader(Context context, final CheckChangeListener listener) {
        // Inflated without a parent, so its layout params come from whatever adds the view.
        view = LayoutInflater.from(context).inflate(R.layout.album_header, null, false);
        dateText = view.findViewById(R.id.tv_date);
        countText = view.findViewById(R.id.tv_count);
        checkBox = view.findViewById(R.id.cb_all);
        // Unlike OnCheckedChangeListener, a click listener does not fire on setChecked; when it
        // runs the box has already toggled, so isChecked is the new state.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCheckChanged(v, checkBox.isChecked());
            }
        });
    }

    public View getView() {
        return view;
    }

    public void setDate(long date) {
        // Formatted in the default locale and time zone.
        dateText.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(date)));
    }

    public void setCount(int count) {
        countText.setText(view.getResources().getString(R.string.album_header_count, count));
    }

    /**
     * checked is unboxed, so it must not be null.
     */
    public void setCheckState(Boolean checked) {
        checkBox.setChecked(checked);
    }
}
