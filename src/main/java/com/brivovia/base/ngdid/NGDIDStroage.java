package com.brivovia.base.ngdid;

import android.content.Context;

import java.io.File;

/**
 * Keeps the NGDID under one key in an NGDIDConfigFile in the app's files directory.
 */
class NGDIDStroage {
    private static final String FILE_NAME = "ngdid.cfg";
    private static final String KEY_NGDID = "ngdid";

    private static NGDIDStroage mInstance = null;

    private NGDIDStroage() {
    }

    public static synchronized NGDIDStroage getInstance() {
        if (null == mInstance) {
            mInstance = new NGDIDStroage();
        }
        return mInstance;
    }

    /**
     * Null without a context, so every call below then does nothing.
     */
    private String getFilePath() {
        Context context = NGDIDGenerator.getInstance().getContext();
        return null != context ? new File(context.getFilesDir(), FILE_NAME).getPath() : null;
    }

    /**
     * Returns null where there is no file or no stored ID.
     */
    public String get() {
        NGDIDConfigFile file = NGDIDConfigFile.open(getFilePath());
        return null != file ? file.getString(KEY_NGDID) : null;
    }

    /**
     * Opens the file, or creates it the first time.
     */
    public boolean save(String ngdid) {
        String path = getFilePath();
        NGDIDConfigFile file = NGDIDConfigFile.open(path);
        if (null == file) {
            file = NGDIDConfigFile.create(path);
        }
        return null != file && file.putString(KEY_NGDID, ngdid);
    }

    public void clear() {
        NGDIDConfigFile.clear(getFilePath());
    }
}
