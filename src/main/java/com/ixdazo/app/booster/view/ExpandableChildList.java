/*
 * Only measuring is overridden, and the width spec passes through unchanged.
 */
package com.ixdazo.app.booster.view;

import android.content.Context;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView nested as a child row of another list. It measures its full height, so
 * the outer list shows all of its rows instead of a one-row window.
 */
public class ExpandableChildList extends ExpandableListView {

    public ExpandableChildList(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
        // size that fits; AT_MOST with that size lets the list measure every row at full height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
