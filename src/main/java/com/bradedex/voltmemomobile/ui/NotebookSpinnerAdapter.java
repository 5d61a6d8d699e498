/*
 * Array adapter that shows notebook names in a spinner, inflating its own row layouts with the
 * list screen's inflater. The closed spinner view and each drop-down row reuse a recycled view
 * when one is given. Each sets its text to the name at that position through getNotebookName, the
 * same lookup getItem uses.
 */
package com.bradedex.voltmemomobile.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bradedex.voltmemomobile.R;

import java.util.List;

public class NotebookSpinnerAdapter extends ArrayAdapter<String>
{
	final ActivityClassifyNotebookList classifyList;
	
	public NotebookSpinnerAdapter(ActivityClassifyNotebookList classifyList, Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
		this.classifyList = classifyList;
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}
	
	@Override
	public String getItem(int position) {
		return getNotebookName(position);
	}
	
	public String getNotebookName(int position) {
		return super.getItem(position);
	}
	
	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation happens only when no recycled view is given; attachToRoot is false so the
		// spinner adds the row itself.
		if (convertView == null) {
			LayoutInflater inflater = classifyList.getLayoutInflater();
			convertView = inflater.inflate(R.layout.spinner_row, parent, false);
		}
		
		TextView spinnerText = (TextView) convertView.findViewById(R.id.spinner_textview);
		spinnerText.setText(getNotebookName(position));
		
		return convertView;
	}
	
	@Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down rows use their own layout and text view id, separate from those of the closed
		// spinner row.
		if (convertView == null) {
			LayoutInflater inflater = classifyList.getLayoutInflater();
			convertView = inflater.inflate(R.layout.spinner_dropdown, parent, false);
		}
		
		TextView spinnerText = (TextView) convertView.findViewById(R.id.spinner_dropdown_textview);
		spinnerText.setText(getNotebookName(position));
		
		return convertView;
	}
}
