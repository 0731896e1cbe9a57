/*
 * Keeps chart lines sorted by descending rank. When l.D(lt) holds for an existing line, the new
 * line takes that line's slot and both get its rank plus one. getTopLines returns at most five
 * lines and seeds five defaults into an empty list. loadLines replaces the list in the background
 * from base64-serialized recents.
 */
package unnamed;

import android.content.Context;

import com.veldefen.utils.AbstractAsyncTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;

import org.achartengine.model.Line;
import org.achartengine.model.LineFibonacci;
import org.achartengine.model.LineHorizontal;

public class LineStudyManager {
    public List lines = new ArrayList ();
    /**
     * Negating the comparison puts the highest rank first.
     */
    public static final Comparator rankComparator = new Comparator () {
        public int compareRanks (Line x, Line y) {
            return -Integer.compare(x.rank, y.rank);
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return this.compareRanks ((Line) lhs, (Line) rhs);
        }
    };

    public void addLine (Line l) {
        int i = 0;
        boolean hit = false;

        for (i = 0; i < lines.size(); i ++) {
            Line lt = (Line) lines.get(i);
            if (l.D(lt)) {
                // Example: if the existing line has rank 2, it and the new line both become 3, and
                // the new line then replaces it at index i.
                lt.rank = l.rank = lt.rank + 1;
                hit = true;
                break;
            }
        }

        // New lines start at rank 1, below any line whose rank has been raised.
        if (! hit) {
            l.rank = 1;
            lines.add(l);
        } else {
            lines.remove(i);
            lines.add(i, l);
        }

        // Collections.sort is stable, so equal ranks keep their order and a new rank-1 line stays
        // after older rank-1 lines.
        Collections.sort (lines, rankComparator);
    }

    public Collection copyLines () {
        return new ArrayList (lines);
    }

    public final ArrayList createDefaultLines (List series) {
        ArrayList result = new ArrayList ();
        Line l0 = new Line (11);
        // Defaults get rank 0, which sorts them below any line added through addLine.
        l0.rank = 0;
        result.add(l0);
        Line l1 = new Line (3);
        l1.rank = 0;
        result.add(l1);
        Line l2 = new LineHorizontal (4);
        l2.rank = 0;
        result.add(l2);
        Line l3 = new LineFibonacci (3 ,7, series);
        l3.rank = 0;
        result.add(l3);
        Line l4 = new LineFibonacci (11 ,7, series);
        l4.rank = 0;
        result.add(l4);
        return result;
    }

    public final void setLines(List lines) {
        // A null list keeps the current lines, so a failed or empty load leaves the list as it
        // was.
        if (lines != null) {
            this.lines = lines;
        }
    }

    public Line getLine(int i) {
        return (Line) lines.get(i);
    }

    public int getVisibleCount() {
        return Math.min(5, lines.size());
    }

    public List getTopLines (List defaultSeries) {
        List result = new ArrayList();
        // An empty list is replaced by the five defaults, so the result always has at least one
        // line.
        if (getVisibleCount() == 0) lines = this.createDefaultLines(defaultSeries);

        for (int i = 0; i < getVisibleCount(); i ++) {
            result.add(getLine(i));
        }

        return result;
    }

    public void loadLines(Executor executor, Context context, String productSymbol, String exchange) {
        new LineLoadTask(context, productSymbol, exchange) {
            @Override
            public void onCancelled(Exception error, Object result) {
                this.onLoaded(error, (List) result);
            }

            public void onLoaded(Exception exception, List linesList) {
                setLines(linesList);
            }
        }.start(executor);
    }

    public static abstract class LineLoadTask extends AbstractAsyncTask {
        public final Context context;
        public final String symbol;
        public final String exchange;

        public LineLoadTask(Context context, String symbol, String exchange) {
            this.context = context;
            this.symbol = symbol;
            this.exchange = exchange;
        }

        @Override
        public final String getLogTag() {
            return null;
        }

        @Override
        public final List runInBackground(Startable startable) {
            ArrayList empty = new ArrayList ();
            String linesStr = new RecentStore(this.context, this.symbol, this.exchange).getChartLinesRecents();
            // With no stored recents the result is an empty list; otherwise the stored base64
            // string is deserialized and cast to ArrayList.
            return linesStr != null ? (ArrayList) StringUtils3.deserializeFromBase64(linesStr) : empty;
        }
    }
}
