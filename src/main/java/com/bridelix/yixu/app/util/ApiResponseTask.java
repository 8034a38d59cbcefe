/*
 * Runs a form-encoded HTTP POST off the UI thread and hands the reply body to subclasses in two
 * stages. doInBackground posts to the first URL with the stored parameters, and on an OK status
 * passes the body to onDoTask on the worker thread. onPostExecute then runs on the UI thread,
 * reads the XML Ret value and passes the body to onExecute. A null result shows a timeout toast
 * instead.
 */
package com.bridelix.yixu.app.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.bridelix.yixu.R;

import java.util.Map;

public abstract class ApiResponseTask extends
	AsyncTask<String, Long, String> {

	private Context context;
	/**
	 * Read once, when doInBackground builds the request, so set it before execute.
	 */
	private Map<String, String> urlParams;

	public ApiResponseTask(Context context) {
		super();
		this.context = context;
	}

	public ApiResponseTask(Context context, Map<String, String> urlParams) {
		super();
		this.context = context;
		this.urlParams = urlParams;
	}

	public void setUrlParams(Map<String, String> urlParams) {
		this.urlParams = urlParams;
	}

	@Override
	protected String doInBackground(String... urls) {
		// Only urls[0] is used, and the true flag URL-encodes urlParams.
		HttpRequest request = HttpRequest.post(urls[0], urlParams, true);
		request.acceptCharset("UTF-8");
		request.connectTimeout(10000);
		request.readTimeout(10000);
		// Log only the base URL; the encoded query carries account parameters
		Log.i("MyApp", "Request URL: " + urls[0]);
		String response = null;
		try {
			if (request.ok()) {
				response = request.body();
				// Runs on the worker thread, before onPostExecute, so implementations must not
				// touch views.
				onDoTask(response);
			}
		} catch (HttpRequest.HttpRequestException e) {
			// Any HttpRequestException lands here, not only a timeout, and leaves response null.
			Log.e("HttpRequest", "Timeout");
		}
		return response;
	}

	public abstract void onDoTask(String response);

	@Override
	protected void onProgressUpdate(Long... progress) {
		Log.d("MyApp", "Response bytes: " + progress[0]);
	}

	public abstract void onExecute(String response);

	@Override
	protected void onPostExecute(String response) {
		if (response != null) {
			Log.d("MyApp", "XML Ret: " + XmlUtil.getRetXML(response));
			// A Ret of -1 means Ret was missing or not a number; onExecute still runs after the
			// toast.
			if(XmlUtil.getRetXML(response) == -1) {//返回的response的XML不合法
				Tt.showShort(context, context.getString(R.string.xml_error));
			} 
				onExecute(response);
			
		} else {
			Log.d("MyApp", "Response : error");
			Tt.showShort(context, "Network connection timeout");
		}

	}

}
