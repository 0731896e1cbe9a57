/*
 * Describes one filter: its id, name and type are fixed at construction, and each option list is
 * attached afterwards through a setter. Each getter returns null until its setter runs. The
 * setters store the given list, array or object directly, so later changes by the caller show
 * through.
 */
package com.veldefen.swsapi;

import java.util.List;

/** A filter that a push source offers to its subscribers, with the choices it lists. */
public class PushSourceFilterDefinition implements java.io.Serializable {
    /**
     * The identity of the definition cannot change after construction.
     */
    private final int id;
    private final String name;
    private final PushSourceFilterType type;
    private List<String> categoryKeys;
    private List<PushSourceFilterMarket> markets;
    /**
     * The same int array is stored and returned, with no copy in either direction.
     */
    private int[] assetKeys;
    private List<PushSourceFilterInstrument> instruments;
    private List<String> periodKeys;
    /**
     * Holds PushSourceFilterInstrument entries, the same element type as instruments.
     */
    private List<PushSourceFilterInstrument> periodMarkets;
    private List<String> macdRanges;
    private AnalysisOptionsDefinition analysisOptions;
    private SignalOptionDefinition signalOptions;
    private List<String> bollingerRanges;

    public PushSourceFilterDefinition(int id, String name, PushSourceFilterType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PushSourceFilterType getType() {
        return type;
    }

    public List<String> getCategoryKeys() {
        return categoryKeys;
    }

    public void setCategoryKeys(List<String> categoryKeys) {
        this.categoryKeys = categoryKeys;
    }

    public List<PushSourceFilterMarket> getMarkets() {
        return markets;
    }

    /**
     * Takes a raw List, so the element type is not checked here. A wrong element fails only when
     * it is read as a PushSourceFilterMarket.
     */
    public void setMarkets(List markets) {
        this.markets = markets;
    }

    public int[] getAssetKeys() {
        return assetKeys;
    }

    public void setAssetKeys(int[] assetKeys) {
        this.assetKeys = assetKeys;
    }

    public List<PushSourceFilterInstrument> getInstruments() {
        return instruments;
    }

    /**
     * Raw List as well; its elements are read back as PushSourceFilterInstrument.
     */
    public void setInstruments(List instruments) {
        this.instruments = instruments;
    }

    public List<String> getPeriodKeys() {
        return periodKeys;
    }

    public void setPeriodKeys(List<String> periodKeys) {
        this.periodKeys = periodKeys;
    }

    public List<PushSourceFilterInstrument> getPeriodMarkets() {
        return periodMarkets;
    }

    /**
     * Raw List; its elements are read back as PushSourceFilterInstrument.
     */
    public void setPeriodMarkets(List periodMarkets) {
        this.periodMarkets = periodMarkets;
    }

    public List<String> getMacdRanges() {
        return macdRanges;
    }

    public void setMacdRanges(List<String> macdRanges) {
        this.macdRanges = macdRanges;
    }

    public AnalysisOptionsDefinition getAnalysisOptions() {
        return analysisOptions;
    }

    public void setAnalysisOptions(AnalysisOptionsDefinition analysisOptions) {
        this.analysisOptions = analysisOptions;
    }

    public SignalOptionDefinition getSignalOptions() {
        return signalOptions;
    }

    public void setSignalOptions(SignalOptionDefinition signalOptions) {
        this.signalOptions = signalOptions;
    }

    public List<String> getBollingerRanges() {
        return bollingerRanges;
    }

    public void setBollingerRanges(List<String> bollingerRanges) {
        this.bollingerRanges = bollingerRanges;
    }
}
