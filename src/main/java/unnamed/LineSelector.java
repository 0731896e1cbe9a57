package unnamed;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.achartengine.model.Line;
import org.achartengine.model.LineShape;
import org.achartengine.model.Point;

/**
 * Manages selection, editing and deletion of chart lines.
 *
 */
public class LineSelector {
	
	/**
	 * Implementors receive notifications of events happening involving lines.
	 */
	public static interface LineListener {
		/**
		 * Called when a line has been selected.
		 * 
		 * @param l the line that has been selected.
		 */
		void onLineSelected(Line l);
		
		/**
		 * Called when a line has been deselected.
		 * @param l the line that has been deselected.
		 */
		void onLineDeselected(Line l);
		/**
		 * Called when a line has been created.
		 * 
		 * @param l the created line.
		 * @param x data space coordinate where line was created
		 * @param y data space coordinate where line was created
		 * @param idx id of the series in which the line was created.
		 */ 
		void onLineCreated(Line l, double x, double y, int idx);
	}
	
	public AbstractSeriesChartPainter host;
	
	/**
	 * Maps a series index (boxed Integer) to an ArrayList of its lines.
	 */
	public HashMap linesBySeries = new HashMap();
	public Line selectedLine;
	public int selectedSeries;
	
	public Line selectedCopy;
	public Line pendingLine;
	public boolean dirty, selectionActive;
	
	public volatile boolean enabled = true;
	
	public int defaultColor = Color.GREEN;
	
	public boolean editing;

	/** The touched row's x to y scale ratio, set on each touch down. */
	public double ratio;
	
	public Line previousLine;
	
	public List listeners = new ArrayList();
	

	public LineSelector(AbstractSeriesChartPainter host)
	{
		editing = false;
		previousLine = null;
		selectedCopy = null;
		pendingLine = null;
		this.host = host;
	}

	
    /**
     * Returns the previously selected line.
     */
    public Line getPreviousLine()
    {
        return this.previousLine;
    }

    
    /**
     * Returns the currently selected line.
     * 
     * @return the selected line (null if none).
     */
    public Line getSelectedLine()
    {
        return this.selectedLine;
    }

    
    /**
     * Returns true if a line is currently selected.
     */
    public boolean hasSelection()
    {
        return this.selectedLine != null;
    }
    
	/**
	 * Selects the given line in the given series.
	 */
	public final void selectLineAt(Line l, int series, double x, double y) {		
		
		// While editing, selection is refused and the chart scrolls to latest instead.
		if (this.editing)
		{
			// while editing, do not select another line
			if (this.host.getLegend().getNavigator() != null)
				this.host.getLegend().getNavigator().scrollToLatest();
			
			return;
		}
		
		setSelectedLine(l, series);
		
		// Lines for which l.l() is false, and null lines, reset the dirty flag.
		if (l != null && l.l()){
		    // update by (x, y)
			l.u0(new Point(x, y));
			
			l.f = true;
		}
		else
			setDirty(false);
	}
	
	
	public void clearSelection(){
		setSelectedLine(null, -1);
	}
	
	public void notifyChange(Line oldLine, Line newLine, int idx)
	{
	    ChartCallbacks callbacks = this.host.getLegend().getNavigator();
		if (callbacks != null)
			callbacks.linkSeries(this.selectedLine, newLine, idx);
	}
	

	public void setSelectedLine(Line l, int idx)
	{
		// callbacks may be null.
		ChartCallbacks callbacks = this.host.getLegend().getNavigator();
		if (this.editing)
		{
			// while editing, do not select another line
			if (callbacks != null)
				callbacks.scrollToLatest();
			
			return;
		}
		
		// notify attached legend panel
		this.notifyChange(this.selectedLine, l, idx);
		
		if (this.selectedLine != null){
			this.selectedLine.h(false);			
			
			this.selectedLine.x0.c = false;
			this.selectedLine.x1.c = false;
			
			// Also runs when l is null, so clearing remembers the last selection.
			this.previousLine = this.selectedLine;			
		}
		
		if(l != null) {
			l.d = true;
			
			// The copy is taken only when the selection changes, so reselecting the same line
			// keeps the earlier copy.
			if (this.selectedLine != l)
				this.selectedCopy = l.w();
		}
		
        this.selectedSeries = idx;
        this.selectedLine = l;
        
        if (callbacks != null)
			callbacks.updateSeries(this.selectedLine);
	}
	
