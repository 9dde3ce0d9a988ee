/*
 * Runs one HTTP call per instance on an AsyncTask worker thread and hands the response text back
 * to a ServiceCallbackListener on the UI thread. The task name given to the constructor picks a
 * branch in doInBackground, and the strings passed to execute() fill that branch's parameters.
 * Most GET branches build a URL from host(), the key read from PzSharedPreferences and URL-encoded
 * parameters, then go through callGetService; POST and key-fetch branches use their own helpers.
 * Every helper reports problems as the strings "Failed" or "time-out", or as null, and
 * onPostExecute sends those to onFailure and anything else, including an empty string, to
 * onCompleted.
 */
package com.prirolin.aysntask;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.prirolin.listener.ServiceCallbackListener;
import com.prirolin.model.Request;
import com.prirolin.utils.Common;
import com.prirolin.utils.Constants;
import com.prirolin.utils.PzSharedPreferences;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PzAsyncTask extends AsyncTask<String, Void, String> {
	String response_result_string = "null";
	private String task, sessionId, requestId, response;
	/**
	 * Receives exactly one callback per run: onFailure or onCompleted, both tagged with the task
	 * name.
	 */
	private ServiceCallbackListener callbackListener;
	private Context context;
	private Request serviceRequest;

	/**
	 * The task string must match one of the case labels in doInBackground; an unmatched name runs
	 * no request and completes with an empty result.
	 */
	public PzAsyncTask(Context context,
			ServiceCallbackListener callbackListener, String task,
			Request serviceRequest) {
		this.context = context;
		this.callbackListener = callbackListener;
		this.task = task;
		this.serviceRequest = serviceRequest;
	}

	/** The web service's base URL (Constants.serviceHost). */
	private static String host() {
		return Constants.serviceHost("http://api.giftdeals.example:8080");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	/**
	 * Returns "Failed" at once when Common reports no network. Any exception from a branch becomes
	 * "Failed", so a missing params entry (ArrayIndexOutOfBounds) or a null category
	 * (NullPointerException in equals) fails the task instead of crashing the worker.
	 */
	@Override
	protected String doInBackground(String... params) {
		String result = "";
		if (!Common.isNetworkOnline(context))
			return "Failed";
		try {
			switch (task) {
			case "get_generate_key":
				result = getGenerateKey();
				break;
			case "login":
				result = login(params[0]);
				break;
			// Expects params[0] as the pocket merchants and params[1] as the favorite merchants,
			// both URL-encoded.
			case "featured":
				result = callGetService(host() + "/discountedgiftcard/featured"
						+ "?key=" + PzSharedPreferences.getGenerateKey()
						+ "&mypocket_merchants=" + encodeString(params[0])
						+ "&favorite_merchants=" + encodeString(params[1]));
				break;
			case "favorite":
				result = callGetService(host() + "/discountedgiftcard/favorites"
						+ "?key=" + PzSharedPreferences.getGenerateKey()
						+ "&favorite_merchants=" + encodeString(params[0]));
				break;
			// Expects params[0] as the category, params[1] as latitude and params[2] as longitude,
			// with lat/lng inserted unencoded. For ("Food", "51.5", "-0.12") the URL ends
			// "&lat=51.5&lng=-0.12&category=Food"; "All" leaves out the category filter.
			case "nearby":
				String nearby_url = host() + "/discountedgiftcard/nearby" + "?key="
						+ PzSharedPreferences.getGenerateKey() + "&lat="
						+ params[1] + "&lng=" + params[2];
				if (!params[0].equals("All")) {
					nearby_url += "&category=" + encodeString(params[0]);
				}
				result = callGetService(nearby_url);
				break;
			// params[1] is the page number and page size is fixed at 10; params[0] filters by
			// category unless it is "All".
			case "alldiscount":
				String dgc_summary_url = host() + "/discountedgiftcard"
						+ "?key=" + PzSharedPreferences.getGenerateKey()
						+ "&page_size=10&page_number=" + params[1];
				if (!params[0].equals("All")) {
					dgc_summary_url += "&category=" + encodeString(params[0]);
				}
				result = callGetService(dgc_summary_url);
				break;
			case "merchant":
				result = callGetService(host() + "/discountedgiftcard" + "?key="
						+ PzSharedPreferences.getGenerateKey() + "&merchant="
						+ encodeString(params[0]));
				break;
			case "dgc_category":
				result = callGetService(host() + "/discountedgiftcard/category"
						+ "?key=" + PzSharedPreferences.getGenerateKey());
				break;
			case "coupon_category":
				result = callGetService(host() + "/coupon/category" + "?key="
						+ PzSharedPreferences.getGenerateKey());
				break;
			case "coupon_deals":
				result = callGetService(host() + "/deals" + "?key="
						+ PzSharedPreferences.getGenerateKey()
						+ "&page_size=10&page_number=" + params[0]);
				break;
			case "coupon_deals_result":
				result = callGetService(host() + "/deals" + "?key="
						+ PzSharedPreferences.getGenerateKey() + "&search="
						+ encodeString(params[0]) + "&page_size=10&page_number=" + params[1]);
				break;
			// Takes three encoded lists in params[0..2]: pocket merchants, favorites and recently
			// browsed.
			case "coupon_featured":
				result = callGetService(host() + "/coupon/featured" + "?key="
						+ PzSharedPreferences.getGenerateKey()
						+ "&mypocket_merchants=" + encodeString(params[0])
						+ "&favorite_merchants=" + encodeString(params[1])
						+ "&recently_browsed=" + encodeString(params[2]));
				break;
			case "coupon_favorite":
				result = callGetService(host() + "/coupon/favorites" + "?key="
						+ PzSharedPreferences.getGenerateKey()
						+ "&favorite_merchants=" + encodeString(params[0]));
				break;
			case "coupon_nearby":
				String coupon_nearby_url = host() + "/coupon/nearby" + "?key="
						+ PzSharedPreferences.getGenerateKey() + "&lat="
						+ params[1] + "&lng=" + params[2];
				if (!params[0].equals("All")) {
					coupon_nearby_url += "&category=" + encodeString(params[0]);
				}
				result = callGetService(coupon_nearby_url);
				break;
			// Same shape as alldiscount, but with a page size of 30.
			case "coupon_all":
				String coupon_summary_url = host() + "/coupon/summary" + "?key="
						+ PzSharedPreferences.getGenerateKey()
						+ "&page_size=30&page_number=" + params[1];
				if (!params[0].equals("All")) {
					coupon_summary_url += "&category=" + encodeString(params[0]);
				}
				result = callGetService(coupon_summary_url);
				break;
			case "coupon_merchant":
				result = callGetService(host() + "/coupon" + "?key="
						+ PzSharedPreferences.getGenerateKey() + "&merchant="
						+ encodeString(params[0]));
				break;
			case "coupon_store_list":
				result = callGetService(host() + "/coupon/merchant" + "?key="
						+ PzSharedPreferences.getGenerateKey());
				break;
			case "dgc_store_list":
				result = callGetService(host() + "/discountedgiftcard/merchant"
						+ "?key=" + PzSharedPreferences.getGenerateKey());
				break;
			case "my_coupon":
				result = callGetService(host() + "/coupon" + "?key="
						+ PzSharedPreferences.getGenerateKey()
						+ "&favorite_merchants=" + encodeString(params[0]));
				break;
			// Authenticates with the admin session key, which post_admin_session fetches, rather
			// than the generate key; params[0] is the page, with 30 rows per page.
			case "unapproved_deals":
				String approval_url = host() + "/pzcrawler/api/userdeals/list" + "?session="
						+ PzSharedPreferences.getAdminSessionKey()
						+ "&rows=30&page=" + params[0];
				System.out
						.println("########PzAsyncTask.doInBackground UAPPROVAL_DEALS_URL page :: "
								+ params[0]);
				result = callGetService(approval_url);
				break;

			// The POST branches pass params[0] through as the finished request body; these helpers
			// do no encoding.
			case "post_feedback":
				result = postFeedback(params[0]);
				break;
			case "post_admin_session":
				result = getGenerateAdminSessionKey();
				break;
			case "post_login":
				result = postLogin(params[0]);
				break;
			case "post_deal_approval":
				result = postDealApproval(params[0]);
				break;
			// Goes through getAllSearch, which decodes the body as UTF-8, unlike callGetService.
			case "all_search":
				String allsearchUrl = host() + "/search" + "?key=" + PzSharedPreferences.getGenerateKey() +
						"&q=" +encodeString(params[0])+ "&page_size=10&page_number="+ params[1];
				result = getAllSearch(allsearchUrl);
				break;

			case "get_search_mp_cards":
				result = getsearchMPCards(params[0]);
				break;

			}
		} catch (Exception e) {
			result = "Failed";
		}
		return result;

	}

	/**
	 * GETs the given URL and returns the body only for status 200; any other status, a malformed
	 * URL or an I/O error returns "Failed".
	 */
	private String getAllSearch(String url) {
		StringBuilder sb = new StringBuilder();
		HttpURLConnection urlConnection = null;

		URL all_search_url = null;
		try {
			all_search_url = new URL(url);

			urlConnection = (HttpURLConnection) all_search_url.openConnection();
			urlConnection.setUseCaches(false);
			urlConnection.setDoOutput(false);
			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("Content-Type", "application/json");
			int result = urlConnection.getResponseCode();
			Log.d(PzAsyncTask.class.getSimpleName(), "####result " + result);
			if (result != 200) {
				return "Failed";
			}

			BufferedReader br = new BufferedReader(new InputStreamReader(
					urlConnection.getInputStream(), "utf-8"));
			String line = null;
			// readLine drops line terminators, so a multi-line body comes back joined into one
			// line; JSON parsing is unaffected.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		} catch (MalformedURLException e) {

			e.printStackTrace();
			return "Failed";
		} catch (IOException e) {
			e.printStackTrace();
			return "Failed";
		}

		return sb.toString();

	}

	/**
	 * Runs on the UI thread. Routing is by content: a server body that is literally "Failed"
	 * counts as a failure, while an empty body counts as success.
	 */
	@Override
	protected void onPostExecute(String result) {

		if (result == null || result.equals("Failed") || result.equals("time-out")) {
			callbackListener.onFailure(task, result);
		} else {
			super.onPostExecute(result);
			callbackListener.onCompleted(task, result);
		}
	}

	/**
	 * POSTs a JSON body to the feedback endpoint with the current generate key in the query;
	 * setDoOutput(true) makes HttpURLConnection send a POST.
	 */
	private String postFeedback(String bodyParams) {
		StringBuilder sb = new StringBuilder();
		String urlStr = host() + "/user/feedback?key="
				+ PzSharedPreferences.getGenerateKey();
		HttpURLConnection urlConnection = null;

		URL url = null;
		try {
			url = new URL(urlStr);

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setUseCaches(false);
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);

			urlConnection.setRequestProperty("Content-Type",
					"application/json");

			DataOutputStream wr = new DataOutputStream(
					urlConnection.getOutputStream());
			// String.getBytes() uses the platform default charset, so non-ASCII feedback is
			// encoded that way.
			wr.write(bodyParams.getBytes());

			// getResponseCode sends the request, so the body has to be written before this call.
			int result = urlConnection.getResponseCode();
			Log.d(PzAsyncTask.class.getSimpleName(), "####result " + result);
			if (result != 200) {
				return "Failed";
			}

			BufferedReader br = new BufferedReader(new InputStreamReader(
					urlConnection.getInputStream(), "utf-8"));
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "Failed";
		} catch (IOException e) {
			e.printStackTrace();
			return "Failed";
		}

		return sb.toString();

	}

	/**
	 * POSTs to the deal-update endpoint with a form-encoded content type. The caller must supply
	 * an already form-encoded body, for example "id=5&status=approved", because it is sent
	 * unchanged.
	 */
	private String postDealApproval(String bodyParams) {
		StringBuilder sb = new StringBuilder();
		String urlStr = host() + "/pzcrawler/api/userdeals/update";
		HttpURLConnection urlConnection = null;
		URL url = null;
		try {
			url = new URL(urlStr);
			System.out
					.println("######PzAsyncTask.postDealApproval URL : " + url
							+ " Body data: " + bodyParams);

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setUseCaches(false);
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);

			urlConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");

			DataOutputStream wr = new DataOutputStream(
					urlConnection.getOutputStream());
			wr.write(bodyParams.getBytes());

			int result = urlConnection.getResponseCode();
			Log.d(PzAsyncTask.class.getSimpleName(), "####result " + result);
			if (result != 200) {
				return "Failed";
			}

			BufferedReader br = new BufferedReader(new InputStreamReader(
					urlConnection.getInputStream(), "utf-8"));
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "Failed";
		} catch (IOException e) {
			e.printStackTrace();
			return "Failed";
		}

		return sb.toString();
	}

	/**
	 * Same write-then-read flow as postFeedback, but to the crawler login path and with no key in
	 * the query.
	 */
	private String postLogin(String bodyParams) {
		System.out.println("############ ::: URL : "
				+ host() + "/pzcrawler/api/user/login");
		StringBuilder sb = new StringBuilder();
		String urlStr = host() + "/pzcrawler/api/user/login";
		HttpURLConnection urlConnection = null;
		URL url = null;
		try {
			url = new URL(urlStr);

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setUseCaches(false);
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);

			urlConnection.setRequestProperty("Content-Type",
					"application/json");

			DataOutputStream wr = new DataOutputStream(
					urlConnection.getOutputStream());
			wr.write(bodyParams.getBytes());

			int result = urlConnection.getResponseCode();
			Log.d(PzAsyncTask.class.getSimpleName(), "####result " + result);
			if (result != 200) {
				return "Failed";
			}

			BufferedReader br = new BufferedReader(new InputStreamReader(
					urlConnection.getInputStream(), "utf-8"));
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			System.out.println("########## StringBuilder :: " + sb.toString());
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "Failed";
		} catch (IOException e) {
			e.printStackTrace();
			return "Failed";
		}

		return sb.toString();
	}

	/**
	 * POSTs the device's ANDROID_ID together with a fixed client IP and coordinates, then returns
	 * the "key" field of the JSON reply. It does not check the status; for error statuses
	 * getInputStream throws an IOException, which yields "Failed".
	 */
	private String getGenerateKey() {

		String urlStr = host() + "/user/generatekey";
		HttpURLConnection urlConnection = null;

		URL url = null;
		try {

			String android_id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);

			JSONObject jsonParam = new JSONObject();
			jsonParam.put("deviceid", android_id);
			jsonParam.put("clientip", "192.168.0.121");
			jsonParam.put("lattiude", "51.5033630");
			jsonParam.put("longitude", "-0.1276250");

			String jsonDataStr = jsonParam.toString();

			url = new URL(urlStr);

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type",
					"application/json");
			// The output stream is closed in finally before the response is read, so the request
			// body is complete by the time getInputStream sends it.
			OutputStream os = urlConnection.getOutputStream();
			try {
				byte[] input = jsonDataStr.getBytes("utf-8");
				os.write(input, 0, input.length);
			} finally {
				if (os != null)
					os.close();
			}

			Reader reader = new BufferedReader(new InputStreamReader(
					urlConnection.getInputStream(), "UTF-8"));
			StringBuilder jsonStrBuider = new StringBuilder();
			int c;
			while ((c = reader.read()) >= 0) {
				jsonStrBuider.append((char) c);
			}

			String resultStr = jsonStrBuider.toString();

			JSONObject jObject = new JSONObject(resultStr);
			// A reply without "key" yields "", which onPostExecute treats as success.
			String key = jObject.optString("key", "");

			return key;

		} catch (SocketTimeoutException e) {
			return "time-out";
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return "Failed";
		} catch (IOException e) {
			e.printStackTrace();
			return "Failed";
		}

		catch (JSONException e) {
			e.printStackTrace();
			return "Failed";
		}

	}

	/**
	 * POSTs only the device id, with Apache HttpClient, to the crawler key endpoint and returns
	 * the "key" field, or "" if it is absent. The status code is not checked, so an error body
	 * that is not JSON ends up as "Failed" through JSONException.
	 */
	private String getGenerateAdminSessionKey() {

		String urlStr = host() + "/pzcrawler/api/user/generatekey";

		try {

			String android_id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("deviceid", android_id);

			String jsonDataStr = jsonParam.toString();
			HttpPost postRequest = new HttpPost(urlStr);
			postRequest.setEntity(new StringEntity(jsonDataStr));
			postRequest.setHeader("Content-Type", "application/json");

			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(postRequest);
			String jsonLoginStatus = EntityUtils.toString(response.getEntity());

			JSONObject jObject = new JSONObject(jsonLoginStatus);
			String key = jObject.optString("key", "");

			return key;

		} catch (SocketTimeoutException e) {
			return "time-out";
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return "Failed";
		} catch (IOException e) {
			e.printStackTrace();
			return "Failed";
		} catch (JSONException e) {
			e.printStackTrace();
			return "Failed";
		}

	}

	/**
	 * Uses form encoding: "Food & Drink" becomes "Food+%26+Drink". A null value throws a
	 * NullPointerException, which doInBackground turns into "Failed".
	 */
	private String encodeString(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Maps outcomes to sentinels. A non-200 status or a SocketException gives "Failed"; any other
	 * IOException, including a read timeout, gives "time-out". ClientProtocolException and
	 * IllegalArgumentException fall through to return "", which then counts as success. The body
	 * is read with the platform default charset.
	 */
	private String callGetService(String urlStr) {

		String jsonReult = "";
		StringBuilder jsonStrBuider = new StringBuilder();
		HttpURLConnection urlConnection = null;

		URL url = null;
		try {

			url = new URL(urlStr);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("Content-Type",
					"application/json");
			int result = urlConnection.getResponseCode();
			Log.d(PzAsyncTask.class.getSimpleName(), "####result " + jsonReult);
			if (result != 200) {
				return "Failed";
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(
					urlConnection.getInputStream()));
			String line = null;

			while ((line = br.readLine()) != null) {
				jsonStrBuider.append(line);
			}

			jsonReult = jsonStrBuider.toString();
			br.close();

		} catch (SocketException e) {
			return "Failed";
		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
			return "time-out";
		} finally {
			// Runs on every path, including the early returns, so the connection is disconnected
			// even after a non-200 status.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}

		}

		return jsonReult;
	}

	/**
	 * GETs the session endpoint with a Basic Authorization header built from a fixed credential
	 * string and returns the "sessionID" field, or null when the request or parsing fails.
	 */
	private String getSessionId() {
		String sessionId = null;
		try {

			// NO_WRAP keeps the Base64 output free of line breaks, which a single HTTP header
			// value needs.
			String credential = "Basic "
					+ Base64.encodeToString("API_USER:API_PASSWORD".getBytes(),
							Base64.NO_WRAP);

			HttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet("http://api.giftdeals.example/WebServices/EstablishSession?sessionID=");
			request.setHeader("Authorization", credential);
			HttpResponse response = httpClient.execute(request);
			String jsonResponse = EntityUtils.toString(response.getEntity());

			JSONObject jActual = new JSONObject(jsonResponse);
			sessionId = jActual.getString("sessionID");

		} catch (ClientProtocolException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		catch (JSONException e) {
			e.printStackTrace();
		}

		return sessionId;
	}

	/**
	 * POSTs {"storeName": searchKey} with the same Basic credential and returns the raw response
	 * body. An IOException or JSONException leaves the result null, which onPostExecute reports as
	 * a failure.
	 */
	private String getsearchMPCards(String searchKey) {
		String result=null;

		try {

			String credential = "Basic "
					+ Base64.encodeToString("API_USER:API_PASSWORD".getBytes(),
							Base64.NO_WRAP);

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost("http://api.giftdeals.example/WebServices/GetMPCardsByName");
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("storeName", searchKey);

			String jsonDataStr = jsonParam.toString();
			postRequest.setEntity(new StringEntity(jsonDataStr));
			postRequest.setHeader("Authorization", credential);
			postRequest.setHeader("Content-Type", "application/json");
			HttpResponse response = httpClient.execute(postRequest);
			result = EntityUtils.toString(response.getEntity());

			Log.d("SEARCH MP CARDS", result);

		}
		 catch (IOException e) {


		}

		catch (JSONException e) {

		}

		return result;
	}



	/**
	 * POSTs the given key with fixed username and password fields and returns the "token" field. A
	 * JSONException, including a missing "token", or a ClientProtocolException leaves the result
	 * null; other IOExceptions return "Failed". Both lead to onFailure.
	 */
	private String login(String sessionID) {
		String token = null;
		try {

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(host() + "/login");

			JSONObject jsonParam = new JSONObject();
			jsonParam.put("key", sessionID);
			jsonParam.put("username", "demo_user");
			jsonParam.put("password", "YOUR_PASSWORD");
			String jsonDataStr = jsonParam.toString();
			postRequest.setEntity(new StringEntity(jsonDataStr));
			postRequest.setHeader("Content-Type", "application/json");

			HttpResponse response = httpClient.execute(postRequest);
			String jsonLoginStatus = EntityUtils.toString(response.getEntity());

			JSONObject jObject = new JSONObject(jsonLoginStatus);
			token = jObject.getString("token");

		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e) {


		} catch (IOException e) {

			return "Failed";
		}

		return token;
	}

}
