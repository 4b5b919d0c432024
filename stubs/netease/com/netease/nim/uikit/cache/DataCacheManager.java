// Stand-in for the NetEase IM UI kit's DataCacheManager: there are no IM friends or teams to cache here.
package com.netease.nim.uikit.cache;

public class DataCacheManager {

    public static void buildDataCacheAsync() {
    }
}
