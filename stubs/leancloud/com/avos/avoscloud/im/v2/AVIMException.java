// Stand-in for LeanCloud IM v2 AVIMException: a failed IM call.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;

public class AVIMException extends AVException {
    public AVIMException(String message) {
        super(message);
    }
}
