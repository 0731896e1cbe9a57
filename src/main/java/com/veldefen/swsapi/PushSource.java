package com.veldefen.swsapi;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A source of push notifications that the server offers (news channels, analyses, signals). Sources form a tree: the
 * category (push source key 4) is the id of the parent source, 0 for a top-level one.
 */
public class PushSource implements java.io.Serializable {
    private int id;
    private boolean historical;
    private boolean vip;
    private int category;
    private int frequency;
    private int priority;
    private String name;
    private String i18nName;
    private String remark;
    private PushSourceType type;
    private PushSourceVersion version;
    private String description;
    private String headline;
    private boolean chartEnabled;
    private boolean financeEnabled;
    private boolean onceOption;
    private List<PushSourceFilterDefinition> filters;
    private boolean repeatable;
    private boolean locked;
    /** Whether the active device has notifications on for this source (set by the settings screens). */
    private boolean notificationEnabled;
    /** Whether the source is offered; the server's source list carries no such flag, so a decoded source is. */
    private boolean enabled = true;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isHistorical() {
        return historical;
    }

    public void setHistorical(boolean historical) {
        this.historical = historical;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /** The id of the parent source: the category. */
    public int getParentId() {
        return category;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getI18nName() {
        return i18nName;
    }

    public void setI18nName(String i18nName) {
        this.i18nName = i18nName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The extra details the server sends with the source: the remark's text, a JSON object such as
     * {"partner":"..."} for a partner's analyses; null when there is none.
     */
    public String getAdditionalInfo() {
        return remark;
    }

    /** Whether the additional info names a partner (the analyses data provider). */
    public boolean hasPartner() {
        return getDataProvider() != null;
    }

    /** The partner named under "partner" in the additional info; null when none is named. */
    public String getDataProvider() {
        if (remark == null) {
            return null;
        }
        try {
            return new JSONObject(remark).optString("partner", null);
        } catch (JSONException e) {
            return null;
        }
    }

    public PushSourceType getType() {
        return type;
    }

    public void setType(PushSourceType type) {
        this.type = type;
    }

    public PushSourceVersion getVersion() {
        return version;
    }

    public void setVersion(PushSourceVersion version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public boolean isChartEnabled() {
        return chartEnabled;
    }

    public void setChartEnabled(boolean chartEnabled) {
        this.chartEnabled = chartEnabled;
    }

    public boolean isFinanceEnabled() {
        return financeEnabled;
    }

    public void setFinanceEnabled(boolean financeEnabled) {
        this.financeEnabled = financeEnabled;
    }

    public boolean isOnceOption() {
        return onceOption;
    }

    public void setOnceOption(boolean onceOption) {
        this.onceOption = onceOption;
    }

    /** The filters that the source offers (push source key 19), null when it lists none. */
    public List<PushSourceFilterDefinition> getFilterDefinitions() {
        return filters;
    }

    public void setFilters(List filters) {
        this.filters = filters;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    public void setRepeatable(boolean repeatable) {
        this.repeatable = repeatable;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
