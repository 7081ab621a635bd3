/*
 * Builds short pairing ids from a content id. getPinPairIds returns four ids under keys "ID0" to
 * "ID3": content ids shorter than 4 characters get the index appended ("ab" gives "ab0" to "ab3").
 * Longer ids use the first character plus 3 hex digits of checksum plus index. getServicePairId
 * keeps ids of up to 8 characters and maps longer ones to the first character plus 7 hex digits.
 */
package org.chromium.content.browser.service_public;

import android.os.Bundle;
import android.util.Log;

import cn.seldanix.process_utils.MathProxy;

public class IdsGenerator
{
	private final static String TAG = "IdsGenerator";
	private final static int PIN_PAIR_ID_MAX_LEN = 4;
	private final static int SERVICE_PAIR_ID_MAX_LEN = 8;

	public static Bundle getPinPairIds(String content_id)
	{
		Bundle pin_pair_ids = new Bundle();
		if(content_id.length() < PIN_PAIR_ID_MAX_LEN)
		{
			for(int i=0;i<PIN_PAIR_ID_MAX_LEN;i++)
			{
				pin_pair_ids.putString("ID"+i, content_id+i);
			}
		}
		else
		{
			int check_sum_integer = MathProxy.getCheckSum(content_id);
			for(int i=0;i<PIN_PAIR_ID_MAX_LEN;i++)
			{
				String pin_pair_id = content_id.substring(0,1) + 
					intToHexString(check_sum_integer+i,PIN_PAIR_ID_MAX_LEN-1);
				pin_pair_ids.putString("ID"+i, pin_pair_id);
				Log.i(TAG,"getPinPairIds(): idx="+i+" origin_string=["+content_id+"] result=["+pin_pair_id+"]");
			}
		}
		return pin_pair_ids;
	}

	public static String getServicePairId(String content_id)
	{
		String service_pair_id = content_id;
		if(content_id.length()>SERVICE_PAIR_ID_MAX_LEN)
		{
			int check_sum_integer = MathProxy.getCheckSum(content_id);
			service_pair_id = content_id.substring(0,1)
				+ intToHexString(check_sum_integer,SERVICE_PAIR_ID_MAX_LEN-1);
		}
		Log.i(TAG, "getServicePairId(): content_id="+content_id+" service_pair_id="+service_pair_id);
		return service_pair_id;
	}

	/**
	 * Emits the lowest nibble first, so digits come out reversed: 0x1a2 with length 3 gives "2a1".
	 * Higher nibbles beyond the length are dropped, and an arithmetic shift keeps negative inputs
	 * filling with f.
	 */
	private static String intToHexString(int number, int output_string_len)
	{
		String hex_string = "0123456789abcdef";
		StringBuilder sb = new StringBuilder(output_string_len);

		for(int i=0;i<output_string_len;i++)
		{
			int hex_idx = number & 0xf;
			sb.append(hex_string.charAt(hex_idx));
			number = number >> 4;
		}
		return sb.toString();
	}

}
