/*
 * Runs a timed word-recitation screen. A Recite engine supplies the current word and one right and
 * one wrong explanation. A tick loop, posted as refreshTask on handler, moves the screen through
 * three phases: a recall phase showing only the word, a phase showing both explanations, and a
 * reading phase showing the right one before the next word loads. The field state holds 0, 1 and 2
 * for those phases and 4 for paused, and previousState records where to resume. A separate
 * voiceMode decides whether the word's voice plays once or repeatedly through DataHolder's voice
 * player, or whether the voice is stopped. Taps, the pause button, the settings dialog and the
 * tutor screen all rewrite these same fields, so any change must keep state, stepCount and
 * voiceMode consistent.
 */
package com.bradedex.voltmemomobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.PackCore.NoteBook;
import com.bradedex.voltmemomobile.PackCore.Recite;
import com.bradedex.voltmemomobile.support.AppSettings;
import com.bradedex.voltmemomobile.holders.DataHolder;
import com.bradedex.voltmemomobile.holders.ImageExplanationHolder;
import com.bradedex.voltmemomobile.holders.NoteBookHolder;

import java.util.Random;

public class ActivityRecite extends ActionBarActivity implements
		View.OnClickListener {
	Recite recite;

	protected int lessonId;

	/**
	 * Total ticks since resetState; only used to pace the timer and time-cost refreshes.
	 */
	protected int tickCount;
	/**
	 * Phase to return to when leaving state 4.
	 */
	protected int previousState;
	/**
	 * 0 means the voice is suspended and stopped, 1 plays the word's voice once, 2 repeatedly; it
	 * is acted on whenever stepCount is 0 at a tick.
	 */
	protected int voiceMode;

	/**
	 * The voiceMode saved by suspendVoice, so resuming can pick the same kind of playing again.
	 */
	protected int savedVoiceMode;
	/**
	 * Phase lengths are counted in ticks, because tick compares stepCount against them and
	 * advances stepCount by one per tick.
	 */
	protected int recallTime;
	protected int prepareTime;
	protected int readingTime;
	protected boolean paused;
	protected int state;
	/**
	 * Ticks within the current phase; it is reset to 0 at each phase change.
	 */
	protected int stepCount;
	private String explanationText;
	private Bitmap explanationBitmap;

	private Runnable refreshTask = new ReciteTickRunnable(this);

	protected String currentWord;

	protected String firstExplain;
	protected String secondExplain;
	protected boolean firstIsRight;
	protected boolean firstIsWrong;

	protected boolean finished;
	boolean showImage;
	protected Random random;

	protected TextView wordButton;
	protected TextView firstExplanationButton;
	protected TextView secondExplanationButton;
	protected ProgressBar progressBar;
	protected Button floatButton;

	protected TextView wordLeftTextView;
	protected TextView timeCostTextView;
	protected ImageView markImageView;
	private Menu optionsMenu;

	protected View firstExplanationArea;
	protected View secondExplanationArea;
	protected View firstExplanationTag;
	protected View secondExplanationTag;
	protected LinearLayout wordArea;
	protected Button pauseButton;
	protected Button markButton;
	protected LinearLayout imageExplanationLayout;
	protected ImageView explanationImageView;
	protected TextView explanationTextView;

	Dialog settingsDialog;
	Handler handler;

	/**
	 * Registers both each area and the text view inside it with this activity, so a tap anywhere
	 * on a region reaches onClick. The image panel starts hidden until showImagePanel has both a
	 * bitmap and a text.
	 */
	private void bindViews() {
		wordButton = (TextView) findViewById(R.id.word_button);
		firstExplanationButton = (TextView) findViewById(R.id.first_explanation_button);
		secondExplanationButton = (TextView) findViewById(R.id.second_explanation_button);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		imageExplanationLayout = (LinearLayout) findViewById(R.id.imageExplanationLayout);

		floatButton = (Button) findViewById(R.id.floatButton);
		wordLeftTextView = (TextView) findViewById(R.id.wordLeftTextView);
		timeCostTextView = (TextView) findViewById(R.id.timeCostTextView);
		markImageView = (ImageView) findViewById(R.id.markImageView);

		wordArea = (LinearLayout) findViewById(R.id.wordArea);
		firstExplanationArea = findViewById(R.id.firstExplanationArea);
		secondExplanationArea = findViewById(R.id.secondExplanationArea);

		explanationImageView = (ImageView) findViewById(R.id.explanationImageView);
		explanationTextView = (TextView) findViewById(R.id.explanationTextView);
		pauseButton = (Button) findViewById(R.id.pauseButton);
		markButton = (Button) findViewById(R.id.markButton);
		firstExplanationTag = findViewById(R.id.firstExplanationTag);
		secondExplanationTag = findViewById(R.id.secondExplanationTag);

		wordArea.setOnClickListener(this);
		firstExplanationArea.setOnClickListener(this);
		secondExplanationArea.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		markButton.setOnClickListener(this);
		floatButton.setOnClickListener(this);
		wordButton.setOnClickListener(this);
		firstExplanationButton.setOnClickListener(this);
		secondExplanationButton.setOnClickListener(this);

		firstExplanationArea.setVisibility(View.VISIBLE);
		secondExplanationArea.setVisibility(View.VISIBLE);
		imageExplanationLayout.setVisibility(View.GONE);
	}

	/**
	 * firstIsWrong is true exactly when the second slot holds the right explanation, so this
	 * passes true when the tapped choice is right.
	 */
	private void showSecondExplanation() {
		handleExplanationToggle(firstIsWrong);
	}

	private void showFirstExplanation() {
		handleExplanationToggle(firstIsRight);
	}

	/**
	 * Refreshes the mark indicator straight after toggling, so the button text and icon follow the
	 * notebook's stored mark.
	 */
	private void toggleMark() {
		recite.MarkToggle();
		updateMarkView(2001);
	}

	/**
	 * Starts the reading phase for the current word; the next word appears only when that phase
	 * runs out in tick.
	 */
	private void startReadingPhase() {
		advanceWord(false, 2);
	}

	/**
	 * While paused (state 4) the button shows the resume label and the common style; otherwise it
	 * shows the pause label and style. Builds below API 16 have no setBackground, hence the two
	 * branches.
	 */
	private void updatePauseButton() {
		if (state == 4) {
			this.pauseButton.setText("继续");
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				this.pauseButton.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.common_button));
			} else {
				this.pauseButton.setBackground(this.getResources().getDrawable(
						R.drawable.common_button));
			}
			this.pauseButton.setTextColor(this.getResources().getColor(
					R.color.white));
		} else {
			this.pauseButton.setText("暂停");
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				this.pauseButton.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.pause_normal_button));
			} else {
				this.pauseButton.setBackground(this.getResources().getDrawable(
						R.drawable.pause_normal_button));
			}

			this.pauseButton.setTextColor(this.getResources().getColor(
					R.color.main_color));
		}
	}

	/**
	 * Pauses the phase and suspends the voice before the dialog opens, so no tick advances or
	 * plays a word while the user decides.
	 */
	private void confirmExit() {
		pauseRecitation(false);
		suspendVoice();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("结束单词记忆");

		builder.setNegativeButton("结束",
				new ReciteDialogFinishListener(this));

		builder.setPositiveButton("继续", new ReciteDialogNextListener(this));

		builder.setOnCancelListener(new ReciteDialogCancelFinishListener(
				ActivityRecite.this));
		builder.setCancelable(true);
		builder.create().show();
	}

	@Override
	public void onClick(View v) /* process click event */{
		// Taps on the word are ignored while paused. Explanation taps are filtered later, in
		// handleExplanationToggle.
		switch (v.getId()) {
		case R.id.wordArea:
			if (state != 4) {
				startReadingPhase();
			}
			break;
		case R.id.floatButton:
			if (state != 4) {
				startReadingPhase();
			}
			break;
		case R.id.word_button:
			if (state != 4) {
				startReadingPhase();
			}
			break;
		case R.id.pauseButton:
			handlePauseButton();
			break;
		case R.id.markButton:
			toggleMark();
			break;
		case R.id.firstExplanationArea:
			showFirstExplanation();
			break;
		case R.id.first_explanation_button:
			showFirstExplanation();
			break;
		case R.id.secondExplanationArea:
			showSecondExplanation();
			break;
		case R.id.second_explanation_button:
			showSecondExplanation();
			break;
		case R.id.markAreaLayout:
			toggleMark();
			break;
		default:
			break;
		}
		return;
	}

	@Override
	public void onBackPressed() {
		confirmExit();
		return;
	}

	;
	/**
	 * voiceMode starts at 2, so the very first tick plays the first word repeatedly. The timing
	 * taken from CurrentMode here is replaced by loadSettings in onCreate.
	 */
	protected void resetState() {
		paused = false;
		tickCount = 0;
		state = 0;
		previousState = 0;
		stepCount = 0;

		voiceMode = 2;
		savedVoiceMode = 0;
		int timing[] = this.recite.CurrentMode();
		this.recallTime = timing[0];
		this.prepareTime = timing[1];
		this.readingTime = timing[2];
		this.finished = false;
		this.showImage = true;
		this.explanationText = "";
		this.explanationBitmap = null;
	}

	/**
	 * Does nothing while paused is set. That flag is separate from state 4: it still blocks the
	 * tickCount counters, whereas state 4 stops only the phase logic below.
	 */
	final void tick() {
		if (!paused) {
			tickCount++;
			// Example: at tickCount 200 both refreshes run, at 210 only resetTimerView.
			if (tickCount % 10 == 0) {
				resetTimerView();
				if (tickCount % 200 == 0) {
					updateTimeCost();
				}
			}

			if (state == 4) {
				return;
			}
			// at the start of each step the voice mode is carried out
			if (stepCount == 0) {
				// Because stepCount returns to 0 at every phase change, the voice mode is
				// repeated at the start of each recall and reading phase, not only once per word.
				stepCount++;
				if (voiceMode == 0) {
					stopVoice();
				} else if (voiceMode == 2) {
					playVoiceRepeated();
				} else {
					playVoiceOnce();
				}
			} else {
				stepCount++;
			}

			float progress = 0;
			if (state == 0 || state == 1) {
				// Progress covers recall and prepare together. Example: recallTime 15 and
				// prepareTime 5 give a cycle of 20, so stepCount 10 gives 10 % 20 / 20 * 100 = 50.
				progress = (float) (stepCount
						% (this.recallTime + this.prepareTime) * 1.0
						/ (this.recallTime + this.prepareTime) * 100.0);
				this.progressBar.setProgress((int) progress);
			} else if (state == 2) {
				progress = (float) (stepCount % (this.readingTime) * 1.0
						/ (this.readingTime) * 100.0);
				this.progressBar.setProgress((int) progress);
			}
			if (state == 0) {
				// The choices are revealed after recallTime, but stepCount keeps running so that
				// state 1 ends at recallTime + prepareTime.
				if (stepCount >= this.recallTime) {
					fillExplanations();
					state = 1;
				}
				return;
			} else if (state == 1) {
				if (stepCount >= this.recallTime + this.prepareTime) {
					this.state = 2;
					this.stepCount = 0;
					this.showExplanation();
				}
				return;
			} else if (state == 2) {
				// When reading time runs out without a tap, the engine is told ChooseWrong before
				// the next word and its randomly ordered explanations are loaded.
				if (stepCount >= this.readingTime) {
					recite.ChooseWrong();
					resetExplanationViews();
					showNewWord();
					this.stepCount = 0;
					this.state = 0;
				}
				return;
			}
			return;
		}
	}

	/**
	 * Word views are filled before the timings, since showNewWord and refreshWordStats read only
	 * from recite. The recall setting includes the 5-tick prepare phase. Example: a setting of 20
	 * gives recallTime 15 and prepareTime 5, and showAdjustDialog adds them back to 20 for its
	 * seek bar.
	 */
	private void loadSettings() {
		resetExplanationViews();
		showNewWord();
		refreshWordStats();
		int timing[] = this.recite.CurrentMode();
		this.recallTime = timing[0];
		this.prepareTime = timing[1];
		this.readingTime = timing[2];

		this.recallTime = AppSettings.getRecallTime() - 5;
		this.prepareTime = 5;
		this.readingTime = AppSettings.getReadTime();
		DataHolder.getVoicePlayer().setReplayDelay(AppSettings.getLoopInterval());
		this.showImage = AppSettings.isImageShown();
		return;
	}

	/**
	 * Forces state 4 so that tick stops, and commits the engine's changes, stops the voice and
	 * saves the notebook before the dialog appears.
	 */
	final void onAllWordsRecited() {
		finished = true;
		state = 4;
		updatePauseButton();
		recite.ApplyChange();
		stopVoice();
		NoteBookHolder.getNotebook().jBookSave();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("单词已记完");
		builder.setPositiveButton("返回", new ReciteDialogOkListener(
				ActivityRecite.this));
		builder.setOnCancelListener(new ReciteDialogCancelListener(
				ActivityRecite.this));
		builder.setCancelable(true);
		builder.create().show();
		return;
	}

	/**
	 * Commits, stops the voice and saves the notebook before returning. The result is
	 * RESULT_CANCELED, with the lesson id and whether all words were finished.
	 */
	final void finishWithLesson() {
		recite.ApplyChange();
		stopVoice();
		NoteBookHolder.getNotebook().jBookSave();
		Intent intent = new Intent();
		intent.putExtra("com.bradedex.voltmemomobile.I_RECITE_LESSON", lessonId);
		intent.putExtra("com.bradedex.voltmemomobile.I_RECITE_IS_END", this.finished);
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * Same extras as finishWithLesson but with RESULT_OK and no ApplyChange or voice stop here.
	 */
	final void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("com.bradedex.voltmemomobile.I_RECITE_LESSON", lessonId);
		intent.putExtra("com.bradedex.voltmemomobile.I_RECITE_IS_END", this.finished);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * rightChosen true (a right choice) shows the explanation, sets paused, and schedules
	 * ReciteRestartRunnable after 500 ms. rightChosen false (a word tap or a wrong choice) enters
	 * the full reading phase with a fresh count. resendTarget is not read.
	 */
	private void advanceWord(boolean rightChosen, int resendTarget) {
		// a right choice is ignored while the explanation is already shown, and any tap
		// while the restart that a right choice posted is pending (paused)
		if (!paused && ((state != 2 && (state != 4 || previousState != 2)) || !rightChosen)) {
			// If paused, this call toggles state back to previousState, so a tap also resumes.
			if (state == 4) {
				pauseRecitation(true);
			}
			if (rightChosen) {
				showExplanation();
				paused = true;
				new Handler().postDelayed(new ReciteRestartRunnable(this), 500);
			} else {
				showExplanation();
				stepCount = 0;
				state = 2;
				this.progressBar.setProgress(0);
				refreshWordStats();
			}
		}
		return;
	}

	/**
	 * In state 0 the first tap only reveals both choices; in state 1 the tap counts as an answer.
	 * rightTapped is true when the tapped slot holds the right explanation.
	 */
	private void handleExplanationToggle(boolean rightTapped) {

		if (state == 2 || state == 4) {
			return;
		}

		if (state == 0) {
			fillExplanations();
			state = 1;
		} else {
			advanceWord(rightTapped, 3);
		}

	}

	/**
	 * With true it toggles: it enters pause from any phase, or returns to previousState if already
	 * paused. With false it only enters pause and leaves an existing pause alone.
	 */
	final void pauseRecitation(boolean toggle) {
		if (toggle)
		{
			if (this.state != 4) {
				this.previousState = this.state;
				this.state = 4;
			} else {
				this.state = this.previousState;
			}
			updatePauseButton();
		} else if (this.state != 4) {
			this.previousState = this.state;
			this.state = 4;
			updatePauseButton();
		}
	}

	/**
	 * The reverse split of pauseRecitation: true only leaves pause, false only enters it.
	 */
	private void togglePauseState(boolean resume) {
		if (resume) {
			if (this.state == 4) {
				this.state = this.previousState;
				updatePauseButton();
			}
		} else if (this.state != 4) {
			this.previousState = this.state;
			this.state = 4;
			updatePauseButton();
		}
	}

	/**
	 * Used by the pause button together with pauseRecitation(true), so the voice flips in step with
	 * the phase. Resuming after a suspend repeats the saved mode, and falls back to repeated
	 * playing when none was saved.
	 */
	final void toggleVoice() {
		if (voiceMode == 0) {
			if (savedVoiceMode == 2) {
				playVoiceRepeated();
			} else if (savedVoiceMode == 1) {
				playVoiceOnce();
			} else {
				playVoiceRepeated();
			}
		} else {
			suspendVoice();
		}
	}

	void handlePauseButton() {
		pauseRecitation(true);
		toggleVoice();
	}

	private void pauseAndSuspendVoice() {
		togglePauseState(false);
		resumeOrSuspendVoice(false);
		return;
	}

	/**
	 * Mirrors togglePauseState: true resumes the saved voice mode, false suspends it.
	 */
	private void resumeOrSuspendVoice(boolean resume) {
		if (resume) {
			if (savedVoiceMode == 2) {
				playVoiceRepeated();
			} else if (savedVoiceMode == 1) {
				playVoiceOnce();
			} else {
				playVoiceRepeated();
			}
		} else {
			suspendVoice();
		}
	}

	final void resetExplanationViews() {
		loadNextWord(true);
		updateMarkView(2001);

		// nextInt can be negative, and then % 2 gives -1. For example, -7 % 2 is -1, which takes
		// the else branch. So only even values put the right explanation first, which is about
		// half the time.
		if ((this.random.nextInt() % 2) == 0) {
			this.firstExplain = recite.RightExplainGet();
			this.secondExplain = recite.WrongExplainGet();
			this.firstIsRight = true;
			this.firstIsWrong = false;
		} else {
			this.secondExplain = recite.RightExplainGet();
			this.firstExplain = recite.WrongExplainGet();
			this.firstIsRight = false;
			this.firstIsWrong = true;
		}
		return;
	}

	/**
	 * expand true (used for a new word) may start a download but shows no image; expand false
	 * (used when revealing the answer) shows the image panel if one is found.
	 */
	private void loadNextWord(boolean expand) {
		currentWord = recite.RightWordGet();
		this.wordButton.setText(currentWord);

		showWordImage(true, !expand);
		return;
	}

	/**
	 * Only event 2001 is handled. The word counts as marked when its stored mark string contains
	 * "m".
	 */
	private void updateMarkView(int event) {
		switch (event) {
		case 2001: {
			String mark = NoteBookHolder.getNotebook().ReadPureMark(
					this.recite.GetRightNoteBookIdx());
			if (mark.length() <= 0 || !mark.contains("m")) {
				this.markImageView.setVisibility(View.GONE);
				this.markButton.setText(getString(R.string.mark));
			} else {
				this.markImageView.setVisibility(View.VISIBLE);
				this.markButton.setText(getString(R.string.un_mark));
			}
		}
			break;
		}
		return;
	}

	final void refreshWordStats() {
		// Example: 7 words gives "  7 Words".
		String stat = String.format("%3d Words", recite.GetDataSize());
		wordLeftTextView.setText(stat);
		updateTimeCost();
		resetTimerView();
		return;
	}

	private void resetTimerView() {

		return;
	}

	private void updateTimeCost() {
		int timeCost = recite.MinuteCosted();
		String timeCostString = "";
		// Example: 90 minutes gives "1.50 h", and 5 gives " 5 Mins".
		if (timeCost >= 60) {
			timeCostString = String.format("%4.2f h", timeCost / 60.0);
		} else {
			timeCostString = String.format("%2d Mins", timeCost);
		}
		this.timeCostTextView.setText(timeCostString);
	}

	/**
	 * Clears both choice texts and hides the tags with INVISIBLE, which keeps their space so the
	 * layout does not shift when the choices are filled in.
	 */
	final void showNewWord() {
		firstExplanationButton.setText("");
		secondExplanationButton.setText("");
		firstExplanationArea.setVisibility(View.VISIBLE);
		secondExplanationArea.setVisibility(View.VISIBLE);
		imageExplanationLayout.setVisibility(View.GONE);
		this.firstExplanationTag.setVisibility(View.INVISIBLE);
		this.secondExplanationTag.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows only the right explanation in whichever slot firstIsRight points to and hides the
	 * other area, then reloads the word so its image panel can appear.
	 */
	private void showExplanation() {
		String explain;
		if (firstIsRight) {
			explain = recite.RightExplainGet();
			firstExplanationButton.setText(explain);
			secondExplanationArea.setVisibility(View.INVISIBLE);
			secondExplanationButton.setText("");
			this.firstExplanationTag.setVisibility(View.VISIBLE);
			this.secondExplanationTag.setVisibility(View.INVISIBLE);
		} else {
			explain = recite.RightExplainGet();
			firstExplanationArea.setVisibility(View.INVISIBLE);
			firstExplanationButton.setText("");
			secondExplanationButton.setText(explain);
			this.firstExplanationTag.setVisibility(View.INVISIBLE);
			this.secondExplanationTag.setVisibility(View.VISIBLE);
		}

		firstExplanationButton.invalidate();
		secondExplanationButton.invalidate();
		loadNextWord(false);
		return;
	}

	private void fillExplanations() {
		this.firstExplanationButton.setText(this.firstExplain);
		this.secondExplanationButton.setText(this.secondExplain);
	}

	/**
	 * Both play helpers clear savedVoiceMode, so a later toggleVoice after a suspend repeats
	 * whatever mode was active at that suspend.
	 */
	private void playVoiceOnce() {
		this.savedVoiceMode = 0;
		this.voiceMode = 1;
		this.playVoice(1);
	}

	private void playVoiceRepeated() {
		this.savedVoiceMode = 0;
		this.voiceMode = 2;
		this.playVoice(2);
	}

	/**
	 * Saves the current mode before zeroing it; calling it twice in a row would save 0 and lose
	 * the earlier mode.
	 */
	private void suspendVoice() {
		this.savedVoiceMode = this.voiceMode;
		voiceMode = 0;
		stopVoice();
	}

	private void stopVoice() {
		DataHolder.getVoicePlayer().stop();
	}

	/**
	 * Any style other than 1 or 2 plays nothing.
	 */
	private void playVoice(int style) {
		String word = recite.RightWordGet();
		if (style == 1)
		{
			DataHolder.getVoicePlayer().playOnce(word);
		} else if (style == 2) {
			DataHolder.getVoicePlayer().playRepeated(word);
		}
	}

	/**
	 * Posts refreshTask on handler with no delay.
	 */
	private void startTicking() {
		handler.postDelayed(refreshTask, 0);
		return;
	}

	private void stopTicking() {
		handler.removeCallbacks(refreshTask);
		return;
	}

	@Override
	public void onResume() {
		super.onResume();
		startTicking();
		return;
	};

	/**
	 * Stops the tick loop and the voice whenever the screen leaves the foreground,
	 * including when the tutor or another activity opens.
	 */
	@Override
	public void onPause() {
		super.onPause();
		stopTicking();
		stopVoice();
		return;
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopVoice();
		recite.Dispose();
		Log.d("WordCards", "onDestroy");
	}

	;
	/**
	 * Downloads only when ImageExist reports data for the word. The fetch runs on a new thread,
	 * and the Handler is created here on the UI thread and passed along with the word.
	 */
	private void loadWordImage(String word) {
		if (ImageExplanationHolder.getCache().ImageExist(word, 1)) {
			String url = "http://voice.wordcards.example/imgdat/"
					+ NoteBookHolder.getNotebook().NoteType()
					+ "/"
					+ ImageExplanationHolder.getCache().GetDataUrl(word,
							1) + "v.dat";
			Handler handler = new Handler();
			Runnable task = new ImageDataFetchRunnable(this, url, handler, word);
			new Thread(task).start();
		}
		return;
	}

	;
	/**
	 * GetImage and GetExplanation take no word, so they are called only after FindImageMatch
	 * succeeded for this word. Nothing happens when image display is turned off in the settings.
	 */
	void showWordImage(boolean fetchIfNotExist, boolean showClick) {
		if (showImage) {
			NoteBookHolder.getNotebook().NoteType();
			AppSettings.getLanguageCode();
			String word = recite.RightWordGet();
			if (ImageExplanationHolder.getCache().FindImageMatch(word, 1)) {
				if (showClick) {
					ImageExplanationHolder.getCache().ImageSize();
					byte[] imgStream = ImageExplanationHolder.getCache()
							.GetImage();
					explanationBitmap = BitmapFactory.decodeByteArray(
							imgStream, 0, imgStream.length);
					explanationText = ImageExplanationHolder.getCache()
							.GetExplanation();
					showImagePanel();
				}
			} else {
				if (fetchIfNotExist) {
					loadWordImage(word);
				}
			}
		}
		return;
	}

	/**
	 * Requires both a bitmap and non-empty text. Areas already made INVISIBLE by showExplanation
	 * are turned to GONE so the image panel takes their space.
	 */
	private void showImagePanel() {
		if (explanationBitmap != null && explanationText.length() > 0) {
			explanationImageView.setImageBitmap(explanationBitmap);
			explanationTextView.setText(explanationText);
			imageExplanationLayout.setVisibility(View.VISIBLE);
			if (firstExplanationArea.getVisibility() == View.INVISIBLE) {
				firstExplanationArea.setVisibility(View.GONE);
			}
			if (secondExplanationArea.getVisibility() == View.INVISIBLE) {
				secondExplanationArea.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The seek bars start from the current values, with recall shown as recallTime + prepareTime.
	 * The dialog is stretched to full display width, and the session is paused and the voice
	 * suspended while it is open.
	 */
	private void showAdjustDialog() {
		settingsDialog = new Dialog(this);
		settingsDialog.setContentView(R.layout.dialog_recite_ajust);
		settingsDialog.setTitle(getString(R.string.ajust_dialog_title));

		Button ok_btn = (Button) settingsDialog.findViewById(R.id.btnOK);
		Button cancel_btn = (Button) settingsDialog
				.findViewById(R.id.btnCancel);

		TextView recallTimeTextView = (TextView) settingsDialog
				.findViewById(R.id.recallTimeTextView);
		SeekBar recallTimeSeekBar = (SeekBar) settingsDialog
				.findViewById(R.id.recallTimeSeekBar);
		TextView readingDurationTextView = (TextView) settingsDialog
				.findViewById(R.id.readingTimeTextView);
		SeekBar readingDurationSeekBar = (SeekBar) settingsDialog
				.findViewById(R.id.readingTimeSeekBar);
		TextView intervalTimeTextView = (TextView) settingsDialog
				.findViewById(R.id.intervalTimeTextView);
		SeekBar intervalTimeSeekBar = (SeekBar) settingsDialog
				.findViewById(R.id.intervalTimeSeekBar);

		CheckBox showImageCheckBox = (CheckBox) settingsDialog
				.findViewById(R.id.showImageExplanationCheckBox);
		TextView defaultParamsTextView = (TextView) settingsDialog
				.findViewById(R.id.defaultParamsTextView);

		recallTimeSeekBar.setOnSeekBarChangeListener(new ReciteSecondsSeekListener(
				ActivityRecite.this, recallTimeTextView));
		readingDurationSeekBar
				.setOnSeekBarChangeListener(new ReciteIntervalSecondsSeekListener(
						ActivityRecite.this, readingDurationTextView));
		intervalTimeSeekBar.setOnSeekBarChangeListener(new ReciteMsSeekListener(
				ActivityRecite.this, intervalTimeTextView));
		defaultParamsTextView
				.setOnClickListener(new ReciteDefaultsClickListener(
						ActivityRecite.this, intervalTimeSeekBar,
						recallTimeSeekBar, readingDurationSeekBar,
						showImageCheckBox));

		recallTimeSeekBar.setProgress(recallTime + prepareTime);
		readingDurationSeekBar.setProgress(readingTime);
		intervalTimeSeekBar.setProgress(DataHolder.getVoicePlayer().getReplayDelay());
		showImageCheckBox.setChecked(this.showImage);

		ok_btn.setText(getString(R.string.ok_btn));
		cancel_btn.setText(getString(R.string.cancel_btn));

		ok_btn.setOnClickListener(new ReciteApplySettingsListener(
				ActivityRecite.this, recallTimeSeekBar, readingDurationSeekBar,
				intervalTimeSeekBar, showImageCheckBox));
		cancel_btn
				.setOnClickListener(new ReciteDismissClickListener(this));
		settingsDialog.show();
		fitDialogWidth(settingsDialog);
		pauseAndSuspendVoice();
	}

	/**
	 * Pauses and suspends before starting the tutor activity.
	 */
	private void openTutor() {
		pauseAndSuspendVoice();
		Intent intent = new Intent(this, ActivityReciteTutor.class);
		this.startActivity(intent);
	}

	private void fitDialogWidth(Dialog dialog) {
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams param = dialog.getWindow().getAttributes();
		param.width = display.getWidth();
		dialog.getWindow().setAttributes(param);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware menu key opens the overflow entry of the menu kept by onCreateOptionsMenu.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			optionsMenu.performIdentifierAction(R.id.menu_overflow, 0);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_recite_menu, menu);
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_method:
			openTutor();
			break;
		case R.id.action_ajust:
			showAdjustDialog();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recite_ex);
		bindViews();
		this.random = new Random();
		Intent intent = this.getIntent();
		lessonId = intent.getIntExtra("com.bradedex.voltmemomobile.I_RECITE_LESSON", 0);
		recite = new Recite();
		recite.Initial();
		NoteBook book = NoteBookHolder.getNotebook();
		// Selects every shown word index, 0 to ShowSize() - 1, so lesson filtering is left to the
		// chosenLessonsId argument.
		int[] chosenWordsIdx = new int[book.ShowSize()];
		for (int i = 0; i < book.ShowSize(); i++) {
			chosenWordsIdx[i] = i;
		}
		int[] chosenLessonsId = null;
		if (lessonId != 0) // lessonId == 0 => no lesson id was given
		{
			chosenLessonsId = new int[] { lessonId }; // lesson ids which should
			// be chosen, convert
			// lessonId as an int[]
		} else {
			chosenLessonsId = new int[0];
		}
		int requeueDistance = 2;
		int resendSeconds = 10;
		recite.Set(book.GetPnb(), chosenWordsIdx, requeueDistance, resendSeconds, "",
				chosenLessonsId);
		// resetState must run after recite.Set because it reads CurrentMode. loadSettings then
		// replaces those timings with the saved settings.
		resetState();
		loadSettings();
		if (!AppSettings.isReciteTutorShown()) {
			AppSettings.setReciteTutorShown(true);
			openTutor();
		}
		// Created at the end of onCreate. It is still in place before the tick loop starts,
		// because onResume always follows onCreate.
		handler = new Handler();
	}
}
