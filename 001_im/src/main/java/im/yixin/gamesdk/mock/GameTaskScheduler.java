/*
 * Runs a TaskRunnable in the background as an AsyncTask on the HTTP executor. buildTask wraps the
 * runnable and its params in a GameTask. schedule stores the result callback and submits the task.
 * On the worker thread, doInBackground calls the runnable and passes the result to the optional
 * receiver. onPostExecute then gives the same result to the OnResultCallback on the main thread.
 */
package im.yixin.gamesdk.mock;

import android.os.AsyncTask;

import im.yixin.gamesdk.http.HttpBuildFactory;

public class GameTaskScheduler {

	private static volatile GameTaskScheduler sInstance;

	/**
	 * Double-checked locking on the volatile field creates a single shared instance.
	 */
	public static GameTaskScheduler get() {
		if (sInstance == null) {
			synchronized (GameTaskScheduler.class) {
				if (sInstance == null) {
					sInstance = new GameTaskScheduler();
				}
			}
		}
		return sInstance;
	}

	private void performTask(GameTask task) {
		// The task runs with the params stored by setParams, so buildTask's params reach
		// doInBackground.
		task.executeOnExecutor(HttpBuildFactory.get().obtainExecutor(), task.getParams());
	}

	public <Param, Result> GameTask buildTask(TaskRunnable<Param, Result> runnable, Param... params) {
		GameTask task = new GameTask();
		task.setParams(params);
		task.setRunnable((runnable));
		return task;
	}

	public interface TaskRunnable<Param, Result> {
		Result onCall(Param... params);
	}

	public interface OnResultCallback<Result> {
		void onResult(Result result);
	}

	public interface TaskReceiver<Result, T extends Throwable> {
		void onRetReceived(Result result);

		void onErrorReceived(T throwable);
	}

	/**
	 * 模拟后台任务
	 */
	public static class GameTask<Param, Result> extends AsyncTask<Param, Void, Result> {
		private Param[] mParams;
		private OnResultCallback callback;
		private TaskReceiver<Result, Throwable> receiver;
		private TaskRunnable<Param, Result> runnable;

		private GameTask() {
		}

		private void setResultCallback(OnResultCallback<Result> callback) {
			this.callback = callback;
		}

		public void setParams(Param... params) {
			mParams = params;
		}

		public void setReceiver(TaskReceiver receiver) {
			this.receiver = receiver;
		}

		public void setRunnable(TaskRunnable<Param, Result> runnable) {
			this.runnable = runnable;
		}

		@Override
		protected Result doInBackground(Param... params) {
			Result ret = null;
			try {
				// With no runnable the result stays null, and the receiver still gets that null.
				if (runnable != null) {
					ret = runnable.onCall(params);
				}
				// This call is inside the try, so an exception thrown by the receiver's
				// onRetReceived is also passed to onErrorReceived.
				onReceived(ret);
			} catch (Exception e) {
				e.printStackTrace();
				if (receiver != null) {
					receiver.onErrorReceived(e);
				}
			}
			// When onCall throws, ret is still null. onPostExecute then hands null to the
			// callback, so the callback cannot tell a failure from a null result.
			return ret;
		}

		public void onReceived(Result result) {
			if (receiver != null) {
				receiver.onRetReceived(result);
			}
		}

		@Override
		protected void onPostExecute(Result result) {
			if (callback != null) {
				callback.onResult(result);
			}
		}

		public Param[] getParams() {
			return mParams;
		}

		/**
		 * AsyncTask allows only one execute per instance, so each GameTask is scheduled only once.
		 */
		public void schedule(GameTaskScheduler.OnResultCallback<Result> callback) {
			setResultCallback(callback);
			GameTaskScheduler.get().performTask(this);
		}
	}
}
