package com.draneno.api;

/**
 * Callbacks of HttpManager. They are called on the request's background thread.
 */
public interface HttpServiceListener {

	interface OnHttpResponseListener {
		void onHttpResponse(String response, String apiName);
	}

	/**
	 * errorCode is always -1. Return false to let HttpManager show displayMsg as a toast.
	 */
	interface OnHttpErrorListener {
		boolean onError(String apiName, int errorCode, String displayMsg);
	}

	interface OnNetworkFailListener {
		void onHttpTimeout(String apiName);

		void onNoNetwork(String apiName);
	}

	interface OnHttpProgressListener {
	}
}
