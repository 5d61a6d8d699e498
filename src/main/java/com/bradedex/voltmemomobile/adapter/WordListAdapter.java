/*
 * Binds the words of the notebook from NoteBookHolder to list rows. At most one row is expanded to
 * show its explanation and edit button. A row is marked when its pure-mark text contains "m". A
 * separate set of checked positions outlines the chosen rows and drives the bulk actions: toggling
 * the mark on each, or erasing each. Both bulk actions save the notebook and then clear the
 * checks, which triggers a rebind. Taps on the edit button go to the registered WordEditListener.
 */
package com.bradedex.voltmemomobile.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bradedex.voltmemomobile.PackCore.NoteBook;
import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.BradeDexApplication;
import com.bradedex.voltmemomobile.holders.NoteBookHolder;

import java.util.ArrayList;
import java.util.Collections;

public class WordListAdapter extends BaseAdapter implements View.OnClickListener {
	private WordEditListener listener=null;
	/**
	 * Fetched once when the adapter is created. The bulk actions fetch the notebook again from
	 * NoteBookHolder.
	 */
	private NoteBook book = NoteBookHolder.getNotebook();
	private LayoutInflater inflater;
	private ListView listView;
    private Context context;
	/**
	 * -1 means no row is expanded, and that is the value set by the constructor.
	 */
	private int expandedPosition;
    /**
     * Holds only true entries, because setItemChecked deletes a key instead of storing false, so
     * its size is the checked count.
     */
    private SparseBooleanArray checkedItems;
	
    public void setListener(WordEditListener listener) {
    	this.listener=listener;
    }
    
	public WordListAdapter(Context context, ListView listView) {
		inflater = LayoutInflater.from(context);
		this.listView=listView;
        this.context=context;
		clearExpandedPosition();
        checkedItems=new SparseBooleanArray();
	}
    
	public void clearExpandedPosition() {
		expandedPosition=-1;
	}
	
	public void setExpandedPosition(int position) {
		expandedPosition=position;
	}
	
	public int getExpandedPosition() {
		return expandedPosition;
	}

	@Override
	public int getCount() {
		return book.ShowSize();
	}

	@Override
	public Object getItem(int position) {
		return book.ReadWord(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
	public View getView(int position, View view, ViewGroup parent) {
		WordViewHolder holder;
		if (view == null) {
			holder=new WordViewHolder(this);
			view=inflater.inflate(R.layout.li_list_word_item, parent,false);
			holder.wordText = (TextView) view.findViewById(R.id.wordTextView);
			holder.explanationText = (TextView) view.findViewById(R.id.explanationTextView);
			holder.editButton = (ImageButton) view.findViewById(R.id.editWordImageButton);
			holder.markView = (TextView) view.findViewById(R.id.markShowView);
			view.setTag(holder);
		} else {
			holder=(WordViewHolder)view.getTag();
		}
		
		String word=book.ReadWord(position);
		String explain=book.ReadExplain(position);
		book.ReadMisses(position);
		book.ReadRecitedTime(position);
		holder.wordText.setText(word);
		holder.explanationText.setText(explain);		
		
		// Only the row at expandedPosition shows its explanation and edit button. Every other row
		// hides both, which also resets recycled rows.
		if(position==expandedPosition) {
			holder.explanationText.setVisibility(View.VISIBLE);
			holder.editButton.setVisibility(View.VISIBLE);		
		} else {
			holder.explanationText.setVisibility(View.GONE);
			holder.editButton.setVisibility(View.GONE);		
		}
		// The holder is stored on the button so onClick can confirm it came from a bound row.
		holder.editButton.setOnClickListener(this);
		holder.editButton.setTag(holder); // save the holder as tag
		//set marking for word
		String pmStr = book.ReadPureMark(position);
		// The mark view is shown when the pure-mark text contains "m". For example, "m" shows it
		// and "" hides it.
		if(pmStr.length()>0 && pmStr.contains("m"))
		{
			holder.markView.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.markView.setVisibility(View.GONE);
		}

        // Checked rows get the outline drawable and others the normal one. Both branches are
        // needed so a recycled row does not keep its old look.
        if(checkedItems.get(position)==true) {
            // setBackgroundDrawable is used below API 16 and setBackground from API 16 on.
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)
                view.setBackgroundDrawable( BradeDexApplication.getInstance().getResources().getDrawable(R.drawable.word_item_outline) );
            else
                view.setBackground(BradeDexApplication.getInstance().getResources().getDrawable(R.drawable.word_item_outline));
        } else {
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)
                view.setBackgroundDrawable( BradeDexApplication.getInstance().getResources().getDrawable(R.drawable.word_item_normal));
            else
                view.setBackground(BradeDexApplication.getInstance().getResources().getDrawable(R.drawable.word_item_normal));

        }
        return view;
    }

	@Override
	public void onClick(View view) {

		// A button whose row can no longer be found is ignored.
		int pos=this.listView.getPositionForView(view);
        if(pos==ListView.INVALID_POSITION)return;
		
		WordViewHolder holder=(WordViewHolder)view.getTag();
		if(holder==null) {
			Log.d("BradeDex","Can't not get tag");
			return;
		}
		int id=view.getId();
		switch(id) {
		case R.id.editWordImageButton:
			this.listener.onEditWord(pos);
			break;
		}
	}
	
	public void markSelectedItems(){
        ArrayList<Integer> selectedIds = new ArrayList<Integer>();
        SparseBooleanArray checked = getCheckedItems();
        // Collects the checked positions, which the descending sort below then orders from highest
        // to lowest.
        for (int i = (checked.size() - 1); i >= 0; --i) {
            if (checked.valueAt(i)) {
                selectedIds.add(checked.keyAt(i));
            }
        }
        Collections.sort(selectedIds);
        Collections.reverse(selectedIds);
        NoteBook book=NoteBookHolder.getNotebook();
        for (Integer id : selectedIds) {
        	book.MarkToggle(id);
        	book.UpdateModifiedTime(id);
        }
        // Saves once after all toggles, then clears the checks, which also refreshes the list.
        book.jBookSave();
        clearChecked();
	}
	
	public void deleteSelectedItems(){
        ArrayList<Integer> selectedIds = new ArrayList<Integer>();
        SparseBooleanArray checked = getCheckedItems();
        for (int i = (checked.size() - 1); i >= 0; --i) {
            if (checked.valueAt(i)) {
                selectedIds.add(checked.keyAt(i));
            }
        }
        // Erasing from the highest position down means that, if an erase shifts the later notes,
        // the positions still waiting to be erased are not moved.
        Collections.sort(selectedIds);
        Collections.reverse(selectedIds);
        NoteBook book=NoteBookHolder.getNotebook();
        for (Integer id : selectedIds) {
        	book.EraseNote(id);
        }
        book.jBookSave();
        // The expanded index may now point at another word, so it is reset along with the checks.
        clearExpandedPosition();
		clearChecked();
    }

    public void toggleItemChecked(int which){
        // An absent key reads as false, so the first toggle of any position checks it.
        setItemChecked(which, !checkedItems.get(which));
    }

    public void clearChecked(){
        checkedItems=new SparseBooleanArray();
        notifyDataSetChanged();
    }
    public void setItemChecked(int which, boolean isChecked){

        if(isChecked)
            checkedItems.put(which, isChecked);
        else
            checkedItems.delete(which);
        notifyDataSetChanged();
    }

    public int getCheckedCount() {
        // Equals the number of checked rows, because only true values are ever kept.
        return checkedItems.size();
    }

    public SparseBooleanArray getCheckedItems() {
        return checkedItems;
    }
}
