/*
 * Singleton that stores small JSON text files in a FileStore directory: user info, a uuid and a
 * login flag. The FileStore is made lazily through store(), since no activity may exist when the
 * enum loads. Each reader parses the whole file as one JSON object and falls back to null or -1
 * when the file is empty, malformed or missing the key.
 */
package account;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.json.JSONObject;

import app.base.BaseActivity;

public enum UserStorage {
    INSTANCE;

    /**
     * Null until a current activity exists; code inside the class reads it through store().
     */
    public FileStore store;

    UserStorage() {
        // Without a current activity yet, the store is made on first use instead.
        if (BaseActivity.getCurrentActivity() != null) {
            store = new FileStore();
        }
    }

    /**
     * Synchronized so that two first callers cannot each create a store.
     */
    private synchronized FileStore store() {
        if (store == null) {
            store = new FileStore();
        }
        return store;
    }

    /**
     * Replaces the whole file with contents plus a line separator. readFile drops line breaks, so
     * "{\"a\":1}" reads back unchanged, but contents that span several lines come back joined.
     */
    public void writeFile(String fileName, String contents) {
        synchronized (this) {
            try {
                File file = store().getOrCreateFile(fileName);
                FileWriter fileWriter = new FileWriter(file);
                PrintWriter out = new PrintWriter(fileWriter);
                out.write(contents);
                out.println();
                fileWriter.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public synchronized String getUuid() {
        // An empty file, non-JSON text or a missing "uuid" key gives null.
        String str = FileStore.readFile(store().getOrCreateFile("ralbetec_uuid"));
        try {
            JSONObject obj = new JSONObject(str);
            return obj.getString("uuid");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An empty or new file yields null, since "" is not valid JSON; so does a first use with no
     * current activity yet.
     */
    public synchronized JSONObject readUserInfo() {
        try {
            String userInfo = FileStore.readFile(store().getOrCreateFile("ralbetec_storage_userinfo"));
            if (userInfo != null) {
                return new JSONObject(userInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the stored "isLogin" integer, or -1 when the file is empty, not JSON, or lacks that
     * key.
     */
    public int getLoginStatus() {
        String loginStatus = FileStore.readFile(store().getOrCreateFile("ralbetec_login"));
        try {
            JSONObject jsObject = new JSONObject(loginStatus);
            return jsObject.getInt("isLogin");
        } catch (Exception e) {
            return -1;
        }
    }


}
