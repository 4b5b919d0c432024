// Stand-in for LeanCloud's com.avos.avoscloud.SaveCallback: told on the main looper when a save ends.
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
