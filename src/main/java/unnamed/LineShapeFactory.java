/*
 * The first instanceof test that matches decides the result, so the order matters if one of these
 * types extends another; a null or any other line falls through to a plain Line.
 */
package unnamed;

import org.achartengine.model.Line;
import org.achartengine.model.LineAnnotation;
import org.achartengine.model.LineShapeArrow;
import org.achartengine.model.LineShapeEllipse;
import org.achartengine.model.LineShapeRectangle;
import org.achartengine.model.LineShapeTriangle;

/**
 * Create a new shape like the input line (ie circle, rectangle, ...),
 * but with a different line weight
 *
 */
public abstract class LineShapeFactory
{

	public static Line newShapeLike( Line line, int lineWeight )
	{
		if ( line instanceof LineShapeArrow )
		{
			return new LineShapeArrow( lineWeight );
		}

		if ( line instanceof LineShapeEllipse )
		{
			return new LineShapeEllipse( lineWeight );
		}

		if ( line instanceof LineShapeRectangle )
		{
			return new LineShapeRectangle( lineWeight );
		}

		if ( line instanceof LineShapeTriangle )
		{
			return new LineShapeTriangle( lineWeight );
		}
		
		if ( line instanceof LineAnnotation )
		{
			// The annotation is built without a weight, so lineWeight is ignored for it.
			return new LineAnnotation();
		}
		
		return new Line(lineWeight);
	}

}
