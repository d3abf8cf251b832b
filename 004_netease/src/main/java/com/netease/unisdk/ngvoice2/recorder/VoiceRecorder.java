/*
 * Records microphone audio to an AMR file with MediaRecorder and reports results through
 * NgVoiceCallback.onRecordFinish. startRecord picks a directory, creates the file, configures and
 * prepares the recorder, then starts it and stamps the start time. Each failure along that path
 * posts a reason string to the UI thread and clears the recording flag. stopRecord is the shared
 * teardown used by callers, both listeners, the failure paths and cancelRecord, and it reports
 * nothing itself. startRecord, stopRecord and isRecording synchronize on the instance;
 * cancelRecord, getVoiceAmplitude and the getters do not.
 */
package com.netease.unisdk.ngvoice2.recorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.netease.unisdk.ngvoice2.NgVoiceCallback;
import com.netease.unisdk.ngvoice2.NgVoiceSettings;
import com.netease.unisdk.ngvoice2.log.L;
import com.netease.unisdk.ngvoice2.task.TaskExecutor;
import com.netease.unisdk.ngvoice2.utils.FileUtil;
import com.netease.unisdk.ngvoice2.utils.StorageUtil;

import java.io.File;

public class VoiceRecorder {

	private final static String TAG = "recorder";

	private Context mContext;
	private MediaRecorder mRecorder;
	private long mStartRecordTime;
	private File mVoiceFile;
	private boolean mRecording;

	private NgVoiceCallback mCallback;

	public VoiceRecorder(Context context, NgVoiceCallback callback) {
		mContext = context;
		mCallback = callback;
	}

	public synchronized void startRecord(String fileName) {
		L.d(TAG, "start record in thread : " + Thread.currentThread().getId());
		// Reset here so getStartRecordTime reads 0 until start succeeds.
		mStartRecordTime = 0;

		// 开始录制
		mRecording = true;

		File fileDir = StorageUtil.getFileDir(mContext, 5242880L);
		// 修改本地文件保存路径
		if(!TextUtils.isEmpty(NgVoiceSettings.local_path))
		{
			// new File never returns null, so with an override path the null check below is
			// skipped and a bad path can only show up at file creation.
			fileDir = new File(NgVoiceSettings.local_path);
		}

		if (fileDir == null) {
			L.e(TAG, "can't find a path to save voice file");
			// 可用存储不足
			TaskExecutor.runTaskOnUiThread(new Runnable() {
				@Override
				public void run() {
					mCallback.onRecordFinish(false, null, 0, "no_enough_space");
				}
			});
			mRecording = false;
			return;
		}

		// A null or empty fileName falls back to the current time in milliseconds plus ".amr".
		mVoiceFile = FileUtil.createFile(fileDir, TextUtils.isEmpty(fileName) ? System.currentTimeMillis() + ".amr" : fileName);
		if (mVoiceFile == null) {
			L.e(TAG, "can't create voice file");
			// 创建文件失败
			TaskExecutor.runTaskOnUiThread(new Runnable() {
				@Override
				public void run() {
					mCallback.onRecordFinish(false, null, 0, "create_file_error");
				}
			});
			mRecording = false;
			return;
		}

		L.d(TAG, "voice file save path = %s", mVoiceFile.getAbsolutePath());

		L.d(TAG, "new MediaRecorder");
		// 准备录制
		mRecorder = new MediaRecorder();

		try {

            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			if (NgVoiceSettings.use_AMRWB == 1) {
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
				// Output format and encoder are switched together so the container matches the
				// codec.
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
			} else {
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			}
			// When this limit is hit, MediaRecorder calls the info listener below with
			// MAX_DURATION_REACHED.
			mRecorder.setMaxDuration(NgVoiceSettings.maxDuration);
			mRecorder.setOutputFile(mVoiceFile.getAbsolutePath());

			mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
				@Override
				public void onError(MediaRecorder mediaRecorder, int i, int i2) {
					L.e(TAG, "record onError what = %d,extra = %d", i, i2);
					stopRecord();
					TaskExecutor.runTaskOnUiThread(new Runnable() {
						@Override
						public void run() {
							mCallback.onRecordFinish(false, null, 0, "exception");
						}
					});
				}
			});

			mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				@Override
				public void onInfo(MediaRecorder mediaRecorder, int i, int i2) {
					L.d(TAG, "record onInfo what = %d,extra = %d", i, i2);
					// Only the max-duration info stops the recording. Success is reported directly
					// on the listener's thread, not posted. Duration is in seconds, e.g. started
					// at 1000 ms and reached at 181000 ms gives 180.0.
					if (i == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
						stopRecord();
						if (mVoiceFile != null) {
							float duration = ((float) (System.currentTimeMillis() - mStartRecordTime)) * 1.0f / 1000;
							mCallback.onRecordFinish(true, mVoiceFile.getAbsolutePath(), duration, null);
						}
					}
				}
			});

			// 开始准备-可能会抛出 IllegalStateException 或者 IOException
			mRecorder.prepare();
		} catch (Exception e) {
			L.e(TAG, "prepare >> " + e.getMessage());
			// stop throws on a recorder that never started; stopRecord catches that and still
			// releases.
			stopRecord();
			TaskExecutor.runTaskOnUiThread(new Runnable() {
				@Override
				public void run() {
					mCallback.onRecordFinish(false, null, 0, "exception");
				}
			});
			return;
		}

		// 开始录制 -可能会抛出初始化异常Exception
		try {
			mRecorder.start();
		} catch (Exception e) {
			L.e(TAG, "Recorder.start Exception : " + e.getMessage());
			stopRecord();
			TaskExecutor.runTaskOnUiThread(new Runnable() {
				@Override
				public void run() {
					mCallback.onRecordFinish(false, null, 0, "exception");
				}
			});
			return;
		}

		// Stamped only after start succeeds, so durations exclude file and recorder setup.
		mStartRecordTime = System.currentTimeMillis();

		L.d(TAG, "startRecord already!!");
	}

	public synchronized void stopRecord() {
		// Cleared even when no recorder exists, so isRecording is false after any stop.
		mRecording = false;

		if (mRecorder == null) {
			return;
		}

		try {
			// stop throws if recording never started or captured no data; it is logged and release
			// still runs.
			mRecorder.stop();
		} catch (Exception e) {
			L.e(TAG, "Recorder.stop Exception : " + e.getMessage());
		}

		try {
			mRecorder.release();
			// The field is only nulled when release returns normally.
			mRecorder = null;
		} catch (Exception e) {
			L.e(TAG, "Recorder.release Exception : " + e.getMessage());
		}
	}

	/**
	 * Deletes the partial file and reports reason "8" synchronously on the caller's thread, unlike
	 * the posted failures in startRecord.
	 */
	public void cancelRecord() {
		stopRecord();

		if (mVoiceFile != null) {
			mVoiceFile.delete();
            mVoiceFile = null;
		}

        if (mCallback != null) {
            mCallback.onRecordFinish(false, null, 0, "8");
        }
	}

	public synchronized boolean isRecording() {
		return mRecording;
	}

	public float getVoiceAmplitude() {
		float amplitude = 0;
		float volume = 0;
		if (mRecorder != null) {
			// getMaxAmplitude gives the peak since the last call. The peak over 300 becomes
			// decibels, then is divided by 70. For example, 3000 gives ratio 10, then 20 dB, then
			// about 0.29; 32767 gives about 40.8 dB, then about 0.58; any peak up to 300 gives 0.
			float ratio = mRecorder.getMaxAmplitude() * 1.0f / 300;
			amplitude = ratio > 1 ? (float) (20 * Math.log10(ratio)) : 0;
			volume = amplitude / 70;
		}
		return volume;
	}

	public String getVoiceFilePath() {
		return mVoiceFile != null ? mVoiceFile.getAbsolutePath() : null;
	}

	/**
	 * 0 before a successful start or after a failed one.
	 */
	public long getStartRecordTime() {
		return mStartRecordTime;
	}
}
