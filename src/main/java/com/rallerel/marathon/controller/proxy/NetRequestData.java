/*
 * Holds what one request needs: the URL with its host and port, the form parameters, the redirect
 * settings, and the NetResponseInterface that receives results. NetUpLoadFile reads it when
 * sending, and NetHelper rewrites its URL when a forward or redirect is followed.
 */
package com.rallerel.marathon.controller.proxy;

import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.client.RedirectHandler;

public class NetRequestData  {
	// 链接网络收到数据需要传递c层对应的对象接口
	private NetResponseInterface mResponse;
	
	private String mReqUrl;
	
	private RequestParams mParams=new RequestParams();
	
	private String mHostName;
	
	private int mPort;
	
	private boolean mRedirect;
	
	private RedirectHandler mRedHandler;

	public void setResponse(NetResponseInterface response) {
		mResponse=response;
	}
	
	public NetResponseInterface getResponse() {
		return mResponse;
	}
	
	/**
	 * Parses the URL to refresh host and port; with no explicit port URL.getPort returns -1 and
	 * the port becomes 80, https included. The string is stored before parsing, so a
	 * MalformedURLException leaves the new string with the old host and port.
	 */
	public void setUrl(String newurl) throws MalformedURLException {
		this.mReqUrl = newurl;
		URL url=new URL(mReqUrl);
		setHostName(url.getHost());
		int port=url.getPort();
		if (port <= 0) {
			setPort(80);
		} else {
			setPort(port);
		}
	}
	
	public String getUrl() {
		return this.mReqUrl;
	}
	
	public void setNormalParams(String key, String value) {
		mParams.put(key, value);
	}
	
	public RequestParams getParams() {
		return mParams;
	}
	
	public void setHostName(String host) {
		mHostName = host;
	}
	
	public String getHostName() {
		return this.mHostName;
	}
	
	public void setPort(final int port) {
		mPort = port;
	}
	
	public int getPort() {
		return mPort;
	}
	
	public void setRedirect(boolean redirect, RedirectHandler rehandler) {
		mRedirect = redirect;
		mRedHandler = rehandler;
	}
	public boolean getRedirect() {
		return mRedirect;
	}
	
	public RedirectHandler getRedHandler() {
		return mRedHandler;
	}
	
	

}
