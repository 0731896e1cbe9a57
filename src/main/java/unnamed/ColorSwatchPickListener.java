/*
 * Applies a color chosen in the picker: it repaints the swatch, writes the color into the panel's
 * line according to the swatch's kind, and then asks the panel to redraw its chart view if one is
 * attached.
 */
package unnamed;

import org.achartengine.model.LineAnnotation;
import org.achartengine.model.LineFibonacci;

public class ColorSwatchPickListener implements ColorPickerDialog.Listener{
	public final ColorSwatchClickListener outer;
	public ColorSwatchPickListener(ColorSwatchClickListener _outer){
		outer = _outer;
	}
	public void onColorSelected(ColorPickerDialog dlg, int color) {
		outer.swatch.setColor(color);
		if (outer.kind == LineOptionsPanel.getKindDefault()) {
			outer.panel.line.m0(color);
		}else if (outer.kind == LineOptionsPanel.getKindFibo()) {
			((LineFibonacci) outer.panel.line).cellsColor = color;
		}else if (outer.kind == LineOptionsPanel.getKindAnnotation()) {
			// An annotation has two swatches, and the label resource id tells them apart; any id
			// other than annotationColorPrimary goes to B0.
			if (outer.titleRes == StringIds.annotationColorPrimary)
				((LineAnnotation) outer.panel.line).E0(color);
			else 
				((LineAnnotation) outer.panel.line).B0(color);
		}
		LineOptionsPanel.notifyChanged(outer.panel, outer.panel.changeListener);
	}
	/**
	 * Cancelling does nothing, so the swatch and the line keep their previous values.
	 */
	public void onCancelled(ColorPickerDialog dlg) {}
}
