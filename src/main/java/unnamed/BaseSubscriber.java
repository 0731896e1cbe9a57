package unnamed;

import io.grpc.stub.StreamObserver;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The plain observer of a gRPC call: it ignores values and completion, and reports an error to
 * the listeners of its target connection (or logs it when there is none). Subclasses override
 * what they need.
 */
public class BaseSubscriber implements StreamObserver {
    public final Object target;

    public BaseSubscriber() {
        this(null);
    }

    public BaseSubscriber(Object target) {
        this.target = target;
    }

    public Object getTarget() {
        return target;
    }

    @Override
    public void onNext(Object value) {
    }

    @Override
    public void onError(Throwable t) {
        if (target instanceof GrpcConnection) {
            ((GrpcConnection) target).notifyError(t);
        } else {
            Logger.getGlobal().log(Level.WARNING, String.valueOf(t));
        }
    }

    @Override
    public void onCompleted() {
    }
}
