/*
 * Wraps androidx Pools.Pool instances so that acquire never hands back null: an empty pool falls
 * back to a Factory, and every release runs a Resetter before the object goes back to the
 * underlying pool. Objects implementing Poolable also have their ReleaseGuard flag flipped on
 * acquire and release. createPool and createListPool back the wrapper with a SynchronizedPool of
 * the given capacity, and list pools clear each list as it is released.
 */
package unnamed;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

public abstract class FactoryPools {

    public static final Resetter<Object> NO_OP_RESETTER =
            new Resetter<Object>() {

                @Override
                public void reset(Object object) {
                    // Do nothing.
                }
            };

    public static <T> Pools.Pool<T> wrap(Pools.Pool<T> input, Factory<T> factory) {
        return wrapWithResetter(input, factory, FactoryPools.<T>getNoOpResetter());
    }

    public static <T> Pools.Pool<T> wrapWithResetter(
            Pools.Pool<T> input,
            Factory<T> factory,
            Resetter<T> resetter) {
        return new FactoryPool<>(input, factory, resetter);
    }

    @SuppressWarnings("unchecked")
    public static <T> Resetter<T> getNoOpResetter() {
        // The unchecked cast cannot fail when used, because the shared resetter never touches its
        // argument.
        return (Resetter<T>) NO_OP_RESETTER;
    }

    public static <T> Pools.Pool<T> createPool(int size, Factory<T> factory) {
        Pools.Pool<T> pool = new Pools.SynchronizedPool<>(size);
        return wrap(pool, factory);
    }

    public static Pools.Pool<List<Object>> createDefaultPool() {
        // The default list pool keeps at most 20 idle lists.
        return FactoryPools.createListPool(20);
    }

    public static Pools.Pool<List<Object>> createListPool(int size) {
        final Pools.Pool<List<Object>> listPool = new Pools.SynchronizedPool<>(size);
        return wrapWithResetter(
                listPool,
                new Factory<List<Object>>() {
                    @Override
                    public List<Object> create() {
                        return new ArrayList<>();
                    }
                },
                new Resetter<List<Object>>() {
                    @Override
                    public void reset(List<Object> list) {
                        clearList(list);
                    }

                    private void clearList(List<Object> list) {
                        list.clear();
                    }
                });
    }

    public static final class FactoryPool<T> implements Pools.Pool<T> {

        public final Factory<T> factory;
        public final Resetter<T> resetter;
        public final Pools.Pool<T> pool;

        public FactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T result = pool.acquire();
            // An empty pool returns null, so a new object is built; the log check means the
            // class-name message is only built when tag FactoryPools is loggable at VERBOSE.
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }

            // Clears the released flag on every object handed out, whether it was reused or newly
            // made.
            if (result instanceof Poolable) {
                ((Poolable) result).getPoolState().setReleased(false);
            }
            return result;
        }

        @Override
        public boolean release(T input) {
            if (input instanceof Poolable) {
                ((Poolable) input).getPoolState().setReleased(true);
            }
            // The reset runs before the hand-back, so a list from createListPool is already empty
            // when the next acquire takes it. If the backing pool is full, release returns false
            // and the reset, flagged object is not kept.
            resetter.reset(input);
            return pool.release(input);
        }
    }

    public interface Factory<T> {
        T create();
    }

    public interface Resetter<T> {
        void reset(T input);
    }

    public interface Poolable {
        ReleaseGuard getPoolState();
    }
}
