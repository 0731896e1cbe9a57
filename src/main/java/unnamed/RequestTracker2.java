package unnamed;

import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A class for tracking, canceling, and restarting in-progress, completed, and
 * failed requests.
 */
public class RequestTracker2 {
    public boolean paused = false;

    /**
     * Tracked requests are held weakly, so one no longer referenced elsewhere can leave this set
     * without being cancelled. pausedRequests holds strong references.
     */
    public final Set<TaskController> requests =
            Collections.newSetFromMap(new WeakHashMap<TaskController, Boolean>());
    public final Set<TaskController> pausedRequests = new HashSet<TaskController>();

    /**
     * Cancels the request and removes it from the list of running requests.
     *
     * @param request The request to cancel.
     * @return {@literal true} if the request was found and removed, or is null.
     */
    public boolean cancelRequest(TaskController request) {
        // A null request counts as found and nothing else happens.
        if (request == null) return true;
        boolean isRunning = requests.remove(request);
        boolean isPaused = pausedRequests.remove(request);
        boolean found = isRunning || isPaused;
        if(found)
            request.clear();
        return found;
    }

    /** Cancels all requests and clears the request list. */
    public void cancelAll() {
        // The paused set is cleared as well, in case it holds requests no longer tracked.
        for (TaskController r : (List<TaskController>) ObjectsUtil.snapshot(requests)) {
            cancelRequest(r);
        }
        pausedRequests.clear();
    }

    /**
     * Pauses all running requests and moves them into a preserved, <b>inactive</b> state.
     * This sort of pause can be undone by calling {@link #resume()}.
     */
    public void pause() {
        paused = true;
        // Only running requests are paused and moved to pausedRequests. Requests in other states
        // are left as they are.
        for (TaskController request : (List<TaskController>) ObjectsUtil.snapshot(requests)) {
            if (request.isRunning()) {
                request.pause();
                pausedRequests.add(request);
            }
        }
    }

    /**
     * Pauses tracking and clears all running or stopped requests, keeping them as pending.
     * This sort of pause can be undone by calling {@link #resume()}.
     */
    public void pauseAndReset() {
        paused = true;
        for (TaskController request : (List<TaskController>) ObjectsUtil.snapshot(requests)) {
            if(request.isRunning() || request.isStopped()) {
                request.clear();
                pausedRequests.add(request);
            }
        }
    }

    /**
     * Clears and restarts all requests that are neither stopped nor done;
     * while paused they are kept as pending instead.
     */
    public void restartPending() {
        for (TaskController request : (List<TaskController>) ObjectsUtil.snapshot(requests)) {
            if (!request.isStopped() && !request.isDone()) {
                request.clear();
                // While paused, cleared requests wait in pausedRequests instead of having stop()
                // called.
                if (!paused) {
                    request.stop();
                } else {
                    pausedRequests.add(request);
                }
            }
        }
    }

    /**
     * Resumes all requests that are neither stopped nor running and clears the paused request
     * list.
     */
    public void resume() {
        paused = false;
        // This acts on every tracked request that is neither stopped nor running, not only those
        // in pausedRequests.
        for (TaskController request : (List<TaskController>) ObjectsUtil.snapshot(requests)) {
            if (!request.isStopped() && !request.isRunning()) {
                request.stop();
            }
        }
        pausedRequests.clear();
    }

    /**
     * Starts tracking the given request.
     * <p>
     * If Paused, this request will be added to a list of pending requests and
     * will not be started until {@link #resume()} is called.</p>
     */
    public void addRequest(TaskController request) {
        // A request is tracked even when paused. In that case it is cleared and held until resume.
        requests.add(request);
        if (!paused) {
            request.stop();
        } else {
            request.clear();
            if (Log.isLoggable("RequestTracker", Log.VERBOSE)) {
                Log.v("RequestTracker", "Paused, delaying request");
            }
            pausedRequests.add(request);
        }
    }

    @Override
    public String toString()
    {
        return super.toString() + "{numRequests="+requests.size()+", isPaused="+paused+"}";
    }
}
