/*
 * Records user actions as JSON records and delivers them two ways: sendLog encodes a single record
 * into the query string of the collect URL and hands it to CommonFunc, while addUserLog appends
 * the record to a JSON array file in the app files directory. Once that array holds two or more
 * records, the whole array is sent as well. flushUserLog empties the file. handleMessage and
 * packUserLogMessage route to one path or the other. The file path is static, so every instance
 * uses the path set by the most recently constructed one.
 */
package org.chromium.userlog;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import cn.seldanix.process_utils.CurrentAppVersion;
import cn.seldanix.process_utils.JSONUtil;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserLog {
	private static String TAG = "UserLog";
	
	private static String mLogUrl = "http://api.vendor.example/app/index.php/collect/collect/add_user_log";
	/**
	 * Static, assigned in initial(), so all instances share the log file that the most recent
	 * constructor chose.
	 */
	private static String mPath;
	
	
	private Context mContext = null;
	private String mDeviceName = null;
	private int mDeviceType = -1;
	private String mUuid = null;
	private String mVersion = null;
	private String mHostAppVersion = null;
	private String mMacAddr = null;
	private boolean mUseUmeng = true;
	
	/**
	 * Action codes are not in numeric order: 17 to 20 follow 16, then 21 and 22, then 25 onward.
	 * The receiver sees only the number.
	 */
	public static int USER_ACTION_START_SELDANIX = 1;   // 启动智能平台
	public static int USER_ACTION_EXIT_SELDANIX = 2;    // 退出智能平台
	public static int USER_ACTION_BROWSE_WEB = 3;    // 浏览网页
	public static int USER_ACTION_USER_INPUT = 4;    // 输入框输入
	public static int USER_ACTION_INSTALL_APP = 5;   // 点击安装
	public static int USER_ACTION_LAUNCH_APP = 6;    // 点击启动
	public static int USER_ACTION_LAUNCH_GAME = 7;   // 开始游戏
	public static int USER_ACTION_EXIT_GAME = 8;     // 退出游戏
	public static int USER_ACTION_CAST_VIDEO = 9;    // 推送影片到电视观看
	public static int USER_ACTION_COLLECT_FAVORITE = 10;  // 收藏 
	public static int USER_ACTION_GAME_DOWNLOAD_START = 11;   // 游戏下载
	public static int USER_ACTION_GAME_PLAYING_START = 12;    // 游戏开始
	public static int USER_ACTION_LOCAL_IMAGE_CAST_START = 13; // 图片推送开始
	public static int USER_ACTION_LOCAL_IMAGE_CAST_END = 14;   // 图片推送结束
	public static int USER_ACTION_LOCAL_VIDEO_CAST_START = 15; // 视频推送开始
	public static int USER_ACTION_LOCAL_VIDEO_CAST_END = 16;  // 视频推送结束
	public static int USER_ACTION_LOCAL_AUDIO_CAST_START = 21; // 音乐推送开始
	public static int USER_ACTION_LOCAL_AUDIO_CAST_END = 22;  // 音乐推送结束
	public static int USER_ACTION_INVOKE_MENU = 17;    // 调出菜单
	public static int USER_ACTION_GAME_DOWNLOAD_DONE = 18;  // 游戏下载完成
	public static int USER_ACTION_REPORT_NETWORK_INFO = 19;  // 上报网络信息
	public static int USER_ACTION_REPORT_JS_LOG = 20;   //上报javascript log
	public static int USER_ACTION_LAUNCH_PAYMENT = 25; // 启动支付界面
	public static int USER_ACTION_MORETV = 26;  // 播放MORETV 
	public static int USER_ACTION_TV_SERVICE_CLIENT_START = 27;    // 启动电视端service client
	public static int USER_ACTION_TV_SERVICE_CLIENT_END = 28;  // 结束电视端service client
	public static int USER_ACTION_TV_SERVICE_CLIENT_CRASH = 29; //电视端service client崩溃重启
	public static int USER_ACTION_MORETV_VOD = 30;
	public static int USER_ACTION_LIVETV = 31;  // 启动直播界面
	public static int USER_ACTION_RELAYOUT_WEB_STAY_DURATION = 32;   //RELAYOUT WEB画面持续时间
	public static int USER_ACTION_LIVETV_DETAIL = 33;
	
	private static final int MSG_ID_AddUserLog  = 0X1;
	private static final int MSG_ID_SendUserLog = 0X2;
	
	
	public UserLog(Context ctx, String dev_name, int dev_type, String uuid, String version){
		initial(ctx, dev_name, dev_type, uuid, version, true);
	}
	public UserLog(Context ctx, String dev_name, int dev_type, String uuid,String version, boolean use_umeng){
		initial(ctx, dev_name, dev_type, uuid, version, use_umeng);
	}
	/**
	 * Expects the Bundle keys action, duration, webUrl, webTitle and userInput. A key that is
	 * absent yields the Bundle default: 0, 0.0f or null.
	 */
	public void handleMessage(Message msg) {
		Bundle data_obj = msg.peekData();
		switch( msg.what) {
		case MSG_ID_AddUserLog:
			addUserLog(data_obj.getInt("action"), data_obj.getFloat("duration"), data_obj.getString("webUrl"),
					data_obj.getString("webTitle"), data_obj.getString("userInput"));
			break;
			
		case MSG_ID_SendUserLog:
			sendLog(data_obj.getInt("action"), data_obj.getFloat("duration"), data_obj.getString("webUrl"),
					data_obj.getString("webTitle"), data_obj.getString("userInput"));
			break;
			
		default:
			break;
		}
	}
	
	public void packUserLogMessage(int action, float duration, String webUrl, String webTitle, String userInput, boolean bSendImmediately) {
		Log.i(TAG, "packUserLogMessage, action="+action);
		
		if(bSendImmediately) {
			sendLog(action, duration, webUrl, webTitle, userInput);
		}else {
			addUserLog(action, duration, webUrl, webTitle, userInput);
		}
	}
	
	public String getUserLog() {
		return CommonFunc.getInstance().readFile(mPath);
	}
	
	/**
	 * Rebuilds the whole file on each call: it reads the stored array, appends the new record and
	 * writes everything back.
	 */
	public void addUserLog(int action, float duration, String webUrl, String webTitle, String userInput) {
		LogInfo info = new LogInfo();
		
		// Only start events carry MAC, empty account name and device name. Other actions leave
		// those fields unset.
		if((action == USER_ACTION_START_SELDANIX)||
		   (action == USER_ACTION_TV_SERVICE_CLIENT_START)) {
			info.mac = mMacAddr;
			info.account_name = "";
			info.device_id = mDeviceName;
		}
		
		info.uuid = mUuid;
		info.device_type = mDeviceType;
		info.action = action;
		info.url = webUrl;
		info.title = webTitle;
		info.user_input_content = userInput;
		info.stay_duration = duration;
		info.version = mVersion;
		info.host_app_version = mHostAppVersion;
		
		List<LogInfo> list = new ArrayList<LogInfo>();
		
		String log = CommonFunc.getInstance().readFile(mPath);
		if(log != null) {
			// If parsing fails, the list comes from JSONUtil. The following add assumes it is
			// non-null and mutable.
			list = JSONUtil.parseArray(log, LogInfo.class);
		}

		list.add(info);
		String str = JSONUtil.compileArray(list);
		
		// Example: the file holds one record and this call adds a second, so the size is 2 and
		// both records are sent. The file is still rewritten with both, and stays that way until
		// flushUserLog() clears it.
		if(list.size() >= 2) {
			// 当积累量比较大时，将数据发送至服务器
			String logUrl = null;
			try {
				logUrl = mLogUrl + "?format=json&data=" + URLEncoder.encode(str, "UTF-8");;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(logUrl != null)
				CommonFunc.getInstance().sendLog(logUrl);
		}
		
		// 将数据保存到文件，服务器确认收到后由flushUserLog()清空
		File file = new File(mPath);
		// Deleting, then creating, then opening in append mode has the effect of an overwrite with
		// the full array.
		if(file.exists())
			file.delete();
		
		try {
			file.createNewFile();
			FileOutputStream outputStream = new FileOutputStream(file,true);
			// getBytes() uses the platform default charset.
			byte[] content = str.getBytes();
			outputStream.write(content);
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends one record at once without touching the log file, and also reports it as a Umeng event
	 * when enabled.
	 */
	public void sendLog(int action, float duration, String webUrl, String webTitle, String userInput) {
		LogInfo info = new LogInfo();
		
		if((action == USER_ACTION_START_SELDANIX) ||
		   (action == USER_ACTION_TV_SERVICE_CLIENT_START)) {
			info.mac = mMacAddr;
			info.account_name = "";
			info.device_id = mDeviceName;
		}
		//去掉MORETV统计
		if(action==USER_ACTION_MORETV){
			return;
		}
				
		info.action = action;
		info.uuid = mUuid;
		info.device_type = mDeviceType;
		info.url = webUrl;
		try {
			// The title is URL-encoded here and then encoded again with the whole JSON below. If
			// this encoding throws, the title stays null.
			info.title = URLEncoder.encode(webTitle,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		info.user_input_content = userInput;
		info.stay_duration = duration;
		info.version = mVersion;
		info.host_app_version = mHostAppVersion;
		
		List<LogInfo> list = new ArrayList<LogInfo>();
		list.add(info);
		String str = JSONUtil.compileArray(list);
		
		String logUrl = null;
		try {
			logUrl = mLogUrl + "?format=json&data=" + URLEncoder.encode(str, "UTF-8");;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(logUrl != null)
			CommonFunc.getInstance().sendLog(logUrl);

		// The Umeng map gets the raw webTitle, not the encoded one, and uses the action number as
		// the event id.
		if(mUseUmeng) {
			String event_id = String.valueOf(action);
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("uuid", mUuid);
			m.put("device", mDeviceName);
			m.put("version", mVersion);
			m.put("webUrl", webUrl);
			m.put("webTitle", webTitle);
			m.put("userInput", userInput);
			m.put("duration", String.valueOf(duration));
			MobclickAgent.onEvent(mContext, event_id, m);
		}
	}
	
	/**
	 * Does nothing if the file is missing. Otherwise it recreates the file empty, so the next
	 * addUserLog read finds no stored records.
	 */
	public void flushUserLog() {
		File file = new File(mPath);
		if(file.exists()) {
			Log.i(TAG, "flushUserLog() userlog is exists");
			file.delete();
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	
	private void initial(Context ctx, String dev_name, int dev_type, String uuid,String version, boolean use_umeng) {
		mContext =  ctx;
		
		// mContext must be assigned before this line, because the files directory comes from it.
		String path = mContext.getFilesDir().toString();
		mPath = path + "/log.json";
		
		mDeviceName = dev_name;
		mDeviceType = dev_type;
		mUuid = uuid;
		mVersion = version;
		mHostAppVersion = CurrentAppVersion.getRealVerName(ctx);
		
		CommonFunc cmfunc = CommonFunc.getInstance();
		mMacAddr = cmfunc.getMacAddress(mContext);
		// If the context-based lookup returns null or the all-zero string shown, the no-argument
		// getMacAddress() is used instead.
		if(mMacAddr == null || mMacAddr.equals("00:00:00:00:00:00")) {
			mMacAddr = cmfunc.getMacAddress();
		}
		
		// The return value is not used here.
		cmfunc.getIpAddressBySohuService();
		
		mUseUmeng = use_umeng;
	}
}
