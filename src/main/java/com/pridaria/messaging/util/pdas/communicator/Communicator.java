/*
 * Runs one worker-thread channel to the server: callers queue jobs, and the thread's run loop
 * takes them off in batches, sends each batch through request(), and hands back the reply
 * messages. request() encodes the jobs with PDasMessageFactory in the configured data format, then
 * sends and receives through the inherited trn* transport. mLockedQueue holds the pending jobs and
 * is also the lock for the opened, opening and busy flags. open() must come before queued jobs are
 * sent, because the loop only takes jobs while the channel is opened. close() clears the queue and
 * stops the thread container.
 */
package com.pridaria.messaging.util.pdas.communicator;

import com.pridaria.GenericException;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.util.CommunicationException;
import com.pridaria.messaging.util.ConParams;
import com.pridaria.messaging.util.pdas.Event;
import com.pridaria.messaging.util.pdas.PDasMessageFactory;
import com.pridaria.messaging.util.pdas.PStream;
import com.pridaria.messaging.util.pdas.ThreadContainer;
import com.pridaria.messaging.util.pdas.communicator.http.HttpCommunicator;
import com.pridaria.messaging.util.pdas.statemachine.IJob;
import com.pridaria.messaging.util.pdas.statemachine.JobStateEnum;

import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
	Класс обеспечивает один канал связи с сервером.
	Все посылаемые сервису команды проходят через канал связи
*/


public class Communicator extends HttpCommunicator implements Runnable {
	private final
	Log mLogger = LogFactory.getLog(Communicator.class);
	/**
	 * Debug output for messages whose field "9028" equals "0" goes to this separate trace
	 * category; all other messages go to mLogger.
	 */
	private Log mTraceLog  = LogFactory.getLog("develop.trace."+Communicator.class.getName());

	private ICommStatusListener	mCommStatusListener;

	/**
	 * mOpened, mOpening and mBusy are read and written only while holding the mLockedQueue
	 * monitor.
	 */
	private boolean mOpened = false;
	private boolean mOpening = false;
	private boolean mBusy = false;
	/**
	 * Passed to mEvent.waitAll on each pass of run(), so the loop checks the queue again after
	 * this wait even if no event is signalled.
	 */
	private long	mTimeout; // Ожидание команды в цикле
	/**
	 * Counted in units, not jobs: a "U54.Batch.Req" job adds the size of its "9036" list, and any
	 * other job adds 1.
	 */
	private int		mMaxBatchSize; // Максимальная длина пакета работ
	/**
	 * Pending jobs, and also the monitor that guards the state flags and batch selection.
	 */
	private Vector	mLockedQueue;

	private int		mChannel;
	Event			mEvent;

	/**
	 * Cleared by the worker thread's interrupt() override or by a -2 event; run() exits once it is
	 * false.
	 */
	boolean mRun  = true;
	private IMessageReceiver mReceiver;

	private String mDataFormat;
	private ThreadContainer mThreadContainer;

	public Communicator(IMessageReceiver aReceiver, ICommStatusListener aCommStatusListener, ConParams aConParams, int aChannel) {
		super(aConParams);

		mEvent = Event.synchronizeEvent();
		mCommStatusListener = aCommStatusListener;
		mChannel		= aChannel;
		mReceiver		= aReceiver;

		mTimeout		= 100;
		mMaxBatchSize	= 32;
		mDataFormat		= aConParams.getOptionalParameter("data-format", "pdas");
		mLockedQueue	= new Vector();

		mThreadContainer = new ThreadContainer();
	}

	/**
	 * Doesn't signal the event, so the job is taken at the next wait timeout unless force() is
	 * called.
	 */
	public void addJob(IJob aJob) {
		mLockedQueue.addElement(aJob);
	}

	/**
	 * Jobs already taken into the current batch are not removed; the return value tells whether
	 * such a batch is still being sent.
	 */
	public boolean clearQueue() {
		mLockedQueue.removeAllElements();
		return isBusy();
	}

	/**
	 * Throws while an open is in progress and does nothing if the channel isn't opened; transport
	 * close errors are logged, not thrown, so onClosed and stop() always follow.
	 */
	public void close() throws CommunicationException {
		synchronized (mLockedQueue) {
			if (mOpening) {
				throw new CommunicationException("!!! Attempt to close a Communicator that is being opened right now");
			}
			if (!mOpened) {
				return;
			}
		}
		mCommStatusListener.onClosing();
		synchronized (mLockedQueue) {
			if (mOpened) {
				mOpened = false;
			}
		}
		clearQueue();

		try {
			trnClose();
		} catch (Exception x) {
			mLogger.error(x.getMessage(), x);
		}
		mCommStatusListener.onClosed();

		stop();
	}

