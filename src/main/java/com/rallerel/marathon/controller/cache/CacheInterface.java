/*
 * Contract for a data source that reads local data, requests data by type and reports results
 * through a callback.
 */
package com.rallerel.marathon.controller.cache;

import com.rallerel.marathon.controller.MTUICallBack;

public interface CacheInterface {

	public Object readLocalData();

	public void sendRequest(int requestType);

	public void setUICallback(MTUICallBack uicb);
}
