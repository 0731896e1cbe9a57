package unnamed;

import io.grpc.stub.StreamObserver;

/**
 * Base gRPC observer that ignores values and completion. Subclasses override only the callbacks
 * they need.
 */
public abstract class LoggingStreamObserver<T> implements StreamObserver<T>
{
    /**
     * The flag to indicate whether to log errors or not.
     */
    public final boolean logErrors;


    /**
     * Creates a new instance.
     *
     * @param logErrors The flag to indicate whether to log errors or not.
     */
    public LoggingStreamObserver(boolean logErrors)
    {
        this.logErrors = logErrors;
    }


    /**
     * Creates a new instance which logs errors.
     */
    public LoggingStreamObserver()
    {
        this(true);
    }


    /**
     * @see io.grpc.stub.StreamObserver#onCompleted()
     */
    @Override
    public void onCompleted() {
        // nothing to do
    }


    /**
     * @see io.grpc.stub.StreamObserver#onError(java.lang.Throwable)
     */
    @Override
    public void onError(Throwable t) {
        if (logErrors) {
            // Errors are only printed to stderr and never rethrown. With logErrors false they are
            // dropped silently.
            System.err.println("Error occured " + t);
        }
    }


    /**
     * @see io.grpc.stub.StreamObserver#onNext(java.lang.Object)
     */
    @Override
    public void onNext(T o) {
        // nothing to do
    }

}
