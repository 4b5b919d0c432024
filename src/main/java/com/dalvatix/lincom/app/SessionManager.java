/*
 * Holds one process-wide session object that carries the current doctor's profile.
 * initialized(Context) creates it and getInstance() returns it, throwing until that call has
 * happened. refreshDoctorInfo requests the profile over HTTP, parses the JSON reply into a
 * DoctorInfo, stores it here and saves its id to preferences. It then starts the chat and push
 * managers with that id.
 */
package com.dalvatix.lincom.app;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.chat.control.ChatManager;
import com.dalvatix.lincom.chat.service.PushManager;
import com.dalvatix.lincom.domain.DoctorInfo;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.PreferenceUtils;
import com.dalvatix.lincom.utils.VolleyHttp;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 管理session的类
 * 保存当前医生信息
 */
public class SessionManager {

    /**
     * Null until a refresh succeeds or setDoctorInfo is called, so readers of getDoctorInfo must
     * allow for null.
     */
    private DoctorInfo doctorInfo;

    /**
     * Set only by the Context constructor; the refresh callback uses it to write preferences and
     * to start push.
     */
    Context context;

    private static SessionManager instance;

    /**
     * Throws instead of creating lazily, because building the instance needs a Context that only
     * initialized supplies.
     */
    public static synchronized SessionManager getInstance() {
        if (null == instance) {
            throw new RuntimeException(
                    "Please call initialized(Context) to initialize SessionManager.");
        }
        return instance;
    }


    /**
     * The result arrives asynchronously in the listener below, so the profile is not yet set when
     * this method returns.
     */
    public void refreshDoctorInfo() {
        VolleyHttp.getInstance().get(Constant.GET_ME_URL, true, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                KJLoger.debug("log:" + response.toString());
                try {
                    JSONObject obj = new JSONObject(response);
                    int status = obj.optInt("status");
                    // Status 0 is treated as success; any other status shows the server's
                    // "message" text as a toast and leaves the session unchanged.
                    if (status == 0) {
                        SessionManager.getInstance().setDoctorInfo(
                                JSON.parseObject(obj.getString("data"), DoctorInfo.class));
                        // The id is stored as a string by appending "" to it, which is the same
                        // form passed to the chat manager.
                        PreferenceUtils.setUerId(context, SessionManager
                                .getInstance().getDoctorInfo().getId() + "");
                        //初始化im系统
                        if (SessionManager.getInstance() != null && SessionManager.getInstance().getDoctorInfo() != null) {
                            // This runs after setDoctorInfo because it reads the id back through
                            // getInstance().
                            ChatManager.getInstance().setupManagerWithUserId(
                                    SessionManager.getInstance().getDoctorInfo().getId() + "");
                            PushManager.getInstance().init(context);
                        }

                    } else {

                        ViewInject.toast(obj.getString("message"));
                    }
                } catch (JSONException e) {
                    // A malformed body, or a missing "data" or "message" key, ends up here and
                    // only prints the trace.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged; the existing profile is kept.
                KJLoger.debug("log:" + error.toString());
            }
        }, null);
    }

    /**
     * Each call replaces the instance, which drops any doctor info already stored.
     */
    public static void initialized(Context context) {
        instance = new SessionManager(context);
    }

    private SessionManager(Context context) {
        this.context = context;
    }

    private SessionManager(){

    }

    public DoctorInfo getDoctorInfo() {
        return doctorInfo;
    }

    public void setDoctorInfo(DoctorInfo doctorInfo) {
        this.doctorInfo = doctorInfo;
    }
}
