/*
 * Cache for competition data that returns no local data and sends no request. On any network
 * response it notifies the UI callback with null, whatever the success flag or payload.
 */
package com.rallerel.marathon.controller.cache;

import com.rallerel.marathon.controller.MTUICallBack;
import com.rallerel.marathon.controller.proxy.NetResponseInterface;

public class CompetitionCache implements CacheInterface, NetResponseInterface {

    private MTUICallBack mCallBack = null;

    public void setUICallback(MTUICallBack uicb) {
        mCallBack = uicb;
    }

    public void onDataReceive(boolean success, Object obj, boolean isFromCache) {
        // setUICallback must be called before any response arrives, because mCallBack starts as
        // null.
        mCallBack.onReceiveData(null);
    }

    public Object readLocalData() {
        return null;
    }

    public void sendRequest(int requestType) {

    }

}
