/*
 * Static helpers that lay out the app's storage tree under external storage, keyed by the current
 * default note type, and bring it into a usable state. initialize creates the folders, seeds the
 * settings and calls runTypeTrigger. runTypeTrigger extracts the bundled per-language hash lists
 * and the offline notebook list from raw resources, then opens them through the notebook and image
 * caches. Every path getter builds on getBradeDexDir, so changing the default note type moves all
 * of them. The remaining methods are file, network, validation, language-lookup and dialog
 * helpers.
 */
package com.bradedex.voltmemomobile.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.bradedex.voltmemomobile.PackCore.ToolKit;
import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.BradeDexApplication;
import com.bradedex.voltmemomobile.crypto.ZipExtractor;
import com.bradedex.voltmemomobile.holders.ImageExplanationHolder;
import com.bradedex.voltmemomobile.holders.NoteBookHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * Root of all per-language data; e.g. type "en" gives <external storage>/BradeDex/en. Each
     * getter below appends a subfolder ending in "/", so callers can append a file name directly.
     */
    public static String getBradeDexDir() {
        return Environment.getExternalStorageDirectory() + "/BradeDex/" + AppSettings.getDefaultNoteType();
    }

    public static String getVoiceImageDir() {
        return getBradeDexDir() + "/voice/image/";
    }

    public static String getNotebooksDir() {
        return getBradeDexDir() + "/notebooks/";
    }

    public static String getVoiceDir() {
        return getBradeDexDir() + "/voice/";
    }

    public static String getVoiceHashListDir() {
        return getBradeDexDir() + "/voice_hash_list/";
    }

    public static String getBradeDexCacheDir() {
        return getBradeDexDir() + "/cache/";
    }

    /**
     * Nested inside the voice hash list folder, so mkdirs on this path also creates that parent.
     */
    public static String getImageHashListDir() {
        return getBradeDexDir() + "/voice_hash_list/image_hash_list/";
    }

    /**
     * Uses the application's private cache folder rather than the external tree, so temporary
     * files do not depend on external storage being mounted.
     */
    public static String getAppCacheDir() {
        BradeDexApplication app = BradeDexApplication.getInstance();
        File cacheDir = app.getCacheDir();
        return cacheDir.toString();
    }

    /**
     * Only builds a unique path from a random UUID and creates nothing on disk. Callers delete the
     * file once they are done with it, as unzipRawResource and applyUpdateFile do.
     */
    public static String createTempFilePath() {
        String cache_dir = getAppCacheDir();
        File tempFile = new File(cache_dir, "prefix" + UUID.randomUUID());
        return tempFile.getAbsolutePath();
    }

    /**
     * Order matters: the folders exist before anything is extracted, and the settings have
     * defaults before runTypeTrigger reads the note type and its id.
     */
    public static void initialize() {

        ensureDirectories();

        if (!AppSettings.isInitialized())
            AppSettings.initDefaults();
        runTypeTrigger();
    }

    /**
     * Returns the text after the last '/'. With no slash, lastIndexOf gives -1 and the whole
     * string comes back, so both "a/b/c.txt" and "c.txt" give "c.txt".
     */
    public static String getFileName(String path) {
        int pos = path.lastIndexOf('/');
        return path.substring(pos + 1, path.length());
    }

    /**
     * Strips from the last dot only, so "c.tar.gz" gives "c.tar"; a name without a dot is returned
     * unchanged.
     */
    public static String getFileNameWithoutExtension(String path) {
        String filename = getFileName(path);
        int pos = filename.lastIndexOf('.');
        return pos < 0 ? filename : filename.substring(0, pos);
    }

    /**
     * Copies in 1 KB chunks and overwrites an existing destination. Any failure to open, read or
     * write prints the stack trace and returns false.
     */
    public static boolean copyFile(String fromFile, String toFile) {

        InputStream in = null;
        OutputStream out = null;
        try {
            File source = new File(fromFile);
            File newFile = new File(toFile);

            in = new FileInputStream(source);
            out = new FileOutputStream(newFile);

            byte[] buf = new byte[1024];
            int len;
            // A read that returns 0 or -1 ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();

            return true;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // closing again after a successful copy does nothing
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * A missing file counts as already deleted and returns true. False means the delete failed or
     * an exception was thrown.
     */
    public static boolean deleteFile(String fname) {
        boolean ret = false;
        try {
            File file = new File(fname);
            if (!file.exists()) {
                ret = true;
            } else {
                ret = file.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    /**
     * Reports only whether the active network is connected; with no active network the info is
     * null and the result is false.
     */
    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(activity.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Returns false when external storage is not mounted or the root folder cannot be made. The
     * results of creating the sub folders are not checked, so true only vouches for the root.
     */
    public static boolean ensureDirectories() {
        boolean ret = true;
        if (!isSdCardMounted()) {
            Log.d("BradeDex", "SD Card is not exist");
            ret = false;
        } else {
            File bradeDexDir = new File(getBradeDexDir());
            // Without the root folder no sub folder is created and the method fails
            boolean rootReady = true;
            if (!bradeDexDir.exists())
                rootReady = bradeDexDir.mkdirs();
            ret = rootReady;
            if (rootReady) {
                File notebookDir = new File(getNotebooksDir());
                if (!notebookDir.exists())
                    notebookDir.mkdirs();

                File voiceDir = new File(getVoiceDir());
                if (!voiceDir.exists())
                    voiceDir.mkdirs();
                File voiceImgDir = new File(getVoiceImageDir());
                if (!voiceImgDir.exists())
                    voiceImgDir.mkdirs();

                File voiceHashListDir = new File(getVoiceHashListDir());
                if (!voiceHashListDir.exists())
                    voiceHashListDir.mkdirs();

                File cacheDir = new File(getBradeDexCacheDir());
                if (!cacheDir.exists())
                    cacheDir.mkdirs();

                File imageHashListDir = new File(getImageHashListDir());
                if (!imageHashListDir.exists())
                    imageHashListDir.mkdirs();
            }
        }
        return ret;
    }

    /**
     * Picks the bundled resources that match the default note type. The voice and image hash list
     * archives are unzipped into their folders, and the offline notebook list is copied as-is into
     * the cache folder. An unknown type is only logged. Failures inside the helpers are logged
     * there, and this method returns true on every path.
     */
    public static boolean installLanguageResources() {
        String type = AppSettings.getDefaultNoteType();
        if(type.equals("en")) {
            unzipRawResource(R.raw.en_voice_hash_list, getVoiceHashListDir());
            unzipRawResource(R.raw.en_image_hash_list, getImageHashListDir());
            extractRawResource(R.raw.offline_en_nbklist, getBradeDexCacheDir() + "/offline_en_nbklist.dat");
        }
        else if (type.equals("fr")) {
            unzipRawResource(R.raw.fr_voice_hash_list, getVoiceHashListDir());
            unzipRawResource(R.raw.fr_image_hash_list, getImageHashListDir());
            extractRawResource(R.raw.offline_fr_nbklist, getBradeDexCacheDir() + "/offline_fr_nbklist.dat");
        }
        else if (type.equals("jpn")) {
            unzipRawResource(R.raw.jpn_voice_hash_list, getVoiceHashListDir());
            unzipRawResource(R.raw.jpn_image_hash_list, getImageHashListDir());
            extractRawResource(R.raw.offline_jpn_nbklist, getBradeDexCacheDir() + "/offline_jpn_nbklist.dat");
        }
        else if (type.equals("rus")) {
            unzipRawResource(R.raw.rus_voice_hash_list, getVoiceHashListDir());
            unzipRawResource(R.raw.rus_image_hash_list, getImageHashListDir());
            extractRawResource(R.raw.offline_rus_nbklist, getBradeDexCacheDir() + "/offline_rus_nbklist.dat");
        }
        else if (type.equals("de")) {
            unzipRawResource(R.raw.de_voice_hash_list, getVoiceHashListDir());
            unzipRawResource(R.raw.de_image_hash_list, getImageHashListDir());
            extractRawResource(R.raw.offline_de_nbklist, getBradeDexCacheDir() + "/offline_de_nbklist.dat");
        }
        else {
            Log.d("BradeDex", "Error nbType: " + type);
        }
        return true;
    }

    public static boolean fileExists(String filepath) {
        File file = new File(filepath);
        return file.exists();
    }

    /**
     * Only MEDIA_MOUNTED counts, so storage mounted read-only is treated as not mounted.
     */
    public static boolean isSdCardMounted() {
        String extStorageState = Environment.getExternalStorageState();
        return extStorageState.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * lastModified is in milliseconds and is divided down to whole seconds before the int cast; a
     * missing file gives 0.
     */
    public static int getFileModifiedTime(String filename) {
        File f = new File(filename);
        return (int) (f.lastModified() / 1000);
    }

    /**
     * Calls ensureDirectories again so extraction has its target folders even when this method is
     * called on its own.
     */
    public static boolean prepareData() {
        ensureDirectories();
        installLanguageResources();

        return true;
    }

    /**
     * Passes the current note type id to ToolKit and makes sure the bundled data is extracted. It
     * then opens the voice and image data for that type; the opens come last so they see the
     * freshly extracted files.
     */
    public static void runTypeTrigger() {
        Log.d("BradeDex", "Trigger type action for " + AppSettings.getDefaultNoteType());
        ToolKit.SetDefaultNoteTypeID(AppSettings.getDefaultNoteTypeId());

        // The prepared flag stops this extraction from repeating on later runs.
        if (!AppSettings.isPrepared()) {
            prepareData();
            AppSettings.setPrepared(true);
        }

        // A voice hash count of zero forces a second extraction and resets both stored list
        // versions to 0.
        if (NoteBookHolder.getNotebook().HashVoiceCount() == 0) {
            prepareData();
            AppSettings.setVocListVersion(0);
            AppSettings.setImgListVersion(0);
        }

        NoteBookHolder.getNotebook().SetVoiceDir(getVoiceDir());
        NoteBookHolder.getNotebook().AjustDefaultLanguageVoice();
        openImageData();
        openVoiceList();
        loadImageList();
    }

    /**
     * The name joins the image folder and the note type; e.g. type "fr" opens <image
     * dir>image_fr-999.vfo.cache, and the folder already ends with "/". A failure is logged and
     * returned as false.
     */
    public static boolean openImageData() {
        String data_file_name = String.format("%simage_%s-999.vfo.cache", getVoiceImageDir(), AppSettings.getDefaultNoteType());
        boolean ret = ImageExplanationHolder.getCache().OpenData(data_file_name);
        if (ret == false) {
            Log.d("BradeDex", "Fail to open image data: " + data_file_name);
        }
        return ret;
    }

    public static void openVoiceList() {
        NoteBookHolder.getNotebook().OpenVocList(getVoiceHashListDir());
    }

    public static void loadImageList() {
        ImageExplanationHolder.getCache().LoadImgList(getImageHashListDir(), AppSettings.getDefaultNoteType());
    }

    /**
     * Any exception from ZipExtractor is logged and turned into false.
     */
    public static boolean unzipFile(String zipFile, String outputDir) {
        boolean result = false;
        try {
            ZipExtractor extractor = new ZipExtractor(zipFile, outputDir);
            extractor.extract();
            result = true;
        } catch (Exception e) {
            Log.d("BradeDex", "unzip error: " + e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Copies the raw resource byte for byte without unzipping it; any exception is logged and
     * returns false.
     */
    public static boolean extractRawResource(int res_id, String output_path) {
        boolean ret = false;
        try {
            File dest = new File(output_path);
            writeStreamToFile(BradeDexApplication.getInstance().getResources().openRawResource(res_id), dest);
            ret = true;
        } catch (Exception e) {
            Log.d("BradeDex", "unzip error: " + e.getMessage());
        }
        return ret;
    }

    /**
     * ZipExtractor takes a file path, so the raw resource is first copied to a temp file in the
     * app cache. The temp file is deleted whether extraction succeeded or not.
     */
    public static boolean unzipRawResource(int res_id, String outputDir) {
        boolean ret = false;
        String temp_file_path = createTempFilePath();
        try {
            File dst = new File(temp_file_path);
            writeStreamToFile(BradeDexApplication.getInstance().getResources().openRawResource(res_id), dst);
            ZipExtractor extractor = new ZipExtractor(temp_file_path, outputDir);
            extractor.extract();
            ret = true;
        } catch (Exception e) {
            Log.d("BradeDex", "unzip error: " + e.getMessage());
            ret = false;
        }
        deleteFile(temp_file_path);
        return ret;
    }

    /**
     * Closes the input stream as well as the output, so callers hand over ownership of the stream
     * they pass in. A read or write error is logged and rethrown.
     */
    private static void writeStreamToFile(InputStream input, File dest) throws IOException {
        int read;
        byte[] buffer = new byte[1024];

        OutputStream output = null;
        try {
            output = new FileOutputStream(dest);
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
        } catch (Exception e) {
            Log.d("Utils.downloadFile()", e.getMessage());
            // the caller reports the failure
            throw e;
        } finally {
            input.close();
            if (output != null)
                output.close();
        }
    }

    public static boolean isValidEmail(String email) {
        String rgx = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        Pattern pattern = Pattern.compile(rgx, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * True when no character outside ASCII letters and digits is found. An empty string therefore
     * counts as alphanumeric, unlike isAlphabetic, which needs at least one letter.
     */
    public static boolean isAlphanumeric(String input) {
        String nonAlphanumericRegex = "[^a-zA-Z0-9]";
        Pattern p = Pattern.compile(nonAlphanumericRegex);
        return !p.matcher(input).find();
    }

    public static boolean isAlphabetic(String input) {
        return input.matches("[a-zA-Z]+");
    }

    /**
     * Unknown types fall back to a fixed "Error Language" text rather than a string resource.
     */
    public static String getLanguageDisplayName(String nb_type) {
        String ret = "Error Language";
        if (nb_type.equals("en"))
            ret = BradeDexApplication.getInstance().getString(R.string.language_display_english);
        else if (nb_type.equals("fr"))
            ret = BradeDexApplication.getInstance().getString(R.string.language_display_french);
        else if (nb_type.equals("jpn"))
            ret = BradeDexApplication.getInstance().getString(R.string.language_display_japanese);
        else if (nb_type.equals("rus"))
            ret = BradeDexApplication.getInstance().getString(R.string.language_display_russian);
        else if (nb_type.equals("de"))
            ret = BradeDexApplication.getInstance().getString(R.string.language_display_german);
        return ret;
    }

    /**
     * Unknown types fall back to the English flag, the same as "en".
     */
    public static int getLanguageFlagResId(String nb_type) {
        int res_id = R.drawable.en_flag;
        if (nb_type.equals("en"))
            res_id = R.drawable.en_flag;
        else if (nb_type.equals("fr"))
            res_id = R.drawable.fr_flag;
        else if (nb_type.equals("jpn"))
            res_id = R.drawable.jpn_flag;
        else if (nb_type.equals("rus"))
            res_id = R.drawable.rus_flag;
        else if (nb_type.equals("de"))
            res_id = R.drawable.de_flag;
        return res_id;
    }

    public static String getLanguageSettingName(String nb_type) {
        String ret = "Error";
        if (nb_type.equals("en"))
            ret = BradeDexApplication.getInstance().getString(R.string.setting_display_english);
        else if (nb_type.equals("fr"))
            ret = BradeDexApplication.getInstance().getString(R.string.setting_display_french);
        else if (nb_type.equals("jpn"))
            ret = BradeDexApplication.getInstance().getString(R.string.setting_display_japanese);
        else if (nb_type.equals("rus"))
            ret = BradeDexApplication.getInstance().getString(R.string.setting_display_russian);
        else if (nb_type.equals("de"))
            ret = BradeDexApplication.getInstance().getString(R.string.setting_display_german);
        return ret;
    }

    /**
     * The dialog is built on activityToFinish, so it needs an Activity even when needFinish is
     * false. A null or empty message leaves just the title. OK finishes the activity only when
     * needFinish is set.
     */
    public static void showMessageDialog(String title, String message, boolean needFinish, Activity activityToFinish) {
        AlertDialog.Builder messageBox = new AlertDialog.Builder(activityToFinish);
        if (message != null && message.length() > 0)
            messageBox.setMessage(message);
        messageBox.setTitle(title);
        messageBox.setPositiveButton("OK", new FinishOnClickListener(needFinish, activityToFinish));
        messageBox.setCancelable(true);
        messageBox.create().show();
    }

    /**
     * Rounds to nearest by adding 0.5 before truncating; e.g. density 1.5 with 3 dp gives 4.5 +
     * 0.5 = 5 px, and density 2.0 with 10 dp gives 20.5, truncated to 20 px.
     */
    public static int dpToPx(int dp) {
        Resources r = BradeDexApplication.getInstance().getResources();
        float px = r.getDisplayMetrics().density * dp + 0.5f;
        return (int) px;
    }

    /**
     * The title adds the setting name of the current default note type. The purchase button hands
     * off to PurchaseOnClickListener, and Cancel only dismisses the dialog.
     */
    public static void showPurchaseDialog(final Context activityToContext) {
        AlertDialog.Builder messageBox = new AlertDialog.Builder(activityToContext);
        String purchase_str = activityToContext.getString(R.string.purchase);
        String s_goto_website_to_purchase = activityToContext.getString(R.string.s_goto_website_to_purchase);
        String s_if_purchased_login_setting = activityToContext.getString(R.string.s_if_purchased_login_setting);
        String cancel_btn_str = activityToContext.getString(R.string.cancel_btn);
        String purchase_btn_str = activityToContext.getString(R.string.purchase);
        String language_display_setting_string = AppUtils.getLanguageSettingName(AppSettings.getDefaultNoteType());
        messageBox.setTitle(purchase_str + " " + language_display_setting_string);
        messageBox.setMessage(s_goto_website_to_purchase + "\n" + s_if_purchased_login_setting);
        messageBox.setPositiveButton(purchase_btn_str, new PurchaseOnClickListener(activityToContext));

        messageBox.setNegativeButton(cancel_btn_str, new DismissOnClickListener());
        messageBox.setCancelable(true);
        messageBox.create().show();
    }
}
