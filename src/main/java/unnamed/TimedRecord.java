/*
 * Holds a time range, an update time, a sequence, a flag mask and an array of longs. A null Long
 * passed to a constructor falls back to the current time for the three times and to 0 for the
 * sequence.
 */
package unnamed;

import java.util.Date;

public class TimedRecord implements Cloneable{
    public long endTime;
    public long startTime;
    public long updateTime;
    public long sequence;
    public long flags;
    public long[] values;

    public TimedRecord(Long startTime, Long endTime, Long sequence, Long updateTime){
        // Each defaulted time reads the clock separately, so start, end and update can differ by a
        // millisecond.
        this.startTime = (startTime!=null ? startTime : new Date().getTime());
        this.endTime = (endTime!=null ? endTime : new Date().getTime());
        this.sequence = (sequence!=null ? sequence : 0);
        this.updateTime = (updateTime!=null ? updateTime : new Date().getTime());
    }
    public TimedRecord(Long startTime, Long endTime, Long sequence, Long updateTime, long[] values, long mask){
       // Applies the same null defaults before storing the array and mask.
       this(startTime,endTime,sequence,updateTime);
        this.values = values;
        this.flags = mask;
    }
    public long getEndTime() {
        return endTime;
    }

    @Override
    public Object clone(){
        // Copies every field into a new record, but the values array is shared by reference, so a
        // write through either record shows in both.
        TimedRecord timeSlot = new TimedRecord(startTime,endTime,sequence,updateTime);

        timeSlot.setFlags(flags);
        timeSlot.setValues(values);
        timeSlot.setStartTime(startTime);
        timeSlot.setEndTime(endTime);
        return timeSlot;
    }

    //getters & setters
    public long getStartTime() {
        return startTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getSequence(){
        return sequence;
    }

    public long getFlags(){
        return flags;
    }

    public long[] getValues(){
        return values;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public void setFlags(long flags) {
        this.flags = flags;
    }

    public void setValues(long[] values) {
        this.values = values;
    }
}
