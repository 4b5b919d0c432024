/*
 * Robolectric shadows that replace two framework methods for every run. One is the Apache client's
 * route planner, so that requests follow the JVM proxy properties. The other is MediaStore's
 * insertImage by file path, which decodes the file itself. The rest of each class keeps its normal
 * behaviour.
 */
package com.dalvatix.lincom;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.net.ProxySelector;

import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The host's part: what a device does and Robolectric's JVM does not. Listed under shadows= in robolectric.properties,
 * so every run of the app here, the start included, has them.
 */
public class DeviceShadows {

    /** Android's own Apache client takes the system proxy; the one the JVM runs does not unless told. */
    @Implements(DefaultHttpClient.class)
    public static class DeviceHttpClient {
        /**
         * Robolectric injects the client being shadowed, which is needed for its scheme registry.
         */
        @RealObject
        private DefaultHttpClient client;

        @Implementation
        protected HttpRoutePlanner createHttpRoutePlanner() {
            // ProxySelector.getDefault follows http.proxyHost and http.proxyPort, which the test
            // base and the launcher set, so requests reach the test server with the app's URLs
            // unchanged.
            return new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault());
        }
    }

    /** Robolectric's own graphics decode no file through ImageDecoder on this SDK; a device does. */
    @Implements(MediaStore.Images.Media.class)
    public static class DeviceMediaStore {
        @Implementation
        protected static String insertImage(ContentResolver resolver, String path, String title, String description) {
            // The file is decoded with BitmapFactory and the bitmap overload does the insert. Its
            // result is returned as the path overload's result.
            return MediaStore.Images.Media.insertImage(resolver, BitmapFactory.decodeFile(path), title, description);
        }
    }
}
