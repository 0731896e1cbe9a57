package unnamed;

/**
 * Job that exposes a result both by awaiting it and by reading it immediately.
 */
public interface ResultJob extends kt0 {
   Object awaitValue(Context2 completion);

   Object getResultNow();
}
