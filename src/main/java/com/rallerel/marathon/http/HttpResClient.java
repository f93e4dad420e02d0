/*
 * Wraps a PHP-style HTTP API in static helpers. Each helper packs its arguments into a
 * RequestParams, picks a route and hands the request to one shared asynchronous client, so it
 * returns before any response arrives; results reach only the caller's handler. Most routes are
 * appended to BASE_URL as app, mod and act query text, while some GET helpers carry app, mod and
 * act inside the params instead, and two payment helpers target PAY_URL. The class keeps no state
 * besides the shared client and reads no responses, so any sequence, such as checking a captcha
 * before registering, is left to callers and the server.
 */
package com.rallerel.marathon.http;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

public class HttpResClient {
	/** System property "marathon.host" (e.g. http://127.0.0.1:18080) points both hosts at another server. */
	private static final String HOST = System.getProperty("marathon.host");
	/**
	 * Ends with "?", so route text such as "app=api&mod=User&act=profile" appended directly forms
	 * the query string; with an override the URL becomes HOST followed by "/index.php?".
	 */
	public static final String BASE_URL = HOST == null ? "http://app-server.example/index.php?" : HOST + "/index.php?";
	/**
	 * Used only by getMyPayEventByUser and pay, which append a PHP file name ending in "?" to it.
	 */
	private static final String PAY_URL = HOST == null ? "http://203.0.113.10/bstp-dancebee/admin/" : HOST + "/bstp-dancebee/admin/";

