/*
 * Looks up a shared notebook on the sync server from a share tag. fetchShareInfo clears its result
 * fields and the global error in SyncErrorMessages, posts a signed form and reads the XML answer
 * by XPath. The getters return the values of the last successful call, or empty strings after a
 * failed one. The two list version fields are not cleared at the start, so they keep earlier
 * values when a call fails.
 */
package com.bradedex.voltmemomobile.support;

import android.util.Log;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class ShareInfoFetcher {
    private int errorCode;
    private String notebookName;
    private String notebookDescription;
    private String downloadUrl;
    private String shareId;
    private String noteType;
    private int vclistVersion;
    private int imglistVersion;

    /**
     * Returns true only when the status is "succ", a share id is present and both version numbers
     * parse. A null response returns false with the error left cleared. A non-success answer
     * records the server's msg and code, and a missing share id records code 22. Any XML or number
     * error records code 33.
     */
    public boolean fetchShareInfo(String shareTag, String mkey) {
        boolean ret = false;
        errorCode = 0;
        SyncErrorMessages.setError("", 0);
        downloadUrl = "";
        shareId = "";
        notebookName = "";
        notebookDescription = "";
        noteType = "";
        // The signature covers mkey followed by the share tag; mkey itself is sent Base64-encoded.
        String sign = RequestSigner.sign(mkey + shareTag);

        List<NameValuePair> params = new ArrayList<NameValuePair>(4);
        params.add(new BasicNameValuePair("cmd", "quest_share_info"));
        params.add(new BasicNameValuePair("share_tag", shareTag));
        params.add(new BasicNameValuePair("mkey", ServerApi.toBase64(mkey)));
        params.add(new BasicNameValuePair("sign", sign));

        String ret_str = ServerApi.postForm(params, "http://sync.service.example/public/");
        if (ret_str != null) {
            try {
                InputSource inputSource = new InputSource(new StringReader(ret_str));
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(inputSource);
                XPath engine = XPathFactory.newInstance().newXPath();

                String stat_str = engine.evaluate("/ans/stat", doc);
                if (!stat_str.equals("succ")) {
                    String msg_str = engine.evaluate("/ans/msg", doc);
                    String code_str = engine.evaluate("/ans/code", doc);
                    // A code that is not a number throws here and ends in the catch below with
                    // code 33 instead.
                    SyncErrorMessages.setError("Get share fail: " + msg_str, Integer.parseInt(code_str));
                    Log.d("BradeDex", msg_str);
                } else {
                    String share_id_str = engine.evaluate("/ans/share_id", doc);
                    if (share_id_str.length() <= 0) {
                        // errorCode is set only here; success and the other failures leave it at
                        // 0.
                        errorCode = 22;
                        SyncErrorMessages.setError("Error Share code", 22);
                    } else {
                        String book_name_str = engine.evaluate("/ans/notebook_name", doc);
                        String book_desc_str = engine.evaluate("/ans/notebook_description", doc);
                        String download_url_str = engine.evaluate("/ans/download_url", doc);
                        String input_note_type_str = engine.evaluate("/ans/note_type", doc);
                        String voclist_version_str = engine.evaluate("/ans/voclist_version", doc);
                        String imglist_version_str = engine.evaluate("/ans/imglist_version", doc);
                        // Both versions are parsed before any field is assigned, so a bad number
                        // leaves every string field at its cleared value.
                        int vm_version = Integer.parseInt(voclist_version_str);
                        int im_version = Integer.parseInt(imglist_version_str);
                        shareId = share_id_str;
                        notebookName = book_name_str;
                        notebookDescription = book_desc_str;
                        downloadUrl = download_url_str;
                        noteType = input_note_type_str;
                        vclistVersion = vm_version;
                        imglistVersion = im_version;
                        ret = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                SyncErrorMessages.setError("Decipher xml error: " + e.getMessage(), 33);
            }
        }
        return ret;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getNotebookName() {
        return notebookName;
    }

    public String getNotebookDescription() {
        return notebookDescription;
    }
}
