package unnamed;

/**
 * A decoded image resource (bitmap, drawable, bytes) with its class, its size in bytes, and a recycle step
 * that hands its memory back (to a bitmap pool, for example) once it is no longer used.
 */
public interface DecodedResource<Z> {
    Class<Z> getResourceClass();

    Z get();

    int getSize();

    void recycle();
}
