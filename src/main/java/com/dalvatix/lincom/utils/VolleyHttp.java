/*
 * Wraps a single Volley RequestQueue for the app's GET, form POST and JSON POST calls and gives
 * them shared error handling. init(Context) must run once before getInstance() returns anything
 * but null. The context stored there later builds the queue and starts the login screen. Every
 * request's error listener goes through wrapperCustomerizeErr, which runs defaultError and then
 * any caller listener. defaultError sends auth failures, server errors and no-connection errors to
 * the replaceable reloginErr, serverError and noConnError fields. When needToken is set, a request
 * carries Constant.TOKEN under the Constant.X_AUTH_TOKEN header.
 */
package com.dalvatix.lincom.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalvatix.lincom.ui.StartPageActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;

public class VolleyHttp {

    /**
     * Used both to build the request queue and, in reloginErr, to store the logout flag and start
     * the start page.
     */
    private static Context cxt;

    private static VolleyHttp instance;

    private RequestQueue mRequestQueue;

    private VolleyHttp(Context context) {
        cxt = context;
    }

    public static VolleyHttp getInstance() {
        return instance;
    }

    /**
     * Not synchronized, and the constructor runs only on the first call, so the first call's
     * context is kept and later contexts are ignored.
     */
    public static VolleyHttp init(Context cxt) {
        if (instance == null) {
            instance = new VolleyHttp(cxt);
        }
        return instance;
    }

