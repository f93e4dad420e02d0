/*
 * Posts a file as multipart form data through AsyncHttpClient and passes each reply to the
 * request's NetResponseInterface. Callers set the file with setUpFile, then call
 * sendNetworkRequest; onStop needs a prior send, since the client is created there. A redirect
 * status or WML forward page replaces the request URL and runs sendNetworkRequest again with a new
 * client. mRecvLength sums body bytes over every reply this object handles and is never reset.
 */
package com.rallerel.marathon.controller.proxy;

import android.net.Proxy;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;

import org.apache.http.Header;

public class NetUpLoadFile extends BinaryHttpResponseHandler implements NetInterface {
	private String mUpFile = null;

	private NetRequestData mRequest = null;

	private AsyncHttpClient mClient = null;

	private int mRecvLength = 0;

	public NetUpLoadFile(NetRequestData request) {
		mRequest = request;
	}

	/**
	 * Adds the file under the form field "picFile"; a FileNotFoundException is swallowed and the
	 * request goes out without it.
	 */
	public void setUpFile(String upldFile) {
		mUpFile = upldFile;
		RequestParams rpms = mRequest.getParams();
		File myFile = new File(mUpFile);
		try {
			rpms.put("picFile", myFile);
		} catch (FileNotFoundException e) {
		}
	}

	@Override
	public void sendNetworkRequest() {
		mClient = new AsyncHttpClient(mRequest.getPort());
		mClient.setEnableRedirects(true);
		// Overrides the line above, so the request's redirect flag decides whether the client
		// follows redirects itself.
		mClient.setEnableRedirects(mRequest.getRedirect());
		if (mRequest.getRedirect() && mRequest.getRedHandler() != null) {
			mClient.setRedirectHandler(mRequest.getRedHandler());
		}
		mClient.setMaxConnections(32);
		// These timeouts are in milliseconds in AsyncHttpClient: 10 s to connect, 30 s for the reply.
		mClient.setTimeout(30 * 1000);
		mClient.setConnectTimeout(10 * 1000);
		mClient.setResponseTimeout(30 * 1000);
		// A wap APN on mobile data sends the request through the system's default proxy host and
		// port.
		boolean isProxy = NetHelper.getProxyFlag();
		if (isProxy) {
			String host = Proxy.getDefaultHost();
			int port = Proxy.getDefaultPort();
			mClient.setProxy(host, port);
		}
		mClient.post(mRequest.getUrl(), mRequest.getParams(), this);
	}

	@Override
	public void onStop() {
		mClient.cancelAllRequests(true);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
		// 2xx other than 200, 206 included, is data; a 200 is first checked for a WML forward.
		if (statusCode < 300 && statusCode != 200) {
			String data = new String(binaryData);
			// Counts bytes, as Content-Length does.
			mRecvLength += binaryData.length;
			// The finished flag compares total bytes received with Content-Length: length 512 and
			// one 512-byte body give true, while a missing header counts as 0, so any non-empty
			// body gives false.
			mRequest.getResponse().onDataReceive(true, data,
					(NetHelper.getContentLength(headers) == mRecvLength));
		} else if (statusCode == 200) {
			// checkOnEnterForward has already set the new URL on the request, so it is just
			// resent.
			if (NetHelper.checkOnEnterForward(binaryData, binaryData.length, mRequest)) {
				sendNetworkRequest();
			} else {
				String data = new String(binaryData);
				mRecvLength += binaryData.length;
				mRequest.getResponse().onDataReceive(true, data,
						(NetHelper.getContentLength(headers) == mRecvLength));
			}
		} else if (statusCode < 400) {
			// redirect: follow the Location header
			String newUrl = NetHelper.getLocation(headers);
			// A missing Location header gives "", which reformUrl turns into null, so nothing is
			// resent and the listener is not called.
			newUrl = NetHelper.strReplaceAmpchar(NetHelper.strReplaceNpchar(newUrl));
			if (newUrl != null) {
				newUrl = NetHelper.reformUrl(newUrl, mRequest.getHostName(), mRequest.getPort());
				if (newUrl != null) {
					try {
						mRequest.setUrl(newUrl);
						sendNetworkRequest();
					} catch (MalformedURLException e) {
						e.printStackTrace();
						mRequest.getResponse().onDataReceive(false, binaryData, false);
					}
				}
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
		if (statusCode >= 300 && statusCode < 400) {
			String newUrl = NetHelper.getLocation(headers);
			newUrl = NetHelper.strReplaceAmpchar(NetHelper.strReplaceNpchar(newUrl));
			if (newUrl != null) {
				newUrl = NetHelper.reformUrl(newUrl, mRequest.getHostName(), mRequest.getPort());
				if (newUrl != null) {
					try {
						mRequest.setUrl(newUrl);
						sendNetworkRequest();
					} catch (MalformedURLException e) {
						e.printStackTrace();
						mRequest.getResponse().onDataReceive(false, binaryData, false);
					}
				}
			}
		} else {
			// Any status outside 300–399 is reported as failed and finished, with the raw body
			// passed on.
			mRequest.getResponse().onDataReceive(false, binaryData, true);
		}
	}
}
