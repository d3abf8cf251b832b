/*
 * Wraps one static voice-room SDK instance for a Cocos2d-x game. Static methods create the
 * instance lazily through checkInit, then forward join, leave and mute commands to it, while the
 * shared callback turns SDK events into JSON strings sent to Lua on the GL thread. init must be
 * called with the activity before any other method, because checkInit and the permission helpers
 * read m_mainActivity. A test path asks the HTTP gateway to create a session, joins with what it
 * returns and toggles bInRoom. onDestroy closes the instance and clears the flags, so the next
 * call builds a fresh one.
 */
package com.netease.talk;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.netease.ngrtc.AudioRoomCallback;
import com.netease.ngrtc.AudioRoomSDK;
import com.netease.ngrtc.ParticipantInfo;
import com.netease.ngrtc.ProtoClient;
import com.netease.ngrtc.utils.HTTPCallback;
import com.netease.ngrtc.utils.HTTPQueue;
import com.netease.perms.PermissionManager;
import com.netease.util.JsonUtil;
import com.netease.wjdld.AppActivity;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomTalkRPC {
	private static final String TAG = "NGRTC";
	/**
	 * The SDK receives this only when checkInit creates the instance, while callJoinAsGameServer
	 * reads it again on every call.
	 */
	private static String m_host = "voice-gateway.example";
	/**
	 * The HTTP port serves the createsession request in callJoinAsGameServer, and the TCP port
	 * goes to the SDK in checkInit.
	 */
	private static int m_port_http = 36201;
	private static int m_port_tcp = 30111;
	
	/**
	 * Sent as the sampling and quality body fields of the test session request; nothing else in
	 * this class reads them.
	 */
	private static int m_sampleRate = 8000;
	private static int m_quality = 4;

	private static AudioRoomSDK m_inst;
	private static Activity m_mainActivity;
	private static String m_uid;
	/**
	 * Set only by a successful test join and cleared by joinTest's leave branch or by onDestroy;
	 * join and leave do not touch it.
	 */
	private static boolean bInRoom = false;
	private static boolean bInit = false;
	private static final String HTTP_QUEUE_NGRTC = "HTTP_QUEUE_NGRTC";
	private static boolean bTest = false;
	/**
	 * Set by the shared callback on a permission-deny error and never cleared in this class, so
	 * from then on hasAudioAuthority returns false.
	 */
	private static boolean bPermissionDeny = false;
	/**
	 * Only connect, permission-deny errors, reconnect and speak begin/end reach Lua; every other
	 * event is only logged. Each Lua call is queued onto the GL thread with a JSON payload that is
	 * empty except for uid in the speak events.
	 */
	private static AudioRoomCallback m_cb = new AudioRoomCallback()
	{
		@Override
		public void onInitSuccess()
		{
			Log.i(TAG, "onInitSuccess");		
		}
		@Override
		public void onInitFailed(int errCode, String errMsg)
		{
			Log.e(TAG, "onInitFailed");
			Log.d(TAG, "errCode:" + errCode);
			Log.d(TAG, "errMsg:" + errMsg);
		}
		@Override
		public void onConnectSuccess( boolean bReconnect )
		{
			Log.i(TAG, "onConnectSuccess");
			Log.d(TAG, "bReconnect=" + bReconnect);
			
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				
				@Override
				public void run() {
					JsonUtil json = new JsonUtil();
					String strJson = json.toSlashString();
					
					AppActivity.nativeCallLua("cb_talk_connect_success", strJson);
				}
			});
		}
		@Override
		public void onMemberJoined( ParticipantInfo info )
		{
			Log.i(TAG, "onMemberJoined, info:" + info);		
		}
		@Override
		public void onMemberMuted( ParticipantInfo info )
		{
			Log.i(TAG, "onMemberMuted, info:" + info);		
		}
		@Override
		public void onMemberLeaved( ParticipantInfo info )
		{
			Log.i(TAG, "onMemberLeaved, info:" + info);		
		}
		@Override
		public void onParticipantListRefreshed( ArrayList < ParticipantInfo > participants, int total, int offset, int offsetnext )
		{
			Log.i(TAG, "onParticipantListRefreshed");
			Log.d(TAG, "total=" + total);
			Log.d(TAG, "offset=" + offset);
			Log.d(TAG, "offsetnext=" + offsetnext);	
		}
		@Override
		public void onError( ProtoClient.RTCError errCode, String errMsg )
		{
			Log.i(TAG, "onError, errCode:" + errCode + " errMsg:" + errMsg);
			if (ProtoClient.RTCError.ERR_PERMISSION_DENY == errCode)
			{
				bPermissionDeny = true;
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					
					@Override
					public void run() {
						JsonUtil json = new JsonUtil();
						String strJson = json.toSlashString();
						
						AppActivity.nativeCallLua("cb_talk_error", strJson);
					}
				});
			}
		}
		@Override
		public void onDisconnect( ProtoClient.RTCError errCode, String errMsg )
		{
			Log.i(TAG, "onDisconnect, errCode:" + errCode + " errMsg:" + errMsg);		
		}
		@Override
		public void onReconnect( ProtoClient.RTCError errCode )
		{
			// Reports reconnect success to Lua whatever errCode carries, and logs nothing.
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				
				@Override
				public void run() {
					JsonUtil json = new JsonUtil();
					String strJson = json.toSlashString();
					
					AppActivity.nativeCallLua("cb_talk_reconnect_success", strJson);
				}
			});
		}
		@Override
		public void onSpeakBegin(final String uid) {
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					JsonUtil json = new JsonUtil();
					json.put("uid", uid);
					
					String strJson = json.toSlashString();
					Log.v(TAG, "开始说话 value = " + strJson);
					AppActivity.nativeCallLua("cb_talk_speak_begin", strJson);
				}
			});
		}
		@Override
		public void onSpeakEnd(final String uid) {
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					JsonUtil json = new JsonUtil();
					json.put("uid", uid);
					
					String strJson = json.toSlashString();
					Log.v(TAG, "结束 value = " + strJson);
					AppActivity.nativeCallLua("cb_talk_speak_end", strJson);
				}
			});
		}
		@Override
		public void onHeadsetPlugged(boolean plugged) {
		}
	};
	
	
	public static void init(Activity activity)
	{
		m_mainActivity = activity;
	}
	
	/**
	 * If the SDK already exists, the new host is stored but not passed to it until onDestroy
	 * resets bInit.
	 */
	public static void doInit(String host) {
		m_host = host;
		checkInit();
	}
	
	/**
	 * Creates the instance at most once per bInit cycle; m_mainActivity must already be set by
	 * init, since initialize receives it together with the host and the TCP port.
	 */
	public static void checkInit() {
		if(!bInit) {
			m_inst = new AudioRoomSDK();
			m_inst.initialize(m_mainActivity, m_host, m_port_tcp, m_cb);
			bInit = true;
		}
	}
	
	public static void onPause() {
		Log.i(TAG, "onPause");
		if (m_inst != null)
		{
			// Both directions are muted before the SDK pauses; onResume does not unmute but only
			// sends cb_talk_resume, which leaves any unmuting to Lua.
			m_inst.muteInput(true);
			m_inst.muteOutput(true, "all");
			m_inst.onPause();
		}
	}
	
	public static void onResume() {
		Log.i(TAG, "onResume");
		if (m_inst != null)
		{
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				
				@Override
				public void run() {
					JsonUtil json = new JsonUtil();
					String strJson = json.toSlashString();
					
					AppActivity.nativeCallLua("cb_talk_resume", strJson);
				}
			});
		}
	}
	
	/**
	 * Clearing bInit lets checkInit build a new instance for the next activity instead of using
	 * the closed one.
	 */
	public static void onDestroy() {
		Log.i(TAG, "onDestroy");
		if (m_inst != null) {
			m_inst.close();
		}
		bInit = false;
		// Without this reset, a later joinTest would take the leave branch against the new
		// instance instead of joining.
		bInRoom = false;
	}
	
	/**
	 * Joins with ids the caller already holds, unlike joinTest, and does not set bInRoom.
	 */
	public static void join(String uid, String sessionid, String roomid) {
		checkInit();
		m_inst.joinRoom(uid, sessionid, roomid);
	}
	
	public static void leave() {
		checkInit();
		m_inst.leaveRoom();
	}
	
	/**
	 * close and open switch both directions, with "all" as the output target; mute and talk touch
	 * only the microphone, and deaf and hear only the given uid's output.
	 */
	public static void close() {
		checkInit();
		m_inst.muteOutput(true, "all");
		m_inst.muteInput(true);
	}
	
	public static void open() {
		checkInit();
		m_inst.muteOutput(false, "all");
		m_inst.muteInput(false);
	}
	
	public static void mute() {
		checkInit();
		m_inst.muteInput(true);
	}
	
	public static void talk() {
		checkInit();
		m_inst.muteInput(false);
	}
	
	public static void deaf(String uid) {
		checkInit();
		m_inst.muteOutput(true, uid);
	}
	
	public static void hear(String uid) {
		checkInit();
		m_inst.muteOutput(false, uid);
	}
		
	/**
	 * Toggles the room. With bInRoom false, the first call posts a createsession request and sets
	 * bInRoom once the join succeeds; the next call leaves and clears it. A call made while the
	 * request is still pending sees bInRoom false and posts another request.
	 */
	public static void joinTest(String uid, String username, String roomid) {
		checkInit();
		if (bInRoom) {
			m_inst.leaveRoom();
			bInRoom = false;
			Log.i(TAG, "m_inst.leaveRoom()");
		} else {
			callJoinAsGameServer(uid, roomid, username);
		}
	}

	private static void callJoinAsGameServer(String uid, String roomid, String username)
	{
		Log.i(TAG, "callJoinAsGameServer");
		Log.d(TAG, "uid:" + uid);
		Log.d(TAG, "roomid:" + roomid);
		Log.d(TAG, "username:" + username);
		Log.d(TAG, "sampling:" + m_sampleRate);
		Log.d(TAG, "quality:" + m_quality);
		Log.d(TAG, "m_host:" + m_host);
		Log.d(TAG, "m_port_http:" + m_port_http);
        // The TreeMap keeps the pairs sorted by key: quality, roomid, sampling, temproom, uid,
        // username.
        Map<String, String> bodyPairs = new TreeMap<String, String>();
        bodyPairs.put("uid", uid);
        bodyPairs.put("roomid", roomid);
        bodyPairs.put("username", username);
        bodyPairs.put("sampling", "" + m_sampleRate);
        bodyPairs.put("quality", "" + m_quality);
        bodyPairs.put("temproom", "true");
        
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.soTimeout = 30 * 1000;
        item.connectionTimeout = 30 * 1000;
        item.method = "POST";
        // Uses the HTTP port, not the TCP one given to the SDK; with the defaults the path is
        // createsession on port 36201.
        item.url = String.format("http://%s:%d/createsession", m_host, m_port_http);
        item.bSync = true;
        item.leftRetry = 0;
        
        item.setBody(bodyPairs);
        item.keyRSA = "";
        item.transParam = "callJoinAsGameServer" ;
        item.callback = new HTTPCallback()
        {
			@Override
			public boolean processResult(String result, String transParam) {
				// The response is handed to the UI thread before it is parsed and used to join.
				m_mainActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						onJoinResultAsGameServer(result);
					}
				});
				return false;
			}
        };
        HTTPQueue.getInstance(HTTP_QUEUE_NGRTC).addItem(item);
	}
	
	private static void onJoinResultAsGameServer(String result)
	{
		Log.d(TAG, "onJoinResultAsGameServer, result:" + result);
		try {
			JSONObject json = new JSONObject(result);
			// optInt yields 0 when code is missing, so such a response takes the error branch;
			// optString yields an empty string for any missing id.
			int code = json.optInt("code");
			if (200 == code)
			{
				String uid = json.optString("uid");
				String sessionid = json.optString("sessionid");
				String roomid = json.optString("roomid");
				
				m_inst.joinRoom(uid, sessionid, roomid);
				bInRoom = true;
			}
			else
			{
				int subcode = json.optInt("subcode");
				String err = json.optString("err");
				Log.e(TAG, String.format("code:%d, subcode:%d, err:%s, specify roomid 0 to create a new room", code, subcode, err));
			}	
		} catch (JSONException e) {
			Log.e(TAG, "callJoinAsGameServer failed, err:" + e.toString());
			e.printStackTrace();
		}	
	}
	
	/*
	 * 麦克风权限
	 */
	public static boolean hasAudioAuthority()
	{
		// The deny flag from the SDK takes precedence over the system permission state.
		if (bPermissionDeny)
		{
			return false;
		}
		
		if (PermissionChecker.checkSelfPermission(m_mainActivity, Manifest.permission.RECORD_AUDIO)!=PackageManager.PERMISSION_GRANTED) {
			Log.d(TAG, "hasAudioAuthority  false");
		    return false;
		}else{
			Log.d(TAG, "hasAudioAuthority  true");
			return true;
		}
    }
	
	/**
	 * 申请麦克风权限	
	 */
	public static void checkAudioAuthority()
	{
		if (PermissionChecker.checkSelfPermission(m_mainActivity, Manifest.permission.RECORD_AUDIO)!=PackageManager.PERMISSION_GRANTED) {

		  // Request code 1 is also used by requestLocationAuthority.
		  ActivityCompat.requestPermissions(m_mainActivity,new String[]{Manifest.permission.RECORD_AUDIO},1);

		}
	}
	
	/**
	 * 位置权限
	 */	
	public static boolean hasLocationAuthority()
	{
		// Asks PermissionManager about its location group, while requestLocationAuthority checks
		// and requests only ACCESS_FINE_LOCATION.
		if (!PermissionManager.getInstance().hasPermissions(PermissionManager.PERMISSIONS_LOCATION)) {
			Log.d(TAG, "hasLocationAudioAuthority  false");
		    return false;
		}else{
			Log.d(TAG, "hasLocationAudioAuthority  true");
			return true;
		}
	}
	
	/**
	 * 申请位置权限	
	 */
	public static void requestLocationAuthority()
	{
		if (PermissionChecker.checkSelfPermission(m_mainActivity, Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED) {

		  ActivityCompat.requestPermissions(m_mainActivity,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);

		}
	}
	
}
