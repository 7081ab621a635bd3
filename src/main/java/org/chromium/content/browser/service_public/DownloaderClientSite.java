/*
 * Client side of a downloader IPC channel. It sends download, install and remove commands through
 * a MessengerClient, and keeps download tasks in a map keyed by download URL so that replies can
 * be routed to per-task listeners called through reflection. Setting a messenger client replays
 * every recorded download task. A finished reply either copies the file into the task's target
 * folder, asks for a renewed download when the downloaded file is gone, or notifies the listener
 * directly. Copies run in an AsyncTask and report back in onPostExecute, where a success also asks
 * the server to drop its copy.
 */
package org.chromium.content.browser.service_public;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import cn.seldanix.process_utils.DiskIOUtils;
import cn.seldanix.process_utils.MathProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloaderClientSite implements MessengerClient.AsyncIpcMessageReceiver
{

	private final static String TAG = "DownloaderClientSite";

	/**
	 * Command ids sent to the server side; the CMD_ID_On* constants below are the ids of replies
	 * received in OnAsyncIpcMessage.
	 */
	private class DownloaderServerSite
	{
		final static public int CMD_ID_DownloadFile = 1;
		final static public int CMD_ID_InstallWebApk = 2;
		final static public int CMD_ID_RemoveDownloader = 3;
		final static public int CMD_ID_RemoveDownloaderLocalFile = 4;
	}

	final static public int CMD_ID_OnFinished = 1;
	final static public int CMD_ID_OnProgressUpdate = 2;
	final static public int CMD_ID_OnFailed = 3;

	/**
	 * Values passed to onFailed; this class itself only produces REASON_io_issue, and any other
	 * value comes from a reply's failed_reason.
	 */
	final static public int REASON_net_issue = 11;
	final static public int REASON_not_network = 12;
	final static public int REASON_no_enough_space = 13;
	final static public int REASON_io_issue = 14;
	final static public int REASON_md5_failed = 15;


	private MessengerClient mMessengerClient;
	
	private Context mContext;
	/**
	 * Keyed by download_url, so a second downloadFile for the same URL replaces the earlier task;
	 * entries are removed only by removeDownloader.
	 */
	private Map<String,DownloadTaskInfo> mTaskList = new HashMap<String,DownloadTaskInfo>();

	private class DownloadTaskInfo
	{
		public String download_url_ = null;
		public String suggest_file_name_ = null;
		public String move_to_folder_ = null;
		public TaskStatusListener listener_ = null;
		public int command_id_ = DownloaderServerSite.CMD_ID_DownloadFile;
		/**
		 * True while the renew flag still has to reach the server; resendAllTask clears it after a
		 * successful send.
		 */
		public boolean need_renew_ = false;
		public String origin_setting_ = null;
	}
	
	/**
	 * Each callback invokes its Method on owner_object_ and catches any exception, including a
	 * null Method, logging instead of throwing. The progress method must accept a double and the
	 * failure method an int, since those are the boxed arguments passed.
	 */
	public static class TaskStatusListener
	{
		public Method method_on_finished_;
		public Method method_on_progress_update_;
		public Method method_on_failed_;
		public Object owner_object_;
		
		public TaskStatusListener(Method on_finished_callback, Method on_progress_update_callback, Method on_failed_callback, Object owner)
		{
			method_on_finished_ = on_finished_callback;
			method_on_progress_update_ = on_progress_update_callback;
			method_on_failed_ = on_failed_callback;
			owner_object_ = owner;
		}
		
		public void onFinished()
		{
			try {
                method_on_finished_.invoke(owner_object_);
            } catch (Exception e) {
                Log.e(TAG, "TaskStatusListener.onFinished(): invoke failed");
            }
		}
		
		public void onProgressUpdate(double percent)
		{
			try {
                method_on_progress_update_.invoke(owner_object_, percent);
            } catch (Exception e) {
                Log.e(TAG, "TaskStatusListener.onProgressUpdate(): invoke failed");
            }
		}
		
		public void onFailed(int failed_reason)
		{
			try {
                method_on_failed_.invoke(owner_object_, failed_reason);
            } catch (Exception e) {
                Log.e(TAG, "TaskStatusListener.onFailed(): invoke failed");
            }
		}
	}

	public DownloaderClientSite(Context context)
	{
		mContext = context;
	}

	/**
	 * A null client just clears the reference; a non-null one triggers a replay of every recorded
	 * download task.
	 */
	@Override
	public void SetMessengerClient(MessengerClient messenger_client)
	{
		mMessengerClient = messenger_client;
		if(mMessengerClient!=null)
		{
			resendAllTask();
		}
	}

	@Override
	public void OnAsyncIpcMessage(Bundle ipc_obj)
	{
		// Replies carry "cmd" and a "params" bundle with the download_url used to find the task;
		// replies for URLs not in mTaskList are logged and ignored.
		int cmd_id = ipc_obj.getInt("cmd");
		Bundle params = ipc_obj.getBundle("params");
		String download_url = params.getString("download_url");

		if(mTaskList.containsKey(download_url)==false)
		{
			Log.e(TAG, "OnAsyncIpcMessage(): ignore command="+cmd_id+" of url="+download_url);
		}
		else
		{
			DownloadTaskInfo task_info = mTaskList.get(download_url);
			switch(cmd_id)
			{
				case CMD_ID_OnFinished:
					// "NO_MOVE" means the file stays where the server downloaded it, so only its
					// existence is checked.
					if(task_info.move_to_folder_.equals("NO_MOVE")==false) {
						String copy_from_path = params.getString("copy_from_path");
						// A reply without an md5 compares the value "NO_MD5" against the local
						// file's hash.
						String md5_in_server = params.getString("md5_in_server","NO_MD5");

						Log.d(TAG, "CMD_ID_OnFinished: with copy, from path="+copy_from_path+" to folder="+task_info.move_to_folder_);
						// no need copy, if the same md5
						String copy_to_full_path = task_info.move_to_folder_ + "/" + task_info.suggest_file_name_;
						// When the target already exists with the server's md5, the copy is
						// skipped and the listener is told the task finished.
						if( DiskIOUtils.isFileExist(copy_to_full_path) && md5_in_server.equals(MathProxy.getFileMd5(copy_to_full_path)) )
						{
							Log.d(TAG, "CMD_ID_OnFinished: no need copy file, for md5 is the same as server");
							if(task_info.listener_!=null)
							{
								task_info.listener_.onFinished();
							}
						}
						else if( DiskIOUtils.isFileExist(copy_from_path)==false)
						{
							// downloaded file is missing; request the download again with renew
							Bundle ipc_params = new Bundle();
							// Re-requests the download with the original settings and renew=true;
							// the task entry is left as it is, so the next finished reply is
							// handled by this same switch.
							ipc_params.putString("settings", task_info.origin_setting_);
							ipc_params.putBoolean("renew", true);
							Bundle command = buildIpcMessage(DownloaderServerSite.CMD_ID_DownloadFile, ipc_params);
							mMessengerClient.SendIpcMessage(
								0,
								command);
						}
						else
						{
							// Arguments are URL, target path, source path, the order
							// doInBackground reads them in.
							CopyFileFromDownloadService copyFileService = new CopyFileFromDownloadService();
							copyFileService.execute(
								download_url, task_info.move_to_folder_ + "/" + task_info.suggest_file_name_, copy_from_path
							);
						}
					} else {
						Log.d(TAG, "CMD_ID_OnFinished: without move");
						if( DiskIOUtils.isFileExist( params.getString("copy_from_path") )==false)
						{
							// downloaded file is missing; request the download again with renew
							Bundle ipc_params = new Bundle();
							ipc_params.putString("settings", task_info.origin_setting_);
							ipc_params.putBoolean("renew", true);
							Bundle command = buildIpcMessage(DownloaderServerSite.CMD_ID_DownloadFile, ipc_params);
							mMessengerClient.SendIpcMessage(
								0,
								command);
						}
						else if(task_info.listener_!=null)
						{
							task_info.listener_.onFinished();
						}
					}
					break;
				case CMD_ID_OnProgressUpdate:
					if(task_info.listener_!=null)
					{
						task_info.listener_.onProgressUpdate(
							params.getDouble("percent")
							);
					}
					Log.d(TAG, "CMD_ID_OnProgressUpdate: percent="+params.getDouble("percent"));
					break;
				case CMD_ID_OnFailed:
					int reason = params.getInt("failed_reason");
					if(task_info.listener_!=null)
					{
						task_info.listener_.onFailed(reason);
					}
					Log.e(TAG, "CMD_ID_OnFailed: failed_reason="+reason);
					break;
			}
		}
	}

	/**
	 * The command is sent first and the task recorded afterwards. The task is recorded even when
	 * there is no client, so SetMessengerClient replays it later. If the settings JSON lacks
	 * download_url, move_to_folder or suggest_file_name, the command may still have been sent, but
	 * no task is stored and its replies are ignored.
	 */
	public void downloadFile(String settings_str, TaskStatusListener listener, boolean renew)
	{
		Log.d(TAG, "downloadFile(): Enter");

		Bundle params = new Bundle();
		params.putString("settings", settings_str);
		params.putBoolean("renew", renew);
		Bundle command = buildIpcMessage(DownloaderServerSite.CMD_ID_DownloadFile, params);
		// A successful send clears renew, so a later replay does not renew again. A failed send,
		// or no client yet, keeps it for the replay.
		if( mMessengerClient!=null && mMessengerClient.SendIpcMessage(
			0,
			command
		) ) renew = false;

		try {
			JSONObject settings_json = new JSONObject(settings_str);
			DownloadTaskInfo task_info = new DownloadTaskInfo();
			task_info.download_url_ = settings_json.getString("download_url");
			task_info.command_id_ = DownloaderServerSite.CMD_ID_DownloadFile;
			task_info.move_to_folder_ = settings_json.getString("move_to_folder");
			task_info.listener_ = listener;
			task_info.suggest_file_name_ = settings_json.getString("suggest_file_name");
			task_info.origin_setting_ = settings_str;
			// Stores renew as it stands after the send attempt: renew=true with a successful send
			// stores false.
			task_info.need_renew_ = renew;
			mTaskList.put(task_info.download_url_, task_info);

			Log.d(TAG, "downloadFile(): url="+task_info.download_url_);
		} catch (JSONException e) {
			Log.e(TAG, "downloadFile(): JSON error");
		}
	}

	/**
	 * Not recorded in mTaskList, so with no client the request is dropped and is not replayed.
	 */
	public void installWebFile(String settings_str, boolean renew)
	{
		Bundle params = new Bundle();
		params.putString("settings", settings_str);
		params.putBoolean("renew", renew);
		Bundle command = buildIpcMessage(DownloaderServerSite.CMD_ID_InstallWebApk, params);
		if(mMessengerClient!=null)
			mMessengerClient.SendIpcMessage(
			0,
			command);
	}

	public void removeDownloader(String url)
	{
		// The entry is removed first, so replies still arriving for this URL are ignored.
		mTaskList.remove(url);
		removeDownloaderInternal(url);
	}

	private void resendAllTask()
	{
		// Keys are copied to an array before the loop, which then reads the map by key.
		Object[] url_list = mTaskList.keySet().toArray();
		for (int i=0; i<url_list.length; ++i)
		{
			DownloadTaskInfo task_info = mTaskList.get(url_list[i]);
			if(task_info.command_id_==DownloaderServerSite.CMD_ID_DownloadFile)
			{
				Bundle params = new Bundle();
				params.putString("settings", task_info.origin_setting_);
				params.putBoolean("renew", task_info.need_renew_);

				Bundle command = buildIpcMessage(DownloaderServerSite.CMD_ID_DownloadFile, params);
				// Only a successful send clears need_renew_; a failed one keeps renew for the next
				// replay.
				if( mMessengerClient.SendIpcMessage(
					0,
					command
				) )
				{
					task_info.need_renew_ = false;
				}
			}
		}
	}

	private void removeDownloaderInternal(String url)
	{
		Bundle params = new Bundle();
		params.putString("url", url);

		Bundle command = buildIpcMessage(DownloaderServerSite.CMD_ID_RemoveDownloader, params);

		if(mMessengerClient!=null)
			mMessengerClient.SendIpcMessage(
			0,
			command);
	}

	/**
	 * Sent after a successful copy so the server drops its own copy of the file.
	 */
	private void removeDownloaderLocalFile(String url)
	{
		Bundle params = new Bundle();
		params.putString("url", url);

		Bundle command = buildIpcMessage(DownloaderServerSite.CMD_ID_RemoveDownloaderLocalFile, params);

		if(mMessengerClient!=null)
			mMessengerClient.SendIpcMessage(
			0,
			command);
	}

	/**
	 * Every command is wrapped with the downloader IPC id, so MessengerClient routes it to the
	 * downloader service.
	 */
	private Bundle buildIpcMessage(int cmd_id, Bundle params)
	{
		return MessengerClient.buildIpcBundle(
			MessengerClient.IPC_ID_DOWNLOADER, cmd_id, params);
	}

	/**
	 * Runs the copy off the main thread and reports through a result bundle carrying download_url
	 * and success; success starts as false and is set only when a copy completes.
	 */
	public class CopyFileFromDownloadService extends AsyncTask<String, Void, Bundle>
	{

		@Override
		protected Bundle doInBackground(String ... pathes)
		{
			Bundle result = new Bundle();
			String download_url = pathes[0];
			String copy_to_full_path = pathes[1];
			String copy_from_full_path = pathes[2];

			// When no bridge is available, a /data/data/ source is not copied, so success stays
			// false and the listener gets REASON_io_issue.
			MainServiceBridgeProxy file_transfer_server = mMessengerClient.getMainServiceBridge();

			result.putString("download_url",download_url);
			result.putBoolean("success", false);
			// Sources under /data/data/ are read through the main service bridge with the package
			// segment stripped: "/data/data/x.y/files/a.bin" gives prefix "/data/data/x.y" and sub
			// path "/files/a.bin".
			if(copy_from_full_path.indexOf("/data/data/")==0)
			{
				Pattern pattern = Pattern.compile("^/data/data/[^/]+");
				Matcher matcher = pattern.matcher(copy_from_full_path);
				matcher.find();
				Log.d(TAG, "copy doInBackground(): prefix="+matcher.group());
				String copy_from_sub_path = copy_from_full_path.substring(matcher.group().length());
				if(file_transfer_server==null)
				{
					// do nothing
				}
				else
				{
					FileOutputStream out = null;
					String remote_file_token = null;
					File file = new File(copy_to_full_path);
					try
					{
						remote_file_token = file_transfer_server.openRemoteFile(copy_from_sub_path);
						out = new FileOutputStream(file);
						byte buffer[] = new byte[8192];

						boolean end_file_flag = false;
						while(end_file_flag==false) {
							int read_len = 0;
							// Fills the 8192-byte buffer until it is full or readFileData returns
							// -1. For example, reads of 5000 and 3192 fill it and 8192 bytes are
							// written; a final partial read is written when -1 ends the file.
							while(read_len<8192) {
								int end_tag = file_transfer_server.readFileData(remote_file_token, buffer, read_len, 8192-read_len);

								if(end_tag==-1) {
									end_file_flag = true;
									break;
								} else {
									read_len += end_tag;
								}
							}
							out.write(buffer, 0, read_len);
						}

						out.flush();
						result.putBoolean("success", true);
					}
					catch(IOException io_error)
					{
						Log.e(TAG, "copy doInBackground(): IO error ");
					}
					catch(Exception lang_error)
					{
						Log.e(TAG, "copy doInBackground(): lang error ");
					}
					finally
					{
						// The remote handle and the output stream are both released whether the
						// copy succeeded or threw.
						if(remote_file_token!=null)
						{
							try {
								file_transfer_server.closeRemoteFile(remote_file_token);
							} catch(RemoteException e) {
								Log.e(TAG, "copy doInBackground(): RemoteException");
							}
						}

						if(out!=null)
						{
							try{
								out.close();
							}
							catch(IOException e)
							{
								Log.e(TAG, "copy doInBackground(): IO error when close output stream");
							}
						}
					}
				}
			}
			else
			{
				// Other sources are copied directly on local disk.
				if(DiskIOUtils.copy(copy_from_full_path,copy_to_full_path))
				{
					result.putBoolean("success", true);
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(Bundle result) {
			String download_url = result.getString("download_url");
			boolean success = result.getBoolean("success");

			// The task is looked up again by URL, because onPostExecute runs later on the main
			// thread.
			DownloadTaskInfo task_info = mTaskList.get(download_url);
			if(success)
			{
				Log.d(TAG, "copy onPostExecute(): success");
				removeDownloaderLocalFile(download_url);
				if(task_info.listener_!=null)
				{
					task_info.listener_.onFinished();
				}
			}
			else
			{
				if(task_info.listener_!=null)
				{
					task_info.listener_.onFailed(DownloaderClientSite.REASON_io_issue);
				}
			}
		}
	}
}
