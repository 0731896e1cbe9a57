/*
 * Runs one unit of work on an Executor and hands its outcome back through a single shared Handler.
 * start calls onBeforeRun on the caller's thread and then submits a StoppableWorker. The worker
 * sets RUNNING, calls runInBackground, catches and logs any exception, and in a finally block sets
 * BEFORE_FINISHED and posts the outcome. The posted TaskResult runs on the handler's thread. It
 * calls onCancelled when the worker still reported itself running at post time, otherwise
 * onFailure, and then sets FINISHED. publishResult uses the same handler to send interim values to
 * onResultPublished, and every status read and write is synchronized on the task.
 */
package com.veldefen.utils;

import android.os.Handler;
import android.os.Message;

import com.veldefen.atas.framework.markets.exceptions.MarketDataException;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.xml.sax.SAXException;

import unnamed.AndroidLogger;
import unnamed.Startable;
import unnamed.StoppableWorker;

/**
 * 
 * 抽象的异步任务。
 * 
 */
public abstract class AbstractAsyncTask {
	/**
	 * 定义异步任务的状态。
	 * <p>
	 * 状态依次为CREATED、BEFORE_RUNNING、RUNNING、BEFORE_FINISHED、FINISHED。
	 * 在状态BEFORE_FINISHED和FINISHED时，方法AbstractAsyncTask.isFinished()都返回true。
	 */
	public static enum TaskStatus {
		/**
		 * 异步任务已经被创建但还未开始执行时的状态。
		 */
		CREATED,
		
		/**
		 * 异步任务被开始执行后进入的状态。此状态仅运用于任务执行之前。
		 */
		BEFORE_RUNNING,
		
		/**
		 * 后台正在执行方法runInBackground(Startable)时的状态。
		 */
		RUNNING,
		
		/**
		 * 方法runInBackground(Startable)结束之后、结果回调之前的状态。
		 */
		BEFORE_FINISHED,
		
		/**
		 * 异步任务完成方法AbstractAsyncTask.onCancelled(Exception, Object)或者
		 * AbstractAsyncTask.onFailure(Exception, Object)后状态变更为FINISHED。
		 */
		FINISHED;
		
		// Returns all the enumeration values in this enum type
		public static TaskStatus[] allStatuses() {
			// Builds a fresh array on each call, in declaration order, so a caller can change it
			// without affecting other callers.
			return new TaskStatus[] {CREATED, BEFORE_RUNNING, RUNNING, BEFORE_FINISHED, FINISHED};
		}
	}
	/**
	 * 异步任务的状态。
	 */
	public TaskStatus status = TaskStatus.CREATED;
	/**
	 * 用于执行任务的工作者。
	 */
	public StoppableWorker worker;
	/**
	 * 用于后台任务和客户端UI线程间的交互的异步信息处理器。
	 */
	public static final MessageHandler handler = new MessageHandler();
	
	/**
	 * 启动并执行此任务。一个任务被启动后，它将以提交给参数执行器的工作者来呼
	 * 叫方法{@link #runInBackground(Startable)}而执行。任何一个任务都不能执行两次或两次以上，否则抛
	 * 出异常。执行顺序如下：
	 * <ol>
	 * <li>调用{@link #onBeforeRun}。
	 * <li>修改状态：从{@code CREATED}到{@code BEFORE_RUNNING}。
	 * <li>修改状态：从{@code BEFORE_RUNNING}到{@code RUNNING}。
	 * <li>调用{@link #runInBackground(Startable)}运算直至结束。
	 * <li>修改状态：从{@code RUNNING}到{@code BEFORE_FINISHED}。
	 * <li>回调{@link #onFailure}或者{@link #onCancelled}。
	 * <li>修改状态：从{@code BEFORE_FINISHED}到{@code FINISHED}。
	 * </ol>
	 * 
	 * @throws IllegalStateException
	 *             如果此任务已经执行过或者正在执行。
	 */
	public synchronized final void start(final Executor executor) {
		// worker is assigned only here and never cleared, so a second call throws even after the
		// task has finished; the check runs under the task's lock, so two threads cannot both pass
		// it.
		if(this.worker != null) {
			throw new IllegalStateException("The task is already running.");
		}
		
		// Runs before any status change, so it still sees CREATED; if it throws, worker stays null
		// and the task can be started again.
		onBeforeRun();
		
		this.status = TaskStatus.BEFORE_RUNNING;
		// The worker is stored before it is submitted, so rerun can reach it as soon as start
		// returns.
		this.worker = new StoppableWorker() {
			@Override
			public final void execute2() {
				updateStatus(AbstractAsyncTask.this, TaskStatus.RUNNING);
				
				// A thrown exception leaves result null and a normal return leaves error null.
				Object result = null;
				Exception error = null;
				try {
					result = runInBackground(this);
				} catch(Exception e) {
					// Only Exception subclasses are caught; an Error skips this block, but the
					// finally block still posts an outcome with both values null before the Error
					// propagates.
					error = e;
					e.printStackTrace();
					AndroidLogger.logErrorWithTag("AndroidMobile",
							getLogTag(), e);
				} finally {
					// Set before posting, so isFinished already returns true when the handler-side
					// callback runs.
					updateStatus(AbstractAsyncTask.this,
							TaskStatus.BEFORE_FINISHED);
					// The worker's own isRunning() at this moment becomes the canceled flag: true
					// routes the outcome to onCancelled, false to onFailure.
					notifyResult(AbstractAsyncTask.this, error, result, this.isRunning());
				}
			}
		};
		// With an executor that runs the task inline, the whole background body and the post
		// complete before start returns, still holding the task's lock.
		executor.execute(this.worker);
	}
	
