/*
 * Backs a fixed eight-row settings list with a label and a detail text per row, held in two
 * parallel lists indexed 0 to 7. Labels never change after construction; details start empty
 * except for the account and purchase rows and can be replaced through setDetail or
 * resetAccountDetail. Neither of these calls notifyDataSetChanged, so the caller has to trigger a
 * redraw for new text to appear.
 */
package com.bradedex.voltmemomobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradedex.voltmemomobile.R;

import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter {

    private ArrayList labels;
    private ArrayList details;
    private LayoutInflater inflater;
    private Context context;

    public SettingsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        initItems();
    }

    public void resetAccountDetail() {
        // Row 0 is the account row; this puts back its no-account text.
        details.set(0, context.getString(R.string.setting_str_no_account));
    }

    public void setDetail(int index, String detail) {
        // ArrayList.set only replaces, so index must be 0 to 7 or an IndexOutOfBoundsException is
        // thrown.
        details.set(index, detail);
    }

    /**
     * The label and the detail at the same index form one row, so both lists must keep the same
     * order and length.
     */
    private void initItems() {
        labels = new ArrayList();
        labels.add(0, context.getString(R.string.setting_account));
        labels.add(1, context.getString(R.string.setting_purchase));
        labels.add(2, context.getString(R.string.setting_language));
        labels.add(3, context.getString(R.string.setting_offline_voice));
        labels.add(4, context.getString(R.string.setting_offline_image));
        labels.add(5, context.getString(R.string.setting_data_update));
        labels.add(6, context.getString(R.string.setting_comment));
        labels.add(7, context.getString(R.string.setting_contact));
        details = new ArrayList();
        details.add(0, context.getString(R.string.setting_str_no_account));
        details.add(1, context.getString(R.string.setting_str_purchase_now));
        details.add(2, "");
        details.add(3, "");
        details.add(4, "");
        details.add(5, "");
        details.add(6, "");
        details.add(7, "");
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the label string of the row.
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingsHolder settingsHolder;
        if(convertView == null) {
            settingsHolder = new SettingsHolder(this);
            convertView = inflater.inflate(R.layout.li_setting_item, parent, false);
            settingsHolder.titleView = (TextView) convertView.findViewById(R.id.settingTextView);
            settingsHolder.detailView = (TextView) convertView.findViewById(R.id.settingDetailTextView);
            convertView.setTag(settingsHolder);
        }
        else {
            settingsHolder = (SettingsHolder)convertView.getTag();
        }
        settingsHolder.titleView.setText((CharSequence) labels.get(position));
        settingsHolder.detailView.setText((CharSequence) details.get(position));
        return convertView;
    }
}
