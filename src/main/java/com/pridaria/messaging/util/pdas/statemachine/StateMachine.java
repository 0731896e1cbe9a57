package com.pridaria.messaging.util.pdas.statemachine;

import com.pridaria.messaging.util.pdas.Event;
import com.pridaria.messaging.util.pdas.ThreadContainer;
import com.pridaria.messaging.util.pdas.communicator.UniComm;

import java.util.LinkedList;
import java.util.Vector;

/**
 * Runs queued jobs through their states on a worker thread.
 */
public class StateMachine implements Runnable {

    /**
     * Thread should run
     */
    boolean mRun = true;

    /**
     * Events
     */
    final Event mEvent;

    /**
     * Timeout used in event waits
     */
    protected long mTimeout;

    /**
     * Manages sending of jobs and getting responses.
     */
    protected UniComm mUniComm;

    /**
     * Lock object for queue access
     */
    protected final Object mLockQueue;

    /**
     * List
     */
    private LinkedList mList;

    /**
     * The thread object
     */
    private ThreadContainer mThreadContainer;

    /**
     * Constructor
     *
     * @param uniComm to communicate over when starting IJob.
     */
    public StateMachine(UniComm uniComm) {
        mEvent = Event.synchronizeEvent();
        // A wait timeout of 100 ms means the run loop makes a pass about every 100 ms even with no
        // events.
        mTimeout = 100;
        mUniComm = uniComm;
        mLockQueue = new Object();
        mList = new LinkedList();
        mThreadContainer = new ThreadContainer();
        // interrupt is overridden so it also clears mRun and signals -2, waking a thread blocked
        // in waitAll so the loop exits.
        mThreadContainer.start(new Thread(this) {
            @Override
            public void interrupt() {
                super.interrupt();
                mRun = false;
                // -2 signals the run loop to stop
                mEvent.setEvent(-2);
            }
        });
    }

    /**
     * Adds another job to the state machine.
     *
     * @param iJob to start running.
     * @return true if added.
     */
    public boolean addJob(IJob iJob) {
        boolean rc;

        // mList is shared between callers and the worker thread. Every access goes through
        // mLockQueue.
        synchronized (mLockQueue) {
            rc = mList.add(iJob);
        }

        return rc;
    }

    /**
     * Marks all queued jobs as cancelled.
     */
    public boolean cancelWaitingJobs() {
        IJob iJob;
        boolean rc = true;

        synchronized (mLockQueue) {
            // This only sets the flag. The run loop cancels a job only while it is waiting or
            // ready.
            for (int i = 0; i < mList.size(); i++) {
                iJob = (IJob) mList.get(i);
                if (iJob != null) {
                    iJob.setCancel(true);
                }
            }
        }

        return rc;
    }

    /**
     * Clears the communication queue, cancels and removes all jobs.
     *
     * @return true - jobs and communication cleared
     */
    public boolean clearQueue() {
        // Clear state queue.
        mUniComm.clearQueue();
        // Jobs are flagged before the list is cleared, so jobs already in the run loop's snapshot
        // still see the cancel.
        cancelWaitingJobs();

        synchronized (mLockQueue) {
            mList.clear();
        }

        return true;
    }

    /**
     * Clears the list and stops the worker thread.
     */
    public void dispose() {
        clearQueue();
        mThreadContainer.stop();
    }

    //----------------------- Runnable implementation ------------------------

    /**
     * Main run
     */
    @Override
    public void run() {
        IJob iJob;
        Vector list = new Vector();
        Vector tosend = new Vector();
        int signum = 0;
        int i;

        while (mRun) {
            signum = mEvent.waitAll(mTimeout);
            if (signum == -2) {
                mRun = false;
                break;
            }
            // Tick all jobs
            synchronized (mLockQueue) {
                // The snapshot is taken under the lock, and callbacks run outside it. Jobs added
                // during a pass are handled on the next one.
                for (i = 0; i < mList.size(); i++) {
                    iJob = (IJob) mList.get(i);
                    if (iJob != null) {
                        list.addElement(iJob);
                    }
                }
            }

            i = 0;

            for (; i < list.size(); i++) {
                iJob = (IJob) list.elementAt(i);
                // Cancelling only affects jobs that have not been sent yet. Jobs already
                // communicating carry on.
                if (iJob.getCancel() == true &&
                        (iJob.getState() == JobStateEnum.jobWaiting ||
                                iJob.getState() == JobStateEnum.jobReadyToWork ||
                                iJob.getState() == JobStateEnum.jobReadyToCommunicate)) {
                    iJob.setState(JobStateEnum.jobCancelling);
                }
                // These are separate ifs, not else-ifs, so a state change takes effect in the same
                // pass. Example: JobKeepAlive.onTick sets ReadyToCommunicate, and the job is sent
                // this pass.
                if (iJob.getState() == JobStateEnum.jobWaiting) {
                    iJob.onTick();
                }
                if (iJob.getState() == JobStateEnum.jobReadyToWork) {
                    iJob.onStartWork();
                }
                if (iJob.getState() == JobStateEnum.jobReadyToCommunicate) {
                    iJob.onStartCommunication();
                    // This state is set after the callback, replacing any state the job chose in
                    // onStartCommunication.
                    iJob.setState(JobStateEnum.jobStartedCommunicaton);
                    tosend.addElement(iJob);
                }
            }
            if (!tosend.isEmpty()) {
                // tosend is reused on every pass, so it is emptied after the hand-off.
                mUniComm.addJobs(tosend);
                tosend.removeAllElements();
            }

            i = 0;
            // The second loop runs after the hand-off and handles cancel, finish, reschedule and
            // destroy states.
            for (; i < list.size(); i++) {
                iJob = (IJob) list.elementAt(i);

                if (iJob.getState() == JobStateEnum.jobCancelling) {
                    iJob.onCancel();
                }
                if (iJob.getState() == JobStateEnum.jobFinishedCommunicaton) {
                    iJob.onFinishCommunication();
                }
                // Removing and re-adding moves the job to the end of the queue, behind the other
                // jobs.
                if (iJob.getState() == JobStateEnum.jobReschedule) {
                    synchronized (mLockQueue) {
                        mList.remove(iJob);
                        mList.add(iJob);
                    }
                    iJob.onReschedule();
                }
                // The job is removed for good before onDestroy runs.
                if (iJob.getState() == JobStateEnum.jobDestroy) {
                    synchronized (mLockQueue) {
                        mList.remove(iJob);
                    }
                    iJob.onDestroy();
                }
            }
            // The snapshot is cleared so the next pass reflects only the current queue.
            list.removeAllElements();
        }
    }
}
