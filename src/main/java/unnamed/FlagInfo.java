/*
 * Holds a bitmap, a code string and an integer order through plain getters and setters, with no
 * checks.
 */
package unnamed;

import android.graphics.Bitmap;

public class FlagInfo
{
    public Bitmap flag;
    public String code;
    public int order;

    public Bitmap getFlag(){ return this.flag; }

    public int getOrder(){ return this.order; }

    public String getCode(){ return this.code; }

    public void setFlag(Bitmap flag)
    {
        this.flag = flag;
    }


    public void setOrder(int order){ this.order = order; }

    public void setCode(String code)
    {
        this.code = code;
    }
}