	/**
	 * Signals -3, which run() does not treat as a stop value, so the loop goes on to drain the
	 * queue without waiting out the timeout.
	 */
	public void force() {
		mEvent.setEvent(-3);
	}

	public int getQueueSize() {
		return mLockedQueue.size();
	}

	public boolean isBusy() {
		synchronized (mLockedQueue) {
			return mBusy;
		}
	}

	public boolean isOpened() {
		synchronized (mLockedQueue) {
			return mOpened;
		}
	}

	public boolean isOpening() {
		synchronized (mLockedQueue) {
			return mOpening;
		}
	}

	/* 
	return: true - successfully done
	*/
	public boolean open() throws CommunicationException {
		// Setting mOpening under the lock makes a concurrent open, close or reconnect throw until
		// this call finishes.
		synchronized (mLockedQueue) {
			if (mOpening) {
				throw new CommunicationException("!!! Repeating attempt to open a Communicator that is being opened right now");
			}
			if (mOpened) {
				return mOpened;
			}
			mOpening = true;
		}
		mCommStatusListener.onOpening();
		
		// worker thread runs this communicator; interrupting it stops the loop
		mThreadContainer.start(new Thread(this) {
			// Interrupting the worker also clears mRun and signals -2, so run() leaves its loop at
			// its next wait.
			public void interrupt() {
				super.interrupt();
				mRun = false;
				mEvent.setEvent(-2);
			}
		});
		boolean 		opened;
		try {
			// The worker thread is already started here, but it sends nothing until mOpened
			// becomes true below.
			opened = trnOpen();
		} catch (CommunicationException x) {
			synchronized (mLockedQueue) {
				mOpening = false;
			}
			mCommStatusListener.onError(x);
			throw x;
		}

		synchronized (mLockedQueue) {
			mOpening = false;
			mOpened  = opened;
			// onOpened fires whatever trnOpen returned; the return value reports the actual
			// result.
			mCommStatusListener.onOpened();
			return mOpened;
		}
	}

	/**
	 * Unlike open(), this doesn't check mOpened and starts no new worker thread; it closes the
	 * transport, logging any error, and opens it again.
	 */
	public boolean reconnect() throws CommunicationException {
		synchronized (mLockedQueue) {
			if (mOpening) {
				throw new CommunicationException("!!! Attempt to reconnect a Communicator that is being opened right now");
			}
			mOpening = true;
		}
		
		try {
			trnClose();
		} catch (Exception x) {
			mLogger.error(x.getMessage(), x);
		}
		synchronized (mLockedQueue) {
			mOpening = true;
			mOpened  = false;
		}
		mCommStatusListener.onOpening();

		boolean 		opened;
		try {
			opened = trnOpen();
		} catch (CommunicationException x) {
			synchronized (mLockedQueue) {
				mOpening = false;
			}
			mCommStatusListener.onError(x);
			throw x;
		}
		
		synchronized (mLockedQueue) {
			mOpened  = opened;
			mOpening = false;
			mCommStatusListener.onOpened();
			return mOpened;
		}
	}

