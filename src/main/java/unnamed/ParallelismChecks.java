/*
 * Rejects parallelism levels below one with an IllegalArgumentException that names the received
 * value.
 */
package unnamed;

public abstract class ParallelismChecks {

    public static final void checkParallelism(int parallelism) {
        if (!(parallelism >= 1)) {
            String message = "Expected positive parallelism level"+", but got "+parallelism;
            throw new IllegalArgumentException(message.toString());
        }
    }
}
