/*
 * Runs one sync stage against a SyncManager and returns the next state code, and tells which last
 * state needs a user decision. Stage 3 logs in with the stored settings, fetches the book name,
 * then falls through into stage 4 to start syncing. Stage 5 resumes after the decision, and any
 * other stage returns 12.
 */
package com.bradedex.voltmemomobile.support;

import android.util.Log;

import com.bradedex.voltmemomobile.PackCore.SyncManager;

public class SyncStepHandler {
	/**
	 * True only for 9. Values 4, 6, 7 and 8 give false with no log, and any other value logs an
	 * error.
	 */
	public static boolean isPendingAnswer(int lastState)
	{
		boolean ret = false;
		switch (lastState)
		{
		case 4:
		case 6:
		case 7:
		case 8:
			break;
		case 9:
			ret = true;
			break;
		default:
			Log.d("BradeDex", "Error, incorrect answer");
		}
		
		return ret;
	}

	public static int runSyncStep(int stage, SyncManager sm) {
		int newState = 12;
    	String email, pwd;
    	final String errorMsg = "Fail to Login! %s";
    	final String bookname_errorMsg = "Fail to get bookname! %s";
    	
		switch (stage) {
			case 3: { // log in, then go on to start syncing
	            
	            email = AppSettings.getUserEmail();
	            pwd = AppSettings.getUserPassword();
	            String language = AppSettings.getLanguageCode();
	            
	            if (!sm.Login(email, pwd, AppSettings.getDefaultNoteType(), AppSettings.getMkey(), language)) {
	            	Log.d("BradeDex", String.format(errorMsg, sm.ErrorMsg()));
	            	newState = 4;
	            	break;
	            }
	            
	            String bookname = sm.SyncBookname();
	            if (bookname == null)
	            {
	            	Log.d("BradeDex", String.format(bookname_errorMsg, sm.ErrorMsg()));
	            	newState = 6;
	            	break;
	            }
	            
	            if (bookname.length() != 0)
	            {
	            }
	            
	            Log.d("BradeDex", "Login Succ!");
			}
	        
			// Reached directly or by fall-through after a successful login. StartSync returning 0
			// gives 7 and 1 gives 8. Any other result gives 8 if the cloud is already consistent,
			// otherwise 9.
			case 4: // start syncing
				
				int sync_result = sm.StartSync();
				if (sync_result == 0) {
					Log.d("BradeDex", "Fail");
					newState = 7;
				} else if (sync_result == 1) {
					Log.d("BradeDex", "Sync Success");
					newState = 8;
				} else {
					Log.d("BradeDex", "Wait Decision");
					if (sm.IsCloudConsist()) {
						Log.d("BradeDex", "No need to Sync");
						newState = 8;
					} else
						newState = 9;
				}
				break;
            
			case 5: // continue after the user's decision
				// ConvertWaitCode runs before ContinueSync. A result of 0 from ContinueSync gives
				// 10, anything else 11.
				sm.ConvertWaitCode();
				newState = (sm.ContinueSync() == 0) ? 10
						: 11;
				break;
			default:
				break;
			}
		return newState;
	}
}
