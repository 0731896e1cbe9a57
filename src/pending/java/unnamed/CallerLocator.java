/*
 * Gets a caller stack frame from CoroutineFrames, using a fresh Exception and FrameMarker's simple
 * name.
 */
package unnamed;

public final class CallerLocator {
    public final StackTraceElement getCallerLocation() {
        return CoroutineFrames.coroutineFrame(new Exception(), FrameMarker.class.getSimpleName());
    }
}
