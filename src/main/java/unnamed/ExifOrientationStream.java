/*
 * Counts the bytes it has returned in position. Positions 2 to EXIF_HEADER_END minus one come from
 * the fixed table, EXIF_HEADER_END is the orientation byte, and every other position is read from
 * the wrapped stream. Output depends on this counter, so mark and reset are refused.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Inserts a fixed EXIF segment carrying the given orientation after the first two bytes of the stream.
 */
public final class ExifOrientationStream extends FilterInputStream
{
  public static final byte[] EXIF_HEADER = { -1, -31, 0, 28, 69, 120, 105, 102, 0, 0, 77, 77, 0, 0, 0, 0, 0, 8, 0, 1, 1, 18, 0, 2, 0, 0, 0, 1, 0 };
  public static final int EXIF_HEADER_LENGTH = EXIF_HEADER.length;
  public static final int EXIF_HEADER_END;
  public final byte orientation;
  public int position;
  static
  {
    // With the 29-byte table this is 31: table bytes fill positions 2 to 30 and the orientation
    // byte takes position 31.
    EXIF_HEADER_END = EXIF_HEADER_LENGTH + 2;
  }
  
  public ExifOrientationStream(InputStream in, int orientation)
  {
    super(in);
    // Only -1 to 8 is accepted, and the value is kept as a single byte.
    if ((orientation < -1) || (orientation > 8)) {
      throw new IllegalArgumentException("Cannot add invalid orientation: " + orientation);
    }
    this.orientation = ((byte)orientation);
  }
  
  public void mark(int readLimit)
  {
    throw new UnsupportedOperationException();
  }
  
  public boolean markSupported()
  {
    return false;
  }
  
  public int read()
    throws IOException
  {
    int i;
    if ((this.position >= 2) && (this.position <= EXIF_HEADER_END))
    {
      if (this.position == EXIF_HEADER_END) {
        i = this.orientation;
      } else {
        i = EXIF_HEADER[(this.position - 2)] & 0xFF;
      }
    }
    else
    {
      i = super.read();
    }
    if (i != -1) {
      this.position += 1;
    }
    return i;
  }
  
  public int read(byte[] buffer, int offset, int length)
    throws IOException
  {
    int i;
    if (this.position > EXIF_HEADER_END)
    {
      i = super.read(buffer, offset, length);
    }
    else if (this.position == EXIF_HEADER_END)
    {
      buffer[offset] = this.orientation;
      i = 1;
    }
    else if (this.position < 2)
    {
      // Before the insertion point, requests at most the bytes still needed to reach position 2,
      // so a read never runs into the table region.
      i = super.read(buffer, offset, 2 - this.position);
    }
    else
    {
      // Copies as much of the table as fits: at position 2 with length 100 it copies 29 bytes and
      // moves to 31, so the next call returns only the orientation byte.
      i = Math.min(EXIF_HEADER_END - this.position, length);
      System.arraycopy(EXIF_HEADER, this.position - 2, buffer, offset, i);
    }
    if (i > 0) {
      this.position += i;
    }
    return i;
  }
  
  public void reset()
  {
    throw new UnsupportedOperationException();
  }
  
  public long skip(long byteCount)
    throws IOException
  {
    long l = super.skip(byteCount);
    if (l > 0L) {
      this.position = ((int)(this.position + l));
    }
    return l;
  }
}
