// Stands in for KJFrame's org.kymjs.kjframe.utils.FileUtils: folders on external storage, deleting files.
package org.kymjs.kjframe.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /** The folder of that name on external storage, created if absent. */
    public static File getSaveFolder(String folderName) {
        File folder = new File(Environment.getExternalStorageDirectory(), folderName);
        folder.mkdirs();
        return folder;
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }
}
