/*
 * Adds nothing to NXCarouselAD; the constructor passes the context, width in dp and from straight
 * on.
 */
package com.nx.sdk.coinad.ad;

import android.content.Context;

/**
 * 信息流广告，shown and switched like the carousel.
 */
public class NXExpressAD extends NXCarouselAD {

    /**
     * @param adWidthDp 广告展示控件宽度
     * @param from      代码位id
     */
    public NXExpressAD(Context context, int adWidthDp, String from) {
        super(context, adWidthDp, from);
    }
}
