package unnamed;

public abstract class MathUtils2 
{
    /**
     * Offsets the value so the int cast truncates a positive number, then removes the offset again.
     * @param a value to round
     * @return rounded
     */
    public static int ceilToInt( float a ) {
    	// Adding just under 1 makes truncation round up, e.g. 2.3 gives 16387.299…, cast 16387,
    	// result 3. The result is only right for a above -16384, where the sum stays positive.
    	return (int)(a + 16384.999999999996) - 16384;
    }
    
    public static int roundToInt( float a ) {
    	// Adding one half makes truncation round to nearest: 2.7 gives 16387.2, cast 16387,
    	// result 3, and -0.5 gives 16384 - 16384 = 0.
    	return (int)(a + 16384.5) - 16384;
    }
    
    public static float clampFloat(final float val, final float min, final float max) {
    	if(val <= min) return min;
    	if(val >= max) return max;
    	return val;
    }
    
    public static float minFloat(final float fa, final float fb) {
    	if(fa > fb) return fb;
    	return fa;
    }
    
    public static int minInt(final int a, final int b) {
    	if(a > b) return b;
    	return a;
    }
    
    public static int maxInt(final int a, final int b) {
    	if(a < b) return b;
    	return a;
    }
}
