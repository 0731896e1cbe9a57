/*
 * Defines the fixed set of job states as shared constant instances, each holding an integer code
 * and a display name. The constructor is private, so these eleven objects are the only ones that
 * exist, and the state machine compares states with == rather than by value.
 */
package com.pridaria.messaging.util.pdas.statemachine;

/**
 * States of a job.
 */
public class JobStateEnum {
    /**
     * Codes run from 0 to 10 in declaration order, and getType returns each name exactly as
     * written here.
     */
    public static final JobStateEnum jobCancelling = new JobStateEnum(0, "Cancelling");
    public static final JobStateEnum jobWaiting = new JobStateEnum(1, "Waiting");
    public static final JobStateEnum jobReadyToWork = new JobStateEnum(2, "ReadyToWork");
    public static final JobStateEnum jobReadyToCommunicate = new JobStateEnum(3, "ReadyToCommunicate");
    public static final JobStateEnum jobStartedCommunicaton = new JobStateEnum(4, "StartedCommunicaton");
    public static final JobStateEnum jobWaitingForResponse = new JobStateEnum(5, "WaitingForResponse");
    public static final JobStateEnum jobReceivedResponse = new JobStateEnum(6, "ReceivedResponse");
    public static final JobStateEnum jobFinishedCommunicaton = new JobStateEnum(7, "FinishedCommunicaton");
    /**
     * JobDasRequest.onFinishCommunication sets this state. The state machine's loop has no branch
     * for it, so a done job stays in the queue until the queue is cleared.
     */
    public static final JobStateEnum jobDone = new JobStateEnum(8, "Done");
    public static final JobStateEnum jobReschedule = new JobStateEnum(9, "Reschedule");
    public static final JobStateEnum jobDestroy = new JobStateEnum(10, "Destroy");

    /**
     * Value
     */
    private int mValue;
    /**
     * Type
     */
    private String mType;

    /**
     * Constructor
     */
    private JobStateEnum(int value, String type) {
        mValue = value;
        mType = type;
    }

    /**
     * Gets Type
     *
     * @return string
     */
    public String getType() {
        return mType;
    }

    /**
     * Gets Value
     *
     * @return int
     */
    public int intValue() {
        return mValue;
    }

    /**
     * Returns the string representation of the object
     *
     * @return string
     */
    @Override
    public String toString() {
        // For jobReadyToCommunicate this yields JobStateEnum{miValue=3,
        // mType='ReadyToCommunicate'}.
        return new StringBuffer().append("JobStateEnum").append("{miValue=").append(mValue)
                .append(", mType='").append(mType).append('\'').append('}').toString();
    }
}
