/*
 * Shows each pending sync decision held by a SyncManager as one list row, addressed by its
 * position. A row whose decision has options gets two image buttons that pick between a pair of
 * opcodes. Any other row gets a status label instead. A click writes the chosen opcode back to the
 * SyncManager and recolours the row's two buttons in place, without asking the list to rebind. The
 * row holder is stored as the tag of the row view and of both buttons, so getView can reuse rows
 * and onClick can reach the sibling button.
 */
package com.bradedex.voltmemomobile.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bradedex.voltmemomobile.PackCore.SyncManager;
import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.support.AppUtils;

public class SyncChoiceAdapter extends BaseAdapter implements View.OnClickListener {
	private SyncManager syncManager;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Used only in onClick, to turn a clicked button back into its row position.
	 */
	private ListView listView;


	public SyncChoiceAdapter(Context context,SyncManager syncManager,ListView listView) {
		this.context=context;
		this.syncManager=syncManager;
		this.listView=listView;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return syncManager.DecisionSize();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		SyncChoiceHolder holder;
		// Read before the view is bound, because it decides which of the two row layouts is shown
		// below.
		boolean hasOption=this.syncManager.hasOptions(position);
		// A null view means the list has no recycled row, so a new one is inflated and its child
		// views are cached once in a holder. Otherwise the holder comes from the recycled row's
		// tag.
		if (view == null) {
			holder=new SyncChoiceHolder(this);
			view=inflater.inflate(R.layout.li_sync_choice_option_item_ex,viewGroup,false);
			holder.nameText = (TextView) view.findViewById(R.id.notebookNameTextView);
			holder.descriptionText = (TextView) view.findViewById(R.id.notebookDescriptionTextView);
			holder.negativeButton = (ImageButton) view.findViewById(R.id.negativeImageButton);
			holder.positiveButton = (ImageButton) view.findViewById(R.id.positiveImageButton);
			holder.statText=(TextView)view.findViewById(R.id.syncStatTextView);
			view.setTag(holder);
		} else {
			holder=(SyncChoiceHolder)view.getTag();
		}
		
		if(hasOption) {
			holder.negativeButton.setVisibility(View.VISIBLE);
			holder.positiveButton.setVisibility(View.VISIBLE);
			holder.statText.setVisibility(View.GONE);
			// The icons and the pair both come from the current opcode, so the two buttons always
			// match the decision now stored in the SyncManager.
			int opcode=syncManager.DecisionOpcode(position);
			int[] pair=getOpcodePair(opcode);
			int[] ids=getIconResIds(opcode);
			// Index 1 of the icon array goes to the negative button and index 0 to the positive
			// one, matching the order noted on getIconResIds.
			holder.negativeButton.setImageResource(ids[1]);
			holder.positiveButton.setImageResource(ids[0]);
			// The button whose opcode is the current one gets main_color. For example,
			// SYNC_WAIT_LOCAL_DELETE gives the pair {LOCAL_UPLOAD, LOCAL_DELETE}, pair[0] is not
			// the opcode, so the negative button gets main_color and the positive one gets
			// sync_negative_color.
			if(pair[0]==opcode) {
				holder.negativeButton.setBackgroundColor(context.getResources().getColor(R.color.sync_negative_color));
				holder.positiveButton.setBackgroundColor(context.getResources().getColor(R.color.main_color));
			} else {
				holder.negativeButton.setBackgroundColor(context.getResources().getColor(R.color.main_color));
				holder.positiveButton.setBackgroundColor(context.getResources().getColor(R.color.sync_negative_color));
			}
		} else {
			holder.negativeButton.setVisibility(View.GONE);
			holder.positiveButton.setVisibility(View.GONE);
			holder.statText.setVisibility(View.VISIBLE);
			holder.statText.setVisibility(View.VISIBLE);
			// A row without options only labels its opcode, and its buttons stay hidden.
			int opcode=syncManager.DecisionOpcode(position);
			holder.statText.setText(getStatusText(opcode));
		}
		// Listeners and tags are reset on every bind, because a recycled row may have been built
		// for another position.
		holder.negativeButton.setOnClickListener(this);
		holder.positiveButton.setOnClickListener(this);
		holder.negativeButton.setTag(holder); // save the holder as tag
		holder.positiveButton.setTag(holder); // save the holder as tag

		// The stored name is shown without its file extension, and the description is always
		// cleared.
		String fileName=syncManager.DecisionNbkname(position);
		holder.nameText.setText(AppUtils.getFileNameWithoutExtension(fileName));
		holder.descriptionText.setText("");
		return view;
	}

	// {positive button icon, negative button icon}
	private int[] getIconResIds(int opcode) {
		// Only the four SYNC_WAIT opcodes have icons. Any other code returns null.
		switch(opcode) {
		case SyncManager.SYNC_WAIT_LOCAL_DELETE:
		case SyncManager.SYNC_WAIT_LOCAL_UPLOAD:
			return new int[]{R.drawable.upload,R.drawable.delete};
		case SyncManager.SYNC_WAIT_SERVER_DELETE:
		case SyncManager.SYNC_WAIT_SERVER_DOWNLOAD:
			return new int[]{R.drawable.download,R.drawable.delete};
		}
		return null;
	}

