/*
 * Checks a server for a newer build of an APK, downloads it through a bridge client, verifies its
 * MD5 and offers to install it. StartCheckUpdate is the entry point: it records the manual and
 * force flags, checks connectivity and starts a worker thread. That thread reads a version JSON
 * and compares its code with the installed one. It then shows a progress dialog for a manual
 * check, or for an automatic one reuses a verified local file or starts a background download.
 * Download callbacks arrive in downloadListener, which checks the MD5 again and leads to the
 * install dialog, an automatic retry or a failure dialog. mIsManual, the version fields and the
 * retry counter are shared by the worker thread, the listener and the dialog handlers.
 */
package org.chromium.caster_receiver_apk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.seldanix.customDialog.CustomDialog;
import cn.seldanix.process_utils.CurrentAppVersion;
import cn.seldanix.process_utils.PackageUtils;
import cn.seldanix.process_utils.ReleaseTvConfig;
import cn.seldanix.process_utils.ShellUtils;

import com.seldanix.service_client.SeldaNixTvBridgeClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.concurrent.locks.ReentrantLock;

import org.chromium.caster_receiver_resource.R;
import org.chromium.content.browser.CurrentVersion;
import org.chromium.content.browser.DialogTouchEventProxy;
import org.chromium.content_shell.auto_update.GetUpdateInfo;
import org.json.JSONArray;
import org.json.JSONObject;

public class AutoUpdateTv {
    private static final String TAG = "AutoUpdateTv";
    /**
     * Written as the download path is chosen but never read in this class.
     */
    private boolean mIsBarShow = false;
    /**
     * Base URL for version.json, the change log and the APK; the constructor replaces it when it
     * is given a non-empty path.
     */
    private String downPath = "http://updates.example/Release_test/auto-update/";
  
    private boolean mUseExternalStorage = false;
    private String appVersionFile = "version.json";
    /**
     * Filled by getServerVersion from the "verCode" entry, set to -1 when that entry cannot be
     * read, and sent to the server as the vercode query parameter.
     */
    private int mNewVerCode = 0;
    /**
     * Expected lowercase hex digest; checkMd5sum compares against it with exact, case-sensitive
     * equality.
     */
    private String mNewApkMd5 = "";
    private String mNewVerName = "";
    private String CurrentVerName = "";
    private String mApkName;
    private String mPackageName;
    private String mLogFileName;
    private Activity mActivity;
    private ProgressDialog mProgressBar;
    private File mLocalSavePath;
    private SeldaNixTvBridgeClient mSeldaNixTvBridgeClient;
    private DialogTouchEventProxy mDialogTouchEventProxy;
    private String apkFullPath = "";
    
    static final int MSG_ID_START_SILENT_INSTALL = 4;
    private Handler mainThreadHandler = null;

    /**
     * Declared here but not read anywhere in this class.
     */
    static final long MAX_CHECK_TIME_INTERVAL = 600000; //10minutes
 
    /**
     * Failure codes handled by onDownloadFailed; onFailed passes the listener's code straight
     * through, so the listener must use these values, and any other value is shown as a file
     * issue.
     */
    static final int REASON_md5_failed   = 0;
    static final int REASON_net_issue    = 1;
    static final int REASON_file_issue   = 2;
    
    private boolean mIsDownloadCanceled = false;
    private boolean mIsUnderCheckUpdate = false;
    private long mLastCheckTime = 0;
    private String mNewVersionDetailString = null;
    private boolean mForceUpdate = false;
    /**
     * Declared but not read in this class.
     */
    private boolean mWaitInstallConfirm = false;
    private boolean mIsManual = false;
    /**
     * Time of the last non-manual check; onFinished only shows the install dialog for an automatic
     * download that ends within 5 seconds of it.
     */
    private long mLastOpenTvTime = 0;
    /**
     * Counts automatic download completions and MD5 retries; downloadFile refuses non-manual
     * downloads once it reaches 3.
     */
    private int autoDownloadTimes = 0;	
    //debug file setting
    private boolean mUseDebugFile = true;
    
    
    /* new version info
     */
    public static class NewAppVersion
    {
    	public String mVersionName;
    	public int mVersionCode;
    	/**
    	 * Stays false until saveNewVersionInfo has stored a successful server reply, so callers
    	 * can tell an empty record from a real one.
    	 */
    	public boolean mValid = false;
    }
    
