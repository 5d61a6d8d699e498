/*
 * Shows the words of one lesson, whose id comes from the launching intent. A plain tap selects or
 * clears one word and plays its voice once. While actionMode is set, taps instead
 * toggle check marks for multi-selection, and editing is blocked. Editing, error reports and
 * delete confirmation each open a dialog whose buttons use helper listener classes that call back
 * into the methods here. The choose button returns the lesson id as the activity result.
 */
package com.bradedex.voltmemomobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.adapter.WordEditListener;
import com.bradedex.voltmemomobile.adapter.WordListAdapter;
import com.bradedex.voltmemomobile.holders.DataHolder;
import com.bradedex.voltmemomobile.holders.NoteBookHolder;

import java.util.ArrayList;

public class ActivityWordsView extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, WordEditListener {
	protected Button chooseButton;
	private ListView wordListView;
	WordListAdapter wordAdapter;
	/**
	 * A non-null value switches taps from single selection to toggling checks and makes onEditWord
	 * return at once.
	 */
	ActionMode actionMode;
	private int lessonId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_words_view);
		
		chooseButton = (Button)findViewById(R.id.chooseButton);
		chooseButton.setOnClickListener(this);
		
		// Defaults to lesson 0 when the extra is absent. The id is also used for the title and
		// returned by the choose button.
		int lesId = getIntent().getIntExtra("com.bradedex.voltmemomobile.CHECK_WORDS_IN_LESSON_NAME", 0);
		lessonId = lesId;
		
		wordListView = (ListView)findViewById(R.id.wordListView);
        wordAdapter = new WordListAdapter(this, wordListView);
        wordListView.setAdapter(wordAdapter);
        wordListView.setOnItemClickListener(this);
        wordListView.setOnItemLongClickListener(new WordLongClickListener(this));
        wordAdapter.setListener(this);
        
        this.setTitle(getString(R.string.w_title_part) + NoteBookHolder.getLessonName(lesId));
	}
	
	/**
	 * The check count is read after the toggle. The first checked word while actionMode is null
	 * creates it, and the last word unchecked while it is set finishes it. The title then
	 * shows the count; for example, with 3 words checked it formats w_choose_n_words with 3.
	 */
	void toggleWordSelection(int position) {
		wordAdapter.toggleItemChecked(position);
		
		boolean hasCheckedWords = wordAdapter.getCheckedCount() > 0;
		
		if (hasCheckedWords && actionMode == null) {
			actionMode = startSupportActionMode(new WordsActionModeCallback(this));
		} else if (!hasCheckedWords && actionMode != null) {
			actionMode.finish();
		}
		
		if (actionMode != null) {
			String title = String.format(getString(R.string.w_choose_n_words), wordAdapter.getCheckedCount());
			actionMode.setTitle(title);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the selected row again clears the selection. For example, tapping row 2 selects
		// it, and tapping row 2 again clears it. The word is played on every tap
		// either way.
		if (actionMode == null) {
			String word = (String)wordAdapter.getItem(position);
			DataHolder.getVoicePlayer().playOnce(word);
			
	        if (wordAdapter.getExpandedPosition() != position) {
	        	wordAdapter.setExpandedPosition(position);
	        } else {
	        	wordAdapter.clearExpandedPosition();
	        }
	        wordAdapter.notifyDataSetChanged();
	        wordListView.invalidateViews();
	        
			Log.d("BradeDex", word);
		} else {
			toggleWordSelection(position);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cached player is stopped both here and in onPause.
		DataHolder.getVoicePlayer().stop();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		DataHolder.getVoicePlayer().stop();
	}
	
	@Override
	public void onClick(View v) {
		// Returns lessonId under the I_GET_LESSON extra with RESULT_OK, then closes the screen.
		switch(v.getId()) {
		case R.id.chooseButton:
			Intent output = new Intent();
			output.putExtra("com.bradedex.voltmemomobile.I_GET_LESSON", lessonId);
			setResult(RESULT_OK, output);
			finish();
			break;
		}
	}
	
	
	protected Dialog errorDialog;
	
	final void confirmDeleteWords() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.s_delete_these_words));
		builder.setMessage(getString(R.string.s_you_cant_undo));
		builder.setNegativeButton(getString(R.string.cancel_btn), new WordsDismissListener(this));
		builder.setPositiveButton(getString(R.string.delete), new WordsDeleteConfirmListener(this));
		builder.setCancelable(true);
		AlertDialog dlg = builder.create();
		dlg.show();
	}
	
	private void fitDialogWidth(Dialog dlg) {
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
		params.width = display.getWidth();
		dlg.getWindow().setAttributes(params);
	}
	
	@Override
	public void onEditWord(int position) {
		if (actionMode != null)
			return;
		
		// The original word and explanation are kept so the error-report listener can compare them
		// with the edited fields.
		String originalWord = NoteBookHolder.getNotebook().ReadWord(position);
		String originalExplain = NoteBookHolder.getNotebook().ReadExplain(position);
		
		Dialog dlg = new Dialog(this);
		dlg.setContentView(R.layout.dialog_edit_word);
		dlg.setTitle(getString(R.string.w_edit_word));
		Button okBtn = (Button)dlg.findViewById(R.id.btnOK);
		Button cancelBtn = (Button)dlg.findViewById(R.id.btnCancel);
		TextView errorReportTextView = (TextView)dlg.findViewById(R.id.reportErrorTextView);
		EditText word = (EditText)dlg.findViewById(R.id.wordEditText);
		EditText explain = (EditText)dlg.findViewById(R.id.explanationEditText);
		
		word.setText(originalWord);
		explain.setText(originalExplain);
		okBtn.setText(getString(R.string.ok_btn));
		cancelBtn.setText(getString(R.string.cancel_btn));
		
		errorReportTextView.setOnClickListener(new WordFormSubmitListener(this, originalWord, originalExplain, word, explain));
		okBtn.setOnClickListener(new WordModifyListener(this, word, explain, position, dlg));
		cancelBtn.setOnClickListener(new WordDialogCancelListener(this, dlg));
		dlg.show();
		fitDialogWidth(dlg);
	}
	
	final void showReportErrorDialog(String word, String explain, String originalWord, String originalExplanation) {
		errorDialog = new Dialog(this);
		errorDialog.setContentView(R.layout.dialog_error_type);
		errorDialog.setTitle(getString(R.string.w_word_report_error));
		Button okBtn = (Button)errorDialog.findViewById(R.id.btnOK);
		Button cancelBtn = (Button)errorDialog.findViewById(R.id.btnCancel);
		Spinner errorSpinner = (Spinner)errorDialog.findViewById(R.id.errorTypeSpinner);
		okBtn.setText(getString(R.string.report_error_btn));
		cancelBtn.setText(getString(R.string.cancel_btn));
		
		ArrayList<String> items = new ArrayList<String>();
		items.add(getString(R.string.w_has_mistake));
		items.add(getString(R.string.w_word_mistake));
		items.add(getString(R.string.w_explain_mistake));
		items.add(getString(R.string.w_voice_mistake));
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, items);
		errorSpinner.setAdapter(spinnerAdapter);
		
		// Each correction is empty when the two texts match, and otherwise holds originalWord or
		// originalExplanation. For example, word "cta" with originalWord "cat" gives "cat", while
		// "cat" with "cat" gives "".
		String wordCorrection = word.equals(originalWord) ? "" : originalWord;
		String explainCorrection = explain.equals(originalExplanation) ? "" : originalExplanation;
		
		okBtn.setOnClickListener(new ReportSubmitClickListener(this,errorSpinner, word, explain, wordCorrection, explainCorrection));
		cancelBtn.setOnClickListener(new CloseDialogClickListener(this));
		errorDialog.show();
		fitDialogWidth(errorDialog);
	}
	
	/**
	 * Clears all checks first, then finishes actionMode, so actionMode must be non-null here.
	 */
	final void finishSelection() {
		wordAdapter.clearChecked();
		actionMode.finish();
	}
}