	/**
	 * Returns null when aJobs is null or no reply stream arrives; otherwise it returns the decoded
	 * reply messages in order. Any failure in encoding, send, receive or decoding is logged with
	 * every request in the batch, then wrapped in a GenericException that also goes to the
	 * listener.
	 */
	public Vector request(Vector aJobs) throws GenericException {
		Vector inc = null;

		if (aJobs != null) {
			String statusCode;
			if (mLogger.isDebugEnabled() || mTraceLog.isDebugEnabled()) {
				if (!aJobs.isEmpty()) {
					for (int i = 0; i < aJobs.size(); i++) {
						IJob job = (IJob)aJobs.get(i);
						statusCode = job.getRequest().getValueString("9028");
						if (statusCode != null && "0".equals(statusCode)) {
							if (mTraceLog.isDebugEnabled()) {
								mTraceLog.debug("Channel "+mChannel+" Batch Size = "+aJobs.size());
								mTraceLog.debug(">>> out "+job.getRequest());
							}
						} else {
							if (mLogger.isDebugEnabled()) {
								mLogger.debug("Channel "+mChannel+" Batch Size = "+aJobs.size());
								mLogger.debug(">>> out "+job.getRequest());
							}
						}
					}
				}
			}

			PStream out = new PStream();
			try {
				PDasMessageFactory.toXml(out, aJobs, mDataFormat);

				mCommStatusListener.onSending();
				trnSend(out);
				mCommStatusListener.onSent();

				mCommStatusListener.onReceiving();
				PStream stream = trnReceive();
				mCommStatusListener.onReceived();

				if (stream != null)
					inc = PDasMessageFactory.fromXml(stream, mDataFormat);
			} catch (Exception x) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < aJobs.size(); i++) {
					sb.append(((IJob)aJobs.get(i)).getRequest()).append("\n");
				}
				mLogger.debug("Error: Communicator::request()");
				mLogger.error(x.getMessage(), x);
				mLogger.error(x.getMessage()+": "+sb);
				GenericException e = new GenericException("problem on communication request: "+x.getMessage(), x);
				mCommStatusListener.onError(e);
				throw e;
			}
		}
		return inc;
	}

	/**
	 * The jobs vector is reused for every batch and emptied after each one.
	 */
	public void run() {
		Vector		jobs = new Vector();

		while (mRun) {
			// Only -2 ends the loop here; a timeout or any other event value falls through to
			// process the queue.
			if (mEvent.waitAll(mTimeout) == -2) {
				mRun = false;
				break;
			}

			while (!mLockedQueue.isEmpty() && isOpened()) {
				synchronized (mLockedQueue) {
					// Works on a snapshot so jobs can be removed from the live queue while it is
					// walked. Cancelled jobs are dropped and marked cancelling without being sent.
					IJob[] jobsForProcess = (IJob[])mLockedQueue.toArray(new IJob[mLockedQueue.size()]);
					int totalBatchSize = 0;
					for (int i = 0; i < jobsForProcess.length; i++) {
						IJob job = jobsForProcess[i];
						if (job != null) {
							if (job.getCancel()) {
								mLockedQueue.removeElement(job);
								job.setState(JobStateEnum.jobCancelling);
							} else {
								jobs.addElement(job);
								job.onSendRequest();
								mLockedQueue.removeElement(job);
								if ("U54.Batch.Req".equals(job.getRequest().getMsgType())) {
									IFieldGroupList batch = job.getRequest().getValueList("9036");
									if (batch != null) {
										totalBatchSize += batch.size();
									}
								} else {
									totalBatchSize ++;
								}
								// Example: jobs whose "9036" lists hold 20 and 15 entries reach
								// 35, so the batch closes after the second job and the rest stay
								// queued for the next inner pass.
								if (totalBatchSize >= mMaxBatchSize) {
									break;
								}
							}
						}
					}
				}

				if (!jobs.isEmpty()) {
					synchronized (mLockedQueue) {
						mBusy = true;
					}
					Vector reply = null;
					try {
						reply = request(jobs);
					} catch (GenericException e) {
						// On failure every job in the batch gets the error and reply stays null,
						// but the jobs are still marked finished below.
						for (int i = 0; i < jobs.size(); i++) {
							IJob job = (IJob)jobs.elementAt(i);
							if (job != null) {
								job.onError(e);
							}
						}
					}

					String status;
					if (reply != null) {
						for (int i = 0; i < reply.size(); i++) {
							IMessage msg = (IMessage)reply.elementAt(i);
							if (msg != null) {
								status = msg.getValueString("9028");
								if ((status != null && "0".equals(status)) || msg.getMsgType().equals("W")) {
									if (mTraceLog.isDebugEnabled()) {
										mTraceLog.debug("<<< inc "+msg+"\n");
									}
								} else {
									if (mLogger.isDebugEnabled()) {
										mLogger.debug("<<< inc "+msg+"\n");
									}
								}

								// Each reply is offered, with its "112" value, to the batch's
								// waiting jobs in order; the first job that accepts it is marked
								// received, so one message matches at most one job.
								status = msg.getValueString("112");
								boolean responseOfJob = false;
								IJob job;
								for (int j = 0; j < jobs.size(); j++) {
									job = (IJob)jobs.elementAt(j);
									if (job != null && job.getState() == JobStateEnum.jobWaitingForResponse) {
										responseOfJob = job.onAcceptResponse(msg, status);
										if (responseOfJob) {
											job.setState(JobStateEnum.jobReceivedResponse);
											break;
										}
									}
								}
								// Messages that no job claims go to the receiver.
								if (!responseOfJob) {
									mReceiver.receiveMessage(msg);
								}
							}
						}
					}
					
					for (int i = 0; i < jobs.size(); i++) {
						IJob job = (IJob)jobs.elementAt(i);
						if (job != null) {
							job.setState(JobStateEnum.jobFinishedCommunicaton);
						}
					}
					// mBusy is cleared only after this, so clearQueue and UniComm's load score
					// count the batch until it is fully handled.
					jobs.removeAllElements();
					
					synchronized (mLockedQueue) {
						mBusy = false;
					}
				}
			}
		}
	}

	public void setParam(String aName, String aValue) {
		trnSetParam(aName, aValue);
	}

	public void stop() {
		mThreadContainer.stop();
	}
}
