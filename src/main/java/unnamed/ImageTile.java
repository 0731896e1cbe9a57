/*
 * Describes one tile of an image grid: its column and row, bitmap, offsets, bounds, opacity and
 * rotation. The constructor sets all of these, and only rotation has a setter afterwards. equals
 * compares the position, the offsets and the four bounds edges, and ignores the bitmap, opacity
 * and rotation.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class ImageTile {

    public int column;
    public int row;
    public Bitmap bitmap;
    public RectF bounds;
    public boolean opaque;
    public int rotation;
    public float offsetX;
    public float offsetY;
    
    public ImageTile( int column, int row, Bitmap bitmap, float offsetX, float offsetY, RectF bounds, boolean opaque, int rotation ) {
        this.column = column;
        this.row = row;
        this.bitmap = bitmap;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.bounds = bounds;
        this.opaque = opaque;
        this.rotation = rotation;
    }
    
    public int getRotation() {
        return rotation;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public int getRow() {
        return row;
    }

    public RectF getBounds() {
        return bounds;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Floats are compared exactly with ==, so a NaN offset or edge makes a tile unequal even to
     * itself. A null bounds on either tile throws NullPointerException.
     */
    @Override
    public boolean equals( Object another ) {
        // instanceof is false for null, so equals(null) returns false.
        if( !( another instanceof ImageTile)) {
            return false;
        }
        ImageTile othertile = (ImageTile) another;
        return othertile.getRow() == row &&
        		othertile.getColumn() == column &&
                othertile.getOffsetX() == offsetX &&
                othertile.getOffsetY() == offsetY &&
                othertile.getBounds().left == bounds.left &&
                othertile.getBounds().right == bounds.right && 
                othertile.getBounds().top == bounds.top && 
                othertile.getBounds().bottom == bounds.bottom;
    }

    public int getColumn() {
        return column;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public boolean isOpaque() {
        return opaque;
    }

    /**
     * Rotation plays no part in equals, so changing it keeps a tile equal to the tiles it matched
     * before.
     */
    public void setRotation( int newRotation ) {
        this.rotation = newRotation;
    }

}
