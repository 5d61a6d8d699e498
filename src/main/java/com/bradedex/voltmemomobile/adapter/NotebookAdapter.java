/*
 * Shows the entries of a NoteBookList as cards and tracks which positions the user has selected.
 * Selection lives in a SparseBooleanArray keyed by position, and every change through setSelected
 * or clearSelection calls notifyDataSetChanged so that outlines redraw. deleteSelected turns the
 * selected positions into notebook ids, asks the list to delete each one, then clears the
 * selection.
 */
package com.bradedex.voltmemomobile.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.support.NoteBookList;

import java.util.ArrayList;
import java.util.Collections;

public class NotebookAdapter extends BaseAdapter {

    private NoteBookList notebookList;
    private Context context;
    /**
     * Holds only true entries, because setSelected deletes a key instead of storing false, so
     * size() equals the number of selected rows.
     */
    private SparseBooleanArray selectedPositions;

    public NotebookAdapter(Context context, NoteBookList notebookList) {
        this.notebookList = notebookList;
        this.context = context;
        this.selectedPositions = new SparseBooleanArray();
    }


    @Override
    public int getCount() {
        return notebookList.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Returns the notebook id, which deleteSelected casts to String.
        return notebookList.getNotebookId(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotebookHolder notebookHolder;
        if(convertView==null) {
            notebookHolder = new NotebookHolder(this);
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.li_notebook_item, null);
            notebookHolder.nameView = (TextView) convertView.findViewById(R.id.notebookNameTextView);
            notebookHolder.descriptionView = (TextView) convertView.findViewById(R.id.notebookDescriptionTextView);
            notebookHolder.faceImage = (ImageView)convertView.findViewById(R.id.bookFaceImageView);
            notebookHolder.cloudGroup = (RelativeLayout)convertView.findViewById(R.id.cloudDownloadGroup);
            notebookHolder.cardView = (CardView) convertView.findViewById(R.id.notebookCardView);
            notebookHolder.outlineView = convertView.findViewById(R.id.outlineView);
            convertView.setTag(notebookHolder);
        }
        else {
            notebookHolder = (NotebookHolder)convertView.getTag();
        }
        // The name text shows the notebook id and the description text shows the notebook name.
        notebookHolder.nameView.setText(notebookList.getNotebookId(position));
        notebookHolder.descriptionView.setText(notebookList.getNotebookName(position));
        if(notebookList.isLocal(position)) {
            // INVISIBLE keeps the cloud group's space in the layout, so local and remote cards
            // keep the same size.
            notebookHolder.cloudGroup.setVisibility(View.INVISIBLE);
        }
        else {
            notebookHolder.cloudGroup.setVisibility(View.VISIBLE);
        }
        // Selected rows show the outline; a position with no key reads as false.
        if(selectedPositions.get(position)) {
            notebookHolder.outlineView.setVisibility(View.VISIBLE);
        }
        else {
            notebookHolder.outlineView.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void toggleSelection(int position)
    {
        // Goes through setSelected, so deselecting removes the key rather than storing false.
        setSelected(position, !selectedPositions.get(position));
    }

    public void clearSelection() {
        // A new array replaces the old one, so a reference obtained earlier from getSelectedItems
        // no longer tracks the selection.
        selectedPositions = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void setSelected(int position, boolean value)
    {
        if(value) {
            selectedPositions.put(position, value);
        }
        else {
            selectedPositions.delete(position);
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    public SparseBooleanArray getSelectedItems() {
        // Returns the live array, not a copy; changing it changes what getView draws.
        return selectedPositions;
    }

    public void deleteSelected() {
        ArrayList<Integer> selection = new ArrayList<Integer>();
        SparseBooleanArray selectedItems = getSelectedItems();
        for(int i=selectedItems.size()-1;i>=0;i--) {
            if(selectedItems.valueAt(i)) {
                selection.add(selectedItems.keyAt(i));
            }
        }
        // Positions are handled from highest to lowest, so if deleting a notebook shifts the
        // entries after it, the positions still waiting to be read keep pointing at the right ids;
        // e.g. a selection of 1 and 4 deletes 4 first, then 1.
        Collections.sort(selection);
        Collections.reverse(selection);
        for(int position : selection) {
            // The id is read just before each delete, from the list as it stands after the earlier
            // deletions.
            String nbid = (String)getItem(position);
            Log.d("BradeDex", nbid);
            notebookList.deleteNotebook(nbid);
        }
        clearSelection();
    }
}
