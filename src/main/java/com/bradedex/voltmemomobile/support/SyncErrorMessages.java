/*
 * Holds the last sync error as a shared code and detail text, and turns the code into a message
 * for the user. setError overwrites both values. getErrorMessage maps 0 to no error, groups of
 * codes to the server-error or local-error message, and single codes to specific messages. Codes
 * 22 and 33 insert the stored detail into their message with String.format, and any code not
 * listed, such as 34, gives the unknown-error message.
 */
package com.bradedex.voltmemomobile.support;

import android.content.Context;

import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.BradeDexApplication;

public class SyncErrorMessages
{// this class caches the error in synchronization

	/**
	 * Starts at 0, which getErrorMessage reports as no error, until setError is called.
	 */
	private static int errorCode = 0;
	private static String detail = "";

	public static void setError(String error, int code)
	{
		errorCode = code;
		detail = error;
	}

	public static String getErrorDetail()
	{
		return detail;
	}

	public static int getErrorCode()
	{
		return errorCode;
	}

	public static String getErrorMessage()
	{
		Context ctx = BradeDexApplication.getAppContext();
		String message;

		switch (errorCode)
		{
		case 0:
			message = ctx.getString(R.string.w_no_error);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 17:
		case 19:
		case 20:
		case 21:
			message = ctx.getString(R.string.w_server_error);
			break;
		case 7:
			message = ctx.getString(R.string.w_sync_interupted);
			break;
		case 16:
			message = ctx.getString(R.string.w_local_time_not_right);
			break;
		case 18:
			message = ctx.getString(R.string.w_user_or_passwd_invalid);
			break;
		case 22:
			message = String.format(ctx.getString(R.string.w_general_error),
					detail);
			break;
		case 23:
			message = ctx.getString(R.string.w_internet_error);
			break;
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
			message = ctx.getString(R.string.w_local_error);
			break;
		case 33:
			message = String.format(ctx.getString(R.string.w_local_misc_error),
					detail);
			break;
		case 80:
			message = ctx.getString(R.string.w_language_not_auth);
			break;
		case 81:
			message = ctx.getString(R.string.s_license_invalid);
			break;
		case 82:
			message = ctx.getString(R.string.s_not_android_auth_user);
			break;
		case 83:
			message = ctx.getString(R.string.s_no_language_authorized_error);
			break;
		default:
			message = ctx.getString(R.string.w_unknown_error);
			break;
		}

		return message;
	}

}
