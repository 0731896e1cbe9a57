package unnamed;

import android.media.metrics.NetworkEvent;

public abstract class NetworkEventFactory {
    // single factory method, to create NetworkEvent.Builder
    public static NetworkEvent.Builder createBuilder() {
        return new NetworkEvent.Builder();
    }
}
