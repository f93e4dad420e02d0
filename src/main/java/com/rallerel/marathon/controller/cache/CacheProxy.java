/*
 * Forwards each CacheInterface call unchanged to the cache given at construction, so callers can
 * hold the proxy in place of a concrete cache.
 */
package com.rallerel.marathon.controller.cache;

import com.rallerel.marathon.controller.MTUICallBack;

public class CacheProxy implements CacheInterface {

    private CacheInterface mCache;

    /**
     * cache must not be null, since every method dereferences it.
     */
    public CacheProxy(CacheInterface cache) {
        mCache = cache;
    }

    public Object readLocalData() {
        return mCache.readLocalData();
    }

    public void sendRequest(int requestType) {
        mCache.sendRequest(requestType);
    }

    @Override
    public void setUICallback(MTUICallBack cb) {
        mCache.setUICallback(cb);
    }
}
