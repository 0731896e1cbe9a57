package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rebuilds the studies of a saved chart on the chart's data (SeriesEncoder.addSeriesFiltered,
 * ChartStudiesLoadTask). Every study becomes a ConditionNode with the next id from ids; the
 * subclass decides in onStudyCreated whether it keeps the node. Kept nodes keep their
 * subscription, the others are closed with the inputs.
 */
public abstract class StudyRestorer extends StudyCollector {
    public final ChartData chartData;
    public final StudyListener listener;
    public final Sized ids;
    public List views = new ArrayList();
    public Map restored;
    public int seriesId;

    public StudyRestorer(ChartData chartData, MarketDataManager manager, StudyListener listener, Sized ids) {
        super(manager);
        this.chartData = chartData;
        this.listener = listener;
        this.ids = ids;
    }

    /**
     * Returns true when the node was taken (its subscription then stays open).
     */
    public abstract boolean onStudyCreated(ConditionNode node, int index);

    /**
     * Restores studies (StudyInstance) on the series seriesId of definition into the views
     * (WeightedKeySet) that hold them. Returns the kept nodes by view.
     */
    public final Map restore(int seriesId, ChartSeriesDefinition definition, List studies, List views)
            throws MarketDataException {
        this.seriesId = seriesId;
        this.views = views == null ? new ArrayList() : views;
        this.restored = new HashMap();
        if (studies != null && !studies.isEmpty()) {
            buildStudies(definition, studies, this.chartData, this.listener);
        }
        return this.restored;
    }

    @Override
    public Integer mapStudyId(int id) {
        for (Object view : this.views) {
            if (((WeightedKeySet) view).containsMember(id)) {
                return ((WeightedKeySet) view).getKey();
            }
        }
        return null;
    }

    @Override
    public boolean acceptsSeriesAt(int id, Map input, AlertSourceMap collection, InterestSubscription subscription) {
        ConditionNode node = new ConditionNode(this.ids.size(), collection, subscription);
        node.setExtras(input == null ? null : new HashMap(input));
        if (!onStudyCreated(node, id)) {
            return true;
        }
        List nodes = (List) this.restored.get(Integer.valueOf(id));
        if (nodes == null) {
            nodes = new ArrayList();
            this.restored.put(Integer.valueOf(id), nodes);
        }
        nodes.add(node);
        return false;
    }
}
