/*
 * Static helpers for the network layer: checking connectivity and whether the mobile APN needs a
 * proxy, reading response headers, and turning a forward or redirect target into an absolute URL.
 * checkOnEnterForward chains getRedirect, strReplaceNpchar, strReplaceAmpchar and reformUrl, then
 * stores the result in a NetRequestData so its host and port follow the new URL. getProxyFlag and
 * isNetworkAvailable read GlobalVariable.g_Context, which must be set before they are called.
 */
package com.rallerel.marathon.controller.proxy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rallerel.marathon.controller.GlobalVariable;
import com.rallerel.marathon.controller.tools.MTLog;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.http.Header;

public class NetHelper {
	
	/**
	 * GPRS需使用代理，放回true 0, ethernet 有线链路 9, ethernet 无线链路 1
	 */
	public static boolean getProxyFlag() {
		// Becomes true only for a mobile network whose extra info, the APN name, ends in "wap";
		// ethernet, wifi and other types just log and return false.
		boolean proxyFlag = false;
		ConnectivityManager conManager = (ConnectivityManager) GlobalVariable.g_Context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = conManager.getActiveNetworkInfo();
		if (ni == null) {
			return false;
		}
		String apn = ni.getExtraInfo();
		int netType = ni.getType();
		if (netType == ConnectivityManager.TYPE_ETHERNET) {
			// net type is ethernet ("有线链路")
			MTLog.i("net type is ethernet!"+"ip="+getPhoneIp());
		} else if (netType == ConnectivityManager.TYPE_MOBILE) {
			MTLog.i("net type is mobile!");
			proxyFlag = apn != null && apn.endsWith("wap");
		} else if (netType == ConnectivityManager.TYPE_WIFI) {
			// net type is wifi ("无线链路")
			MTLog.i("net type is wifi!");
		}
		return proxyFlag;
	}
	
