/*
 * Base for request classes: a subclass supplies parseData, may override getPostParams,
 * getDataChecker and the method, and then calls getData. Each getData captures the current
 * cancelCount as a ticket, reports onStart, queues the work and posts the outcome back. The ticket
 * is compared on the main thread at delivery, so a cancel() made any time before that drops the
 * callback. It also gives subclasses the user token and id, a sorted-pair MD5 signature and a
 * network type label.
 */
package com.calbedor.plugin.violation.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.calbedor.mainlib.common.user.UserHelper;
import com.calbedor.net.AHRequestQueue;
import com.calbedor.net.core.AHReqQueueFactory;
import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.datachecker.CheckerResult;
import com.calbedor.net.datachecker.IDataChecker;
import com.calbedor.net.error.AHError;
import com.calbedor.net.error.EErrorType;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 网络请求基类. getData runs the request on a queue's worker thread: getPostParams (read at send
 * time), the HTTP exchange, the data checker and parseData all run there; onStart, onReceiveData
 * and onFailure arrive on the main thread, with the servant as tag.
 */
public abstract class BaseServant<T> {

	private static final String DEFAULT_QUEUE = "BaseServant";
	private static final int METHOD_GET = 0;

	private int method = METHOD_GET;
	/**
	 * By default a request gets one extra try on IOException; the POST servants in this plug-in
	 * turn it off.
	 */
	private boolean retryPolicyEnable = true;
	/**
	 * Each cancel() moves it on; a request delivers only if it has not moved since getData.
	 */
	private final AtomicInteger cancelCount = new AtomicInteger();

	/**
	 * Runs on the worker thread; any exception it throws reaches the listener as
	 * NET_DATA_PARSE_ERROR with code -1.
	 */
	public abstract T parseData(String data) throws Exception;

	/**
	 * POST form, or extra GET parameters; null sends none.
	 */
	public Map<String, String> getPostParams() {
		return null;
	}

	/**
	 * 0 GET, 1 POST.
	 */
	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	/**
	 * Null means the answer goes to parseData unchecked.
	 */
	public IDataChecker getDataChecker() {
		return null;
	}

	/**
	 * When enabled, a request that got no answer is sent once more.
	 */
	public void setRetryPolicyEnable(boolean enable) {
		retryPolicyEnable = enable;
	}

	public void getData(String url, ResponseListener<T> listener) {
		// Uses the shared queue named by DEFAULT_QUEUE.
		getData(url, listener, AHReqQueueFactory.getRequestQueue(DEFAULT_QUEUE));
	}

