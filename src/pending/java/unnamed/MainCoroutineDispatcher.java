package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;

public abstract class MainCoroutineDispatcher extends CoroutineDispatcher {

    public abstract MainCoroutineDispatcher immediate();

    /**
     * Returns the name of this dispatcher if it is the main dispatcher or its immediate variant, else null.
     */
    public final String describe() {
        MainCoroutineDispatcher main = DispatcherProvider.getMain();
        if( this == main ) {
            return "Dispatchers.Main";
        }

        MainCoroutineDispatcher immediate = null;
        // When immediate() is unsupported, only the main dispatcher itself gets a name.
        try {
            immediate = main.immediate();
        }
        catch( UnsupportedOperationException e ) {
            // ignore. The method is not implemented, so nothing to compare
        }

        if( this == immediate ) {
            return "Dispatchers.Main.immediate";
        }

        return null;
    }

    @Override
    public CoroutineDispatcher limitedParallelism( int parallelism ) {
        // Only the argument is checked; this same dispatcher is returned, with no separate limit.
        ParallelismChecks.checkParallelism( parallelism );
        return this;
    }
}
