/*
 * Lists the languages a user can pick, leaving out the one passed as mother, and renders each one
 * as a row with a flag and a display name. Codes and names sit in two parallel lists built once in
 * the constructor, so position i in one matches position i in the other. getView reads both lists
 * through a LanguageHolder cached on each recycled row.
 */
package com.bradedex.voltmemomobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.support.AppUtils;

import java.util.ArrayList;

public class LanguageAdapter extends BaseAdapter {
    private ArrayList languageCodes;
    private ArrayList displayNames;
    private LayoutInflater inflater;
    private Context context;

    public LanguageAdapter(String mother, Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        languageCodes = new ArrayList(5);
        languageCodes.add("en");
        languageCodes.add("fr");
        languageCodes.add("jpn");
        languageCodes.add("rus");
        languageCodes.add("de");
        // remove(Object) drops only the first equal entry; a mother code not among the five leaves
        // all five rows, e.g. "es" gives a count of 5.
        languageCodes.remove(mother);
        buildDisplayNames();
    }

    /**
     * Fills displayNames in the same order as languageCodes; it must run after the removal so that
     * the two lists keep equal length.
     */
    private void buildDisplayNames() {
        displayNames = new ArrayList(languageCodes.size());
        for(int i=0;i<languageCodes.size();i++) {
            String language_code = (String) languageCodes.get(i);
            String name = AppUtils.getLanguageDisplayName(language_code);
            displayNames.add(name);
        }
    }

    @Override
    public int getCount() {
        return languageCodes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the language code string, not the display name shown in the row.
        return languageCodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LanguageHolder languageHolder;
        // A new row is inflated and its views are looked up once; a recycled row reuses the holder
        // stored in its tag.
        if(convertView == null) {
            languageHolder = new LanguageHolder(this);
            convertView = inflater.inflate(R.layout.li_language_choose_item, parent, false);
            languageHolder.flagView = (ImageView) convertView.findViewById(R.id.languageFlagImageView);
            languageHolder.nameView = (TextView) convertView.findViewById(R.id.languageTextView);
            convertView.setTag(languageHolder);
        }
        else {
            languageHolder = (LanguageHolder)convertView.getTag();
        }
        languageHolder.flagView.setImageResource(getFlagResource(position));
        languageHolder.nameView.setText((CharSequence) displayNames.get(position));
        return convertView;
    }

    private int getFlagResource(int position) {
        String code = (String) languageCodes.get(position);
        return AppUtils.getLanguageFlagResId(code);
    }
}
