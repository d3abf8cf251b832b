/*
 * Caches the battery percentage and charging flag in static fields, updated by a receiver for
 * ACTION_BATTERY_CHANGED that is registered on AppActivity.mActivity. The getters return the last
 * cached values, 0 and false until a broadcast arrives. Register and unregister check the receiver
 * field for null, so repeated calls neither register twice nor unregister an absent receiver.
 */
package com.netease.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.netease.wjdld.AppActivity;

public class BatteryUtil
{
  private static int batteryLevel = 0;
  private static boolean isCharging = false;
  
  private static BroadcastReceiver batteryLevelReceiver = null;
  private static BroadcastReceiver powerConnectionReceiver = null;

  private static String TAG = "BatteryUtil";
  
  public static int getBatteryLevel()
  {
	  return batteryLevel;
  }
  
  public static boolean getBatteryCharging()
  {
	  return isCharging;
  }
  
  public static void registerBatteryReceiver()
  {
	  if(batteryLevelReceiver == null)
	  {
		  batteryLevelReceiver = new BroadcastReceiver()
		  {
			  @Override
			  public void onReceive(Context context, Intent intent)
			  {
				  // A missing level reads as 0 and a missing scale as 100.
				  int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				  int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				  // Integer percentage rounded down, e.g. level 45 on scale 50 gives 90.
				  batteryLevel = level * 100 / scale;
				  
				  int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				  // A full battery counts as charging along with actively charging.
				  isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
						  		status == BatteryManager.BATTERY_STATUS_FULL;
				
				  Log.v(TAG, "battertyLevel = " + batteryLevel + " isCharging = " + (isCharging ? "true" : "false"));
			  }	
		  };
		  // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
		  // state right away.
		  IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED); 
		  AppActivity.mActivity.registerReceiver(batteryLevelReceiver, batteryLevelFilter); ;
	  }
  }
  
  public static void unregisterBatteryReceiver()
  {
	  if(batteryLevelReceiver != null)
	  {
		  AppActivity.mActivity.unregisterReceiver(batteryLevelReceiver);
		  // Nulled so a later registerBatteryReceiver creates and registers a new receiver.
		  batteryLevelReceiver = null;
	  }
  }
  
  // 可以考虑什么时候需要移除
  public static void registerPowerConnectionReceiver()
  {
	  if(powerConnectionReceiver != null)
	  {
		  return;
	  }
	  powerConnectionReceiver = new BroadcastReceiver()
	  {
		  @Override
		  public void onReceive(Context context, Intent intent)
		  {
			  int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		  }
	  };
  }
}
