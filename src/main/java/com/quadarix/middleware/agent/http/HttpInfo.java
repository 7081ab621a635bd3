/*
 * Plain data holder for one HTTP fetch: request inputs (source URL, start offset, user agent,
 * referer, timeout), then response results, the open connection and the stream handles.
 */
package com.quadarix.middleware.agent.http;

import com.quadarix.middleware.agent.cache.MyInputStream;
import com.quadarix.middleware.agent.cache.MyInputStream2;

import java.net.HttpURLConnection;

public class HttpInfo {
	public String fromUrl_ = null;
	public long startPos_ = 0;
	public String userAgent_ = "";
	public String referer_ = "";
	public int connectTimeOut_ = 0;

	public String finalLocation_ = "";
	/**
	 * Stays -1 until a response code is stored.
	 */
	public int resCode_ = -1;
	public String content_type_ = "";
	public long content_length_ = 0;
	public boolean isChunked_ = false;

	public HttpURLConnection conn_ = null;
	public int streamType = 0;
	public MyInputStream inputStream_ = null;
	public MyInputStream2 inputStream2_ = null;
}
