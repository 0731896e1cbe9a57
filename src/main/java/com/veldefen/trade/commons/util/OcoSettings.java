/*
 * Mutable holder of seven independent boolean capability flags about OCO order groups, with one
 * getter and one setter per flag. Every flag starts false until its setter is called, so an
 * instance that has not been configured reports nothing as supported. No flag depends on another,
 * and the class does no validation or cross-checking between them.
 */
package com.veldefen.trade.commons.util;

public class OcoSettings {
    private boolean differentSidesSupported;
    private boolean editGroupWithAddOrdersSupported;
    private boolean editGroupWithRemoveOrdersSupported;
    private boolean newGroupWithExistingAndNewOrderSupported;
    private boolean newGroupWithExistingOrdersSupported;
    private boolean newGroupWithNewOrdersSupported;
    /**
     * Unlike the other fields, this one is not named with a Supported suffix, so its getter is
     * isSupportsOCOEditing.
     */
    private boolean supportsOCOEditing;

    public boolean isDifferentSidesSupported() {
        return differentSidesSupported;
    }

    public boolean isEditGroupWithAddOrdersSupported() {
        return editGroupWithAddOrdersSupported;
    }

    public boolean isEditGroupWithRemoveOrdersSupported() {
        return editGroupWithRemoveOrdersSupported;
    }

    public boolean isNewGroupWithExistingAndNewOrderSupported() {
        return newGroupWithExistingAndNewOrderSupported;
    }

    public boolean isNewGroupWithExistingOrdersSupported() {
        return newGroupWithExistingOrdersSupported;
    }

    public boolean isNewGroupWithNewOrdersSupported() {
        return newGroupWithNewOrdersSupported;
    }

    public boolean isSupportsOCOEditing() {
        return supportsOCOEditing;
    }

    public void setDifferentSidesSupported(boolean differentSidesSupported) {
        this.differentSidesSupported = differentSidesSupported;
    }

    public void setEditGroupWithAddOrdersSupported(boolean editGroupWithAddOrdersSupported) {
        this.editGroupWithAddOrdersSupported = editGroupWithAddOrdersSupported;
    }

    public void setEditGroupWithRemoveOrdersSupported(boolean editGroupWithRemoveOrdersSupported) {
        this.editGroupWithRemoveOrdersSupported = editGroupWithRemoveOrdersSupported;
    }

    public void setNewGroupWithExistingAndNewOrderSupported(boolean newGroupWithExistingAndNewOrderSupported) {
        this.newGroupWithExistingAndNewOrderSupported = newGroupWithExistingAndNewOrderSupported;
    }

    public void setNewGroupWithExistingOrdersSupported(boolean newGroupWithExistingOrdersSupported) {
        this.newGroupWithExistingOrdersSupported = newGroupWithExistingOrdersSupported;
    }

    public void setNewGroupWithNewOrdersSupported(boolean newGroupWithNewOrdersSupported) {
        this.newGroupWithNewOrdersSupported = newGroupWithNewOrdersSupported;
    }

    public void setSupportsOCOEditing(boolean supportsOCOEditing) {
        this.supportsOCOEditing = supportsOCOEditing;
    }
}
