// Stand-in for LeanCloud IM v2 AVIMImageMessage: an image message; its file stays where it is and its url is file://.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.io.File;

public class AVIMImageMessage extends AVIMTypedMessage {
    private final File file;

    public AVIMImageMessage(String localPath) {
        file = new File(localPath);
    }

    public String getFileUrl() {
        return "file://" + file.getAbsolutePath();
    }
}
