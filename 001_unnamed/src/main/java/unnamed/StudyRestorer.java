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
    public List hiddenIds = new ArrayList();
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
     * Restores studies (StudyInstance) on the series seriesId of definition; the studies whose index
     * is in hiddenIds come back hidden. Returns the kept nodes by series id.
     */
    public final Map restore(int seriesId, ChartSeriesDefinition definition, List studies, List hiddenIds)
            throws MarketDataException {
        this.seriesId = seriesId;
        this.hiddenIds = hiddenIds == null ? new ArrayList() : hiddenIds;
        this.restored = new HashMap();
        if (studies != null && !studies.isEmpty()) {
            buildStudies(definition, studies, this.chartData, this.listener);
        }
        return this.restored;
    }

    @Override
    public Integer mapStudyId(int id) {
        return Integer.valueOf(id);
    }

    @Override
    public boolean acceptsSeriesAt(int id, Map input, AlertSourceMap collection, InterestSubscription subscription) {
        ConditionNode node = new ConditionNode(this.ids.size(), collection, subscription);
        node.setExtras(input == null ? null : new HashMap(input));
        node.setHidden(this.hiddenIds.contains(Integer.valueOf(id)));
        if (!onStudyCreated(node, id)) {
            return true;
        }
        List nodes = (List) this.restored.get(Integer.valueOf(this.seriesId));
        if (nodes == null) {
            nodes = new ArrayList();
            this.restored.put(Integer.valueOf(this.seriesId), nodes);
        }
        nodes.add(node);
        return false;
    }
}