    /**
     * Each field keeps the last dialog of its kind, which is dismissed before a new one is built
     * so that only one of each kind is on screen.
     */
    private Dialog mDialogCancel = null, mDialogInstall = null, mDialogFailed = null;
    
    /**
     * autoUpdatePath must not be null; an empty string keeps the default base URL, while "base"
     * becomes "base/" so that file names can be appended directly.
     */
    public AutoUpdateTv(Activity a, String apk_name, String package_name, String log_file_name, 
    		SeldaNixTvBridgeClient bridge_client, String autoUpdatePath){
        mApkName     = apk_name;
        mPackageName = package_name;
        mLogFileName = log_file_name;
        mActivity    = a;
        // The save directory is fixed here, so isApkExsited, checkMd5sum, downloadFile and
        // installNewApk all use this same app-private folder.
        mLocalSavePath = getDownloadPath();
        mSeldaNixTvBridgeClient = bridge_client;
        mDialogTouchEventProxy = DialogTouchEventProxy.getInstance();
        if(!autoUpdatePath.isEmpty()) 
        	downPath = autoUpdatePath + "/";
       
    }
    
    /**
     * force_update starts an update even when the server code is not newer; is_manual makes the
     * flow visible with toasts and a progress dialog, while an automatic check downloads quietly
     * and throttled.
     */
    public void StartCheckUpdate(boolean force_update, boolean is_manual) {
    	mLastCheckTime = System.currentTimeMillis();
        mForceUpdate = force_update;
        mIsManual = is_manual;
        // Only automatic checks restart the 5-second window that onFinished uses to decide whether
        // a finished background download may prompt for install.
        if( mIsManual == false ){
        	mLastOpenTvTime = mLastCheckTime;
        }
        if( mIsManual == true){         
             Toast.makeText(mActivity, 
            		        mActivity.getResources().getString(R.string.AutoUpdateTv_StartingUpdate), 
                     	    Toast.LENGTH_SHORT).show();     	      	
        }
        // Must run before checkToUpdate, because the worker thread and the dialogs post their UI
        // work to this handler.
        initMainThreadHandler();
        
        try {       
        	        	
        	// Without a network nothing is fetched; only a manual check tells the user why.
        	if(!isNetworkAvailable(mActivity)){ 
        		if(mIsManual)
        		{
                    Toast.makeText(mActivity, 
        		                   mActivity.getResources().getString(R.string.AutoUpdateTv_NetIssue), 
                 	               Toast.LENGTH_SHORT).show();
        			
        		}

        		return;
        	}
        	checkToUpdate();       	
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * File deletion runs on a new thread so the caller is not blocked by disk I/O.
     */
    public void TryDeleteDownloadedApk() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteDownloadedApkIfNecessary();
            }
        }).start();
    }

    /**
     * Built only once; the no-argument Handler constructor binds to the Looper of the calling
     * thread, so the first call must come from a thread that has one, normally the UI thread, for
     * the toasts and dialogs posted here.
     */
    private void initMainThreadHandler() {
        if (mainThreadHandler == null) {
            mainThreadHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                    case MSG_ID_START_SILENT_INSTALL:
                    	// Warns the user shortly before installNewApk starts a silent install,
                    	// which runs 4 seconds after this message is sent.
                    	Toast.makeText(mActivity.getApplicationContext(),mActivity.getResources().getString(R.string.AutoUpdateTv_Start_Silent_Install), 
                                Toast.LENGTH_LONG).show();
                        break;

                    default:
                        break;
                    }

                }
            };
        }
    }
    
    /**
     * Returns whether mPackageName is installed; a NameNotFoundException means it is not, and
     * checkToUpdate then treats the update as required.
     */
    public boolean checkApp() {

        boolean isAvail = false;

        try {
            mActivity.getPackageManager().getPackageInfo(mPackageName,
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS
                            | PackageManager.GET_SERVICES);
            isAvail = true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return isAvail;
    }
    
    private ReentrantLock mNewAppVersionLock =  new ReentrantLock();
    private NewAppVersion mNewAppVersion = new NewAppVersion();
    
    /**
     * Returns the shared record itself, not a copy, so later saveNewVersionInfo calls change what
     * the caller holds; the lock only guards reading the reference.
     */
    public NewAppVersion getNewVersionInfo()
    {
    	NewAppVersion new_vesion_info;
    	
    	mNewAppVersionLock.lock();
    	new_vesion_info =  mNewAppVersion;
    	mNewAppVersionLock.unlock();
    	return new_vesion_info;
    }
    
    /**
     * Any exception, for example a missing connectivity service, counts as no network.
     */
    private static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
            if (netWorkInfo != null && netWorkInfo.isAvailable()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    
    //先检查是否有新版，如有新版本，再检查MD5。
    private void checkToUpdate() throws PackageManager.NameNotFoundException
    {    	
		// Network and file work runs off the UI thread; every dialog or toast from here is posted
		// to mainThreadHandler, except the direct downloadFile call on the missing-file path.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean start_update = false;
				boolean has_server_version = false;
				try {
					CurrentVerName = CurrentVersion.getVerName(mActivity);
					// A false result here skips the whole update path and also suppresses the "no
					// update needed" toast, since nothing is known about the server build.
					has_server_version = getServerVersion();
					if (has_server_version) {
						
						int currentCode = 0;

						currentCode = CurrentVersion.getVerCode(mActivity);

						mNewVersionDetailString = getNewVersionDetail();
						// Published before the version comparison, so getNewVersionInfo reports
						// the server build even when no update follows.
						saveNewVersionInfo();
						// Example: server code 12 and installed code 11 start an update; 11
						// against 11 does not, unless the package is missing or mForceUpdate is
						// set.
						if ((mNewVerCode > currentCode) || (checkApp() == false)
								|| mForceUpdate) {
							start_update = true;
							// call update
							if (mIsManual) {
								mainThreadHandler.post(new Runnable() {
									@Override
									public void run() {
										// start download apk and show progress bar.
										showProgressBar();
										Log.i(TAG, "checkToUpdate(): auto start");
									}
								});
							} else {
								// An automatic check first reuses an APK left by an earlier run:
								// if its MD5 matches, it goes straight to the install prompt; if
								// not, it is downloaded again.
								if (isApkExsited()) {
									if (checkMd5sum()) {
										mIsBarShow = false;
										Log.i(TAG, "checkToUpdate(): check apk passed");
										mainThreadHandler.post(new Runnable() {
											@Override
											public void run() {
												onDownloadDone();
											}
										});

										return;
									} else {
										mainThreadHandler.post(new Runnable() {
											@Override
											public void run() {
												downloadFile(false);
											}
										});
										return;
									}
								} else {
									mIsBarShow = true;
									Log.i(TAG, "checkToUpdate(): start download");
									// A missing file starts a fresh download without the renew
									// flag.
									downloadFile(false);
								}
							}

						}
					}
				} catch (Exception e) {
					Log.e(TAG, "checkToUpdate(): Exception");
					final StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw, true));
					final String str = sw.toString();
					Log.e(TAG, "==========");
					Log.e(TAG, str);
					Log.e(TAG, "Class error");
				}

				// Reached on every path that does not return early, including after an exception;
				// the toast appears only for a manual check whose version fetch succeeded but
				// found nothing to install.
				if (start_update == false && mIsManual == true && has_server_version) {
					mainThreadHandler.post(new Runnable() {
						public void run() {
							Toast.makeText(
									mActivity,
									mActivity
											.getResources()
											.getString(
													R.string.AutoUpdateTv_NoNeedUpdate),
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
    }
 
    /**
     * With force set it skips the question and starts the download at once; otherwise it shows the
     * current and new version names, plus the change log when one was fetched, and waits for the
     * user.
     */
    private void showUpdateDialog() {   	
    	if (mForceUpdate) {       	   
    		showProgressBar();
        	return;
        } else {
     	   	
    		LayoutInflater inflaterDl = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);     		
    		View version_info = inflaterDl.inflate(R.layout.update_version_info,null);  		
             
			String update_version_info=mActivity.getResources().getString(R.string.AutoUpdateTv_currentVersion) + CurrentAppVersion.getDisplayVerName(mActivity) + "\n" +
					                   mActivity.getResources().getString(R.string.AutoUpdateTv_NewVersion) + CurrentAppVersion.convertToDisplayVerName(mNewVerName);
			TextView version_from_to_view=(TextView)version_info.findViewById(R.id.version_from_to);
			version_from_to_view.setText(update_version_info);
        	
        	// The change log area is hidden when getNewVersionDetail returned null.
        	if (mNewVersionDetailString != null){
        		version_info.findViewById(R.id.version_detail_scroll).setVisibility(View.VISIBLE);
        		TextView new_version_detail= (TextView)version_info.findViewById(R.id.new_version_detail);
        		new_version_detail.setText(mNewVersionDetailString);       		
        	}else{
        		version_info.findViewById(R.id.version_detail_scroll).setVisibility(View.GONE);
        	}
        	
            Dialog notify_dialog=new AlertDialog.Builder(mActivity)
			.setTitle(mActivity.getResources().getString(R.string.AutoUpdateTv_SoftwareUpdate))
			.setView(version_info)
			.setPositiveButton(mActivity.getResources().getString(R.string.AutoUpdateTv_UpdateNow), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					showProgressBar();
				}
			})
			.setNegativeButton(mActivity.getResources().getString(R.string.AutoUpdateTv_UpdateLater),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Choosing later only clears the in-progress flag; nothing is downloaded.
					mIsUnderCheckUpdate = false;
		        }
		    })
		    .create();
            
            notify_dialog.setCanceledOnTouchOutside(false);
            
    		if(mDialogTouchEventProxy != null){
    			mDialogTouchEventProxy.setActiveDialog(notify_dialog, null, null);
    		}
    		
    		notify_dialog.show();
    		
    		// The positive button exists only after show(), so focus is set afterwards to put
    		// "update now" under the remote's cursor.
    		Button positive_btn = ((AlertDialog) notify_dialog).getButton(Dialog.BUTTON_POSITIVE);
    		positive_btn.requestFocus();
    	}
    }
    
    /**
     * Builds a fresh progress dialog for each manual update; it cannot be dismissed by back or by
     * touching outside, only through the cancel confirmation.
     */
    private void showProgressBar() {
        mIsDownloadCanceled = false;
        mProgressBar = new ProgressDialog(mActivity);
        mProgressBar.setTitle(mActivity.getResources().getString(R.string.AutoUpdateTv_Dowdloading));
        mProgressBar.setMessage(mActivity.getResources().getString(R.string.AutoUpdateTv_Wait));
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressBar.setCancelable(false);
        mProgressBar.setButton(DialogInterface.BUTTON_NEGATIVE,mActivity.getResources().getString(R.string.AutoUpdateTv_Cancel),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openCancelDownloadConfirmDialog();
            }
        });
        mProgressBar.setCanceledOnTouchOutside(false);
        mIsBarShow = false;
        
        // A valid file from an earlier download skips the network; onDownloadDone then cancels
        // this dialog when the check is manual.
        if(isApkExsited() && checkMd5sum()){
	       	mIsBarShow = false;
	        onDownloadDone();
        } else {
            mIsBarShow = true;
            downloadFile(false);
        }
    }

    /**
     * Only called while mIsManual is true, after showProgressBar has created mProgressBar.
     */
    private void updateDownloadProgress(int percent) {  	
		mProgressBar.setProgress(percent);
    }
    
    /**
     * A ProgressDialog button dismisses the dialog when pressed, so this confirmation decides
     * whether the bar comes back or the download carries on without it.
     */
    private void openCancelDownloadConfirmDialog(){

    	DialogInterface.OnClickListener pos_listener = new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		// Yes switches the flow to automatic mode before calling downloadFile, so the
        		// transfer goes on throttled, without the progress dialog, and counts against the
        		// automatic retry limit.
        		mIsManual = false;
        		downloadFile(false);
                mIsDownloadCanceled = true;
                mIsUnderCheckUpdate = false;
        		dialog.dismiss();

        	}
        };	
        	        
        DialogInterface.OnClickListener neg_listener = new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		
        		if(mDialogTouchEventProxy != null){
        			// No hands touch routing back to the progress dialog and shows it again.
        			mDialogTouchEventProxy.setActiveDialog(mProgressBar, null, null);
        		}
        		
        		mProgressBar.show();
        	}			        		
        };
    	
		if (mDialogCancel != null){
			mDialogCancel.dismiss();
		}   
        		
		mDialogCancel = CustomDialog.CreateDialog(mActivity, 
   		                                     mActivity.getResources().getString(R.string.AutoUpdateTv_Download), 
   		                                     mActivity.getResources().getString(R.string.AutoUpdateTv_IfCancelDownload), 
   		                                     mActivity.getResources().getString(R.string.AutoUpdateTv_Yes), 
   		                                     mActivity.getResources().getString(R.string.AutoUpdateTv_No), 
   		                                     pos_listener, 
   		                                     neg_listener);
   		    		 
   		mDialogCancel.setCanceledOnTouchOutside(false);
   		
   		if(mDialogTouchEventProxy != null){
   			mDialogTouchEventProxy.setActiveDialog(mDialogCancel, null, null);
   		}
   		
   		mDialogCancel.show();
   		
   		Button negative = ((CustomDialog) mDialogCancel).getButton( DialogInterface.BUTTON_NEGATIVE );
   		
   		// Focus starts on No so that a stray confirm press does not cancel the download.
   		negative.requestFocus();     
    	
    }

    /**
     * Expects a JSON array whose first object holds a field named after mApkName with string
     * fields verCode, verName and md5. Example: a verCode of "12" parses to 12. A missing field
     * resets the three values and returns false; fetch or parse errors return false and show a
     * network toast for a manual check.
     */
    private boolean getServerVersion() {

    	boolean is_latest_info = false;
    	
        try {
            String verjson = GetUpdateInfo.getUpdataVerJSON(downPath + appVersionFile);
            if (verjson == null) {
                Log.e(TAG, "getServerVersion(): failed to get JSON from " + downPath + appVersionFile);

            } else {
                Log.i(TAG,
                        "getServerVersion(): downpath=[" + downPath + appVersionFile + "] JSON=["
                                + verjson + "]");
                JSONArray array = new JSONArray(verjson);
                // An empty array leaves the previous values in place and returns false.
                if (array.length() > 0) {
                    JSONObject obj = array.getJSONObject(0);
                    try {
                    	JSONObject app_obj = obj.getJSONObject(mApkName);
                        mNewVerCode = Integer.parseInt(app_obj.getString("verCode"));
                        mNewVerName = app_obj.getString("verName");
                        mNewApkMd5  = app_obj.getString("md5");
                        is_latest_info = true;
                    } catch (Exception e) {
                        Log.e(TAG, " " + e.getMessage());
                        mNewVerCode = -1;
                        mNewVerName = "";
                        mNewApkMd5 = "";
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to get info from server");
            e.printStackTrace();
            
            if(mIsManual ==true )
            {
                mainThreadHandler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(mActivity, 
    		                   mActivity.getResources().getString(R.string.AutoUpdateTv_NetIssue), 
    		                   Toast.LENGTH_SHORT).show(); 
                    }
                });
            }        	
        }
		
        return is_latest_info;
    }

    /**
     * Returns null when no log file name was given or the fetch fails; showUpdateDialog and the
     * install dialog treat null as having no change log.
     */
    private String getNewVersionDetail() {

        String version_detail = null;
        
        if (mLogFileName != null) {
            try {
            	version_detail = GetUpdateInfo.getVersionDetail( downPath + mLogFileName );
            } catch (Exception e) {
                Log.e(TAG, "getNewVersionDetail(): failed to get info from server");
            }
        }
        
        return version_detail;       
    }

    /**
     * Asks the user to install the verified file; the title joins the update prefix with the
     * display form of mNewVerName, and confirming calls installNewApk.
     */
    private void onDownloadDone() {
        Log.e(TAG, "prepare install");
                    
		// In manual mode the progress dialog is still open and is closed before the install prompt
		// appears.
		if(mIsManual){
		    mProgressBar.cancel();
		}
		
		String newVersion = CurrentAppVersion.convertToDisplayVerName(mNewVerName);
		String updateTitle = mActivity.getResources().getString(
				R.string.AutoUpdateTv_UpdateTitle) + newVersion;
	    
		DialogInterface.OnClickListener pos_listener = new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		        		
        		installNewApk();
        		dialog.dismiss();
        	}
        };	
        	        
        DialogInterface.OnClickListener neg_listener = new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		dialog.dismiss();
        	}			        		
        };
	        
		if(mDialogInstall != null){
			mDialogInstall.dismiss();
		}
	        
	    mDialogInstall = CustomDialog.CreateUpdateDialog(mActivity, 
	                                           updateTitle, 
	                                           mNewVersionDetailString, 
	                                           mActivity.getResources().getString(R.string.AutoUpdateTv_UpdateNow), 
	                                           mActivity.getResources().getString(R.string.AutoUpdateTv_UpdateLater), 
   		                                       pos_listener, 
   		                                       neg_listener);
	        
	    Log.e(TAG, "新特性"+mNewVersionDetailString);
		
		if(mDialogTouchEventProxy != null){
			mDialogTouchEventProxy.setActiveDialog(mDialogInstall, null, null);
		}
		
		mDialogInstall.show();
		
		Button positive_btn = ((CustomDialog) mDialogInstall).getButton( DialogInterface.BUTTON_POSITIVE  );
		positive_btn.requestFocus();
    }

    /**
     * Manual mode closes the progress dialog first. An MD5 mismatch offers a retry with renew set:
     * OK retries in manual mode with the progress bar, Cancel retries in automatic mode, which is
     * throttled and counted. Network and file errors only show a message.
     */
    protected void onDownloadFailed(int reason) {
        if(mIsManual){
            mProgressBar.cancel();
        }
        
        String failed_reason;
        switch (reason) {
        case REASON_md5_failed:
            failed_reason = mActivity.getResources()
                    .getString(R.string.AutoUpdateTv_MD5CheckFailed);
            break;
        case REASON_net_issue:
            failed_reason = mActivity.getResources().getString(R.string.AutoUpdateTv_NetIssue);
            break;
        default:
            failed_reason = mActivity.getResources().getString(R.string.AutoUpdateTv_FileIssue);
            break;
        }

        if (reason == REASON_md5_failed) {
        	
        	DialogInterface.OnClickListener pos_listener = new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int which) {
            		// Setting mIsManual before downloadFile chooses the unthrottled speed and
            		// shows the progress bar again.
            		mIsManual=true;
            		downloadFile(true);
            		dialog.dismiss();

            	}
            };	
            	        
            DialogInterface.OnClickListener neg_listener = new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int which) {
            		mIsManual=false;
            		downloadFile(true);
            		dialog.dismiss();
            	}			        		
            };
        	
    		if (mDialogFailed != null){
    			mDialogFailed.dismiss();
    		}   
            		
    		mDialogFailed = CustomDialog.CreateDialog(mActivity, 
       		                                     mActivity.getResources().getString(R.string.AutoUpdateTv_DownloadFailed), 
       		                                     failed_reason, 
       		                                     mActivity.getResources().getString(R.string.AutoUpdateTv_Ok), 
       		                                     mActivity.getResources().getString(R.string.AutoUpdateTv_Cancel), 
       		                                     pos_listener, 
       		                                     neg_listener);
       		
       		if(mDialogTouchEventProxy != null){
       			mDialogTouchEventProxy.setActiveDialog(mDialogFailed, null, null);
       		}
       		
       		mDialogFailed.show();
       		
       		Button negative = ((CustomDialog) mDialogFailed).getButton( DialogInterface.BUTTON_NEGATIVE );
       		
       		negative.requestFocus();            	
        	
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);                     
            builder.setTitle(mActivity.getResources()
                    .getString(R.string.AutoUpdateTv_DownloadFailed));
            builder.setMessage(failed_reason); 
            builder.setPositiveButton( mActivity.getResources().getString(R.string.AutoUpdateTv_Ok),  
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Acknowledging the error ends the update attempt so that a later
                            // check can start.
                            mIsUnderCheckUpdate = false;
                        }
                    });

            builder.setCancelable(false);
            Dialog failedDialog = builder.create();
            
            if(mDialogTouchEventProxy != null){
            	mDialogTouchEventProxy.setActiveDialog(failedDialog, null, null);
            }
            
            failedDialog.show();
        }

    }
    
    /**
     * Only checks that a file with the APK's name exists in the save folder; whether it is
     * complete is left to checkMd5sum.
     */
    private boolean isApkExsited(){
        File file = new File(mLocalSavePath, mApkName);
        return file.exists();
    }
    /**
     * Always uses the app's internal files directory and clears mUseExternalStorage; sdcardExist
     * and createDir are not called in this class.
     */
    private File getDownloadPath() {

        File local_path = mActivity.getFilesDir();
        mUseExternalStorage = false;
        return local_path;
    }

    /**
     * Returns true only for MEDIA_MOUNTED; a read-only mount counts as unusable because the
     * download needs to write.
     */
    private boolean sdcardExist() {
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;

        String state = Environment.getExternalStorageState();
        Log.i(TAG, "sdcardExist state=" + state);

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but
            // all we need to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        boolean bExternalExist = false;
        if (mExternalStorageAvailable && mExternalStorageWriteable) {
            bExternalExist = true;
        } else {
            bExternalExist = false;
        }
        return bExternalExist;
    }

    /**
     * Returns true when the path already exists, even if it is a regular file rather than a
     * directory, and false only when mkdirs fails.
     */
    private boolean createDir(String path) throws IOException {
        boolean bRet = true;
        File dir = new File(path);
        if (!dir.exists() && !dir.isDirectory()) {
            Log.i(TAG, "create paht=" + path);
            // create
            if (dir.mkdirs()) {
                Log.i(TAG, "App dir created");
            } else {
                Log.w(TAG, "Unable to create app dir!");
                bRet = false;
            }
        } else {
            Log.i(TAG, "App dir already exists");
        }
        return bRet;
    }
    
    private void deleteDownloadedApkIfNecessary() {
        // delete downloaded apk if need
        if(isApkExsited()){     	        	       	
        	File file = new File(mLocalSavePath, mApkName);
        	file.delete();
        }  

    }
    
    /**
     * Makes the private file world-readable so that an external installer can open it. Devices
     * whose lowercased name contains a fixed substring try a silent install on a worker thread;
     * all other devices get the system installer through an ACTION_VIEW intent with the
     * package-archive MIME type.
     */
    @SuppressLint("DefaultLocale")
    private void installNewApk() {
        
        File file = new File(mLocalSavePath, mApkName);
        file.setReadable(true, false);
        
        String devInfo = ReleaseTvConfig.getRealDeviceName(mActivity);
        String devInfoLowerCase = devInfo.toLowerCase();     
        if(devInfoLowerCase.contains("tcl")){
        	new Thread(new Runnable() {    
         	   @Override             
         	        public void run() {  
                	//get apkFullPath
                	apkFullPath = mLocalSavePath + "/" + mApkName;
                	Log.i(TAG, "installNewApk(): apkFullPath = " + apkFullPath);
                	
        			//start adb
        			if(!ShellUtils.isAdbEnabled()){
            			// Tries to enable adb first so that the adb check below has a chance to
            			// pass.
            			boolean ret = ShellUtils.startAdbService();
            			if(ret){
            				Log.i(TAG, "installNewApk: start adbd successful!");
            			}else{
            				Log.i(TAG, "installNewApk: start adbd failed!");
            			}
            		}
        			
        	        String apkRoot="chmod 644 "+mActivity.getPackageCodePath();       
        	        // A silent install is tried if any one of these holds: the app is a system
        	        // app, a root shell can run the chmod command on the app's own code path, or
        	        // adb is enabled and online.
        	        if( PackageUtils.isSystemApplication(mActivity.getApplicationContext()) 
        	        		|| ShellUtils.checkRootPermission(apkRoot)
        	        		|| (ShellUtils.isAdbEnabled() && ShellUtils.isAdbOnline()) ){
            			Message msg = new Message();
            			msg.what  = MSG_ID_START_SILENT_INSTALL;
            			mainThreadHandler.sendMessage(msg);					
            				    			    
            			// The 4000 ms delay gives the toast from MSG_ID_START_SILENT_INSTALL time
            			// to be seen before the install begins.
            			mainThreadHandler.postDelayed(new Runnable() {
            	             @Override
            	             public void run(){
            	                 PackageUtils.installSilent(mActivity.getApplicationContext(), apkFullPath);
            	             }
            	        }, 4000);			    
          	       }else{
          			// Without any of those privileges it falls back to the normal interactive
          			// install.
          			PackageUtils.installNormal(mActivity.getApplicationContext(), apkFullPath);
          	       }
        	   }  
            }).start(); 
        }else{
        	Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            mActivity.startActivity(intent);
        }
        
    }

	/**
	 * Streams the file in 8192-byte blocks through MD5, then turns each digest byte into two
	 * lowercase hex digits. Example: byte 0xA3 gives high nibble 10 ('a') and low nibble 3 ('3'),
	 * so "a3". A missing or unreadable file gives false.
	 */
	private boolean checkMd5sum() {
        boolean check_pass = false;
        InputStream in = null;
        MessageDigest digester;
        File file = new File(mLocalSavePath, mApkName);
        byte[] bytes = new byte[8192];
        int byteCount;
        int i;
        byte[] digest;
        String hex_string = "0123456789abcdef";
        StringBuilder sb;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            digester = MessageDigest.getInstance("MD5");
            while ((byteCount = in.read(bytes)) > 0) {
                digester.update(bytes, 0, byteCount);
            }
            digest = digester.digest();
            sb = new StringBuilder(2 * digest.length);
            for (i = 0; i < digest.length; i++) {
                // Masking with 0xF0 before the shift stops sign extension of the Java byte, so the
                // index always stays in 0..15.
                sb.append(hex_string.charAt((digest[i] & 0xF0) >> 4))
                        .append(hex_string.charAt((digest[i] & 0x0F) >> 0));
            }
            Log.i(TAG, "checkMd5sum(): new_apk_md5=" + mNewApkMd5 + " downloaded file md5="
                    + sb.toString());
            // An uppercase digest from the server would not match this lowercase string.
            check_pass = sb.toString().equals(mNewApkMd5);

        } catch (Exception e) {
            Log.e(TAG, "checkMd5sum got error");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "checkMd5sum close input failed");
                }
            }
        }

        return check_pass;
    }
    /**
     * Writes under the same lock that getNewVersionInfo uses, so readers see the new name, code
     * and mValid together once the lock is released.
     */
    private void saveNewVersionInfo() 
    {
    	mNewAppVersionLock.lock();
    	mNewAppVersion.mVersionName = mNewVerName;
    	mNewAppVersion.mVersionCode = mNewVerCode;
    	mNewAppVersion.mValid = true;
    	mNewAppVersionLock.unlock();
    	
    }
    
    
    /**
     * Manual downloads pass -1 as the speed argument; automatic ones pass 100, and none start
     * after three automatic completions or retries. The URL carries the expected version code, for
     * example mApkName plus "?vercode=12". The renew flag is passed on to the bridge client
     * unchanged.
     */
    private void downloadFile(Boolean renew) {
        int speed;
        Log.i(TAG, "autoDownloadTimes="+autoDownloadTimes);
        if(mIsManual) {
            speed = -1;
        } else if(autoDownloadTimes >= 3) {
        	// Returns without starting anything and without calling any listener, so an automatic
        	// update stops quietly here.
        	return;
        } else {
        	speed = 100;
        }
    	Log.i(TAG, "download start download=" + downPath + " local_path=" + mLocalSavePath +
                " apkname=" + mApkName);
        mSeldaNixTvBridgeClient.downloadFile(downPath + mApkName + "?vercode=" + mNewVerCode,
                mApkName, mLocalSavePath + "/", downloadListener, speed, 1,renew);
        // Only manual downloads show the progress dialog, reset to 0 until the first progress
        // callback.
        if(mIsManual){
        	mProgressBar.show();
        	mProgressBar.setProgress(0);	
        }
        
        Log.i(TAG, "download end");

    }

    /**
     * Callbacks from the bridge client; they touch dialogs, so they are assumed to arrive on a
     * thread that may use the UI.
     */
    private SeldaNixTvBridgeClient.DownloadStatusListener downloadListener = new SeldaNixTvBridgeClient.DownloadStatusListener() {
        @Override
        public void onProgressUpdate(double percent) {

            Log.i(TAG, "percent = " + percent*100);
      	
            // percent is a fraction; 2 points are added and the sum is capped at 100, so 0.5 shows
            // 52 and 0.99 would give 101 and shows 100.
            double updateProcess = percent * 100+2;
           
            if(mIsManual){
            	if(updateProcess > 100)
                    updateProcess = 100;                   
            	updateDownloadProgress((int)updateProcess);
            } 
        }

        @Override
        public void onFinished() {

        	Log.i(TAG, "download ended");

            // If the file is missing after the download finishes, nothing happens and no dialog
            // appears.
            if(isApkExsited()){
                if (checkMd5sum()) {
                    mIsBarShow = false;
                    Log.i(TAG, "check apk passed");
                    if(mIsManual == false) {
                    	// An automatic success also counts toward the limit of three. It prompts
                    	// only if it ends within 5 s of the last automatic check; otherwise the
                    	// verified file waits for a later check, which finds it through
                    	// isApkExsited.
                    	autoDownloadTimes++;
                    	long now = System.currentTimeMillis();
                    	if(now - mLastOpenTvTime > 5*1000) { 
                    	   return;
                    	}     		
                    }
                    onDownloadDone();
                } else {
                    // An automatic MD5 failure retries with renew set; each retry raises the
                    // counter, so downloadFile stops the chain after three.
                    if(mIsManual == false) {     		   
                    	autoDownloadTimes++;
                    	mIsManual = false;
                    	downloadFile(true);
                    } else {
                        onDownloadFailed(REASON_md5_failed );
                    }
                }
            }
        }

        @Override
        public void onFailed(int failed_reason) {
            // The bridge's failure code is handed on as one of the REASON values.
            onDownloadFailed(failed_reason);
        }

    };

}