	/**
	 * Marks this selector dirty and makes the given line the pending line.
	 */
	public void beginNewLine(Line line)
	{
		// the new line is placed only while nothing is selected (hasPendingLine), so the item drawn before lets go
		this.clearSelection();
		this.setDirty(true);
		this.pendingLine = line;
		
		if (this.host.getLegend().getNavigator() != null)
			this.host.getLegend().getNavigator().removeSeries(pendingLine);
	}
	
	/**
	 * Sets whether this LineSelector is enabled.
	 * @param enable
	 */
	public void setEnabled(boolean enable)
	{
	    this.enabled = enable;
	}


    /**
     * Adds the pending line to the given series, selects it and notifies the listeners.
     * 
     * @return the added line, or null if there was no pending line.
     */
    public Line commitPendingLine(double xVal, double yVal, int idx)
    {
        
        Line finishLine = this.pendingLine;
        if (finishLine == null)
            return null;

        // Cleared first, so hasPendingLine is false by the time listeners run.
        this.pendingLine = null;
        List seriesLines = (ArrayList) this.linesBySeries.get(idx);
        if (seriesLines == null)
        {
            seriesLines = new ArrayList();
            this.linesBySeries.put(idx, seriesLines);
        }
        seriesLines.add(finishLine);

        // When editing, this selection is refused, but the line stays added and listeners are
        // still notified.
        this.selectLineAt(finishLine, idx, xVal, yVal);
        finishLine.f = true;
        
        synchronized (this.listeners)
        {
            Iterator it = this.listeners.iterator();
            while(it.hasNext()){
                LineListener l = (LineListener)it.next();
                if (l != null) {
                    l.onLineCreated(finishLine, xVal, yVal, idx);
                }
            }
        }
        return finishLine;
    }

    
	
	/**
	 * Adds the given lines to the selectable lines for the given series.
	 * @param id
	 * @param lines
	 */
	public synchronized void addLines(Integer id, List lines)
	{
		List l = (ArrayList)this.linesBySeries.get(id);
		if (l == null)
		{
			l = new ArrayList();
			this.linesBySeries.put(id, l);
		}
		
		// Lines are appended without checking for duplicates.
		Iterator it = lines.iterator();
		while(it.hasNext()){
			Line line = (Line)it.next();
			l.add(line);
		}
	}
	
	/**
	 * Removes the given lines, if they are part of this LineSelector.
	 * @param id
	 * @param olds
	 */
	public synchronized void removeLines(Integer id, Set olds)
	{
		List lines = (ArrayList)this.linesBySeries.get(id);
		if (lines == null)
			return;
		
		// Iterates backwards so removals do not shift indexes still to be visited.
		for (int i = lines.size() - 1; i >= 0; i--)
		{
			Line l = (Line) lines.get(i);
			if (olds.contains(l))
				lines.remove(i);
		}
	}
	
	
	public synchronized void removeLineById(int id)
	{
		Set entrySet = this.linesBySeries.entrySet();
		
		Iterator it = entrySet.iterator();
		// Removes only the first line with a matching H() across all series.
		while(it.hasNext()){
			Map.Entry entry = (Map.Entry)it.next();

			List lines = (ArrayList)entry.getValue();
			
			if (lines == null)
				continue;
			
			for (int i = lines.size() - 1; i >= 0; i--)
			{
				Line l = (Line) lines.get(i);
				if (id == l.H())
				{
					lines.remove(i);
					
					return;
				}
			}
		}
		
	}
	
	
	public synchronized void removeDeleted()
	{
		Collection lineSets = this.linesBySeries.values();
		
		Iterator it = lineSets.iterator();
		while(it.hasNext()){
			List lines = (List)it.next();
			
			for (int i = lines.size() - 1; i >= 0; i--)
			{
				if(((Line)lines.get(i)).e0())
					lines.remove(i);
			}
		}
	}

	/**
	 * Adds a copy of the selected line (or the given line) to the selected series and selects it.
	 * @param toRplace
	 * @return the added line, or null if no line is selected.
	 */
	public Line createLineFrom(Line toRplace)
	{
		Line selectedLine = this.selectedLine;
		int selectedSeries = this.selectedSeries;
		if (selectedLine == null)
			return null;
	
		// Without a given line, a w() of the selection is added; otherwise selectedLine.z is
		// applied to the given one.
		if (toRplace == null)
			toRplace = selectedLine.w();
		else
			selectedLine.z(toRplace);
		
		toRplace.f = true;
		List l = (ArrayList)this.linesBySeries.get(selectedSeries);
		
		if (l == null)
		{
			l = new ArrayList();
			this.linesBySeries.put(selectedSeries, l);
		}
		
		l.add(toRplace);
		this.setSelectedLine(toRplace, this.selectedSeries);
		
		return toRplace;
	}
	
