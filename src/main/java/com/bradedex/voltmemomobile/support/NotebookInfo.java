package com.bradedex.voltmemomobile.support;

public class NotebookInfo {
    private String notebook_id;
    private String notebook_name;
    private String download_url;
    private String keywords;

    public NotebookInfo(String id, String name, String keywords, String download_url) {
        setNotebookId(id);
        setNotebookName(name);
        setKeywords(keywords);
        setDownloadUrl(download_url);
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getDownloadUrl() {
        return download_url;
    }

    public void setDownloadUrl(String url) {
        this.download_url = url;
    }

    /**
     * gets the current notebook Id
     *
     * @return The current notebook Id
     */
    public String getNotebookId() {
        return notebook_id;
    }

    /**
     * set the current notebook Id
     *
     * @param bookId Sets the current notebook ID
     */
    public void setNotebookId(String bookId) {
        this.notebook_id = bookId;
    }

    /**
     * gets the current notebook name
     *
     * @return The current notebook Name
     */
    public String getNotebookName() {
        return notebook_name;
    }

    /**
     * sets the current notebook Name
     *
     * @param nbName The current notebook name to set
     */
    public void setNotebookName(String nbName) {
        this.notebook_name = nbName;
    }
}
