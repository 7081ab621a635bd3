/*
 * Connects a VideoCrackImp parser to one player client registered through reflection, and passes
 * results to that client as JSON command strings. Calls run in order: constructor, then init, then
 * parseVideo. init must come before any parse, because mVideoCrackImp is created there. The client
 * may be registered at any time. A successful parse sends a setUrl command with the first URL
 * found, and a failed parse sends parseError. With no client registered, results are only logged.
 */
package com.seldanix.moretvadapter;

import android.content.Context;
import android.util.Log;

import com.quadarix.middleware.IParseCallback;
import com.quadarix.middleware.VideoCrackImp;
import com.quadarix.middleware.beans.MediaInfo;

import java.lang.reflect.Method;

public class VideoParser{
	private final static String TAG = "VideoParser";
	
	private Context mContext;
	VideoCrackImp mVideoCrackImp;
	
	/**
	 * Null until registerPlayerControlClient runs, and every dispatch checks it first.
	 */
	VideoCrackerControl mClient = null;
	
	public VideoParser(Context ctx){
		mContext = ctx;
	}
	
	// Client callback: func_dispatchMoreTvPlayerControlCommand_ is invoked on instance_ with a JSON command string
	public class VideoCrackerControl {
		public Object instance_;
		public Method func_dispatchMoreTvPlayerControlCommand_;
		
	}
	
	/**
	 * Replaces any earlier client. The method is later invoked with one String argument, and any
	 * reflection failure is caught and logged.
	 */
	public void registerPlayerControlClient(	Object instance, 
												Method func_dispatchMoreTvPlayerControlCommand) {
		mClient = new VideoCrackerControl();
		mClient.instance_ = instance;
		mClient.func_dispatchMoreTvPlayerControlCommand_ = func_dispatchMoreTvPlayerControlCommand;
	}
	
	
	/**
	 * Until this runs, mVideoCrackImp is null, so parseVideo with needParse true would fail.
	 */
	public void init() {
		mVideoCrackImp = new VideoCrackImp();
		mVideoCrackImp.init(mContext);
		IParseCallback ipc = new IParseCallback() {

			@Override
			public void onParseEvent(int state, MediaInfo mediaInfo, int error) {				
				// state 0: parse finished, state 1: parse error
				if(state == 0) {
					// Catches a missing first URL entry, reports errCode "nullpointer" and
					// returns, so case 0 below can safely read get(0).
					if(mediaInfo == null || mediaInfo.getuInfos() == null || mediaInfo.getuInfos().isEmpty() || mediaInfo.getuInfos().get(0) == null) {
						Log.e(TAG, "zyl: error in video parse result");
						
						if(mClient != null) {
							String cmd = "{\"cmd\":\"parseError\",\"errCode\":\"nullpointer\"}";
							
							if(mClient != null) {								
								try {
									mClient.func_dispatchMoreTvPlayerControlCommand_.invoke(mClient.instance_, cmd);
								} catch (Exception e) {
									Log.e(TAG, "onParseEvent(): invoke client callback failed");
								}
							}
						}
						
						return ;
					} else {
						Log.i(TAG, "zyl-parse ok, url=" + mediaInfo.getuInfos().get(0).getUrl());
					}					
				}
					
				switch(state) {
				case 0:
					String video_url= mediaInfo.getuInfos().get(0).getUrl();
					
					if(mClient != null) {
						String cmd = "{\"cmd\":\"setUrl\",\"url\":\"" + video_url + "\"}";
						
						if(mClient != null) {
							try {
								mClient.func_dispatchMoreTvPlayerControlCommand_.invoke(mClient.instance_, cmd);
							} catch (Exception e) {
								Log.e(TAG, "onParseEvent(): invoke client callback failed");
							}
						}
					}
				    break;
				case 1:
					Log.e(TAG, "zyl:video parse error="+error);
					// An error of -1 is logged but is not sent to the client.
					if(mClient != null && error != -1) {
						String cmd = "{\"cmd\":\"parseError\",\"errCode\":\"" + error + "\"}";
						
						if(mClient != null) {							
							try {
								mClient.func_dispatchMoreTvPlayerControlCommand_.invoke(mClient.instance_, cmd);
							} catch (Exception e) {
								Log.e(TAG, "onParseEvent(): invoke client callback failed");
							}
						}
					}
					break;
				}
					 
			}
		};
		mVideoCrackImp.setCallback(ipc);
	}
	
	//param: playUrl: video url to parse
	//param: needParse: whether to run the crack parser first or pass the url straight to the client
	public void parseVideo(String playUrl, boolean needParse) {
		// A null or empty URL is ignored, and the client hears nothing.
		if(playUrl == null || playUrl.isEmpty()) {
			Log.e(TAG, "parseVideo error playUrl is empty or null");
			return ;
		}
		
		if (needParse) {
			// The result comes back later through the callback set in init, and the current time
			// in milliseconds is passed along with the URL.
			mVideoCrackImp.parser(playUrl, System.currentTimeMillis());
		} else {
			// The parser is skipped and the URL goes straight to the client as setUrl.
			if(mClient != null) {
				String cmd = "{\"cmd\":\"setUrl\",\"url\":\"" + playUrl + "\"}";
				
				if(mClient != null) {							
					try {
						mClient.func_dispatchMoreTvPlayerControlCommand_.invoke(mClient.instance_, cmd);
					} catch (Exception e) {
						Log.e(TAG, "onParseEvent(): invoke client callback failed");
					}
				}
			}
		}
	}

}
