/*
 * Wraps one receiver pin delegate whose pair id is a two-character group id plus an IPC channel
 * index. The inner delegate is created only by the first setIpcChannelIndex call with a
 * non-negative index. Until then isConnected returns false and sendMessageToSender logs and drops
 * the message. Connection and message events from the inner delegate are forwarded to this class's
 * abstract callbacks, which subclasses implement.
 */
package org.chromium.content.browser.service_public;

import android.content.Context;
import android.util.Log;

public abstract class CastLinkerReceiverGroupedPinDelegate
{
	private final static String TAG = "CastLinkerReceiverGroupedPinDelegate";
	
	/**
	 * Kept as "XX" when the constructor is given an id whose length is not 2; a null id throws
	 * NullPointerException from length().
	 */
	private String mGroupPairId = "XX";
	private String mSocketPairId = "XXXX";
	private int mIpcChannelIndex = -1;
	private Context mContext = null;
	/**
	 * Null until setIpcChannelIndex succeeds, and assigned at most once, so the socket pair id
	 * cannot change after it is built.
	 */
	private CastLinkerReceiverPinDelegateImpl mCastLinkerReceiverPinDelegateImpl = null;

	public CastLinkerReceiverGroupedPinDelegate(Context context, String pair_group_id)
	{
		mContext = context;
		if(pair_group_id.length()!=2)
		{
			Log.e(TAG,"listener ID should has make of 2 charactor.");
		}
		else
		{
			mGroupPairId = pair_group_id;
		}
	}
	
	public boolean isConnected()
	{
		return (mCastLinkerReceiverPinDelegateImpl==null) ? false : mCastLinkerReceiverPinDelegateImpl.isConnected();
	}

	public void setIpcChannelIndex(int ipc_channel_index)
	{
		// Later calls are ignored once the delegate exists, and negative indexes are ignored
		// silently.
		if(mCastLinkerReceiverPinDelegateImpl!=null)
		{
			Log.w(TAG, "setIpcChannelIndex(): mCastLinkerReceiverPinDelegateImpl is inited");
		}
		else if(ipc_channel_index>=0)
		{
			// "%2d" pads to width two with a space, so group "AB" and index 5 give "AB 5", while
			// index 12 gives "AB12"; an index of 100 or more yields a longer id.
			mSocketPairId = mGroupPairId + String.format("%2d", ipc_channel_index);
			mCastLinkerReceiverPinDelegateImpl = new CastLinkerReceiverPinDelegateImpl(mContext, mSocketPairId);
			Log.i(TAG, "setIpcChannelIndex(): mSocketPairId="+mSocketPairId);
		}
	}

	public void sendMessageToSender(String message)
	{
		if(mCastLinkerReceiverPinDelegateImpl==null)
		{
			Log.e(TAG, "sendMessageToSender(): mCastLinkerReceiverPinDelegateImpl is not ready");
		}
		else
		{
			Log.i(TAG, "sendMessageToSender(): mSocketPairId="+mSocketPairId+" message="+message);
			mCastLinkerReceiverPinDelegateImpl.sendMessageToSender(message);
		}
	}

    /**
     * Called from the inner delegate's overrides, so they run whenever the pin delegate raises its
     * events.
     */
    protected abstract void onConnected();
    protected abstract void onDisconnect();
    protected abstract void onMessage(String message);

	private class CastLinkerReceiverPinDelegateImpl extends CastLinkerReceiverPinDelegate
	{
		private Context mContext = null;
		public CastLinkerReceiverPinDelegateImpl(Context context, String pair_id)
		{
			super(context, pair_id);
			mContext = context;
			Log.i(TAG, "CastLinkerReceiverPinDelegateImpl(): pair_id="+pair_id);
		}

        @Override
        protected void onConnected()
        {
			Log.i(TAG, "CastLinkerReceiverPinDelegateImpl(): onConnected");
			// The qualified this is required, because an unqualified call here would invoke this
			// inner override again and recurse.
			CastLinkerReceiverGroupedPinDelegate.this.onConnected();
        }

        @Override
        protected void onDisconnect()
        {
			Log.i(TAG, "CastLinkerReceiverPinDelegateImpl(): onDisconnect");
			CastLinkerReceiverGroupedPinDelegate.this.onDisconnect();
        }
		
        @Override
        protected void onMessage(String hot_msg)
        {
			Log.i(TAG, "CastLinkerReceiverPinDelegateImpl(): handlerHotMsg="+hot_msg);
			CastLinkerReceiverGroupedPinDelegate.this.onMessage(hot_msg);
        }
	}

}
