package unnamed;

import android.view.View;

import java.util.Map;

/**
 * A study or indicator entry of the study picker menu: a check item titled with the study's name,
 * checked when every chart holds the study. The menu flips the check on a tap; the new state is
 * reported through onToggle.
 */
public abstract class StudyToggleOption extends MenuItemModel {
    public final StudyItem item;
    public final Map conditionMap;

    public StudyToggleOption(StudyItem item, boolean selected, Map conditionMap) {
        super(item.getName2(), null, true, selected);
        this.item = item;
        this.conditionMap = conditionMap;
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToggle(StudyToggleOption.this.item, isChecked(), StudyToggleOption.this.conditionMap);
            }
        };
    }

    public abstract void onToggle(StudyItem item, boolean selected, Map conditionMap);
}
