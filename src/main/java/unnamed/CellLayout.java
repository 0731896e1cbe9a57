package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Specialized {@link ViewGroup} that places its children as cells.
 * <p/>
 * It sets the position and size of each child according to the specifications in the cell specs array.
 * Fixed specs use pixel values, while the other values represent a size relative to the available space.
 */
public class CellLayout extends ViewGroup {

	public SelectableRow.SelectionState[] cellSpecs;
	/**
	 * Tracks only rows added through addChildView(). getCellSpecs() and countFlagged() read this
	 * list, not every child view.
	 */
	public final List<SelectableRow> children = new ArrayList<SelectableRow>();

	/**
	 * Instantiates a new cell layout.
	 * 
	 * @param context
	 *            the context
	 */
	public CellLayout(Context context) {
		super(context);
	}

	/**
	 * Adds the child view to the list of the spans.
	 * 
	 * @param child
	 *            the child
	 */
	public void addChildView(SelectableRow child) {
		// Adds the row as a child view and also records it in children, keeping the two in step.
		addView(child);
		children.add(child);
	}

	/**
	 * Resolves the position and the size of the child, based on the specifications of a row, passed as first
	 * parameter. The result will be written to the rectangle r and it is also limited by the passed width and
	 * height parameters.
	 * <p>
	 * Internal method. Used by onLayout.
	 * 
	 * @param cellSpecs
	 *            The cell specs for richt cell.
	 * @param r
	 *            The Rectangle containing the result.
	 * @param height
	 *            The maximum height.
	 * @param width
	 *            The maximum width.
	 */
	public final void resolveBounds(SelectableRow.SelectionState cellSpecs,Rect r, int height, int width) {
		// Clears the rect, which callers reuse for every child, so no values carry over. cellSpecs
		// must be non-null.
		r.setEmpty();

		// When the weight flag is set, low and weight are pixel values. Otherwise a value of 1 or
		// less is a fraction of width, so 0.2 of 300 gives 60. A larger value is a percent, so 20
		// of 300 also gives 60.
		if (cellSpecs.isWeightAboveOne()) {
			r.left = (int) cellSpecs.low;
			// Weight is a width added to left, not a right edge.
			r.right = r.left + (int) cellSpecs.weight;
		} else {
			if (cellSpecs.low <= 1) {
				r.left = (int) (width * cellSpecs.low);
			} else {
				r.left = (int) (width * cellSpecs.low / 100);
			}

			if (cellSpecs.weight <= 1) {
				r.right = r.left + (int) (width * cellSpecs.weight);
			} else {
				r.right = r.left + (int) (width * cellSpecs.weight / 100);
			}

		}

		// Same rules vertically: high is the top offset and scale the height, in pixels when the
		// scale flag is set.
		if (cellSpecs.isScaleAboveOne()) {
			r.top = (int) cellSpecs.high;
			r.bottom = r.top + (int) cellSpecs.scale;
		} else {
			if (cellSpecs.high <= 1) {
				r.top = (int) (height * cellSpecs.high);
			} else {
				r.top = (int) (height * cellSpecs.high / 100);
			}
			if (cellSpecs.scale <= 1) {
				r.bottom = r.top + (int) (height * cellSpecs.scale);
			} else {
				r.bottom = r.top + (int) (height * cellSpecs.scale / 100);
			}
		}
	}

	/**
	 * Returns the children layout collection.
	 * 
	 * @return the children
	 */
	public List<SelectableRow> getChildren() {
		return children;
	}

	/**
	 * Returns the child with index.
	 * 
	 * @param position
	 *            the position
	 */
	public SelectableRow getChild(int position) {
		return (children.get(position));
	}

	/**
	 * Counts the available cell layout spans.
	 * 
	 * @return the number of children
	 */
	public int countChildItems() {
		return children.size();
	}

	/**
	 * Count the checked row layouts.
	 * 
	 * @return the int
	 */
	public int countFlagged() {
		int current = 0;

		for (int i = 0; i < children.size(); i++) {
			if (children.get(i).isItemChecked()) {
				current++;
			}
		}
		return current;
	}