    /**
     * The three targets are read from their fields at each error, so replacing one through a
     * setter changes what this listener does. Any other error type, such as TimeoutError or
     * ParseError, gets no default reaction.
     */
    public Response.ErrorListener defaultError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error instanceof AuthFailureError) {
                reloginErr.onErrorResponse(error);
            } else if (error instanceof ServerError) {
                serverError.onErrorResponse(error);
            } else if (error instanceof NoConnectionError) {
                noConnError.onErrorResponse(error);
            }
        }
    };

    public Response.ErrorListener emptyErr = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            KJLoger.debug("log:"
                    + error.toString());
        }
    };

    /**
     * Toasts first, then after 1500 ms clears the KJHttp cache, marks the user logged out, opens
     * StartPageActivity and finishes every activity on the KJActivityStack. new Handler() binds to
     * the calling thread's looper, which for Volley's default delivery is the main thread.
     */
    public Response.ErrorListener reloginErr = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            ViewInject.longToast("验证失效，请重新登录");
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // 清空KJHttp的内存缓存
                    KJHttp.getInstance().cleanCache();
                    PreferenceUtils.setLogoutStatus(cxt, true);
                    Intent intent = new Intent(cxt, StartPageActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // FLAG_ACTIVITY_NEW_TASK is required when cxt is not an activity; CLEAR_TOP
                    // removes any activities above an existing StartPageActivity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    cxt.startActivity(intent);
                    KJActivityStack.create().finishAllActivity();
                }

            }, 1500);
        }
    };

    public Response.ErrorListener serverError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            ViewInject.toast("服务器挂了");
        }
    };

    public Response.ErrorListener noConnError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            ViewInject.toast("请检查网络");
        }
    };

    public Response.ErrorListener networkErr = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            ViewInject.toast("请检查网络");
        }
    };

    /**
     * Must list the same types that defaultError reacts to.
     */
    public boolean handled(VolleyError error) {
        if (error instanceof AuthFailureError || error instanceof ServerError
                || error instanceof NoConnectionError) {
            return true;
        }
        return false;
    }

    /**
     * With a null listener, only the default handling runs. Otherwise the default runs first, and
     * then the caller's listener, for every error.
     */
    private Response.ErrorListener wrapperCustomerizeErr(final Response.ErrorListener errorListener) {
        Response.ErrorListener wrapperErrorListener = null;
        if (errorListener == null) {
            wrapperErrorListener = defaultError;
        } else {
            wrapperErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    defaultError.onErrorResponse(error);
                    // The caller hears of every error, so it can close its dialog or show its
                    // error state.
                    errorListener.onErrorResponse(error);
                }
            };
        }
        return wrapperErrorListener;
    }

    /**
     * The caller's JSONObject is changed in place and created when null and params has entries.
     * Each entry overwrites a field of the same name, e.g. param {"a":"1"} with params {a=2} sends
     * {"a":"2"}.
     */
    public void postJson(String url, JSONObject param, final boolean needToken, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, final Map<String, String> params) {
        KJLoger.debug(url);
        // The body is the JSON object, so the params map is sent as fields of it.
        if (params != null && !params.isEmpty()) {
            try {
                if (param == null) {
                    param = new JSONObject();
                }
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    param.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                // A failing put is only logged, and the request is still sent with the fields
                // added up to that point.
                e.printStackTrace();
            }
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, param, listener, wrapperCustomerizeErr(errorListener)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                if (needToken) {
                    // getHeaders is called when Volley sends the request, so the token value at
                    // send time is the one used, not the value when the request was queued.
                    headers.put(Constant.X_AUTH_TOKEN, Constant.TOKEN);
                }
                return headers;
            }

        };

        getRequestQueue().add(request);
    }

    public void get(String url,
            final boolean needToken, Response.Listener<String> listener, Response.ErrorListener errorListener, Map<String, String> params) {
        // Building the query consumes the map, because each entry is removed once appended. params
        // must therefore be mutable and is empty afterwards. E.g. {q=a b} turns /search into
        // /search?q=a%20b.
        if (params != null && !params.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder(url);
            Iterator<Map.Entry<String, String>> iterator = params.entrySet()
                    .iterator();
            // Entries are joined as url?k1=v1&k2=v2 in map iteration order, each key and value
            // URL-encoded. The url must not already hold a query, since '?' is always added first.
            for (int i = 1; iterator.hasNext(); i++) {
                Map.Entry<String, String> entry = iterator.next();
                if (i == 1) {
                    stringBuilder.append("?" + Uri.encode(entry.getKey()) + "="
                            + Uri.encode(entry.getValue()));
                } else {
                    stringBuilder.append("&" + Uri.encode(entry.getKey()) + "="
                            + Uri.encode(entry.getValue()));
                }
                iterator.remove();
            }

            url = stringBuilder.toString();
        }

        KJLoger.debug(url);

        // This StringRequest constructor issues a GET; the query already sits in url.
        StringRequest sr = new StringRequest(url, listener, wrapperCustomerizeErr(errorListener)) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                if (needToken) {
                    headers.put(Constant.X_AUTH_TOKEN, Constant.TOKEN);
                }
                return headers;
            }

        };

        getRequestQueue().add(sr);
    }

    public void post(String url,
            final boolean needToken, Response.Listener<String> listener, Response.ErrorListener errorListener, final Map<String, String> params) {
        KJLoger.debug(url);

        // Form POST: Volley encodes the map from getParams as the request body, and unlike get()
        // this leaves the caller's map as it is.
        StringRequest sr = new StringRequest(Request.Method.POST, url, listener, wrapperCustomerizeErr(errorListener)) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                if (needToken) {
                    headers.put(Constant.X_AUTH_TOKEN, Constant.TOKEN);
                }
                return headers;
            }

        };

        getRequestQueue().add(sr);
    }

    private RequestQueue getRequestQueue() {
        // Built on first use from the stored context, so the first request creates the queue
        // rather than init; init must have run beforehand or cxt is null here.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(cxt);
        }

        return mRequestQueue;
    }

    public Response.ErrorListener getEmptyErr() {
        return emptyErr;
    }

    /**
     * Replaces the listener returned by getEmptyErr; defaultError does not read this field.
     */
    public void setEmptyErr(Response.ErrorListener emptyErr) {
        this.emptyErr = emptyErr;
    }

    public Response.ErrorListener getReloginErr() {
        return reloginErr;
    }

    /**
     * defaultError reads reloginErr at each call, so a replacement also covers requests already
     * queued.
     */
    public void setReloginErr(Response.ErrorListener reloginErr) {
        this.reloginErr = reloginErr;
    }

    public Response.ErrorListener getNetworkErr() {
        return networkErr;
    }

    public void setNetworkErr(Response.ErrorListener networkErr) {
        this.networkErr = networkErr;
    }
}
