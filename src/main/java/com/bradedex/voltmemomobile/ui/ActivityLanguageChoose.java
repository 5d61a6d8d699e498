/*
 * Lists note languages in a ListView through a LanguageAdapter built around the default note type,
 * and returns the tapped language's code to the starting activity under the I_CHANGE_NOTE_TYPE
 * extra before closing.
 */
package com.bradedex.voltmemomobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.adapter.LanguageAdapter;
import com.bradedex.voltmemomobile.support.AppSettings;

public class ActivityLanguageChoose extends ActionBarActivity implements
        AdapterView.OnItemClickListener {

    ListView languageList;
    LanguageAdapter languageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_choose);
        languageList = (ListView) findViewById(R.id.languageListView);
        languageList.setOnItemClickListener(this);
        // The adapter receives the current default note type along with this activity.
        languageAdapter = new LanguageAdapter(
                AppSettings.getDefaultNoteType(),
                this);
        languageList.setAdapter(languageAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // get the language code
        String languageCode = (String) languageAdapter.getItem(position);
        // The result intent has no target; it only carries the chosen code back through setResult.
        Intent intent = new Intent();
        intent.putExtra("com.bradedex.voltmemomobile.I_CHANGE_NOTE_TYPE", languageCode);
        setResult(RESULT_OK, intent);
        finish();
    }

}
