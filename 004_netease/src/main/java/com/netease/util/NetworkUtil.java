/*
 * Reports network changes to Lua through two listeners that share static state. The phone-state
 * listener only records the latest signal level. The connectivity receiver builds {type, signal}
 * from the active network and that level, then queues the Lua call on the GL thread. Each pair of
 * register/unregister methods checks its field for null, so repeated calls do nothing and
 * unregistering allows a later register.
 */
package com.netease.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.netease.common.Const;
import com.netease.wjdld.AppActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Tells Lua (cb_network_state_changed) the network type ("wifi", "mobile" or "none") each time the
 * connection changes, with the last phone signal level (0-4) seen by the signal listener.
 */
public class NetworkUtil
{
  private static String TAG = "NetworkUtil";
  /**
   * Stays 0 until the first signal report and keeps its last value after the listener is removed,
   * so network reports then carry a stale level.
   */
  private static int signalLevel = 0;
  private static PhoneStateListener signalStrengthListener = null;
  private static BroadcastReceiver netStateReceiver = null;

  public static void registerPhoneSignalStrengthListener()
  {
	  // The null check makes a second registration a no-op.
	  if(signalStrengthListener == null)
	  {
		  signalStrengthListener = new PhoneStateListener()
		  {
			  @Override
			  public void onSignalStrengthsChanged(SignalStrength signalStrength)
			  {
				  signalLevel = signalStrength.getLevel();
			  }
		  };
		  getTelephonyManager().listen(signalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	  }
  }

  public static void unregisterPhoneSignalStrengthListener()
  {
	  if(signalStrengthListener != null)
	  {
		  getTelephonyManager().listen(signalStrengthListener, PhoneStateListener.LISTEN_NONE);
		  // Cleared so registerPhoneSignalStrengthListener can attach a new listener later.
		  signalStrengthListener = null;
	  }
  }

  public static void registerNetStateChangeReceiver()
  {
	  if(netStateReceiver == null)
	  {
		  netStateReceiver = new BroadcastReceiver()
		  {
			  @Override
			  public void onReceive(Context context, Intent intent)
			  {
				  onNetStateChanged(context);
			  }
		  };
		  // Registered on AppActivity.mActivity; unregisterNetStateChangeReceiver removes it from
		  // the same activity field.
		  AppActivity.mActivity.registerReceiver(netStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	  }
  }

  public static void unregisterNetStateChangeReceiver()
  {
	  if(netStateReceiver != null)
	  {
		  AppActivity.mActivity.unregisterReceiver(netStateReceiver);
		  netStateReceiver = null;
	  }
  }

  private static TelephonyManager getTelephonyManager()
  {
	  return (TelephonyManager) AppActivity.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
  }

  private static void onNetStateChanged(Context context)
  {
	  ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	  NetworkInfo info = cm.getActiveNetworkInfo();
	  String type = "none";
	  // A missing or disconnected active network gives "none". Any other connected type, not only
	  // cellular, is reported as "mobile".
	  if(info != null && info.isConnected())
	  {
		  type = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	  }
	  Log.v(TAG, "network = " + type + " signal = " + signalLevel);
	  // toSlashString escapes the quotes, e.g. {\"type\":\"wifi\",\"signal\":0}, which is the form
	  // the Lua call receives.
	  final JsonUtil json = new JsonUtil();
	  json.put("type", type);
	  json.put("signal", signalLevel);
	  // The receiver runs on the main thread, and the call is queued so it runs on the GL thread
	  // where Lua runs.
	  Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
		  @Override
		  public void run() {
			  AppActivity.nativeCallLua(Const.cb_network_state_changed, json.toSlashString());
		  }
	  });
  }
}