    /**
     * Walks every interface and its addresses and returns the first non-loopback IPv4 address;
     * gives an empty string when there is none or when enumeration throws.
     */
    private static String getPhoneIp() {  
        try {  
            for (Enumeration<NetworkInterface> en = NetworkInterface  
                    .getNetworkInterfaces(); en.hasMoreElements();) {  
                NetworkInterface intf = en.nextElement();  
                for (Enumeration<InetAddress> enumIpAddr = intf  
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {  
                    InetAddress inetAddress = enumIpAddr.nextElement();  
                    if (!inetAddress.isLoopbackAddress()  
                            && inetAddress instanceof Inet4Address) {  
                        return inetAddress.getHostAddress();  
                    }  
                }  
            }  
        } catch (Exception ex) {
        }
        return "";  
    }
    
    /**
     * Returns true as soon as any network from getAllNetworkInfo is CONNECTED, logging the state
     * and type of each one checked up to that point.
     */
    public static boolean isNetworkAvailable() {
        Context context = GlobalVariable.g_Context;
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    MTLog.i(i + "===状态===" + info[i].getState());
                    MTLog.i(i + "===类型===" + info[i].getTypeName());
                    // 判断当前网络是否处在连接的状态.
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
   /**
    * Returns the value of the first Content-Range header, matched ignoring case, or an empty
    * string if there is none.
    */
   public static String getContentRange(Header[] headers) {
    	String rangeStr="";
    	for (int i=0; i<headers.length; i++) {
    		if (headers[i].getName().equalsIgnoreCase("Content-Range")) {
    			rangeStr=headers[i].getValue();
    			break;
    		}
    	}
    	return rangeStr;
    }
    
    public static int getContentLength(Header[] headers) {
    	// A missing header gives 0; Integer.parseInt throws NumberFormatException if the value is
    	// not a plain decimal integer.
    	for (int i=0; i<headers.length; i++) {
    		if (headers[i].getName().equalsIgnoreCase("Content-Length")) {
    			return Integer.parseInt(headers[i].getValue());
    		}
    	}
    	return 0;
    }
    
    /**
     * Returns true only when the page holds a forward URL that reformUrl makes absolute and setUrl
     * accepts, which also updates the request's host and port. A null from getRedirect passes
     * through both replace steps as null.
     */
    public static boolean checkOnEnterForward(byte[] contentbuf, int conlen, NetRequestData request) {
		String parseurl=getRedirect(contentbuf, conlen);
		
		parseurl = strReplaceNpchar(parseurl);
		if (parseurl != null) {
			parseurl=strReplaceAmpchar(parseurl);
			parseurl=reformUrl(parseurl, request.getHostName(), request.getPort());
			if (parseurl != null) {
				try {
					request.setUrl(parseurl);
					return true;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
    
    /**
     * Same search as getContentRange but for Location; an empty result later makes reformUrl
     * return null.
     */
    public static String getLocation(Header[] headers) {
    	String location="";
    	for (int i=0; i<headers.length; i++) {
    		if (headers[i].getName().equalsIgnoreCase("Location")) {
    			location=headers[i].getValue();
    			break;
    		}
    	}
    	return location;
    }
    
    public static String getLocation(HttpURLConnection conn) {
    	// Keys are read from index 1 because index 0 is the status line, whose key is null; the
    	// loop ends at the first null key, so null comes back when there is no Location header.
    	int index = 1;
    	String location;
    	while ((location = conn.getHeaderFieldKey(index)) != null) {
    		if (location.equalsIgnoreCase("Location")) {
    			return conn.getHeaderField(index);
    		}
    		index++;
    	}
    	return location;
    }
    
    /**
     * Percent-encodes every byte of the default-charset encoding outside printable ASCII (33 to
     * 126) with two lower-case hex digits, so "a b" becomes "a%20b", and a byte of -28 prints as
     * "e4" because the formatter treats a negative byte as unsigned. Printable characters, '%'
     * included, are copied unchanged; null gives null.
     */
    public static String strReplaceNpchar(String value) {
		String strtmp;
		if (value != null) {
			StringBuffer buf = new StringBuffer();
			byte[] bytes = value.getBytes();
			int len=bytes.length;
	
			//编码
			for (int i = 0; i < len; ++i) {
				/*
				 * 对ASCII中未打印的字符编码 不包括最高和最低的ASCII值(0~32,127)
				 */
				if ((bytes[i] > 32) && (bytes[i] < 127)) {
					buf.append((char)bytes[i]);
				} else {
					buf.append('%');
					buf.append(String.format("%02x", bytes[i]));
				}
			} // for end

			strtmp = buf.toString();
		} else {
			strtmp = value;
		}

		return strtmp;
	}
    
    /**
     * Turns each "&amp;" entity taken from markup back into "&"; null gives null.
     */
    public static String strReplaceAmpchar(String strfrom) {
		String strto = null;
		if (strfrom != null) {
			strto = new String(strfrom.replace("&amp;", "&"));
		} else {
			strto = strfrom;
		}
		return strto;
	}
    
    public static String reformUrl(String parseurl, String hostname, int port) {
		if ((parseurl == null) || (parseurl.length() == 0)) {
			return null;
		}

		if (!parseurl.regionMatches(true, 0, "http://", 0, 7) && !parseurl.regionMatches(true, 0, "https://", 0, 8)) {
			if (parseurl.charAt(0) != '/') {
				//加上http://前缀
				parseurl = new String("http://" + parseurl);
			} else { //取相对路径
				if ((hostname == null) || (hostname.length() == 0)) {
					parseurl = null;
				} else {
					if (port > 0) //带端口
					{
						parseurl = new String("http://" + hostname + ":" + port
								+ parseurl);
					} else {
						parseurl = new String("http://" + hostname + parseurl);
					}
				}
			}
		}
		return parseurl;
	}
    
    /**
     * Decodes the first buflen bytes as UTF-8, lower-cases the text, and returns what lies between
     * the first <go href=" and the next quote, only when "onenterforward" occurs earlier. The
     * result comes from the lower-cased text, so an href of "/Next" returns "/next". Returns null
     * when buf is empty, a marker is absent, the href comes first, or no closing quote follows.
     */
    @SuppressLint("DefaultLocale")
	public static String getRedirect(byte[] buf, int buflen) {
		String KONENTERFORWARD = "onenterforward";
		String KGOHREF = "<go href=\"";				//KGOHREF含义即href
		String KQUOTEMARK = "\"";
		String parseurl = null;
		String temp = null;
		String local;
		int posonenterforward;
		int poshref;
		int posmark;
		StringBuffer conbuff;

		if (buf.length == 0) {
			return null;
		}

		try {
			conbuff = new StringBuffer(buflen);
			conbuff.append(new String(buf, 0, buflen, "UTF-8"));		//网页文本中有中文的话，以UTF-8解码查找href链接
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		local = conbuff.toString();

		local = local.toLowerCase();

		posonenterforward = local.indexOf(KONENTERFORWARD);	//查找onenterforward
		poshref = local.indexOf(KGOHREF);				//查找<go href="xxx"	查找<go href="部分

		if ((posonenterforward < 0) || (poshref < 0)) { //找不到KFORWARD时值为-1
			return null;
		}
		if (poshref < posonenterforward) {				//href不在onenterforward后面
			return null;
		}

		temp = local.substring(poshref + KGOHREF.length());

		posmark = temp.indexOf(KQUOTEMARK);				//查找<go href="xxx"	找到后面那个“ 即取得href="中xxx部分	
		if (posmark < 0) {
			return null;
		}
		parseurl = temp.substring(0, posmark);		//取得href="中xxx的URL部分

		return parseurl;
	}
    
    
}
