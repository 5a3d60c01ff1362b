/*
 * onCreate calls loadRows before building the list, so the adapter is created over an already
 * filled rows. The ArrayAdapter wraps that same list, which lets onItemClick index rows by the
 * clicked position. Rows with a null code are section headers: the adapter disables them, shows
 * only their letter and paints them in text_light.
 */
package com.transsion.tudcui.activity.login.phonesel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovel.tudcsdk.utils.DefaultSearch;
import com.transsion.tudcui.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Country picker. Lists the countries of the mcc2mnc.txt asset in alphabetical order, under a
 * section row for each initial, and returns the picked one as RESULT_OK with the extras "country"
 * (its name) and "countryCode" (its calling code, without "+").
 */
public class PinnedSectionListActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Each entry is {name, code} or {initial, null}; the list is filled once and not changed
     * afterwards.
     */
    private final List<String[]> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadRows();
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String[]>(this, android.R.layout.simple_list_item_1, rows) {
            @Override
            public boolean isEnabled(int position) {
                // Disabled section rows cannot be clicked, so onItemClick gets only country rows
                // with a code.
                return getItem(position)[1] != null;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                String[] row = getItem(position);
                boolean section = row[1] == null;
                // A row {"Kenya", "254"} shows as "Kenya  +254"; a section {"K", null} shows just
                // "K".
                view.setText(section ? row[0] : row[0] + "  +" + row[1]);
                view.setBackgroundColor(section ? getResources().getColor(R.color.text_light) : Color.TRANSPARENT);
                return view;
            }
        });
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    /**
     * Fills rows with {name, code} per country and {initial, null} per section.
     */
    private void loadRows() {
        // Keyed by name: a repeated cn keeps its first place but takes the later pcc.
        Map<String, String> countries = new LinkedHashMap<>();
        try {
            InputStream in = getAssets().open("mcc2mnc.txt");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bos.write(buffer, 0, n);
            }
            in.close();
            JSONArray array = new JSONArray(bos.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Missing cn or pcc become "", so every entry lacking a name collapses into one ""
                // key.
                countries.put(item.optString("cn", ""), item.optString("pcc", ""));
            }
        } catch (Exception e) {
            // Any failure, such as a missing asset or bad JSON, is only printed; entries parsed
            // before it stay, and the list can end up empty.
            e.printStackTrace();
        }
        final DefaultSearch search = new DefaultSearch();
        List<String> names = new ArrayList<>(countries.keySet());
        // Orders names by the strings DefaultSearch.getFullSpell returns for them, not by the
        // names themselves.
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return search.getFullSpell(a).compareTo(search.getFullSpell(b));
            }
        });
        // Starts at char 0, so the first name opens a section unless getAlpha returns 0 for it.
        char section = 0;
        for (String name : names) {
            char alpha = search.getAlpha(name);
            // A header is added whenever the initial changes: names with initials A, A, B give A,
            // name, name, B, name.
            if (alpha != section) {
                section = alpha;
                rows.add(new String[] {String.valueOf(alpha), null});
            }
            rows.add(new String[] {name, countries.get(name)});
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String[] row = rows.get(position);
        Intent data = new Intent();
        data.putExtra("country", row[0]);
        data.putExtra("countryCode", row[1]);
        setResult(RESULT_OK, data);
        finish();
    }
}
