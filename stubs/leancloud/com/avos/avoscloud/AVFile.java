// Stand-in for LeanCloud's com.avos.avoscloud.AVFile: the bytes are kept under the app's files folder, the url is file://.
package com.avos.avoscloud;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class AVFile {
    private final String name;
    private final byte[] data;
    private String url;

    public AVFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    /**
     * LeanCloud's AVFile.save uploads to cloud storage; this stub only writes a local file.
     */
    public void save() throws AVException {
        File file = new File(new File(AVOSCloud.context.getFilesDir(), "avfiles"), UUID.randomUUID() + "-" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            throw new AVException(e.getMessage());
        }
        url = "file://" + file.getAbsolutePath();
    }

    public String getUrl() {
        return url;
    }
}
