package unnamed;

/**
 * Receives the start, stop and destroy events of the screen (activity or fragment) it is tied to.
 */
public interface Lifecycle3 {
    void onStart();

    void onStop();

    void onDestroy();
}
