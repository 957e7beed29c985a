/*
 * Sends save and load requests for job history to a separate history info service package as
 * ordered broadcasts restricted by a permission, and for loads blocks the caller until the replies
 * come back. open and close are reference counted: the first open creates the shared latch and
 * reply maps, a handler thread and the registered receiver, and the last close tears them down, so
 * save and load need an open manager. load registers a CountDownLatch per expected action before
 * sending. The receiver stores each reply bundle under that action and counts down, and
 * waitForResult takes the bundle and turns a negative result code into a HistoryInfoException.
 * Nested constant classes hold the string values for job list display items and job types.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class HistoryInfoManager {
	
	/**
	 * Icon on the Job List of android application.
	 */
	public static class JobListDisp {
		public static class Icon {
			public static class Color {
				public static final String AUTO_COLOR = "color_free";
				public static final String MONOCHROME = "color_mono";
				public static final String RED_AND_BLACK = "color_2tone";
				public static final String COLOR = "color_full";
			}
			
			public static class Duplex {
				public static final String NONE = "duplex_1to1";
				public static final String DUPLEX_TOP_TO_TOP = "duplex_2tto2t";
				public static final String DUPLEX_TOP_TO_BOTTOM = "duplex_2bto2b";
				public static final String TOP_TO_TOP = "duplex_1to2t";
				public static final String TOP_TO_BOTTOM = "duplex_1to2b";
				public static final String CHANGE_TOP_TO_TOP = "duplex_2bto2t";
				public static final String CHANGE_TOP_TO_BOTTOM = "duplex_2tto2b";
			}
			
			public static class Staple {
				public static final String NONE = "";
				public static final String TOP_LEFT = "staple_left1";
				public static final String DUAL_TOP = "staple_up2";
				public static final String DUAL_LEFT = "staple_left2";
				public static final String DUAL_RIGHT = "staple_right2";
				public static final String TOP_RIGHT = "staple_right1";
				public static final String TOP_LEFT_SLANT = "staple_lefts";
				public static final String BOTTOM_LEFT = "staple_leftb";
				public static final String BOTTOMLEFT_SLANT = "staple_leftbs";
			}
			
			public static class Punch {
				public static final String NONE = "";
				public static final String LEFT_TWO = "punch_left2";
				public static final String LEFT_THREE = "punch_left3";
				public static final String LEFT_FOUR = "punch_left4";							
				public static final String TOP_TWO = "punch_up2";
				public static final String TOP_THREE = "punch_up3";
				public static final String TOP_FOUR = "punch_up4";							
				public static final String RIGHT_TWO = "punch_right2";
				public static final String RIGHT_THREE = "punch_right3";
				public static final String RIGHT_FOUR = "punch_right4";							
				public static final String GBC_TOP = "punch_up9";
				public static final String GBC_LEFT = "punch_left9";
			}
			
			public static class Address {
				public static String MAIL = "mail";
				public static String FOLDER = "folder";
				public static String FAX = "fax";
				public static String IPFAX = "ipfax";								
			}
		}
		
		public static class Item {
			public static final String TITLE = "item_title";
			public static final String COLOR = "item_color";
			public static final String STAPLE = "item_staple";
			public static final String COPIES = "item_copies";
			public static final String DUPLEX = "item_duplex";
			public static final String PUNCH = "item_punch";
			public static final String ADDR_LIST = "item_addr_list";
			public static final String ADDR_CNT = "item_addr_cnt";
			
		}
	}
	
	public static class JobType {
		public static final String PRINT_JOB = "print_job";
		public static final String SEND_JOB = "send_job";

	}
	
	/** parameter keys */
	public static final String KEY_INFO_ACTIVITY_NAME = "INFO_ACTIVITY_NAME";
	/**
	 * save requires every KEY_INFO key here except LOGIN_USRID, which is forwarded only when
	 * present; START_TIME is read as a long and the others as strings.
	 */
	public static final String KEY_INFO_LOGIN_USRID = "INFO_LOGIN_USRID";
	public static final String KEY_INFO_JOB_START_TIME = "INFO_JOB_START_TIME";
	public static final String KEY_INFO_JOB_TYPE = "INFO_JOB_TYPE";
	public static final String KEY_INFO_JOB_LIST_DSP = "INFO_JOB_LIST_DSP";
	public static final String KEY_INFO_JOB_DATA = "INFO_JOB_DATA";

	/**
	 * Only load uses this key, and it reads it as an int.
	 */
	public static final String KEY_INFO_JOB_HISTORY_ID = "INFO_JOB_HISTORY_ID";

	//Internal key that distinguish requester.
	private static final String KEY_REQUESTING_PACKAGE = "REQUESTING_PACKAGE";
	
	/** receiver permission */
	private static final String RECEIVER_PERMISSION = "jp.co.velralio.advop.jobhistoryinfoservice.SERVICE";
	
	private static final String TAG = "KA:FC:CM:HistInfoMgr"; 
	
	private static final String PACKAGE_HISTORYINFOSERVICE = "jp.co.velralio.advop.jobhistoryinfoservice";
	
	//History info save method
	private static final String ACTION_SAVE_HISTORY_INFO = "jp.co.velralio.advop.jobhistoryinfoservice.SAVE_HISTORY_INFO";
	private static final String ACTION_RES_SAVE_HISTORY_INFO = "jp.co.velralio.advop.jobhistoryinfoservice.RES_SAVE_HISTORY_INFO";	
	
	//History info load method
	private static final String ACTION_LOAD_HISTORY_INFO = "jp.co.velralio.advop.jobhistoryinfoservice.LOAD_HISTORY_INFO";
	private static final String ACTION_RES_LOAD_HISTORY_INFO = "jp.co.velralio.advop.jobhistoryinfoservice.RES_LOAD_HISTORY_INFO";		
	
	private Application mApplication = null;
	
	/**
	 * Counts open calls minus close calls. Each change reassigns a new boxed Integer, so the lock
	 * is a separate final object rather than the counter itself.
	 */
	private Integer mUseCount = Integer.valueOf(0);
	private final Object mUseCountLock = new Object();
	/**
	 * Pending waits keyed by action name alone, so each action has at most one pending latch. A
	 * new registration for the same action replaces the old one.
	 */
	private Map<String, CountDownLatch> mRequest;
	/**
	 * Reply bundles under the same keys: the receiver writes them and waitForResult removes them.
	 */
	private Map<String, Bundle> mResponse;
	
	private HandlerThread mHandlerThread;

	/**
	 * Actions that reach mReceiver as the final step of an ordered broadcast this class sent. For
	 * these the receiver records only getResultCode under "RESULT". The double-brace initializer
	 * makes an anonymous HashSet subclass.
	 */
	private final Set<String> RESULT_ACTION=new HashSet<String>(2) {
	    {
	        add(ACTION_SAVE_HISTORY_INFO);
	        add(ACTION_LOAD_HISTORY_INFO);	        
	    }
	};	
	
	/**
	 * Reply broadcasts from the service; for these the receiver keeps the whole extras bundle,
	 * including its own "RESULT".
	 */
	private final Set<String> NOTIFY_ACTION=new HashSet<String>(2) {
	    {
	        add(ACTION_RES_SAVE_HISTORY_INFO);
	        add(ACTION_RES_LOAD_HISTORY_INFO);	        
	    }
	};
	
	public HistoryInfoManager(Application application) {
        mApplication = application;
	}
	
	public Application getApplication() {
		return mApplication;
	}

	/**
	 * open historyinfomanager
	 * @throws HistoryInfoException
	 */
	public void open() throws HistoryInfoException {
		boolean open = false;
		// initialize process on the first open.
		synchronized (mUseCountLock) {
			if (mUseCount.intValue() == 0)
				open = true;
			int usecount = mUseCount.intValue();
			mUseCount = usecount + 1;
		// The first-open setup runs while still holding the lock, so a concurrent second open
		// cannot return before the maps, thread and receiver exist.
		if (open) {
			
			Log.i(TAG, "open");
			mRequest = Collections.synchronizedMap(new HashMap<String, CountDownLatch>());
			mResponse = Collections.synchronizedMap(new HashMap<String, Bundle>());
			
			mHandlerThread = new HandlerThread("HistoryInfoManagerThread");
			mHandlerThread.start();
			
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_SAVE_HISTORY_INFO);
		    filter.addAction(ACTION_RES_SAVE_HISTORY_INFO);
		    filter.addAction(ACTION_RES_LOAD_HISTORY_INFO);

		    // The receiver runs on the private handler thread, not the main looper, so a load
		    // blocked on the main thread can still be released. The permission limits delivery to
		    // senders holding it.
		    mApplication.registerReceiver(mReceiver, filter, RECEIVER_PERMISSION, new Handler(mHandlerThread.getLooper()));
		    
		}
		}

	}
	
	/**
	 * close historyinfomanager
	 */
	public void close() {
		boolean close = false;
		synchronized (mUseCountLock) {
			int usecount = mUseCount.intValue();
			mUseCount = usecount - 1;
			if (mUseCount.intValue() == 0) {
				close = true;
			}
		}
		
		// release resource on the callback is no longer called
		if (close) {
			Log.i(TAG, "close");
			
			mApplication.unregisterReceiver(mReceiver);
			mHandlerThread.quit();
			
			mRequest.clear();
			mResponse.clear();
		}
	}
	
	/**
	 * save the information of job(history/joblist)
	 * @param params parameter
	 * @throws HistoryInfoException
	 */
	public void save(Bundle params) throws HistoryInfoException {
		//Each value is mandatory.
		if(params == null || 
				!params.containsKey(KEY_INFO_ACTIVITY_NAME) ||
				!params.containsKey(KEY_INFO_JOB_START_TIME) ||
				!params.containsKey(KEY_INFO_JOB_TYPE) ||
				!params.containsKey(KEY_INFO_JOB_LIST_DSP) ||
				!params.containsKey(KEY_INFO_JOB_DATA) )
		{
			// -99 is the generic error code used throughout this class.
			throw new HistoryInfoException(-99, "parameter error!!");		
		}
		else {
			
			Intent intent = new Intent(ACTION_SAVE_HISTORY_INFO);
			intent.setPackage(PACKAGE_HISTORYINFOSERVICE);
			//Package of requestor set.
			intent.putExtra(KEY_REQUESTING_PACKAGE, mApplication.getPackageName());

			//These are mandatory.
			intent.putExtra(KEY_INFO_ACTIVITY_NAME, params.getString(KEY_INFO_ACTIVITY_NAME));
			if(params.containsKey(KEY_INFO_LOGIN_USRID)){
				intent.putExtra(KEY_INFO_LOGIN_USRID, params.getString(KEY_INFO_LOGIN_USRID));
			}			
			intent.putExtra(KEY_INFO_JOB_START_TIME, params.getLong(KEY_INFO_JOB_START_TIME));
			intent.putExtra(KEY_INFO_JOB_TYPE, params.getString(KEY_INFO_JOB_TYPE));
			intent.putExtra(KEY_INFO_JOB_LIST_DSP, params.getString(KEY_INFO_JOB_LIST_DSP));
			intent.putExtra(KEY_INFO_JOB_DATA, params.getString(KEY_INFO_JOB_DATA));		
			Log.i(TAG, intent.toString());
			

			//send broadcast to the history info service.
			mApplication.sendOrderedBroadcast(intent, RECEIVER_PERMISSION, null, null, 0, null, null);	
		}	
		
	}
	
	/**
	 * load the information of job(history/joblist)
	 * @param params parameter
	 * @throws HistoryInfoException
	 * @return bundle holding the job data
	 */
	public Bundle load(Bundle params) throws HistoryInfoException {
		
		Log.i(TAG, "getParams");
		if(params == null || 
			!params.containsKey(KEY_INFO_JOB_HISTORY_ID)) {
			throw new HistoryInfoException(-99, "parameter error!!");		
		}
		
		int nJobId = params.getInt(KEY_INFO_JOB_HISTORY_ID);
		Log.i(TAG, "HistoryID:" + nJobId);
		
		Intent intent = new Intent(ACTION_LOAD_HISTORY_INFO);
		intent.setPackage(PACKAGE_HISTORYINFOSERVICE);
		//Package of requestor set.
		intent.putExtra(KEY_REQUESTING_PACKAGE, mApplication.getPackageName());
		intent.putExtra(KEY_INFO_JOB_HISTORY_ID, nJobId);
		if(params.containsKey(KEY_INFO_LOGIN_USRID)){
			intent.putExtra(KEY_INFO_LOGIN_USRID, params.getString(KEY_INFO_LOGIN_USRID));
		}
		Log.i(TAG, intent.toString());

		// These extras are only logged; the intent itself is what gets sent.
		Bundle bundle = intent.getExtras();
		Log.i(TAG, bundle.toString());
		
		// Both latches are registered before sending. The receiver stores a reply only when a
		// latch exists for its action, so registering afterwards could lose a fast reply.
		String r_lock = getWaitObject(ACTION_LOAD_HISTORY_INFO);
		String res_lock = getWaitObject(ACTION_RES_LOAD_HISTORY_INFO);
		// mReceiver, as result receiver, gets the final LOAD intent after the service's receivers
		// have run. The initial code -99 stays in place if none of them sets a code, and
		// waitForResult then throws with -99.
		mApplication.sendOrderedBroadcast(intent, RECEIVER_PERMISSION, mReceiver, new Handler(mHandlerThread.getLooper()), -99, null, null);
		
		// wait for the result code of the ordered broadcast
		// Blocks with no timeout until the receiver counts down the latch registered under this
		// action name.
		waitForResult(r_lock);

		try {
			r_lock = res_lock;
			// The second wait is for the service's RES_LOAD broadcast; its RESULT extra is
			// checked, and only JOB_DATA is copied into the returned bundle.
			Bundle r_bundle = waitForResult(r_lock);
			Bundle returnBundle = new Bundle();
			returnBundle.putString(KEY_INFO_JOB_DATA, r_bundle.getString(KEY_INFO_JOB_DATA));
			Log.i(TAG, returnBundle.toString());
			return returnBundle;
		}
		catch(HistoryInfoException e) {
			throw e;		
		}
	}
	
	// Icon item
	public Map<String, String> createIconItem(String lbl, String icon) {
		// "text" is added only when lbl is non-null, while "icon" is always put, even when null.
		Map<String, String> item = new HashMap<String, String>();
		if (lbl != null) {			
			item.put("text", lbl);
		}
		item.put("icon", icon);
		return item;
	}
	
	// text item
	public Map<String, String> createValueItem(String lbl, String value) {
		// Same shape as createIconItem, with the value stored under "value".
		Map<String, String> item = new HashMap<String, String>();
		if (lbl != null) {			
			item.put("text", lbl);
		}
		item.put("value", value);
		return item;
	}

	
	private String getWaitObject(String strAction){
	    String key = strAction;
	    // A count of one is used because a single receiver callback releases the wait.
	    CountDownLatch request = new CountDownLatch(1);
	    mRequest.put(key, request);
    	return key;   	
	}
	
	private Bundle waitForResult(String waitObj) throws HistoryInfoException{
		Bundle bundle = null;
		// With no latch registered there is nothing to wait on, and the reply is looked up
		// directly. If no reply exists either, the method throws an internal error.
		CountDownLatch request = mRequest.get(waitObj);
		if(request != null) {
	        try {
	        	// Wait for the event
	            request.await();
	        } catch (InterruptedException e) {
				e.printStackTrace();
	            // The latch is dropped on interrupt so that a later reply for this action is not
	            // stored.
	            mRequest.remove(waitObj);
	    		throw new HistoryInfoException(-99, e.getMessage());
	        }
		}

	    // Removing the reply means each one is consumed at most once.
	    bundle = mResponse.remove(waitObj);
        if(bundle != null) {
    		// For example, RESULT 0 is logged and the bundle returned, RESULT -3 throws with code
    		// -3, and a missing RESULT defaults to -99 and throws.
    		int ret = bundle.getInt("RESULT", -99);
    		if(ret < 0) {
    			throw new HistoryInfoException(ret, "historyinfoservice returned an error.");
    		}                
        	Log.i(TAG, "Result:" + ret);
        	
        } else {
			throw new HistoryInfoException(-99, "internal error."); 
        }
	    
	    return bundle;
	}

	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	String action = intent.getAction();
	    	String key = null;
	    	Bundle bundle = null;

	    	if(NOTIFY_ACTION.contains(action)) {
	    		key = action;
	    		bundle = intent.getExtras();
	    	}
	    	else if(RESULT_ACTION.contains(action)) {
	    		key = action;
	    		bundle = new Bundle();
				// getResultCode gives the code left by the last receiver of the ordered broadcast,
				// or -99 from load if none set one.
				bundle.putInt("RESULT", getResultCode());
	    	}
	    	
	    	if(key != null) {
	    		// Removing the latch means only the first broadcast per registration is kept and
	    		// later duplicates are ignored. The reply is put before countDown, so the released
	    		// waiter finds it in mResponse.
	    		CountDownLatch request = mRequest.remove(key);
			    if(request != null) {
			    	mResponse.put(key, bundle);
			    	request.countDown();
			    }
	    	}
	    }
	};
	
}
