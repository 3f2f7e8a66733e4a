/*
 * Full-screen preview host: launch packs an item list and a start position into an Intent, and
 * onCreate copies both into the arguments of a PreviewFragment placed in the layout's container.
 */
package com.nordavik.album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.nxtools.app.cn3.booster.R;

import java.util.ArrayList;

public class AlbumPreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_preview);
        Fragment fragment = createFragment();
        ArrayList<AlbumItem> items = getIntent().getParcelableArrayListExtra("data");
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("data", items);
        // A missing position extra falls back to the first item.
        bundle.putInt("pos", getIntent().getIntExtra("pos", 0));
        fragment.setArguments(bundle);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.clParent, fragment, "preview");
        ft.commit();

    }

    protected Fragment createFragment() {
        // Reuses a fragment already registered under the preview tag, which onCreate assigns on
        // replace, before creating a new one.
        PreviewFragment fragment = (PreviewFragment) getSupportFragmentManager().findFragmentByTag("preview");
        if (fragment == null)
            fragment = new PreviewFragment();
        return fragment;
    }

    public static void launch(Context context, ArrayList<AlbumItem> items, int pos) {
        Intent intent = new Intent(context, AlbumPreviewActivity.class);
        intent.putParcelableArrayListExtra("data", items);
        intent.putExtra("pos", pos);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity directly rather than through the default handling.
        finish();
    }
}
