package com.bridelix.yixu.app.util;

import com.github.kevinsawicki.http.HttpRequest;

import java.util.Map;

/**
 * 网址工具
 */
public class HttpUtils {

	/** 拼上编码后的参数 */
	public static String getFullUrl(String url, Map<String, String> params) {
		return HttpRequest.append(url, params);
	}
}
