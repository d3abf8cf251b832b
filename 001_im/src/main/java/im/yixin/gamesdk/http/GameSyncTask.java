/*
 * Turns a GameTaskScheduler task into a blocking call. blockingGet schedules the task and waits on
 * a condition until the task reports a value or an error through the TaskReceiver callbacks. It
 * then returns the value or throws the error.
 */
package im.yixin.gamesdk.http;

import im.yixin.gamesdk.mock.GameTaskScheduler;
import im.yixin.gamesdk.util.YXPreconditions;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 同步任务
 * */
public class GameSyncTask<Result, T extends Throwable> implements GameTaskScheduler.TaskReceiver<Result, T> {

	private GameTaskScheduler.GameTask current;

	private ReentrantLock lock;

	private Condition mCondition;

	private T pendingEx;

	private Result pendingVal;

	/**
	 * Builds the task from the runnable and registers this object as its receiver. blockingGet
	 * must be called afterwards to run it.
	 */
	public <Param> GameSyncTask<Result, T> sync(final GameTaskScheduler.TaskRunnable<Param, Result> task, Param... args) {
		current = GameTaskScheduler.get().buildTask(task, args);
		current.setReceiver(this);
		return this;
	}

	public <Param> GameSyncTask<Result, T> sync(final GameTaskScheduler.GameTask<Param, Result> task){
		current = task;
		if(null!=current){
			current.setReceiver(this);
		}
		return this;
	}

	/**
	 * Must not run on the UI thread. Returns null when no task is set or the wait is interrupted.
	 */
	public Result blockingGet() throws T {
		YXPreconditions.checkWorkThread(
				String.format("method of %1$s.blockingGet can't be invoke on UI-Thread!!", GameSyncTask.class.getSimpleName()));
		if(lock == null){
			lock = new ReentrantLock();
		}
		mCondition = lock.newCondition();
		if(current==null){
			return null;
		}
		// Scheduling and checking happen while the lock is held, and the receiver callbacks need
		// the same lock, so a result cannot be signalled between the check and the await. A result
		// delivered on this thread during schedule passes the reentrant lock and skips the wait.
		lock.lock();
		try {
			current.schedule(null);
			if(pendingEx==null && pendingVal==null){
				mCondition.await();
			}
			// If both a value and an error were received, the value takes precedence.
			if(pendingVal!=null){
				return pendingVal;
			}else if(pendingEx!=null){
				throw pendingEx;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
			return null;
		} finally {
			lock.unlock();
		}
		return null;
	}

	@Override
	public void onRetReceived(Result ret) {
		lock.lock();
		try{
			pendingVal = ret;
			mCondition.signal();
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			lock.unlock();
		}
	}

	@Override
	public void onErrorReceived(T ex) {
		lock.lock();
		try{
			pendingEx = ex;
			mCondition.signal();
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			lock.unlock();
		}
	}
}
