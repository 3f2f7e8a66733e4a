/*
 * Lists the saved junk-clean white-list paths, each with a box that starts checked. The list's
 * items are fixed in onCreate from a snapshot of pendingPaths, so an unchecked path stays visible
 * and can be checked back. pendingPaths alone decides which boxes are ticked and what is stored.
 */
package com.ixdazo.app.booster.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdazo.app.booster.settings.AppConfig;
import com.nxtools.app.cn3.booster.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The junk cleaner white list (Settings): the paths the junk list keeps unchecked. Unchecking a
 * row removes its path; checking it again puts it back.
 */
public class WhiteListForJunkCleaner extends AppCompatActivity {

    // Edits go to this copy, which is written back whole on each toggle.
    private Set<String> pendingPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_white_list);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Copied from the stored set, so edits here do not change the set AppConfig returned.
        pendingPaths = new HashSet<>(AppConfig.getInstance(this).getJunkCleanWhitelist());
        ListView listView = findViewById(R.id.junk_white_list);
        // Resource id 0 is passed because getView inflates its own layout. The list holds its own
        // copy of the paths, in HashSet iteration order, so removing a path from pendingPaths
        // leaves its row on screen.
        listView.setAdapter(new ArrayAdapter<String>(this, 0, new ArrayList<>(pendingPaths)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_main_list, parent, false);
                }
                final String path = getItem(position);
                ((TextView) convertView.findViewById(R.id.app_name)).setText(path);
                CheckBox checkBox = convertView.findViewById(R.id.switch_compat);
                // Set before the listener, so a recycled row does not write the old path.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(pendingPaths.contains(path));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            pendingPaths.add(path);
                        } else {
                            pendingPaths.remove(path);
                        }
                        // A fresh copy is stored each time, so AppConfig does not share the set
                        // that later toggles change. Unchecking "/sdcard/a" and then checking it
                        // again stores the set first without it and then with it.
                        AppConfig.getInstance(WhiteListForJunkCleaner.this).setJunkCleanWhitelist(new HashSet<>(pendingPaths));
                    }
                });
                return convertView;
            }
        });
    }
}