	/**
	 * One client instance serves every helper from every caller, so any configuration applied to
	 * it affects all requests.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * The url argument is only the route text that follows the "?" in BASE_URL; params are sent as
	 * query parameters.
	 */
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(BASE_URL + url, params, responseHandler);
	}

	/**
	 * Same route handling as get, but params travel in the POST body while the route stays in the
	 * URL.
	 */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + url, params, responseHandler);
	}

	/**
	 * Routes through params rather than URL text; because this is a GET, app, mod and act still
	 * end up in the query string, matching the text-route form.
	 */
	public static void getKey(AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("app", "api");
		params.put("mod", "Oauth");
		params.put("act", "request_key");
		client.get(BASE_URL, params, responseHandler);
	}

	/**
	 * Sends the credentials and the device position in the POST body; the coordinates are put as
	 * doubles, so they go out as numeric text.
	 */
	public static void login(String userName, String pwd, double longitude, double latitude,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("login", userName);
		params.put("passwd", pwd);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		client.post(BASE_URL + "app=api&mod=Oauth&act=authorize", params, responseHandler);
		// Runs right after the request is queued, before any response; it logs only the route URL,
		// not the posted fields.
		Log.e("HttpResClient", BASE_URL + "app=api&mod=Oauth&act=authorize");
	}

	/**
	 * A GET, so the token pair travels in the query string rather than a body.
	 */
	public static void userinfo(String oauth_token, String oauth_token_secret,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		client.get(BASE_URL + "app=api&mod=User&act=profile", params, responseHandler);
	}

	/**
	 * reset is passed through as an int; its meaning is decided by the server, and this method
	 * sends it unchanged.
	 */
	public static void isMobileAvailable(String mobile, int reset, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("reset", reset);
		client.post(BASE_URL + "app=public&mod=Register&act=isMobileAvailable", params, responseHandler);
	}

	public static void sendMobileCaptcha(String mobile, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		client.post(BASE_URL + "app=public&mod=Register&act=sendMobileCaptcha", params, responseHandler);
	}

	/**
	 * The act sent is isMobileCaptchaAvailable, which differs from this method's name; the Log
	 * call records that URL before the post is queued.
	 */
	public static void checkMobileCaptcha(String mobile, String captcha, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("captcha", captcha);
		Log.e("post格式", BASE_URL + "app=public&mod=Register&act=isMobileCaptchaAvailable");
		client.post(BASE_URL + "app=public&mod=Register&act=isMobileCaptchaAvailable", params, responseHandler);
	}

	public static void isUnameAvailable(String uname, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uname", uname);
		client.post(BASE_URL + "app=public&mod=Register&act=isUnameAvailable", params, responseHandler);
	}

	/**
	 * The keys and act text must match what the server reads: weight is sent under "wight" and the
	 * act is "singup", so changing either spelling changes the request the server sees.
	 */
	public static void register(String uname, int sex, String password, String mobilecode, String mobile,
			String height, String weight, String user_tags, String location, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("mobilecode", mobilecode);
		params.put("sex", sex);
		params.put("password", password);
		params.put("uname", uname);
		params.put("height", height);
		params.put("wight", weight);
		params.put("user_tags", user_tags);
		params.put("location", location);

		client.post(BASE_URL + "app=api&mod=Oauth&act=singup", params, responseHandler);
	}

	public static void sendMobileResetCaptcha(String mobile, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		client.post(BASE_URL + "app=public&mod=Register&act=sendMobileResetCaptcha", params, responseHandler);
	}

	public static void resetPasswd(String mobile, String passwd, String code, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("passwd", passwd);
		params.put("code", code);
		client.post(BASE_URL + "app=public&mod=Passport&act=doResetPasswd", params, responseHandler);
	}

	/**
	 * No-argument form: a GET to the Oauth module with the route in params. The overload further
	 * down posts to the User module instead and adds type and paging.
	 */
	public static void getUserCategory(AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("app", "api");
		params.put("mod", "Oauth");
		params.put("act", "getUserCategory");
		client.get(BASE_URL, params, responseHandler);
	}

	/**
	 * The caller builds every field, including any token pair; nothing is added here.
	 */
	public static void saveprofile(RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + "app=api&mod=User&act=saveprofile", params, responseHandler);
	}

	/**
	 * Uploads the avatar as a multipart field named Filedata next to the token pair.
	 */
	public static void saveAvatar(String oauth_token, String oauth_token_secret, File file,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		try {
			params.put("Filedata", file);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		client.post(BASE_URL + "app=api&mod=User&act=saveavatar", params, responseHandler);
	}

	public static void savePasswd(String oauth_token, String oauth_token_secret, String oldpassword, String password,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		params.put("oldpassword", oldpassword);
		params.put("password", password);
		client.post(BASE_URL + "app=api&mod=User&act=savepasswd", params, responseHandler);
	}

	/**
	 * Numeric training values are put as floats; locations is sent as the caller's string, with no
	 * encoding done here.
	 */
	public static void saveTrain(String oauth_token, String oauth_token_secret, String fromTime, String toTime,
			float calories, float distance, float pace, float avgSpeed, float maxSpeed, String locations,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		params.put("fromTime", fromTime);
		params.put("toTime", toTime);
		params.put("calories", calories);
		params.put("distance", distance);
		params.put("pace", pace);
		params.put("avgSpeed", avgSpeed);
		params.put("maxSpeed", maxSpeed);
		params.put("locations", locations);
		client.post(BASE_URL + "app=api&mod=Train&act=saveTrain", params, responseHandler);
	}

	/**
	 * A lookup sent as POST, like the other Train helpers, so the id travels in the body.
	 */
	public static void getTrainById(String oauth_token, String oauth_token_secret, int train_id,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		params.put("train_id", train_id);
		client.post(BASE_URL + "app=api&mod=Train&act=getTrainById", params, responseHandler);
	}

	public static void getTrainByDate(String oauth_token, String oauth_token_secret, String date, String sort,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		params.put("date", date);
		params.put("sort", sort);
		client.post(BASE_URL + "app=api&mod=Train&act=getTrainByDate", params, responseHandler);
	}

	/**
	 * Unlike addFollow and the other follow helpers, the user id here is a String, yet it is sent
	 * under the same user_id key.
	 */
	public static void getLastTrain(String oauth_token, String oauth_token_secret, String uid,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		params.put("user_id", uid);
		client.post(BASE_URL + "app=api&mod=Train&act=getLastTrain", params, responseHandler);
	}

	/**
	 * Paging uses limit and page, the same pair shared by the other searchBy helpers; the
	 * Follower, Following and Friends lists use since_id and count instead.
	 */
	public static void searchByName(String oauth_token, String oauth_token_secret, String key, int limit, int page,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		params.put("key", key);
		params.put("limit", limit);
		params.put("page", page);
		client.post(BASE_URL + "app=api&mod=User&act=searchByName", params, responseHandler);
	}

	/**
	 * tagid is a String here, while searchByArea sends an int areaid.
	 */
	public static void searchByTag(String oauth_token, String oauth_token_secret, String tagid, int sex, int limit,
			int page, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		params.put("tagid", tagid);
		params.put("sex", sex);
		params.put("limit", limit);
		params.put("page", page);
		client.post(BASE_URL + "app=api&mod=User&act=searchByTag", params, responseHandler);
	}

	public static void searchByArea(String oauth_token, String oauth_token_secret, int areaid, int sex, int limit,
			int page, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		params.put("areaid", areaid);
		params.put("sex", sex);
		params.put("limit", limit);
		params.put("page", page);
		client.post(BASE_URL + "app=api&mod=User&act=searchByArea", params, responseHandler);
	}

	public static void searchByVerifyCategory(String oauth_token, String oauth_token_secret, int verifyid, int limit,
			int page, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		params.put("verifyid", verifyid);
		params.put("limit", limit);
		params.put("page", page);
		client.post(BASE_URL + "app=api&mod=User&act=searchByVerifyCategory", params, responseHandler);
	}

	public static void searchByOfficialCategory(String oauth_token, String oauth_token_secret, int cateid, int limit,
			int page, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		params.put("cateid", cateid);
		params.put("limit", limit);
		params.put("page", page);
		client.post(BASE_URL + "app=api&mod=User&act=searchByOfficialCategory", params, responseHandler);
	}

	/**
	 * Posts to mod=User with type and paging, unlike the no-argument overload, which uses
	 * mod=Oauth and a GET.
	 */
	public static void getUserCategory(String oauth_token, String oauth_token_secret, String type, int limit, int page,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		params.put("type", type);
		params.put("limit", limit);
		params.put("page", page);
		client.post(BASE_URL + "app=api&mod=User&act=getUserCategory", params, responseHandler);
	}

	/**
	 * Coordinates are floats here, whereas login sends doubles; distance and limit go out as ints.
	 */
	public static void getNeighbors(String oauth_token, String oauth_token_secret, float latitude, float longitude,
			int distance, int limit, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("limit", limit);
		params.put("distance", distance);
		client.post(BASE_URL + "app=api&mod=User&act=getNeighbors", params, responseHandler);
	}

	public static void addFollow(String oauth_token, String oauth_token_secret, int uid,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		params.put("user_id", uid);
		client.post(BASE_URL + "app=api&mod=User&act=addFollow", params, responseHandler);
	}

	public static void cancelFollow(String oauth_token, String oauth_token_secret, int uid,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		params.put("user_id", uid);
		client.post(BASE_URL + "app=api&mod=User&act=cancelFollow", params, responseHandler);
	}

	/**
	 * Paging is cursor-style: since_id marks the starting point and count caps the number of
	 * results, rather than limit and page.
	 */
	public static void getFollower(String oauth_token, String oauth_token_secret, int uid, int since_id, int count,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		params.put("user_id", uid);
		params.put("since_id", since_id);
		params.put("count", count);
		client.post(BASE_URL + "app=api&mod=User&act=getFollower", params, responseHandler);
	}

	public static void getFollowing(String oauth_token, String oauth_token_secret, int uid, int since_id, int count,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		params.put("user_id", uid);
		params.put("since_id", since_id);
		params.put("count", count);
		client.post(BASE_URL + "app=api&mod=User&act=getFollowing", params, responseHandler);
	}

	public static void getFriends(String oauth_token, String oauth_token_secret, int uid, int since_id, int count,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		params.put("user_id", uid);
		params.put("since_id", since_id);
		params.put("count", count);
		client.post(BASE_URL + "app=api&mod=User&act=getFriends", params, responseHandler);
	}

	public static void checkFollowState(String oauth_token, String oauth_token_secret, int uid,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		params.put("user_id", uid);
		client.post(BASE_URL + "app=api&mod=User&act=checkFollowState", params, responseHandler);
	}

	/**
	 * Sends exactly the same fields as checkFollowState; only the act text differs.
	 */
	public static void multiCheckFollowState(String oauth_token, String oauth_token_secret, int uid,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		params.put("user_id", uid);
		client.post(BASE_URL + "app=api&mod=User&act=multiCheckFollowState", params, responseHandler);
	}

	/**
	 * Like the other params-taking helpers from here on, the caller supplies all fields, including
	 * the token pair.
	 */
	public static void signout(RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + "app=api&mod=Oauth&act=signout", params, responseHandler);
	}

	public static void getTopTrainOfWeek(RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + "app=api&mod=Train&act=getTopTrainOfWeek", params, responseHandler);
	}

	/**
	 * Same endpoint as the overload above, but the caller builds the params, so the key names are
	 * the caller's responsibility.
	 */
	public static void searchByOfficialCategory(RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + "app=api&mod=User&act=searchByOfficialCategory", params,
				responseHandler);
	}
	
	/**
	 * Every Group helper forwards caller-built params to mod=Group with a fixed act and adds
	 * nothing, so tokens and ids must already be in params.
	 */
	public static void createGroup(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + "app=api&mod=Group&act=create", params,responseHandler);
	}
	public static void modifyGroup(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + "app=api&mod=Group&act=modify", params,responseHandler);
		
	}
	public static void joinGroup(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + "app=api&mod=Group&act=join", params,responseHandler);
		
	}
	public static void quitGroup(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + "app=api&mod=Group&act=quit", params,responseHandler);
	}
	public static void removeGroup(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + "app=api&mod=Group&act=remove", params,responseHandler);
	}
	public static void checkJoined(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + "app=api&mod=Group&act=checkJoined", params,responseHandler);
		
	}
	public static void getGroupInfo(RequestParams params,AsyncHttpResponseHandler responseHandler){
		client.post(BASE_URL + "app=api&mod=Group&act=getInfo", params,responseHandler);
	}
	public static void getMyJoined(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + "app=api&mod=Group&act=getMyJoined", params,responseHandler);
	}
	public static void getMyMananged(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + "app=api&mod=Group&act=getMyMananged", params,responseHandler);
	}
	public static void getMyAll(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + "app=api&mod=Group&act=getMyAll", params,responseHandler);
	}
	public static void searchByGroupName(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + "app=api&mod=Group&act=searchByName", params,responseHandler);
		
	}
	/**
	 * Shares its name with the User-module getNeighbors, but this overload posts to mod=Group, and
	 * the choice depends only on the argument types.
	 */
	public static void getNeighbors(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + "app=api&mod=Group&act=getNeighbors", params,responseHandler);
	}
	
	public static void getCategory(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + "app=api&mod=Group&act=getCategory", params,responseHandler);
	}
	public static void getUserRank(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + "app=api&mod=Group&act=getUserRank", params,responseHandler);
	}
	public static void getTopMembers(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + "app=api&mod=Group&act=getTopMembers", params,responseHandler);
	}
	public static void adminMember(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + "app=api&mod=Group&act=adminMember", params,responseHandler);
	}
	
	
	/**
	 * invite, refuse and accept all use act=invite; refuse and accept add an op value to the URL's
	 * query text.
	 */
	public static void invite(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + "app=api&mod=Group&act=invite", params,responseHandler);
	}
	public static void refuse(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + "app=api&mod=Group&act=invite&op=refuse", params,responseHandler);
	}
	public static void accept(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + "app=api&mod=Group&act=invite&op=accept", params,responseHandler);
	}
	public static void getMembers(RequestParams params,AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + "app=api&mod=Group&act=getMembers", params,responseHandler);
	}
	
	
	
	
	//赛事列表
	
	public static void search(String verify, int start, int pageNum, AsyncHttpResponseHandler responseHandler) {
		// Routes through params like getKey, so the request is a GET whose query holds app=match,
		// mod=Index and act=mobile_list; the verify value goes under the key _verify.
		RequestParams params = new RequestParams();
		params.put("app", "match");
		params.put("mod", "Index");
		params.put("act", "mobile_list");
		params.put("_verify", verify);
		params.put("start", start);
		params.put("pageNum", pageNum);
		// Only builds a log string; the request itself is issued separately on the next line.
		Log.e("post的数据格式", BASE_URL + params.toString());
		client.get(BASE_URL, params, responseHandler);
	}
	
	//赛事详情

		public static void detailEvent(String matchId,String verify,AsyncHttpResponseHandler responseHandler) {	
			// This match helper sends its verify value under "verify", without the underscore that
			// search and getMyPayEvent use.
			RequestParams params = new RequestParams();
			params.put("app", "match");
			params.put("mod", "Index");
			params.put("act", "mobile_detail");
			params.put("matchId", matchId);
			params.put("verify", verify);
			client.get(BASE_URL, params, responseHandler);
		}
		
		
		 //报名验证码
		public static void sendMobile(String mobile,AsyncHttpResponseHandler responseHandler){
			// Uses the signup module as a GET, unlike sendMobileCaptcha, which posts to the
			// Register module.
			RequestParams params = new RequestParams();
			params.put("app", "signup");
			params.put("mod", "Index");
			params.put("act", "mobile_sendMobileCaptcha");
			params.put("mobile", mobile);
			client.get(BASE_URL, params, responseHandler);

		}
		
		//发送表单
		
		public static void signup(RequestParams params,AsyncHttpResponseHandler responseHandler){
			Log.e("post的数据格式", BASE_URL + params.toString());
			client.get(BASE_URL, params, responseHandler);
			
		}
		
	//我的参加赛事
		
		public static void getMyPayEvent(String verify,AsyncHttpResponseHandler responseHandler){
			RequestParams params = new RequestParams();
			params.put("app", "match");
			params.put("mod", "Index");
			params.put("act", "mobile_mymatch");
			params.put("_verify", verify);
			Log.e("HttpResClient", BASE_URL + params.toString());
			client.get(BASE_URL, params, responseHandler);
			
		}
		
		//按用户查询参加的赛事
		public static void getMyPayEventByUser(String userid,AsyncHttpResponseHandler responseHandler){
			RequestParams params = new RequestParams();
			params.put("action", "search");
			params.put("userid", userid);
			client.get(PAY_URL + "api_search_cmp_byuserid.php?", params, responseHandler);
			
		}
		
		//判断是否支付
		public static void pay(String cmpgroup_id,AsyncHttpResponseHandler responseHandler){
			RequestParams params = new RequestParams();
			params.put("action", "pay");
			params.put("sign_id", 1);
			params.put("cis_success", "1");
			client.get(PAY_URL + "api_search_pay.php?", params, responseHandler);
		}
		
}
