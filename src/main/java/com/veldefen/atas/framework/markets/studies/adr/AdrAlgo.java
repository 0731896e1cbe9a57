package com.veldefen.atas.framework.markets.studies.adr;

import unnamed.StudyAlgorithm;

/**
 * Algorithm entry for the average daily range (StudyAlgorithm.ADR). The tree holds no Adr study, settings or
 * property: StudyAlgorithm only registers the code, which getCode and getLabel return.
 */
public class AdrAlgo extends StudyAlgorithm {

    public AdrAlgo(String code) {
        super(code);
    }
}
