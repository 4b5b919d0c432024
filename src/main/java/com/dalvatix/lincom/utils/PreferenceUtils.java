/*
 * Wraps KJFrame's PreferenceHelper to read and write login and app state. Apart from the
 * first-page entry, every value lives in the one preference file named by
 * Constant.PREFERENCE_NAME, each under its own key from Constant. A getter and its setter must
 * therefore use the same key constant to see the same value.
 */
package com.dalvatix.lincom.utils;

import android.content.Context;

import org.kymjs.kjframe.utils.PreferenceHelper;

public class PreferenceUtils {
    public static String getFirstpageFilename(Context context,String defValue) {
        // Passes FIRSTPAGEFILE_NAME where the other readers pass PREFERENCE_NAME, and defValue
        // where they pass a key, with null last. The setter writes value under a key equal to
        // itself, so a stored name is found only when that same string is passed here.
        return PreferenceHelper.readString(context,Constant.FIRSTPAGEFILE_NAME,defValue,null);
    }

    public static void setFirstpageFilename(Context context,String value){
        PreferenceHelper.write(context,Constant.FIRSTPAGEFILE_NAME,value,value);
    }

    public static String getToken(Context context) {
        // The token is stored under the X_AUTH_TOKEN key; as in the device id and account readers,
        // null is the last argument.
        return PreferenceHelper.readString(context,Constant.PREFERENCE_NAME,Constant.X_AUTH_TOKEN,null);
    }

    public static void setToken(Context context,String token){
        PreferenceHelper.write(context,Constant.PREFERENCE_NAME,Constant.X_AUTH_TOKEN,token);
    }

    public static String getLinconDeviceId(Context context) {
        return PreferenceHelper.readString(context,Constant.PREFERENCE_NAME,Constant.LINCON_DEVICE_UUID,null);
    }

    public static void setLinconDeviceId(Context context,String value){
        PreferenceHelper.write(context,Constant.PREFERENCE_NAME,Constant.LINCON_DEVICE_UUID,value);
    }

    public static String getAccid(Context context) {
        return PreferenceHelper.readString(context,Constant.PREFERENCE_NAME,Constant.ACCOUNT,null);
    }

    public static void setAccid(Context context,String value){
        PreferenceHelper.write(context,Constant.PREFERENCE_NAME,Constant.ACCOUNT,value);
    }



    public static int getUnreadNum(Context context) {
        // readInt is called without a fallback argument, so the result for a key never written is
        // whatever PreferenceHelper returns by default.
        return PreferenceHelper.readInt(context,Constant.PREFERENCE_NAME,Constant.UNREAD);
    }

    public static void setUnreadNum(Context context,int value){
        PreferenceHelper.write(context,Constant.PREFERENCE_NAME,Constant.UNREAD,value);
    }

    public static void setGrpUpdate(Context context,int value){
        PreferenceHelper.write(context,Constant.PREFERENCE_NAME,Constant.GRP_UPDATE,value);
    }

    public static int getGrpUpdate(Context context) {
        return PreferenceHelper.readInt(context,Constant.PREFERENCE_NAME,Constant.GRP_UPDATE);
    }

    public static String getPhone(Context context) {
        return PreferenceHelper.readString(context,Constant.PREFERENCE_NAME,Constant.PHONE);
    }

    public static void setPhone(Context context,String value){
        PreferenceHelper.write(context,Constant.PREFERENCE_NAME,Constant.PHONE,value);
    }
    public static String getPassword(Context context) {
        return PreferenceHelper.readString(context,Constant.PREFERENCE_NAME,Constant.PASSWORD);
    }

    public static void setPassword(Context context,String value){
        PreferenceHelper.write(context,Constant.PREFERENCE_NAME,Constant.PASSWORD,value);
    }

    public static void setUerId(Context context,String value){
        PreferenceHelper.write(context,Constant.PREFERENCE_NAME,Constant.USER_ID,value);
    }

    public static String getUerId(Context context) {
        return PreferenceHelper.readString(context,Constant.PREFERENCE_NAME,Constant.USER_ID);
    }

    public static void setLogoutStatus(Context context,boolean value){
        PreferenceHelper.write(context,Constant.PREFERENCE_NAME,Constant.ISLOGOUT,value);
    }

    public static boolean getLogoutStatus(Context context) {
        // Passes true as the fallback for when ISLOGOUT was never written.
        return PreferenceHelper.readBoolean(context,Constant.PREFERENCE_NAME,Constant.ISLOGOUT, true);
    }


}
