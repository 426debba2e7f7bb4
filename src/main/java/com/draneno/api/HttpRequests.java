package com.draneno.api;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests off the UI thread, since execute() blocks on the network. Requests run one at a
 * time in call order on a single worker thread, so their callbacks never overlap.
 */
public enum HttpRequests {
	Requests;

	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	public void makeRequest(final BaseHttpService service) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					service.execute();
				} catch (RuntimeException e) {
					// Keeps the worker alive for the next request.
					Log.e("HttpRequests", service.getTAG() + " failed", e);
				}
			}
		});
	}
}
