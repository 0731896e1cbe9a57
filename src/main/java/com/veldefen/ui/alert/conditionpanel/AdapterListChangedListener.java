/*
 * Callback for list changes. The listener receives whether the change is INFO or REMOVED, plus a
 * list size.
 */
package com.veldefen.ui.alert.conditionpanel;

public interface AdapterListChangedListener
{
    enum LIST_CHANGED
    {
        INFO, REMOVED;

        public static LIST_CHANGED[] getAll()
        {
            return new LIST_CHANGED[] { INFO, REMOVED };
        }
    }

    void onListChanged(AdapterListChangedListener.LIST_CHANGED listChanged, int listSize);
}
