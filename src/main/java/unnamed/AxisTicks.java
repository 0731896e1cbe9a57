/*
 * Computes evenly spaced axis tick values whose step is 1, 2, 5 or 10 times a power of ten.
 * niceTicks asks niceRange for a start, end and step triple and walks from start to end in step
 * increments. niceRange picks the step with niceStep from the span divided by p, then snaps both
 * ends inward onto multiples of that step.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisTicks {

    public static List niceTicks(double min,double max,int p){
        List ticks = new ArrayList();
        double[] r = niceRange(min, max, p);
        for(int i=0,l=(int)Math.round((r[1]-r[0])/r[2])+1;i<l;i++){
            ticks.add(r[0]+i*r[2]);
        }
        return ticks;
    }

    public static double niceStep(double l){
        int fl = (int)Math.floor(Math.log10(l));
        double lz=l*Math.pow(10, -fl);
        if(lz>5){
            lz=10;
        }else if(lz>2){
            lz=5;
        }else if(lz>1){
            lz=2;
        }
        return lz*Math.pow(10, fl);
    }

    public static double[] niceRange(double min, double max,int p){
        if(Math.abs(min-max)<1E-7f){
            return new double[]{min, min, 0};
        }
        boolean rev=false;
        if(min>max){
            double t = min;
            min = max;
            max = t;
            rev=true;
        }
        double range = Math.abs(min-max);
        double space = range/p;
        double step=niceStep(space);
        // Example: niceRange(0, 10, 4) gives a space of 2.5, niceStep turns that into 5, and
        // niceTicks then yields 0, 5 and 10.
        min = Math.ceil(min/step)*step;
        max = Math.floor(max/step)*step;
        if(rev){
            return new double[]{max, min, -1*step};
        } else {
            return new double[]{min, max, step};
        }
    }
}
