/*
 * Finds and creates files in the current activity's private files directory and reads a whole text
 * file into one string. The constructor uses the current activity, so one must exist when a
 * FileStore is made.
 */
package account;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import app.base.BaseActivity;

public class FileStore {

    /**
     * Set once by the constructor; every file from getOrCreateFile lives here.
     */
    public File dir;

    public FileStore() {
        dir = BaseActivity.getCurrentActivity().getFilesDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public File getOrCreateFile(String filename) {
        File file = new File(dir, filename);
        if (!file.exists()) {
            try {
                // A failure here is only logged, so the returned File may not exist; reading it
                // then throws FileNotFoundException inside readFile, which returns "".
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Line breaks are dropped, so lines "a" and "b" give "ab"; on an IOException the text read so
     * far is returned, or "" if the file cannot be opened.
     */
    public static String readFile(File file) {
        BufferedReader reader = null;
        String laststr = "";
        try {
            reader = new BufferedReader(new FileReader(file));

            String tempString;
            while ((tempString = reader.readLine()) != null) {
                laststr += tempString;
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return laststr;
    }
}
