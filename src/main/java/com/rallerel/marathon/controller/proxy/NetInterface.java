/*
 * Declares the two calls a network request offers: starting and stopping.
 */
package com.rallerel.marathon.controller.proxy;

/**
 * 这个是指网络发起请求的接口
 *
 */
public interface NetInterface{
	public void sendNetworkRequest();
	public void onStop();
}