	// {positive button opcode, negative button opcode}
	private int[] getOpcodePair(int code) {
		// Local decisions pair upload with local delete, and server decisions pair download with
		// server delete. Each member of a pair maps to the same pair, so either choice can be
		// undone.
		switch(code) {
		case SyncManager.SYNC_WAIT_LOCAL_DELETE:
		case SyncManager.SYNC_WAIT_LOCAL_UPLOAD:
			return new int[]{SyncManager.SYNC_WAIT_LOCAL_UPLOAD,SyncManager.SYNC_WAIT_LOCAL_DELETE};
		case SyncManager.SYNC_WAIT_SERVER_DELETE:
		case SyncManager.SYNC_WAIT_SERVER_DOWNLOAD:
			return new int[]{SyncManager.SYNC_WAIT_SERVER_DOWNLOAD,SyncManager.SYNC_WAIT_SERVER_DELETE};
		}		
		return null;
	}

	@Override
	public void onClick(View view) {
		// The row comes from the list, not from the holder, because a recycled holder carries no
		// position.
		int pos=this.listView.getPositionForView(view);
        if(pos==ListView.INVALID_POSITION)return;

		// The tag set in getView gives the clicked button access to its sibling, so both can be
		// recoloured.
		SyncChoiceHolder holder=(SyncChoiceHolder)view.getTag();
		if(holder==null) {
			Log.d("BradeDex","Can't not get tag");
			return;
		}
		final ImageButton negativeButton=holder.negativeButton;
		final ImageButton positiveButton=holder.positiveButton;
		int id=view.getId();
		switch(id) {
		case R.id.negativeImageButton:{
			int opcode=syncManager.DecisionOpcode(pos);
			int[] pair=getOpcodePair(opcode);
			
			// Stores the pair's second, delete-side opcode for this row, then reads it back so the
			// colours reflect what the SyncManager now holds.
			syncManager.DecisionSetOpcode(pos, pair[1]);
			opcode=syncManager.DecisionOpcode(pos);
			// After a negative click the stored opcode is pair[1], so this normally takes the else
			// branch: the negative button gets main_color and the positive one gets
			// sync_negative_color.
			if(pair[0]==opcode) {
				negativeButton.setBackgroundColor(context.getResources().getColor(R.color.negative_button_color));
				positiveButton.setBackgroundColor(context.getResources().getColor(R.color.main_color));
			} else {
				negativeButton.setBackgroundColor(context.getResources().getColor(R.color.main_color));
				positiveButton.setBackgroundColor(context.getResources().getColor(R.color.sync_negative_color));
			}
			break;
		}
		case R.id.positiveImageButton:{
			int opcode=syncManager.DecisionOpcode(pos);
			int[] pair=getOpcodePair(opcode);
			// Stores the pair's first opcode, which is upload or download. The check that follows
			// then gives the positive button main_color.
			syncManager.DecisionSetOpcode(pos, pair[0]);
			opcode=syncManager.DecisionOpcode(pos);
			if(pair[0]==opcode) {
				negativeButton.setBackgroundColor(context.getResources().getColor(R.color.sync_negative_color));
				positiveButton.setBackgroundColor(context.getResources().getColor(R.color.main_color));
			} else {
				negativeButton.setBackgroundColor(context.getResources().getColor(R.color.main_color));
				positiveButton.setBackgroundColor(context.getResources().getColor(R.color.sync_negative_color));
			}
			
			break;
		}
		}
	}
	/**
	 * Maps each SyncManager opcode to the fixed label shown in a row without options. Unknown
	 * codes give "Error".
	 */
	private String getStatusText(int code) {
		String text;
		switch(code) {
		case SyncManager.SYNC_PUT_TO_SERVER:
			text="上传";
			break;
		case SyncManager.SYNC_GET_TO_LOCAL:
			text="下载";
			break;
		case SyncManager.SYNC_DELETE_IN_LOCAL:
			text="本地删除";
			break;
		case SyncManager.SYNC_DELETE_IN_SERVER:
			text="云端删除";
			break;
		case SyncManager.SYNC_SERVER_REDIR:
			// On a first sync this uses the SYNC_PUT_TO_SERVER label, and otherwise the SYNC_KEEP
			// label.
			text=syncManager.IsFirstSync()?"上传":"相同";
			break;
		case SyncManager.SYNC_MERGE:
			text="同步";
			break;
		case SyncManager.SYNC_KEEP:
			text="相同";
			break;
		case SyncManager.SYNC_WAIT_LOCAL_DELETE:
			text="本地删除";
			break;
		case SyncManager.SYNC_WAIT_LOCAL_UPLOAD:
			text="上传";
			break;
		case SyncManager.SYNC_WAIT_SERVER_DELETE:
			text="云端删除";
			break;
		case SyncManager.SYNC_WAIT_SERVER_DOWNLOAD:
			text="下载";
			break;
		default:
			text="Error";
			break;
		}
		return text;
	}

}
