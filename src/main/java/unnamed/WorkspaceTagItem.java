package unnamed;

import com.veldefen.core.data.model.Workspace;

public class WorkspaceTagItem extends ChartFragment
{

    public WorkspaceTagItem(Workspace workspace)
    {
        super(null, workspace);
    }

    /**
     * The chart id is taken from the tag, which has to hold a number.
     */
    @Override
    public final Integer getChartId()
    {
        return Integer.parseInt(getTag());
    }


    @Override
    public final boolean hasChartContent()
    {
        return false;
    }
}
