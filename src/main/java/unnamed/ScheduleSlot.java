/*
 * Mutable record of one schedule slot: a sequence number, start and end timestamps, a count, a
 * status code and a label. The setters store the given Timestamp objects without copying them, so
 * later changes to a passed Timestamp show through the getters.
 */
package unnamed;

import java.sql.Timestamp;

public class ScheduleSlot {
   public int sequence;
   public Timestamp startTime;
   public Timestamp endTime;
   public int count;
   public int status;
   public String label;

   public int getSequence() {
      return this.sequence;
   }

   public Timestamp getStartTime() {
      return this.startTime;
   }

   public int getStatus() {
      return this.status;
   }

   public String getLabel() {
      return this.label;
   }

   public int getCount() {
      return this.count;
   }

   public Timestamp getEndTime() {
      return this.endTime;
   }

   public void setSequence(int sequence) {
      this.sequence = sequence;
   }

   public void setStartTime(Timestamp startTime) {
      this.startTime = startTime;
   }

   public void setStatus(int status) {
      this.status = status;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   public void setCount(int count) {
      this.count = count;
   }

   public void setEndTime(Timestamp endTime) {
      this.endTime = endTime;
   }
}
