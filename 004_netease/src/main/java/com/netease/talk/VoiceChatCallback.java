/*
 * Relays each NgVoiceCallback result to Lua. Every method queues a Runnable on the Cocos2d-x GL
 * thread, and that Runnable builds a JSON object, serializes it with toSlashString and calls one
 * named Lua function. Success flags decide which fields are included, and file paths have each
 * slash replaced by '@' before they are sent.
 */
package com.netease.talk;

import com.netease.unisdk.ngvoice.NgVoiceCallback;
import com.netease.util.JsonUtil;
import com.netease.wjdld.AppActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * 语音录制、上传、翻译、下载、播放及权限结果回调，转发给 Lua
 */
public class VoiceChatCallback implements NgVoiceCallback {

    @Override
    public void onRecordFinish(final boolean success, final String voiceFilePath, final float duration, final String errorMsg) {

    	final boolean _success = success;
    	final String _voiceFilePath = voiceFilePath;
    	final float _duration = duration;
    	final String _errorMsg = errorMsg;
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {	
			@Override
			public void run() {
				JsonUtil json = new JsonUtil();

				json.put("success", _success);
		        if (_success) {
		            json.put("voiceFilePath",_voiceFilePath.replace("/","@"));
		            json.put("duration", _duration);
		        } else {
		            json.put("errorMsg", _errorMsg);
		        }
					
				String strJson = json.toSlashString();
				AppActivity.nativeCallLua("cb_voice_record_finish", strJson);
			}
		});
    }

    @Override
    public void onUploadFinish(final boolean success, final String filePath, final String key) {

    	final boolean _success = success;
    	final String _filePath = filePath;
    	final String _key = key;
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {		
			@Override
			public void run() {
				JsonUtil json = new JsonUtil();

				json.put("success", _success);
		        // A failed upload carries only success=false; filePath and key are sent only on
		        // success.
		        if (_success) {
		            json.put("filePath", _filePath.replace("/","@"));
		            json.put("key", _key);
		        }
					
				String strJson = json.toSlashString();
				AppActivity.nativeCallLua("cb_voice_upload_finish", strJson);
			}
		});
    }

    @Override
    public void onTranslateFinish(final String key, final String translatedText) {

    	final String _key = key;
    	final String _text = translatedText;
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {		
			@Override
			public void run() {
				JsonUtil json = new JsonUtil();

				json.put("key", _key);
				json.put("translatedText", _text);
					
				String strJson = json.toSlashString();
				AppActivity.nativeCallLua("cb_voice_translated_finish", strJson);
			}
		});
    }

    @Override
    public void onDownloadFinish(final boolean success, final String key, final String voiceFilePath) {
    	final boolean _success = success;
    	final String _key = key;
    	final String _voiceFilePath = voiceFilePath;
    	
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {		
			@Override
			public void run() {
				JsonUtil json = new JsonUtil();
				json.put("success", _success);
				// As with uploads, key and path are added only on success, with the path in the
				// same '@' form.
				if (_success) {
					json.put("key", _key);
					json.put("voiceFilePath", _voiceFilePath.replace("/","@"));
		        }
				String strJson = json.toSlashString();
				AppActivity.nativeCallLua("cb_voice_download_finish", strJson);
			}
		});
    }

    /**
     * Playback sends only the success flag, with no key or path to show which clip ended.
     */
    @Override
    public void onPlaybackFinish(final boolean success) {

    	final boolean _success = success;

		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {		
			@Override
			public void run() {
				JsonUtil json = new JsonUtil();
				json.put("success", _success);
				String strJson = json.toSlashString();
				AppActivity.nativeCallLua("cb_voice_playback_finish", strJson);
			}
		});
    }

    /**
     * Carries the SDK's permission outcome; RoomTalkRPC's audio checks are separate and do not
     * read it.
     */
    @Override
    public void onRequestPermissions(final boolean success) {
    	final boolean _success = success;
    	
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {		
			@Override
			public void run() {
				JsonUtil json = new JsonUtil();
				json.put("success", _success);
				String strJson = json.toSlashString();
				AppActivity.nativeCallLua("cb_voice_request_permission", strJson);
			}
		});
    }
}
