/*
 * AsyncTask that runs one Request. doInBackground builds the address from the configured
 * serverAddress, the interface's opt and ".action", form-encodes the parameters, sends them with
 * at most getRetryNumber attempts and hands the reply text to the request's parser. onPostExecute
 * then gives the listener, on the UI thread, both the parsed object and the raw text. readStream
 * is a shared helper that also serves image and asset loading.
 */
package com.brameria.unionpay.framework.network;

import android.os.AsyncTask;

import com.brameria.unionpay.application.SoftApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 在后台线程执行接口请求，解析后在UI线程回调 OnCompleteListener
 */
public class HttpRequestAsyncTask extends AsyncTask<Request, Void, Object> {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	private OnCompleteListener onCompleteListener;
	/**
	 * Raw reply text. It stays null when every attempt fails, and once it is set the retry loop
	 * stops.
	 */
	private String resultString;

	public interface OnCompleteListener<T> {
		void onComplete(T result, String resultString);
	}

	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

	@Override
	protected Object doInBackground(Request... params) {
		Request request = params[0];
		ServerInterfaceDefinition definition = request.getServerInterfaceDefinition();
		String url = SoftApplication.softApplication.getAppInfo().serverAddress + definition.getOpt() + ".action";
		String body = encodeParams(request.getParamsMap());
		// 失败时按接口定义的次数重试
		for (int i = 0; i < definition.getRetryNumber() && resultString == null; i++) {
			try {
				resultString = send(url, definition.getRequestMethod(), body);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// With no reply or no parser the listener gets a null result, but it still receives
		// resultString.
		if (resultString == null || request.getParser() == null) {
			return null;
		}
		try {
			return request.getParser().parse(resultString);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (onCompleteListener != null) {
			onCompleteListener.onComplete(result, resultString);
		}
	}

	// 参数按UTF-8做表单编码，值为null的参数不发送
	private static String encodeParams(Map<String, String> paramsMap) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
				// For a map iterating a=1, b=null, c="x y" the body is a=1&c=x+y: the null entry
				// is skipped and URLEncoder turns the space into +.
				if (entry.getValue() != null) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private static String send(String url, ServerInterfaceDefinition.RequestMethod method, String body) throws IOException {
		boolean post = method == ServerInterfaceDefinition.RequestMethod.POST;
		// For GET a non-empty body goes into the query string; for POST, or when the body is
		// empty, the bare URL is used.
		HttpURLConnection connection = (HttpURLConnection) new URL(post || body.length() == 0 ? url : url + "?" + body).openConnection();
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod(method.getRequestMethodName());
			if (post) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = connection.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			return new String(readStream(connection.getInputStream()), "UTF-8");
		} finally {
			// Disconnect runs even when reading throws, and the IOException then goes back to the
			// retry loop.
			connection.disconnect();
		}
	}

	/**
	 * 读完并关闭输入流
	 */
	public static byte[] readStream(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		is.close();
		return baos.toByteArray();
	}
}
