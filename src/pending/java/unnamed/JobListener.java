/*
 * Receives a job and its key, plus a third value, when the job completes, and the job and key when
 * it is cancelled.
 */
package unnamed;

public interface JobListener {
    void onJobComplete(com.bumptech.glide.load.engine.g job, DigestableKey key, com.bumptech.glide.load.engine.h priorityLevel);

    void onJobCancelled(com.bumptech.glide.load.engine.g job, DigestableKey key);
}