	/**
	 * 在后台线程内执行任务的具体运算。
	 */
	public abstract Object runInBackground(final Startable startable) throws MarketDataException, IOException,
			InterruptedException, InvalidAlgorithmParameterException,
			KeyStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, CertificateException, JSONException,
			SAXException;
	
	public static void updateStatus(AbstractAsyncTask task, TaskStatus status) {
		task.setStatus(status);
	}
	/**
	 * 通过{@link #postResult(Exception, Object, boolean)}向UI线程传递异步结果。
	 */
	public static void notifyResult(AbstractAsyncTask task, Exception error,
			Object result, boolean canceled) {
		task.postResult(error, result, canceled);
	}
	
	/**
	 * 工作者已不在运行时，在UI线程回调结果或异常。
	 */
	public void onFailure(Exception error, Object errorResult) {}
	
	/**
	 * 工作者仍在运行时，在UI线程回调结果或异常。
	 */
	public void onCancelled(Exception error, Object errorResult) {}

	/**
	 * 将异步任务结果传递至UI线程。
	 * 
	 * @param resultToDeliver
	 *            运算结果。
	 */
	public final void postResult(final Exception error, final Object resultToDeliver, boolean canceled) {
		// Each of the two anonymous results runs its callback and then sets FINISHED in a finally
		// block, so the status reaches FINISHED even if the callback throws.
		final TaskResult result = canceled ? new TaskResult(resultToDeliver, error) {
			@Override
			public void deliver(int timeToDeliver) {
				try {
					onCancelled(this.error, this.result);
				} finally {
					updateStatus(AbstractAsyncTask.this, TaskStatus.FINISHED);
				}
			}
		} : new TaskResult(resultToDeliver, error) {
			@Override
			public void deliver(int deliverTime) {
				try {
					onFailure(this.error, this.result);
				} finally {
					updateStatus(AbstractAsyncTask.this, TaskStatus.FINISHED);
				}
			}
		};
		// The message is queued and handled later on the handler's Looper thread; what is 0 in
		// every send here, so deliver's argument carries no information.
		handler.obtainMessage(0, result).sendToTarget();
	}
	
	/**
	 * 返回此异步任务的当前状态。
	 */
	public synchronized final TaskStatus getStatus() {
		return this.status;
	}
	
	/**
	 * 返回{@link AndroidLogger}的日志标签。
	 */
	public abstract String getLogTag();
	
	/**
	 * 如果此任务处于{@link TaskStatus#BEFORE_FINISHED}或者{@link TaskStatus#FINISHED}状态则返回
	 * {@code true}；否则，返回{@code false}。
	 */
    public synchronized final boolean isFinished() {
    	return this.status == TaskStatus.BEFORE_FINISHED ||
    			this.status == TaskStatus.FINISHED;
    }
	
	/**
	 * 在{@link #start(Executor)}内、任务提交给执行器之前调用。
	 */
	public void onBeforeRun() {}
	
	/**
	 * 在UI线程接收{@link #publishResult(Object)}传来的中间结果。
	 */
	public void onResultPublished(Object result) {}

	/**
	 * 在异步任务运行时，将具体运算的中间结果传递至UI线程{@link #onResultPublished(Object)}。
	 */
	public final void publishResult(final Object resultToDeliver) {
		// error is left null and the status is not touched, so interim values can be published any
		// number of times while the task runs.
		TaskResult result = new TaskResult(resultToDeliver, null) {
			@Override
			public void deliver(int timeToPublish) {
				onResultPublished(this.result);
			}
		};
		// Uses the same queue as the final outcome, so a value published before runInBackground
		// returns is handled before onFailure or onCancelled.
		handler.obtainMessage(0, result).sendToTarget();
	}
	
	/**
	 * 设置异步任务的操作状态。
	 */
	public synchronized final void setStatus(TaskStatus status) {
		this.status = status;
	}
	
	/**
	 * 取消正在执行任务的工作者。
	 * 
	 * @throws IllegalStateException
	 *             如果任务还没有开始执行。
	 */
	public synchronized final void rerun() {
		// Only cancels the stored worker; it does not submit a new one, and because worker stays
		// set, start still cannot be called again.
		if(this.worker == null) {
			throw new IllegalStateException("The task has not been started.");
		}
		worker.cancel();
	}
	
	/**
	 * 后台线程任务将结果通过此类传递至UI线程。
	 */
	public static abstract class TaskResult {
		public final Object result;
		public final Exception error;
		
		public TaskResult(Object result, Exception error) {
			this.result = result;
			this.error = error;
		}

		/**
		 * 在UI线程传递异步任务的结果。
		 * 
		 * @param deliveryTime
		 *            消息的what值。
		 */
		public abstract void deliver(int deliveryTime);
	}
	
	/**
	 * 异步信息处理器在UI线程处理后台线程的结果。
	 */
	public static class MessageHandler extends Handler {
		/**
		 * The no-argument Handler constructor binds to the Looper of the creating thread; since
		 * handler is a static field, this is the thread that first initializes AbstractAsyncTask,
		 * and that thread must have a Looper.
		 */
		public MessageHandler() {}
		
		/**
		 * 后台任务运算的结果将被传递给UI线程处理。
		 */
		@Override
		public final void handleMessage(Message msg) {
			// Every message sent here carries a TaskResult in obj; any other object would fail
			// this cast.
			TaskResult result = (TaskResult) msg.obj;
			result.deliver(msg.what);
		}
	}
}
