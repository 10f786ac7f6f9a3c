/*
 * Lists country names for the user to pick and returns the choice to the caller. Each country
 * codes entry is split at its comma into a dialling code and an ISO country code. The country code
 * becomes a name in the device's language, and a tap sends back both values for the same row.
 */
package com.zentetor.consumer.fx.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zentetor.consumer.fx.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Picks a country from the country codes list ("dialling code,country code" entries); returns its
 * name ("countryNameExtra") and dialling code ("countryPrefixExtra").
 */
public class CountryPickerActivity extends BaseConnectivityActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_picker);
        getActionBar().setTitle(R.string.country);

        // The two lists are filled in the order of the resource array, so one list position
        // indexes both. For example, an entry "44,GB" gives prefix "44" and, on an English device,
        // the name "United Kingdom".
        final ArrayList<String> names = new ArrayList<String>();
        final ArrayList<String> prefixes = new ArrayList<String>();
        for (String entry : getResources().getStringArray(R.array.country_codes)) {
            String[] fields = entry.split(",");
            prefixes.add(fields[0]);
            names.add(new Locale("", fields[1]).getDisplayCountry());
        }

        ListView list = (ListView) findViewById(R.id.country_list);
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.country_list_item, R.id.text, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra("countryNameExtra", names.get(position));
                result.putExtra("countryPrefixExtra", prefixes.get(position));
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