	/**
	 * Returns the cell specs of the child collection. Each row has a specification with position and size.
	 * 
	 * @return the cell specs
	 */
	public SelectableRow.SelectionState[] getCellSpecs() {
		// Only rows from addChildView() are included, in the order they were added.
		SelectableRow.SelectionState[] cellSpecs = new SelectableRow.SelectionState[countChildItems()];

		for (int i = 0; i < cellSpecs.length; i++) {
			cellSpecs[i] = getChild(i).getItem();
		}
		return cellSpecs;
	}

	/**
	 * Lays out the child, member of this layout, using specified bounds. The bounds as limited by the cell specs.
	 * 
	 * @param l
	 *            (@see ViewGroup.onLayout)
	 * @param t
	 *            (@see ViewGroup.onLayout)
	 * @param r
	 *            (@see ViewGroup.onLayout)
	 * @param b
	 *            (@see ViewGroup.onLayout)
	 */
	public final void layoutChildren(int l, int t, int r, int b) {
		// Although named paddingRight and paddingBottom, these hold the left and top padding and
		// serve as the cell origin offset. Usable width and height exclude padding on both sides.
		int paddingLeft = getPaddingLeft();
		int width = r - l - getPaddingRight();
		int paddingTop = getPaddingTop();
		int height = b - t - getPaddingBottom() - paddingTop;
		int widthSize = width - paddingLeft;
		int heightSize = height;
		int paddingRight = getPaddingLeft();
		int paddingBottom = getPaddingTop();
		int count = getChildCount();
		Rect rect = new Rect();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				SelectableRow.SelectionState cellSpecs = null;
				// An explicit cellSpecs array overrides each row's own spec. It is indexed by
				// child index, including GONE children, so it needs at least getChildCount()
				// entries.
				if (this.cellSpecs != null) {
					cellSpecs = this.cellSpecs[i];
				} else if (child instanceof SelectableRow) {
					cellSpecs = ((SelectableRow)child).getItem();
				}
				int childHeight = child.getMeasuredHeight();
				int childWidth = child.getMeasuredWidth();

				resolveBounds(cellSpecs,rect, heightSize, widthSize);

				int left = rect.left + paddingRight;
				int top = rect.top + paddingBottom;
				// The rect gives only the origin. The child keeps its measured size, which
				// onMeasure set to the cell size.
				child.layout(left, top, left + childWidth, top + childHeight);
			}
		}
	}

	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}

	/**
	 * Cleans the cell spans.
	 */
	public void clearChildren() {
		removeAllViews();
		children.clear();
	}

	/**
	 * Sets the new cell specs.
	 * 
	 * @param cellSpecs
	 *            the new cell specs
	 */
	public void setCellSpecs(SelectableRow.SelectionState[] cellSpecs) {
		this.cellSpecs = cellSpecs;
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren(l, t, r, b);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The layout takes the default size from the parent's specs and then forces each visible
		// child to exactly its cell size.
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(w, h);
		int height = getMeasuredHeight() - getPaddingTop()
				- getPaddingBottom();
		int width = getMeasuredWidth() - getPaddingLeft()
				- getPaddingRight();
		Rect rect = new Rect();
		int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				SelectableRow.SelectionState cellSpecs = null;
				if (this.cellSpecs != null) {
					cellSpecs = this.cellSpecs[i];
				} else if (child instanceof SelectableRow) {
					cellSpecs = ((SelectableRow)child).getItem();
				}
				resolveBounds(cellSpecs, rect, height, width);
				// The names are swapped, but the first argument to measure() carries the rect
				// width and the second the height, as measure() expects.
				int childHeightMeasureSpec = ViewStyles.makeMeasureSpec(
						rect.right - rect.left,
						View.MeasureSpec.EXACTLY);
				int childWidthMeasureSpec = ViewStyles.makeMeasureSpec(
						rect.bottom - rect.top,
						View.MeasureSpec.EXACTLY);
				child.measure(childHeightMeasureSpec, childWidthMeasureSpec);
			}
		}
	}
}
