/*
 * An area renderer that puts the first series color in the primary or the secondary slot, with 0
 * in the other, depending on the reversed flag.
 */
package unnamed;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartRenderer extends AreaRenderer {

	public final boolean reversed;


	public ChartRenderer( ChartData pDataSet, XYMultipleSeriesRenderer pRenderer, boolean pReverse ) {
		super( pDataSet, pRenderer );
		this.reversed = pReverse;
	}


	@Override
	public int getPrimaryColor(){
		return reversed ?  getRenderer().getSeriesAt( 0 ).getSeries()[0].getColor() : 0;
	}


	@Override
	public int getSecondaryColor(){
		return reversed ?  0 : getRenderer().getSeriesAt( 0 ).getSeries()[0].getColor();
	}


	public boolean isReversed() {
		return reversed;
	}


}
