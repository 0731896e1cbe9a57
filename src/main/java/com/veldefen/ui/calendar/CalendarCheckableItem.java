/*
 * A checkable filter entry whose label is either given directly, as for the currencies the
 * calendar screen adds, or taken from an Importance, which is then kept in importance.
 */
package com.veldefen.ui.calendar;

import com.veldefen.calendar.Importance;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.CheckableItem;

public class CalendarCheckableItem extends CheckableItem {
    private static final long serialVersionUID = 1L;
    public Importance importance = null;

    public CalendarCheckableItem(String label, boolean checked) {
        super(label, checked);
    }

    public CalendarCheckableItem(Importance importance, boolean checked) {
        this(importance.getLabel(AbstractBaseApplication.appContext), checked);
        this.importance = importance;
    }
}
