/*
 * Shows the notebooks held by a NoteBookList in a pull-to-refresh XListView, with an action-bar
 * spinner that filters them by all, recent or category. onCreate loads local data through
 * refreshNotebookData, binds the adapter, builds the spinner from the categories found, and starts
 * a NotebookLoadTask only when the store is still empty. Tapping a notebook returns its file name
 * to the caller at once if its .nbk file is already in the notebooks directory; otherwise a
 * NotebookDownloadTask saves it to the cache directory. While an action mode is open, taps toggle
 * selection of local notebooks instead, and the loading flag blocks new loads, downloads, taps and
 * the share-code dialog.
 */
package com.bradedex.voltmemomobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.adapter.NotebookAdapter;
import com.bradedex.voltmemomobile.support.AppUtils;
import com.bradedex.voltmemomobile.support.NoteBookList;
import com.bradedex.voltmemomobile.support.ShareInfoFetcher;
import com.bradedex.voltmemomobile.ui.views.XListView;
import com.bradedex.voltmemomobile.ui.views.XListViewListener;

import java.io.File;
import java.util.ArrayList;

public class ActivityClassifyNotebookList extends ActionBarActivity implements
        AdapterView.OnItemClickListener, XListViewListener {

    /*
     * Data objects
     */
    NoteBookList notebookStore;
    /**
     * Built over notebookStore, so it shows whatever filter the store holds, and it keeps the
     * selection count that toggleSelection reads.
     */
    NotebookAdapter notebookAdapter;

    XListView notebookListView; // XListView allows load more items or refresh.

    /**
     * Supplies the title and description shown by showDownloadConfirm; it is created empty in
     * onCreate.
     */
    ShareInfoFetcher notebookInfo;

    /**
     * Checked before a load, a download, the share-code dialog and any normal tap, so none of
     * these starts while it is true; onCreate sets it false.
     */
    boolean loading;

    // Contextual action mode used while notebooks are selected
    android.support.v7.view.ActionMode actionMode;

    /*
     * These items are used to provide the action bar spinner
     * only for sorting and filtering purpose.
     */
    // Spinner item to hold the filter.
    ArrayList spinnerItems;
    /**
     * Inflated from action_bar_spinner and installed as the action bar's custom view; its entries
     * are spinnerItems.
     */
    Spinner actionBarSpinner;
    private ActionBar actionBar;

    /**
     * Positions follow buildSpinnerItems: 0 is all, 1 is recent, 2 and up are categories whose
     * text is the keyword. With categories [A, B] the items are [all, recent, A, B], so position 3
     * filters by "B" and position 1 filters by the fixed word "Recent", not the shown label.
     */
    void selectSpinnerItem(int position) {
        String selectedFilter = (String) spinnerItems.get(position);
        if (position >= 2) {
            notebookStore.filterByKeyword(selectedFilter);
        } else {
            switch (position) {
                case 0: // choose all
                    notebookStore.filterByKeyword("");
                    break;
                case 1: // Choose Recent
                    notebookStore.filterByKeyword("Recent");
                    break;
            }
        }
        // The adapter has to be told to redraw after the store's filter changes.
        notebookAdapter.notifyDataSetChanged();
    }

    /**
     * Only sets the result; the caller must finish() afterwards for the starting activity to
     * receive it.
     */
    void returnNotebookResult(String chooseNotebookName) {
        Intent intent = new Intent();
        intent.putExtra("com.bradedex.voltmemomobile.NOTEBOOK_LIST_CHOOSE_NAME",
                chooseNotebookName);
        setResult(RESULT_OK, intent);
    }

    /*
     * Callback Function for item clicks on the notebook list
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position,
                            long id) {
        if (actionMode == null) {
            if (!loading) {
                // List positions are one ahead of store indices: position 3 reads index 2, while
                // positions 0 and 1 both read index 0.
                int adjustPos = position > 0 ? position - 1 : position;
                String downloadURL = notebookStore.getDownloadUrl(adjustPos);
                String notebookId = notebookStore.getNotebookId(adjustPos);
                String destPath = AppUtils.getNotebooksDir() + notebookId + ".nbk";
                File file = new File(destPath);
                if (file.exists()) {
                    // Returns the bare file name, id plus ".nbk", not the full path.
                    returnNotebookResult(notebookId+".nbk");
                    finish();
                } else {
                    String downloadDir = AppUtils
                            .getBradeDexCacheDir();
                    String saveTo = downloadDir + "/" + notebookId + ".nbk";
                    NotebookDownloadTask
                            download = new NotebookDownloadTask(this);
                    // Arguments go in the order source URL, then destination file.
                    download.execute(downloadURL, saveTo);
                }
            }
        } else {
            // add the selection to the action mode.
            int adjustPos = position > 0 ? position - 1 : position;
            // Remote notebooks cannot join the selection; a tap on one in action mode does
            // nothing.
            if (notebookStore.isLocal(adjustPos)) {
                toggleSelection(adjustPos);
            }
        }
    }

    /*
     * This is a overridden function which are used to catch the tap of
     * ActionBar Icons.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        switch (item.getItemId()) {
            case R.id.action_download:
                // Consumes the event so the default handling is skipped.
                showShareCodeDialog();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    /*
     * This is a overridden function that we can customize the view and show
     * any item of the action bar
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflate = getMenuInflater();
        menuInflate.inflate(R.menu.activity_notebook_list_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /*
     * Normal Android Activity Implementation
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loading = false;
        setContentView(R.layout.activity_classify_notebook_list);
        notebookListView = (XListView) findViewById(R.id.notebookList);

        notebookInfo = new ShareInfoFetcher();
        notebookStore = new NoteBookList();

        // Has to run before the adapter and the spinner are set up, since it fills the store and
        // spinnerItems.
        refreshNotebookData(); // fresh the data manager and filter

        notebookAdapter = new NotebookAdapter(this, notebookStore);

        notebookListView.setOnItemClickListener(this);

        // Only pull-to-refresh is enabled, so onRefresh fires but onLoadMore does not.
        notebookListView.setPullLoadEnable(false); // We don't need load
        notebookListView.setPullRefreshEnable(true); // We could refresh
        notebookListView.setAdapter(notebookAdapter);

        notebookListView.setXListViewListener(this);
        notebookListView.setOnItemLongClickListener(new ItemLongClickListener(this));

        // actionBar must be assigned before setupActionBarSpinner, which sets its custom view.
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        setupActionBarSpinner();

        // load notebook
        if (notebookStore.getCount() == 0) {
            // A remote fetch runs on start only when no local notebook was loaded.
            fetchNotebooks();
        }

    }

    /**
     * The first selected item starts the action mode and deselecting the last one finishes it;
     * while it is open its title shows the count, for example 3 selected notebooks fill the count
     * into w_choose_n_notebooks.
     */
    void toggleSelection(int position) {
        notebookAdapter.toggleSelection(position);
        boolean hasCheckedItems = notebookAdapter.getSelectedCount() > 0;

        if (hasCheckedItems && actionMode == null) {
            // there are some selected items, start the actionMode
            actionMode = startSupportActionMode(new NotebookActionModeCallback(this));
        } else if (!hasCheckedItems && actionMode != null) {
            // there no selected items, finish the actionMode
            actionMode.finish();
        }

        if (actionMode != null) {
            String selectNotebooks = String.format(
                    getString(R.string.w_choose_n_notebooks),
                    notebookAdapter.getSelectedCount());
            actionMode.setTitle(selectNotebooks);
        }
    }

    final void confirmDelete() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.s_delete_these_notebooks));
        alertDialogBuilder.setMessage(getString(R.string.s_you_cant_undo));
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel_btn), new NotebookDismissListener(this));
        alertDialogBuilder.setPositiveButton(getString(R.string.delete), new NotebookDeleteConfirmListener(this));
        alertDialogBuilder.setCancelable(true);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /*
     * Load and Refresh Function and codes
     */

    private void fetchNotebooks() {
        // Ignored while loading, so repeated pulls do not start overlapping tasks.
        if (!loading) {
            NotebookLoadTask load = new NotebookLoadTask(this);
            load.execute();
        }
    }

    /*
     * -- UI Utility functions
     */
    private void showShareCodeDialog() {
        if (!loading) {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_get_share);
            dialog.setTitle(getString(R.string.s_input_share_code));
            Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
            final EditText enterShareCode = (EditText) dialog
                    .findViewById(R.id.shareCodeEditText);
            btnOK.setText(getString(R.string.get_share_dialog_btn));
            btnCancel.setText(getString(R.string.cancel_btn));
            // The submit listener gets the text field and dialog so it can read the code and close
            // the dialog.
            btnOK.setOnClickListener(new ShareCodeSubmitListener(this,
                    enterShareCode, dialog));
            btnCancel.setOnClickListener(new NotebookDialogCancelListener(this, dialog));
            dialog.show();
            // Widened only after show(); resizeDialog sets the window to the display width.
            resizeDialog(dialog);
        }
    }

    final void refreshNotebookData() {
        // These steps run in order: reset, load the local notebooks, then rebuild the merged list,
        // then mark recent items, then rebuild the filter entries from the new categories.
        notebookStore.reset();
        notebookStore.loadLocalNotebooks();
        notebookStore.buildMergedList();
        notebookStore.markRecent();
        buildSpinnerItems();
    }

    /**
     * Each call makes a new list with two fixed entries followed by the store's categories in
     * order, so two categories give four items.
     */
    private void buildSpinnerItems() {
        ArrayList categories = notebookStore.getCategories();
        spinnerItems = new ArrayList<String>();
        spinnerItems.add(getString(R.string.w_all_notebooks));
        spinnerItems.add(getString(R.string.w_recent));
        if (categories.size() > 0) { // this is set, write in the list
            for (int index = 0; index < categories.size(); index++) {
                spinnerItems.add(categories.get(index));
            }
        }
    }

    private void setupActionBarSpinner() {

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.action_bar_spinner, null);
        actionBarSpinner = (Spinner) view.findViewById(R.id.action_bar_spinner);
        setupSpinnerAdapter();
        actionBarSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
        actionBar.setCustomView(view);
    }

    private void setupSpinnerAdapter() {
        // Binds whichever spinnerItems list exists at this moment.
        NotebookSpinnerAdapter spinnerAdapter = new NotebookSpinnerAdapter(this, this,
                R.layout.support_simple_spinner_dropdown_item,
                spinnerItems);
        actionBarSpinner.setAdapter(spinnerAdapter);
    }

    /*
     * Pull to refresh and load more callbacks of the list.
     */
    @Override
    public void onRefresh() {
        Log.d("BradeDex", "Fresh");
        fetchNotebooks();
    }

    @Override
    public void onLoadMore() {
        // Only logs; pull-to-load is turned off in onCreate.
        Log.d("BradeDex", "Load");
    }

    void showMessageDialog(String title, String message, final boolean finish) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // An empty message leaves the dialog with its title alone.
        if (message.length() > 0) {
            alertDialogBuilder.setMessage(message);
        }
        alertDialogBuilder.setTitle(title);
        // The finish flag goes to the OK listener, which decides whether the activity closes.
        alertDialogBuilder.setPositiveButton(getString(R.string.ok_btn), new NotebookFinishListener(this, finish));
        alertDialogBuilder.setCancelable(true);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    final void showDownloadConfirm() {
        String title, description;
        title = notebookInfo.getNotebookName();
        description = notebookInfo.getNotebookDescription();
        // An empty description is replaced with the w_no_description text so the dialog always has
        // a message.
        if (description.length() == 0)
            description = getString(R.string.w_no_description);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(description);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setPositiveButton(getString(R.string.download), new NotebookDownloadConfirmListener(this));
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel_btn), new NotebookListDialogDismissListener(this));
        alertDialogBuilder.setCancelable(true);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /*
     * Utility function to resize dialog that we can use this function to resize
     * Dialog to full width
     */
    private void resizeDialog(Dialog dialog) {
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Sets the dialog width to the full display width in pixels.
        layoutParams.width = display.getWidth();
        dialog.getWindow().setAttributes(layoutParams);
    }

}
