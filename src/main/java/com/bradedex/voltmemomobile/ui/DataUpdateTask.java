/*
 * Brings the voice and image hash lists for the default note type up to the server's versions. On
 * a background thread it asks the server for both versions and, for each list whose server version
 * is newer, downloads the zip, unzips it and records the new version. The voice list is handled
 * before the image list. The first download or unzip failure stops the task and leaves a message
 * and code in the shared SyncErrorMessages. On the UI thread, onPostExecute closes the progress
 * dialog and reloads each list that changed into the notebook or the image cache. It then reports
 * that the data was updated, that it was already current, or the stored error.
 */
package com.bradedex.voltmemomobile.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.holders.ImageExplanationHolder;
import com.bradedex.voltmemomobile.holders.NoteBookHolder;
import com.bradedex.voltmemomobile.support.AppSettings;
import com.bradedex.voltmemomobile.support.AppUtils;
import com.bradedex.voltmemomobile.support.ServerApi;
import com.bradedex.voltmemomobile.support.SyncErrorMessages;

class DataUpdateTask extends AsyncTask<Void, String, Boolean> {

    final ActivitySetting setting;

    /**
     * Shown in onPreExecute, relabelled by each publishProgress step and dismissed in
     * onPostExecute. It is not cancelable, so the back key cannot close it while the server is
     * being contacted.
     */
    private ProgressDialog progressDialog;
    private boolean appUpdateAvailable = false;
    /**
     * The two update flags are set only after a list is both downloaded and unzipped.
     * onPostExecute uses them to choose which lists to reload and which message to show.
     */
    private boolean voiceUpdated = false;
    private boolean imageUpdated = false;

    public DataUpdateTask(ActivitySetting activity) {

        this.setting = activity;
        // Set up progress dialog
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity
                .getString(R.string.s_comm_with_server));
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    protected Boolean doInBackground(Void... params) {
        final String noteType = AppSettings.getDefaultNoteType();
        // ServerApi.checkVersion writes the server versions and download links into these arrays
        // in place.
        int[] servVersions = { 0, 0 }; // 0 - voice list, 1 - image list;
        String[] servLinks = { null, null }; // 0 - voice list, 1 - image list;
        Boolean ret;

        publishProgress(setting.getString(R.string.s_update_info));
        // Check server version first.
        int versionStatus = ServerApi.checkVersion(noteType, servVersions, servLinks);

        // 80 means no network and gives false without setting an error message here. Any other
        // code still goes on to compare versions, and appUpdateAvailable is set only for 0.
        if (versionStatus != 80) {

            if (versionStatus == 0) {
                appUpdateAvailable = true;
            }

            int clientVocVersion = AppSettings.getVocListVersion();
            int clientImgVersion = AppSettings.getImgListVersion();

            int servVocVersion = servVersions[0];
            int servImgVersion = servVersions[1];

            String servVoiceListLink = servLinks[0];
            String servImgListLink = servLinks[1];

            // Only a strictly greater server version triggers a download: a server version of 6
            // against a stored 5 downloads, while 5 against 5 skips.
            if (servVocVersion > clientVocVersion) { // need to update
                publishProgress(setting
                        .getString(R.string.s_updateing_voice_info));
                final String tmpPath = AppUtils.createTempFilePath();
                if (ServerApi.downloadFile(servVoiceListLink, tmpPath)) {
                    boolean unzipped = AppUtils.unzipFile(tmpPath,
                            AppUtils.getVoiceHashListDir());
                    // The zip is deleted right after unzipping, whether or not the unzip worked.
                    AppUtils.deleteFile(tmpPath);
                    if (unzipped) {
                        // The stored version advances only after a successful unzip, so a failed
                        // run keeps the old version and the next update tries again.
                        AppSettings.setVocListVersion(servVocVersion);
                        voiceUpdated = true;
                    } else {
                        Log.d("BradeDex",
                                setting.getString(R.string.s_fail_unzip_voice_list));
                        SyncErrorMessages
                                .setError(
                                        setting.getString(R.string.s_fail_unzip_voice_list),
                                        33);
                        // Returning here skips the image list entirely; SyncErrorMessages keeps
                        // the message and code 33 for onPostExecute to show.
                        return false;
                    }
                } else {
                    // Download failures use code 23 and unzip failures code 33, in both the voice
                    // branch and the image branch.
                    SyncErrorMessages
                            .setError(
                                    setting.getString(R.string.s_fail_get_voice_list),
                                    23);
                    Log.d("BradeDex",
                            setting.getString(R.string.s_fail_get_voice_list));
                    return false;
                }
            }

            if (servImgVersion > clientImgVersion) { // need to update
                publishProgress(setting
                        .getString(R.string.s_updateing_image_info));
                final String tmpPath = AppUtils.createTempFilePath();

                if (ServerApi.downloadFile(servImgListLink, tmpPath)) {
                    boolean unzipped = AppUtils.unzipFile(tmpPath,
                            AppUtils.getImageHashListDir());
                    AppUtils.deleteFile(tmpPath);
                    if (unzipped) {
                        AppSettings.setImgListVersion(servImgVersion);
                        imageUpdated = true;
                    } else {
                        Log.d("BradeDex",
                                setting.getString(R.string.s_fail_unzip_image_list));
                        SyncErrorMessages
                                .setError(
                                        setting.getString(R.string.s_fail_unzip_image_list),
                                        33);
                        return false;
                    }
                } else {
                    SyncErrorMessages
                            .setError(
                                    setting.getString(R.string.s_fail_get_image_list),
                                    23);
                    Log.d("BradeDex",
                            setting.getString(R.string.s_fail_get_image_list));
                    return false;
                }
            }

            // Reached when each list is either already current or freshly updated, so true also
            // covers the case where nothing changed.
            ret = true;
        } else /* no networking */{
            ret = false;
        }

        return ret;
    }

    protected void onProgressUpdate(String... msg) {
        // Each publishProgress call passes one string, which replaces the dialog text.
        progressDialog.setMessage(msg[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Dismiss progress dialog
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // In the no-network case this task sets no error, so the detail and code shown are
        // whatever SyncErrorMessages already holds.
        if (!result) {
            Log.d("BradeDex", SyncErrorMessages.getErrorDetail());
            // s_error_code_msg is formatted with the detail string first and the code second.
            final String errorString = String.format(
                    setting.getString(R.string.s_error_code_msg),
                    SyncErrorMessages.getErrorDetail(),
                    SyncErrorMessages.getErrorCode());
            setting.showMessage(setting.getString(R.string.s_fail_update),
                    errorString, false);
        } else {
            // Only lists that were replaced are reloaded from their directories; an unchanged list
            // keeps the data it already has loaded.
            if (voiceUpdated) {
                NoteBookHolder.getNotebook().OpenVocList(
                        AppUtils.getVoiceHashListDir());
            }
            if (imageUpdated) {
                ImageExplanationHolder
                        .getCache()
                        .LoadImgList(AppUtils.getImageHashListDir(),
                                AppSettings.getDefaultNoteType());
            }
            // A success with neither flag set means neither server version was newer than the
            // stored one.
            if (voiceUpdated==false && imageUpdated==false) {
                setting.showMessage(setting.getString(R.string.s_data_is_latest),
                                "", false);
            } else {
                setting.showMessage(setting.getString(R.string.s_data_is_updated),
                                "", false);
            }
        }
    }

};
