/*
 * Keeps image targets in a weak-keyed set and forwards start, stop and destroy events to each of
 * them. Once garbage collected, a target leaves the set without any call to removeListener. The
 * lifecycle methods iterate over the list from ObjectsUtil.snapshot rather than over the live set.
 */
package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public final class ListenerRegistry2 implements Lifecycle3 {
    public final Set listeners = Collections.newSetFromMap(new WeakHashMap());

    public void clear() {
        this.listeners.clear();
    }

    public List getListeners() {
        return ObjectsUtil.snapshot(this.listeners);
    }

    public void addListener(ImageTarget imageTarget) {
        this.listeners.add(imageTarget);
    }

    public void removeListener(ImageTarget imageTarget) {
        this.listeners.remove(imageTarget);
    }

    @Override
    public void onDestroy() {
        for (ImageTarget imageTarget : (List<ImageTarget>) ObjectsUtil.snapshot(this.listeners)) {
            imageTarget.onDestroy();
        }
    }

    @Override
    public void onStart() {
        for (ImageTarget imageTarget : (List<ImageTarget>) ObjectsUtil.snapshot(this.listeners)) {
            imageTarget.onStart();
        }
    }

    @Override
    public void onStop() {
        for (ImageTarget imageTarget : (List<ImageTarget>) ObjectsUtil.snapshot(this.listeners)) {
            imageTarget.onStop();
        }
    }
}
