/*
 * Shows the cover layout and calls finish inside onCreate, so the screen closes as soon as it
 * opens.
 */
package com.nx.sdk.coinad.activity;

import com.nx.sdk.coinad.R;

import android.app.Activity;
import android.os.Bundle;

public class CommonEraserActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover);
        finish();
    }
}
