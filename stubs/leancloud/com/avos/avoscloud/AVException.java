// Stand-in for LeanCloud's com.avos.avoscloud.AVException: a failed storage or IM call.
package com.avos.avoscloud;

public class AVException extends Exception {
    public AVException(String message) {
        super(message);
    }
}