	public void getData(final String url, final ResponseListener<T> listener, AHRequestQueue queue) {
		// Captured before anything is sent, so a cancel() after this point drops both a
		// still-pending onStart and the result.
		final int ticket = cancelCount.get();
		// Created here so the worker can post the outcome back to the main thread.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		if (listener != null) {
			Runnable start = new Runnable() {
				@Override
				public void run() {
					if (ticket == cancelCount.get()) {
						listener.onStart(BaseServant.this);
					}
				}
			};
			// On the main thread onStart runs at once, before getData returns; from any other
			// thread it is posted and may run after the worker has begun.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				start.run();
			} else {
				mainHandler.post(start);
			}
		}
		queue.add(new Runnable() {
			@Override
			public void run() {
				AHError error = null;
				T result = null;
				try {
					String data = send(url);
					IDataChecker checker = getDataChecker();
					// Without a checker, checked stays null and the data goes straight to
					// parseData.
					CheckerResult checked = checker == null ? null : checker.checkData(data);
					// A failed check skips parseData and reports the checker's own code and
					// message.
					if (checked != null && !checked.isSuccess()) {
						error = new AHError(checked.getErrorCode(), checked.getErrorMsg(), EErrorType.NET_DATA_CHECK_ERROR);
					} else {
						result = parseData(data);
					}
				} catch (SocketTimeoutException e) {
					// SocketTimeoutException is an IOException, so this catch must come first for
					// a timeout to be reported as a timeout rather than a network error.
					error = new AHError(-1, messageOf(e), EErrorType.NET_NATIVE_TIMEOUT_ERROR);
				} catch (IOException e) {
					error = new AHError(-1, messageOf(e), EErrorType.NET_NATIVE_NETWORK_ERROR);
				} catch (Exception e) {
					// Catches parse failures and any other Exception from send, the checker or
					// getPostParams, all with code -1.
					error = new AHError(-1, messageOf(e), EErrorType.NET_DATA_PARSE_ERROR);
				}
				if (error != null) {
					Lg.e("BaseServant, " + url + " failed: " + error);
				}
				// Reached on success and failure alike, so for any Exception the listener gets
				// exactly one of onFailure or onReceiveData unless a cancel intervened.
				deliver(mainHandler, listener, ticket, result, error);
			}
		});
	}

	private static String messageOf(Exception e) {
		// Some exceptions carry no message; toString then gives at least the class name.
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	private String send(String url) throws IOException {
		// getPostParams is read anew for each try, so a signed timestamp is always fresh.
		try {
			return AHRequestQueue.perform(url, getMethod(), getPostParams());
		} catch (IOException e) {
			// Only an IOException leads to the second try, and a second failure propagates to
			// getData's catches; for example, a timeout followed by an answer returns that answer.
			if (!retryPolicyEnable) {
				throw e;
			}
			return AHRequestQueue.perform(url, getMethod(), getPostParams());
		}
	}

	private void deliver(Handler mainHandler, final ResponseListener<T> listener, final int ticket,
			final T result, final AHError error) {
		// The work still ran; only delivery is skipped.
		if (listener == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Checked when the posted runnable runs, not when the work ended, so a cancel()
				// that lands in between still wins.
				if (ticket != cancelCount.get()) {
					return;
				}
				if (error != null) {
					listener.onFailure(error, BaseServant.this);
				} else {
					listener.onReceiveData(result, EDataFrom.FromNet, BaseServant.this);
				}
			}
		});
	}

	/**
	 * Requests already sent still run, but none of them calls its listener any more.
	 */
	public void cancel() {
		// Example: getData takes ticket 3, cancel() moves the count to 4, and the pending delivery
		// sees 3 != 4 and drops the result.
		cancelCount.incrementAndGet();
	}

	/**
	 * 登录用户的token, null when nobody is signed in.
	 */
	public String getUserToken() {
		return UserHelper.getUserToken();
	}

	public static int getUserId() {
		return UserHelper.getUserId();
	}

	/**
	 * MD5 (lower-case hex) of key + name1 + value1 + name2 + value2 ... + key, the pairs sorted by
	 * name, so only the set of pairs counts, not the map's order. A null key or value counts as "".
	 */
	public String getPostSignature(Map<String, String> params, String key) {
		String k = key == null ? "" : key;
		StringBuilder sb = new StringBuilder(k);
		// Sorting goes through a TreeMap copy; for example, {b=2, a=1} with key k hashes the text
		// "ka1b2k". A null params map makes the copy throw.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			sb.append(e.getKey()).append(e.getValue() == null ? "" : e.getValue());
		}
		sb.append(k);
		try {
			// The Java platform always provides MD5 and UTF-8, so the catch only wraps an
			// unexpected failure.
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte into 0..255, so each byte yields exactly
				// two hex digits; for example, -1 gives "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 当前网络类型: "wifi", "2g", "3g", "4g", "5g", "mobile" or "unknown" (none or not connected).
	 */
	public String getVioNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager and no active network both lead to "unknown".
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "unknown";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// Links that are neither Wi-Fi nor mobile, such as ethernet, also count as "unknown".
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return "unknown";
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return "2g";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return "3g";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4g";
		case TelephonyManager.NETWORK_TYPE_NR:
			return "5g";
		default:
			// Subtypes not listed, including unknown ones, fall back to "mobile".
			return "mobile";
		}
	}
}
