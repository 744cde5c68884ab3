/*
 * Fetches a URL with one GET and returns the whole body decoded as UTF-8. A caller-reported
 * offline state becomes NetWorkInvilableException. Any status other than 200 and any IO error
 * become RequestDataFailException.
 */
package com.tortemex.framework.net;

import com.tortemex.framework.exception.NetWorkInvilableException;
import com.tortemex.framework.exception.RequestDataFailException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 以 GET 请求取回响应内容（UTF-8 文本）。使用 HttpURLConnection，
 * 所以 JVM 的 http.proxyHost / http.proxyPort 设置对它生效。
 */
public class MyHttpClient {
	/**
	 * In milliseconds, used for both the connect timeout and the read timeout, so each may take up
	 * to 20 s.
	 */
	private static final int TIMEOUT = 20000;

	/**
	 * @param netAvailable 调用方检查到的网络状态，为 false 时不发请求
	 * @throws NetWorkInvilableException 网络不可用
	 * @throws RequestDataFailException 连接失败或响应码不是 200
	 */
	public String getResponse(String url, boolean netAvailable)
			throws NetWorkInvilableException, RequestDataFailException {
		if (!netAvailable) {
			throw new NetWorkInvilableException();
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// getResponseCode sends the request. A status such as 204 or 206 also counts as
			// failure, because only 200 passes.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new RequestDataFailException("HTTP " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8 * 1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				// The body is buffered completely before decoding, so a multibyte character split
				// across two reads still decodes correctly.
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// Wraps IOExceptions, including timeouts and malformed URLs, because
			// MalformedURLException is an IOException.
			throw new RequestDataFailException(e);
		} finally {
			// Runs on every path, success or exception, so the connection is always released.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
