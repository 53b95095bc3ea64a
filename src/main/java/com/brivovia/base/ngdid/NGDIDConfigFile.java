package com.brivovia.base.ngdid;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stores up to ten key=value lines in a plain text file. Every read and write reopens the file, so
 * nothing is cached between calls.
 */
class NGDIDConfigFile {
    /**
     * This is the most distinct keys allowed in the file. putString refuses a new key once the
     * file holds this many.
     */
    private static final int CONFIG_KEY_MAX_COUNT = 10;
    
    private String          mFilePath             = null;
    
    private NGDIDConfigFile(String filePath) {
        mFilePath = filePath;
    }

    /**
     * Returns a handle only when this call creates the file. It returns null for an empty path, a
     * file that already exists, or a failed creation. Missing parent directories are made first
     * because createNewFile fails without them.
     */
    public static NGDIDConfigFile create(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (!file.exists()) {
                File parent = file.getParentFile();
                if (null != parent
                        && (!parent.isDirectory() || !parent.exists())) {
                    parent.mkdirs();
                }
                try {
                    if (file.createNewFile()) {
                        return new NGDIDConfigFile(filePath);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    
    /**
     * Returns a handle only for an existing regular file. A directory at the path yields null.
     */
    public static NGDIDConfigFile open(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                return new NGDIDConfigFile(filePath);
            }
        }
        return null;
    }
    
    /**
     * Wraps the path in a throwaway instance. An empty or null path makes this return false.
     */
    public static boolean exists(String filePath) {
        return new NGDIDConfigFile(filePath).exists();
    }
    
    /**
     * An empty or null path makes this do nothing.
     */
    public static void delete(String filePath) {
        new NGDIDConfigFile(filePath).delete();
    }
    
    public static void clear(String filePath) {
        new NGDIDConfigFile(filePath).clear();
    }
    
    /**
     * Rewrites the whole file with this key on the first line. Returns false for an empty key or
     * value, or for a new key when the file already holds ten distinct keys. Lines without '=' are
     * dropped by the rewrite. If the file cannot be read, the rewrite keeps only the new entry.
     */
    public boolean putString(String key, String value) {
        assert !TextUtils.isEmpty(mFilePath);
        
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            HashMap<String, String> keyValuePairs = new HashMap<String, String>();
            BufferedReader fins = null;
            try {
                fins = new BufferedReader(new FileReader(mFilePath));
                String line;
                while (null != (line = fins.readLine())) {
                    // Only the first '=' splits the line, so values may contain '=' but keys
                    // cannot. For example, "a=b=c" gives key "a" and value "b=c".
                    int indexSplit = line.indexOf('=');
                    if (-1 != indexSplit) {
                        keyValuePairs.put(line.substring(0, indexSplit), line.substring(indexSplit + 1));
                        // The count is checked after each put. With ten distinct keys read, an
                        // eleventh aborts before anything is written. Repeated keys do not raise
                        // the count; the last occurrence wins. The new key is counted below.
                        if (keyValuePairs.size() > CONFIG_KEY_MAX_COUNT) {
                            return false;
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != fins) {
                    try {
                        fins.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Removing the old entry stops the key appearing twice once it is written at the top.
            keyValuePairs.remove(key);
            // Counting the new key, the file may hold at most ten keys.
            if (keyValuePairs.size() >= CONFIG_KEY_MAX_COUNT) {
                return false;
            }
            
            // The new entry is written first, followed by the remaining entries
            BufferedWriter fouts = null;
            try {
                // FileWriter truncates on open, so from here on the earlier contents exist only in
                // keyValuePairs.
                fouts = new BufferedWriter(new FileWriter(mFilePath));
                fouts.write(key + '=' + value);
                fouts.newLine();
                // HashMap order is unspecified, so only the new key's position at the top is
                // fixed.
                for (Iterator<Map.Entry<String, String>> it = keyValuePairs.entrySet().iterator(); it.hasNext();) {
                    Map.Entry<String, String> entry = it.next();
                    fouts.write(entry.getKey() + '=' + entry.getValue());
                    fouts.newLine();
                }
                // Flushed here, so a failed write returns false instead of being lost in close.
                fouts.flush();
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != fouts) {
                    try {
                        fouts.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * Returns the value from the first line whose key matches exactly. Returns null for an empty
     * key, no match, or an unreadable file. putString writes the newest key first, so the first
     * match is the latest value.
     */
    public String getString(String key) {
        assert !TextUtils.isEmpty(mFilePath);
        
        if (!TextUtils.isEmpty(key)) {
            BufferedReader fins = null;
            try {
                fins = new BufferedReader(new FileReader(mFilePath));
                String line;
                while (null != (line = fins.readLine())) {
                    int indexSplit = line.indexOf('=');
                    if (-1 != indexSplit) {
                        if (line.substring(0, indexSplit).equals(key)) {
                            return line.substring(indexSplit + 1);
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != fins) {
                    try {
                        fins.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        return null;
    }
    
    public boolean exists() {
        if (!TextUtils.isEmpty(mFilePath)) {
            File file = new File(mFilePath);
            return file.exists();
        }
        return false;
    }

    /**
     * Only a regular file is removed; a directory at the path is left alone.
     */
    public void delete() {
        if (!TextUtils.isEmpty(mFilePath)) {
            File file = new File(mFilePath);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
    }
    
    /**
     * Empties the file but keeps it, so exists() still returns true afterwards.
     */
    public void clear() {
        if (!TextUtils.isEmpty(mFilePath)) {
            File file = new File(mFilePath);
            if (file.exists() && file.isFile()) {
                // Opening the file for writing truncates it
                FileOutputStream fouts = null;
                try {
                    fouts = new FileOutputStream(mFilePath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (null != fouts) {
                        try {
                            fouts.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
    
}