	/**
	 * Replaces the given old line for the new line.
	 * 
	 * @param o the line to replace.
	 * @param n the new line to replace the old one.
	 * @return true if o was replaced, false otherwise.
	 */
	public boolean replaceLine(Line o, Line n)
	{
		if (o== null || n == null)
			return false;
		
		Collection lineSets = this.linesBySeries.values();
		Iterator iter = lineSets.iterator();
		while(iter.hasNext()){
			List lines = (List)iter.next();
			if (lines == null)
				continue;
			for (ListIterator it = lines.listIterator(); it.hasNext(); )
			{
				Line l = (Line) it.next();
				// Matches by j0, not identity, and replaces only the first match in place. The
				// selection moves only if o is the selected object itself.
				if (l.j0(o))
				{
					if (o == this.selectedLine)
						this.selectedLine = n;
					
					n.f = true;
					
					it.set(n);
					
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Returns the lines of the given series that lie near the given screen point.
	 */
	public List findLinesNear(int idx, float x, float y, float threshold, double xOffset, double yOffset)
	{
	    List selectable = (ArrayList)this.linesBySeries.get(idx);
		List near = new ArrayList();
		if (selectable == null)
			return near;
		
		// Both plot edges are shifted by the renderer's v0.
		double rightValues = this.host.getPlotArea().bounds.right + this.host.getRenderer().v0;
		double leftValues = this.host.getPlotArea().bounds.left + this.host.getRenderer().v0;
		
		// Each line is tested once per scale of the series, so the result can hold the same line
		// more than once.
		Iterator it1 = this.host.getRenderer().q0(idx).iterator();
		while(it1.hasNext())
		{
			int scaleNumber = ((Integer)it1.next()).intValue();
			
			Iterator iter = selectable.iterator();
			while(iter.hasNext()){				
				Line l = (Line) iter.next();
				
				
				// convert the end points into screen coordinates
				float[] p1 = this.host.getRenderer().y1(new double[]{l.x0.mX, l.x0.mY}, scaleNumber, idx);
				float[] p2 = this.host.getRenderer().y1(new double[]{l.x1.mX, l.x1.mY}, scaleNumber, idx);
				
				// The line is extended across the plot width, so the distance is to the whole
				// line, not only between its end points.
				double[] p3 = new double[]{leftValues, this.host.getRenderer().e0(p1, p2, leftValues)};
				double[] p4 = new double[]{rightValues, this.host.getRenderer().e0(p1, p2, rightValues)};
				
				// holds distance to line
				double distance = this.pointToSegmentDistance(new double[]{x, y}, p3, p4);
				
				
				// for a vertical line use the horizontal distance
				if (l.x0.mX == l.x1.mX)
				{
					// When both end points coincide, the extended-line distance is kept.
					if (l.x0.mY != l.x1.mY)
					    distance =  Math.abs(p1[0]-x);
				}
				
				
				
				// LineShape instances are never accepted by distance; only isLineNear can add
				// them.
				if (distance <= threshold && !(l instanceof LineShape))
				{
					near.add(l);
				}
				else
				{
					if (this.isLineNear(l, idx, threshold, x, y, p1, p2))
						near.add(l);
				}
			}
		}
		
		return near;
	}
	
	public boolean isLineNear(Line l, int idx, float threshold, float x, float y, float[] p1, float[] p2)
	{
		// Always false here, so only an override can add lines on this path.
		return false;
	}
	
	/**
	 * Returns the distance from the input point to the segment between start and end.
	 */
	public double pointToSegmentDistance(double [] input, double[] start, double[] end) 
	{
		double xDelta = end[0] - start[0];
	    double yDelta = end[1] - start[1];

	    // u is where the input projects onto the segment. For start (0,0), end (10,0) and input
	    // (4,3): u = 40/100 = 0.4, the closest point is (4,0), and the distance is 3. A
	    // zero-length segment gives 0/0, so the result is NaN.
	    double u = ((input[0] - start[0]) * xDelta + (input[1] - start[1]) * yDelta)  
	       / (xDelta * xDelta + yDelta * yDelta);
		
		double closestX, closestY;
	    // Beyond either end, the nearer end point is used. For input (-3,4) on the same segment, u
	    // = -0.3 and the distance to start is 5.
	    if (u < 0)
	    {
	    	return Math.sqrt(this.squaredDistance(input, start));
	    }
	    else if (u > 1)
	    {
	    	 return Math.sqrt(this.squaredDistance(input, end));
	    }
		else 
		{
			closestX = start[0] * (1.0 - u) + end[0] * u;
	        closestY = (1.0 - u) * start[1] + u * end[1];
	        
	        return Math.sqrt(this.squaredDistance(input, new double[]{closestX, closestY}));
		}
	}
	
	
	/**
	 * Returns the square of the geometric distance between two points.
	 * 
	 * @param p1
	 * @param p2
	 * @return
	 */
	public double squaredDistance(double[] p1, double[] p2){
		double dx = p1[0] - p2[0];
		double dy = p1[1] - p2[1];
		
		return dx * dx + dy * dy;
	}

    public boolean addListener(LineListener l)
    {
        synchronized (this.listeners)
        {
            return this.listeners.add(l);
        }
    }

	
	
	public void setPendingLine(Line pendingLine) {
		this.pendingLine = pendingLine;
	}

	public Line getPendingLine()
	{
		return this.pendingLine;
	}

	public Line getSelectedCopy()
	{
		return this.selectedCopy;
	}

    public boolean isDirty()
    {
        return this.dirty;
    }


	/**
	 * Tells if the selection is active.
	 * @return true when selection is active, false when there is no selection at all.
	 */
	public boolean isSelectionActive(){ return this.selectionActive; }
	
	public void setSelectionActive(boolean selectionActive) {
	    // Listeners fire only on an actual change.
	    boolean fire = this.selectionActive != selectionActive;
		this.selectionActive = selectionActive;
		
		if (fire)
		{
			if (this.selectionActive)
				this.fireSelect();
			else
				this.fireDeselect();
		}
	}
	
	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}
	
	/**
	 * Tells if there is a pending line to be created.
	 */
	public boolean hasPendingLine()
	{
		// A pending line counts only while nothing is selected.
		return this.selectedLine == null && this.pendingLine  != null;
	}
	
	/**
	 * Sets whether the chart panel is in editing mode.
	 * 
	 */
	public void setRatio(double ratio)
	{
		this.ratio = ratio;
	}

	public void setEditing(boolean editting)
	{
		this.editing = editting;
	}
	
	/**
	 * Tells if the chart panel is in editing mode.
	 */
	public boolean isEditing()
	{
		return this.editing;
	}

	/**
	 * Stop any type of editting on the chart panel
	 * 
	 */
	public void stopEditing()
	{
		this.editing = false;
	}
	
	/**
	 * Tells if this selector is enabled.
	 */
	public boolean isEnabled()
	{
	    return this.enabled;
	}

    public void moveSelected(double x, double y, int idx)
    {
        Line l = this.selectedLine;
        // only move the selected line within its own series
        if (l != null && idx != -1 && this.selectedSeries == idx)
            l.A(x, y);
    }

    
    public void setSelectedColor(int color)
    {
        // Priority is selected line, then pending line. Otherwise the color is kept as the
        // default.
        if (this.selectedLine != null)
        {
            this.selectedLine.m0(color);
        }
        else if (this.pendingLine != null)
        {
            this.pendingLine.m0(color);
        }
        else
        {
            this.defaultColor = color;
        }
    }
    
    public void setLineType(int type)
    {
        if (this.selectedLine != null)
        {
            this.selectedLine.type = type;
        }
        else if (this.pendingLine != null)
        {
            this.pendingLine.type = type;
        }
    }
    
    public void removeSelected()
    {
        Line selected = this.selectedLine;
        int series = this.selectedSeries;
        if (selected == null)
            return;
        List l = (ArrayList)this.linesBySeries.get(series);
        // Without a list for the series, the selection is kept.
        if (l == null)
            return;
        else
            l.remove(selected);
        
        this.clearSelection();
    }
    
    public final void fireSelect()
    {
        // Iterated under the lock also held by addListener. A listener calling addListener from
        // this callback breaks the iteration.
        synchronized (this.listeners)
        {
        	Iterator it = this.listeners.iterator();
    		while(it.hasNext()){
    			LineListener l = (LineListener)it.next();
	           
	            if (l != null)
	                l.onLineSelected(selectedLine);
            }
        }
    }
    
    public void fireDeselect()
    {
        synchronized (this.listeners)
        {
        	Iterator it = this.listeners.iterator();
    		while(it.hasNext()){
    			LineListener l = (LineListener)it.next();
	            if (l != null)
	                l.onLineDeselected(selectedLine);
            }
        }
    }
}
