/*
 * Wraps a ChartAnimation as a DrawableProvider. Its size comes from the animation, initialize
 * calls prepareToDraw on the animation's frame bitmap, and recycle stops the animation before
 * recycling it.
 */
package unnamed;

public class ChartRendererAdapter extends DrawableProvider implements Initializable {

    public ChartRendererAdapter(ChartAnimation drawable) {
        super(drawable);
    }

    @Override
    public Class getDrawableClass() {
        return ChartAnimation.class;
    }

    @Override
    public int getSize() {
        return ((ChartAnimation) this.drawable).getSize();
    }

    @Override
    public void initialize() {
        (((ChartAnimation) this.drawable).getFrameBitmap()).prepareToDraw();
    }

    @Override
    public void recycle() {
        ((ChartAnimation) this.drawable).stop();
        ((ChartAnimation) this.drawable).recycle();
    }
}
