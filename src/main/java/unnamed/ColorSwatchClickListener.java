/*
 * Opens a color picker when a swatch in the line options panel is tapped, starting it from the
 * line's current value for this swatch's kind and passing the result to a ColorSwatchPickListener
 * that holds a reference back to this object.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.veldefen.ui.views.RoundedRectView;

import org.achartengine.model.LineFibonacci;

public class ColorSwatchClickListener implements View.OnClickListener{
	public final LineOptionsPanel panel;
	public final int kind;
	public final Context context;
	public final RoundedRectView swatch;
	public final int titleRes;
	public ColorSwatchClickListener(LineOptionsPanel pnl, final int _kind, final Context _context, final RoundedRectView _swatch, final int _titleRes){
		panel = pnl;
		kind = _kind;
		context = _context;
		swatch = _swatch;
		titleRes = _titleRes; 
	}
	public void onClick(View v) {
		// For KIND_FIBO the starting value is the Fibonacci cellsColor; every other kind starts
		// from line.E().
		int c = (kind == LineOptionsPanel.getKindFibo()) 
			? ((LineFibonacci) panel.line).cellsColor : panel.line.E();
		ColorPickerDialog dlg = new ColorPickerDialog(context, c, new ColorSwatchPickListener(this));
		dlg.show();
	}

}
