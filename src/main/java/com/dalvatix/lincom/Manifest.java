/*
 * Declares, as a string constant, the name of the app's custom permission for receiving messages.
 */
package com.dalvatix.lincom;

public final class Manifest {
  public static final class permission {
    public static final String RECEIVE_MSG="com.dalvatix.lincom.permission.RECEIVE_MSG";
  }
}
