/*
 * A serializable holder of a named filter's ids, state and match lists, read and written only
 * through its constructor, getters and setters, with no checks or copying. Five match lists each
 * pair with a boolean exclude flag; the pairing rests on naming alone, since this class never
 * reads the flags. Array fields stay null until set, and getters return the stored array itself.
 */
package com.veldefen.datastorage.notifications;

import java.io.Serializable;

/**
 * A user's filter on a push source: lists of keywords, markets, security types, instruments and countries, each with
 * its exclude flag, and the chosen analysis and signal options.
 */
public class PushSourceFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * filterId, filterDefId and type start at -1 and keep it until their setters run, so a filter
     * built by the constructor alone has -1 in all three.
     */
    private int filterId = -1;
    private int filterDefId = -1;
    private int type = -1;
    private boolean active;
    private boolean locked;
    /**
     * Starts at 0, outside the 1 to 3 that PushSourceFilterUserAction.getType returns for CREATE,
     * UPDATE and DELETE; setUserAction takes any int and does not check it against that range.
     */
    private int userAction;
    /**
     * A null array and an empty one are different values here, and nothing in this class turns one
     * into the other.
     */
    private String[] keywords;
    private boolean excludeKeywordsFlag;
    private PushSourceFilterMarket[] markets;
    private boolean excludeMarketsFlag;
    /**
     * Plain ints with no meaning given or checked by this class.
     */
    private int[] securityType;
    private boolean excludeSecurityTypesFlag;
    private PushSourceFilterInstrument[] instruments;
    private boolean excludeInstrumentsFlag;
    private String[] countries;
    private boolean excludeCountriesFlag;
    private PushSourceAnalysisOption[] analysisOptions;
    private PushSourceSignalOption[] signalOptions;

    /**
     * Only the name is set. Every other field keeps its default: -1 for the ids and type, false
     * for the flags, 0 for userAction and null for the arrays. Nothing checks the name, so it may
     * be null.
     */
    public PushSourceFilter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public int getFilterDefId() {
        return filterDefId;
    }

    public void setFilterDefId(int filterDefId) {
        this.filterDefId = filterDefId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** A {@link PushSourceFilterUserAction} type, 0 when the user changed nothing. */
    public int getUserAction() {
        return userAction;
    }

    public void setUserAction(int userAction) {
        this.userAction = userAction;
    }

    public String[] getKeywords() {
        return keywords;
    }

    public void setKeywords(String[] keywords) {
        this.keywords = keywords;
    }

    /**
     * Stored apart from keywords, so it can be true while keywords is null or empty.
     */
    public boolean isExcludeKeywordsFlag() {
        return excludeKeywordsFlag;
    }

    public void setExcludeKeywordsFlag(boolean excludeKeywordsFlag) {
        this.excludeKeywordsFlag = excludeKeywordsFlag;
    }

    public PushSourceFilterMarket[] getMarkets() {
        return markets;
    }

    public void setMarkets(PushSourceFilterMarket[] markets) {
        this.markets = markets;
    }

    public boolean isExcludeMarketsFlag() {
        return excludeMarketsFlag;
    }

    public void setExcludeMarketsFlag(boolean excludeMarketsFlag) {
        this.excludeMarketsFlag = excludeMarketsFlag;
    }

    public int[] getSecurityType() {
        return securityType;
    }

    /**
     * Replaces the whole array. This class has no method that adds a single security type.
     */
    public void setSecurityType(int[] securityType) {
        this.securityType = securityType;
    }

    public boolean isExcludeSecurityTypesFlag() {
        return excludeSecurityTypesFlag;
    }

    public void setExcludeSecurityTypesFlag(boolean excludeSecurityTypesFlag) {
        this.excludeSecurityTypesFlag = excludeSecurityTypesFlag;
    }

    public PushSourceFilterInstrument[] getInstruments() {
        return instruments;
    }

    public void setInstruments(PushSourceFilterInstrument[] instruments) {
        this.instruments = instruments;
    }

    public boolean isExcludeInstrumentsFlag() {
        return excludeInstrumentsFlag;
    }

    public void setExcludeInstrumentsFlag(boolean excludeInstrumentsFlag) {
        this.excludeInstrumentsFlag = excludeInstrumentsFlag;
    }

    public String[] getCountries() {
        return countries;
    }

    public void setCountries(String[] countries) {
        this.countries = countries;
    }

    public boolean isExcludeCountriesFlag() {
        return excludeCountriesFlag;
    }

    public void setExcludeCountriesFlag(boolean excludeCountriesFlag) {
        this.excludeCountriesFlag = excludeCountriesFlag;
    }

    /**
     * Analysis and signal options have no exclude flag, unlike the five match lists above.
     */
    public PushSourceAnalysisOption[] getAnalysisOptions() {
        return analysisOptions;
    }

    public void setAnalysisOptions(PushSourceAnalysisOption[] analysisOptions) {
        this.analysisOptions = analysisOptions;
    }

    public PushSourceSignalOption[] getSignalOptions() {
        return signalOptions;
    }

    public void setSignalOptions(PushSourceSignalOption[] signalOptions) {
        this.signalOptions = signalOptions;
    }
}
