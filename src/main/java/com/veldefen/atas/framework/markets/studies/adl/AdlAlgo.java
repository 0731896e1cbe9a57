package com.veldefen.atas.framework.markets.studies.adl;

import unnamed.StudyAlgorithm;

/**
 * Algorithm entry for the accumulation/distribution line (StudyAlgorithm.ADL). The tree holds no Adl study, settings or
 * property: StudyAlgorithm only registers the code, which getCode and getLabel return.
 */
public class AdlAlgo extends StudyAlgorithm {

    public AdlAlgo(String code) {
        super(code);
    }
}
