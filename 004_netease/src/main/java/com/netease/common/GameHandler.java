/*
 * Runs requests from elsewhere in the app on the handler's looper, choosing an action by the
 * message's what code from Const and reading arguments from the message bundle. The actions open
 * system settings, register or unregister battery and network listeners, start image choosing,
 * copy text to the clipboard, open a URL, and invoke a platform through SdkMethod. Several actions
 * go through the static AppActivity.mActivity, so it must be set before those messages arrive.
 * Unknown codes match no case and do nothing.
 */
package com.netease.common;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.netease.image.ChooseImageHandler;
import com.netease.util.BatteryUtil;
import com.netease.util.NetworkUtil;
import com.netease.util.SRLogJava;
import com.netease.wjdld.AppActivity;
import com.netease.wjdld.unisdk.SdkMethod;

import java.util.List;

public class GameHandler extends Handler {
    
    @Override
    @SuppressLint("NewApi")
    public void handleMessage(Message msg) {
        // Every message is logged with its code and bundle before dispatch.
        String log = "GameHandler:handleMessage() - msg:" + msg.what + ", data:" + msg.getData().toString();
        SRLogJava.log(log);
        switch(msg.what) {
        case Const.handler_open_netsetting:
        { 
        	Intent intent = null;
        	// ACTION_SETTINGS opens the top-level system settings screen, not a network-specific
        	// one.
        	intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        	getActivity().startActivity(intent);        	
        }
        break;
        
        case Const.handler_register_device_state: {
            // Registers battery, signal-strength and network-state listeners; the next case undoes
            // the same three in the same order.
            BatteryUtil.registerBatteryReceiver();
            NetworkUtil.registerPhoneSignalStrengthListener();
            NetworkUtil.registerNetStateChangeReceiver();
            break;
        }
        case Const.handler_unregister_device_state: {
            BatteryUtil.unregisterBatteryReceiver();
            NetworkUtil.unregisterPhoneSignalStrengthListener();
            NetworkUtil.unregisterNetStateChangeReceiver();
            break;
        }
        // 图像选择
        case Const.handler_start_choose_image: {
            // The whole bundle is forwarded, so its keys are defined by ChooseImageHandler.
            ChooseImageHandler.getInstance().startChooseImage(msg.getData());
            break;
        }
        
        // 拷贝数据到剪贴板
        case Const.handler_setClipBoradData: {
        	// 获取Bundle中的data
        	String value = (String)(msg.getData().get("data"));
        	ClipboardManager cmb = (ClipboardManager) AppActivity.mActivity.getSystemService(Context.CLIPBOARD_SERVICE); 
        	// The text becomes the primary clip under the label "text", replacing any existing
        	// clip.
        	ClipData cd = ClipData.newPlainText("text", value);
        	cmb.setPrimaryClip(cd);
       }
       break;
       
        // 打开连接
        case Const.handler_open_url: {
        	
            // The url key must hold a string; it is parsed unchanged into the VIEW intent's data.
            String url = (String) msg.getData().get("url");
        	//构造Intent
        	Intent intent_open_url = new Intent();
        	//通过Action指定动作
        	intent_open_url.setAction(Intent.ACTION_VIEW);
        	
        	//指定待打开的内容
        	Uri content_url = Uri.parse(url);
        	intent_open_url.setData(content_url);
        	
        	//检测是否存在能够匹配intent_open_url的Activity
        	if(isIntentAvailable(getActivity(), intent_open_url ))
        	{
        		// If no activity resolves, the URL is skipped silently instead of letting
        		// startActivity throw ActivityNotFoundException.
        		AppActivity.mActivity.startActivity(intent_open_url);
        	}
        }
        break;
        
        case Const.handler_invoke_platform:{
        	// As the last case this needs no break; the platform name comes from the bundle's
        	// platform key.
        	String plattform = (String)(msg.getData().get("platform")) ;
        	SdkMethod.invokePlatform(AppActivity.getContext(), plattform);
        }
        }        
    }
    
    public AppActivity getActivity( ) {
        return AppActivity.mActivity;
    }
    
    /**
     * 检查是否有能够匹配指定Intent的Activity
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        // Resolves matching activities through the package manager; the result is true only if at
        // least one exists.
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        return list.size() > 0;
    }
}
