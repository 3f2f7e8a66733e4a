/*
 * Callers read the title, description, brand and image URLs to fill a view. They then pass that
 * same view to onImpression when it is shown and to handleClick when it is tapped.
 */
package ad.adapter;

import android.view.View;

import java.util.List;

/**
 * One item of Baidu's content feed (CPU), a news article or an ad, as the SDK hands it over.
 */
public interface CpuData {
    String getTitle();

    String getDesc();

    String getBrandName();

    List<String> getImageUrls();

    /** Records that the item's view was shown. */
    void onImpression(View view);

    /** Opens the item for a click on its view. */
    void handleClick(View view);
}
