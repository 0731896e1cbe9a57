package unnamed;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;

/**
 * One row of a quote-list tree: the instrument it stands for (null for a section header), the name
 * shown, the key it is sorted and found by, and its index (the selection status in the edit lists:
 * 1 selected, -1 not selected; negative for section headers).
 */
public class InstrumentHolder {
    public final int index;
    public final String name;
    public final String key;
    public final WorkspaceInstrument instrument;

    public InstrumentHolder(int index, String name, String key, WorkspaceInstrument instrument) {
        this.index = index;
        this.name = name;
        this.key = key;
        this.instrument = instrument;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public WorkspaceInstrument getInstrument() {
        return instrument;
    }

    public InstrumentHolder copy() {
        return new InstrumentHolder(index, name, key, instrument);
    }
}
