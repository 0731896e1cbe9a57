/*
 * Answers study metadata queries for one StudiesRepository and locale. These cover parameter
 * types, converting parameter values between typed objects and strings, input and output series
 * codes, labels and indexes, and the list of candlestick algorithms. Each query looks the
 * StudyProperty up by study code again and reads its parameter or series arrays, and nothing is
 * cached between calls. listByKey derives one type per parameter from its default value;
 * filterByKey and listByKeyAndFilter use that list to turn values into strings and back, writing
 * algorithms as "StudyAlgo." plus their code. The candlestick pattern study is special-cased in
 * both converters and is the only source for listAll and getEntry.
 */
package unnamed;

import com.veldefen.alert.util.StudyParameterType;
import com.veldefen.atas.framework.markets.StudiesRepository;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickPatternProperty;
import com.veldefen.atas.framework.markets.studies.heikinashi.HeikinAshiProperty;
import com.veldefen.ui.AbstractBaseApplication;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StudyParameterResolver implements DataRepository {
	
	public StudiesRepository studiesRepository;
	
	public Locale locale;
	
	public StudyParameterResolver(StudiesRepository studiesRepository, Locale locale) {
		// A null repository is rejected at once, while a null locale falls back to the platform
		// default.
		if (studiesRepository == null) {
			throw new NullPointerException("StudiesRepository cannot be null");
		}
		if (locale == null) {
			locale = Locale.getDefault();
		}
		this.studiesRepository = studiesRepository;
		this.locale = locale;
	}
	
	@Override
	public List listByKey(String studyCode) {
		StudyProperty studyProperty = studiesRepository.getStudyProperty(studyCode);
		if (studyProperty!=null) {
			List parameters = new ArrayList();
			StudyParameterProperty[] inputParameters = studyProperty.getParametersProperties();
			for (StudyParameterProperty param : inputParameters) {
				Object defaultValues = param.getDefaultValue();
				
				if(defaultValues instanceof Integer){
					parameters.add(StudyParameterType.Integer);
				}else if(defaultValues instanceof Double){
					parameters.add(StudyParameterType.Double);
				}else if(defaultValues instanceof StudyAlgorithm){
					parameters.add(StudyParameterType.Algo);
				}else if(defaultValues instanceof Boolean){
					parameters.add(StudyParameterType.Boolean);
				}			
			}
			return parameters;
		}
		return null;
	}
	
	@Override
	public List filterByKey(String studyCode, List parameters, boolean codeOnly) {
		List formatParams = new ArrayList();
		
		
		List parmTypes = listByKey(studyCode);
		
		int paramArrL = parameters.size();
		// Conversion runs only when there are no more values than types, or for the candlestick
		// study. Otherwise an empty list is returned.
		if (paramArrL <= parmTypes.size() || studyCode.equals(CandleStickPatternProperty.STUDY_CODE)) {
			for (int i = 0; i< paramArrL; i++) {
				Object p = parameters.get(i);
				
				StudyParameterType t = (StudyParameterType)parmTypes.get(i);
						
				switch (t) {						
					case Integer:
						// Integer, Double and any other type are written with String.valueOf, e.g.
						// 2.5 becomes "2.5".
						formatParams.add(String.valueOf(p));
						break;
						
					case Double:
						new DecimalFormat("0.00###");
						formatParams.add(String.valueOf(p));
						break;
						
					case Algo:
						// An algorithm may arrive as a StudyAlgorithm or already as its code
						// string. Any other value yields an empty code.
						String algoCode = "";
						if (p instanceof StudyAlgorithm) {
							algoCode = ((StudyAlgorithm)p).getCode();
						} else if (p instanceof String) {
							algoCode = (String) p;
						}
						
						if(codeOnly){
							formatParams.add(algoCode);	
						} else {
							// For code "X" this writes "StudyAlgo.X", the form listByKeyAndFilter
							// expects when reading values back.
							formatParams.add("StudyAlgo."+algoCode);
						}							
						break;
						
					default:
						formatParams.add(String.valueOf(p));
				}
			}
		}
		
		return formatParams;
	}
	
	/**
	 * Converts the given parameter strings into typed values for the study
	 */
	@Override
	public List listByKeyAndFilter(String studyCode, List parameters) {
		List parmForStudy = new ArrayList();
		StudyProperty studyProperty = studiesRepository.getStudyProperty(studyCode);
		StudyParameterProperty[] inputParameters = studyProperty.getParametersProperties();
		
		List parmTypes = listByKey(studyCode);
		
		// We do not verify if paramArr length is the same that types length for candlestick patterns
		int paramArrL = parameters.size();
		// Unlike filterByKey, this requires exactly as many strings as types, except for the
		// candlestick study.
		if (paramArrL == parmTypes.size() || studyCode.equals(CandleStickPatternProperty.STUDY_CODE)) {
			for (int i = 0; i< paramArrL; i++) {
				String p = (String)parameters.get(i);
				StudyParameterType t = (StudyParameterType)parmTypes.get(i);
						
				switch (t) {						
					case Integer:
						try {
							// A string that does not parse adds nothing, so later values shift to
							// lower positions in the result.
							parmForStudy.add(Integer.valueOf(p));
						} catch (Exception e) {
							// invalid values are skipped
						}
						break;
						
					case Double:
						try {
							parmForStudy.add(Double.valueOf(p));
						} catch (Exception e) {
							// invalid values are skipped
						}
						break;
						
					case Algo:
						// Expects the matching parameter's domain to be a DomainArrayType holding
						// StudyAlgorithm values. Only the first algorithm whose
						// "StudyAlgo."-prefixed code equals the string is added, and no match adds
						// nothing.
						StudyAlgorithm[] allAlgos = (StudyAlgorithm[])((DomainArrayType)inputParameters[i].getDomain()).getValues();
						for (int j=0; j<allAlgos.length; j++) {
							if (("StudyAlgo."+allAlgos[j].getCode()).equals(p)) {
								parmForStudy.add(allAlgos[j]);
								break;
							}
						}
						break;
						
					case Boolean:
						// Boolean.valueOf gives true only for "true" in any letter case; every
						// other string becomes false.
						parmForStudy.add(Boolean.valueOf(p));
						break;
						
					default:
						parmForStudy.add(p);
				}
			}
		}
		
		return parmForStudy;
	}	
	
	@Override
	public String formatByKey(String studyCode, int i) {
		StudyProperty streamProperty = studiesRepository.getStudyProperty(studyCode);
		
		String labelStr = null;
		if(streamProperty!=null){
			// The series is first fetched by i directly; only if that returns null are the series
			// scanned for one whose own index equals i.
			StudySeriesProperty streamOutputSeriesProperty=streamProperty.getOutputSeriesProperty(i);
			if(streamOutputSeriesProperty != null){
				labelStr = streamOutputSeriesProperty.getLabel(locale);
				// For Heikin Ashi, the localized series label is replaced by the fixed resource
				// label chosen in getSeriesLabel.
				if (studyCode.equals(HeikinAshiProperty.STUDY_CODE)) {
					labelStr = getSeriesLabel(streamOutputSeriesProperty);
				}
				return labelStr;
			}else{ // fall back to matching the series index
				StudySeriesProperty[] streamOutputSeriesProperties = streamProperty.getOutputSeriesProperties();
				for(int ii=0;ii<streamOutputSeriesProperties.length; ii++){
					if(streamOutputSeriesProperties[ii].getIndex()==i){
						labelStr = streamOutputSeriesProperties[ii].getLabel(locale);
						if (studyCode.equals(HeikinAshiProperty.STUDY_CODE)) {
							labelStr = getSeriesLabel(streamOutputSeriesProperties[ii]);
						}
						return labelStr;
					}
				}
			}
		}
		
		// Also reached when the study is unknown or no series has index i.
		return null;
	}
	
	@Override
	public int countByKey(String studyCode) {
		StudyProperty streamProperty = studiesRepository.getStudyProperty(studyCode);
		
		
		int c = 0;
		if(streamProperty!=null){
			StudySeriesProperty[] streamOutputSeriesProperties = streamProperty.getOutputSeriesProperties();
			// An unknown study counts as 0 output series.
			c = streamOutputSeriesProperties.length;
		}		
		
		return c;
	}		
	
	/**
	 * Currently this applies to only candlestick algorithms
	 */
	@Override
	public List listAll() {
		// Returns null when the candlestick study is not registered.
		StudyProperty studyProperty = studiesRepository.getStudyProperty(CandleStickPatternProperty.STUDY_CODE);
		List algoList = new ArrayList();
		
		if(studyProperty == null){
			return null;
		}else{
			StudyParameterProperty[] inputParameters = studyProperty.getParametersProperties();
			
			for(int i=0; i<inputParameters.length; i++){
				ParameterDomain allValues = inputParameters[i].getDomain();
				// Only parameters with an array domain contribute, and their values must be
				// CandleStickAlgo instances. Each one yields an entry of its code and its label in
				// this resolver's locale.
				if(allValues instanceof DomainArrayType){
					CandleStickAlgo[] allAlgos = (CandleStickAlgo[])((DomainArrayType)allValues).getValues();
							
					for(int j=0; j<allAlgos.length; j++){
						String code = allAlgos[j].getCode();
						String localizedDescr = allAlgos[j].getLabel(locale);
						RepositoryEntry se = new RepositoryEntry(code, localizedDescr);
						
						algoList.add(se);
					}
				}
			}
		}
		return algoList;
	}

	@Override
	public RepositoryEntry getEntry(String code) {
		// Rebuilds the full algorithm list on every call and returns the first entry with an equal
		// code. It returns null when nothing matches or there is no candlestick study.
		List allAlgos = listAll();

		for(int i=0; allAlgos != null && i<allAlgos.size(); i++) {
			RepositoryEntry se = (RepositoryEntry)allAlgos.get(i);

			if (se.getCode().equals(code)) {
				return se;
			}
		}

		return null;
	}

	/**
	 * This is a direct hardcoding of the labels wich is a bit hard to maintain.
	 */
	public final String getSeriesLabel(StudySeriesProperty sp) {
		// Maps the five price and volume series codes to string resources. Any other code yields
		// an empty string, not null.
		String label = "";
		if ("closes".equals(sp.getCode())) {
			label = AbstractBaseApplication.resources.getString(StringIds2.close);
		} else if ("highs".equals(sp.getCode())) {
			label = AbstractBaseApplication.resources.getString(StringIds2.high);
		} else if ("lows".equals(sp.getCode())) {
			label = AbstractBaseApplication.resources.getString(StringIds2.low);
		} else if ("opens".equals(sp.getCode())) {
			label = AbstractBaseApplication.resources.getString(StringIds2.open);
		} else if ("volumes".equals(sp.getCode())) {
			label = AbstractBaseApplication.resources.getString(StringIds2.volume);
		}
		return label;
	}
	
	public StudySeriesProperty[] getInputSeriesProperties2(String studyCode){
		StudyProperty streamProperty = studiesRepository.getStudyProperty(studyCode);
		return streamProperty.getInputSeriesProperties();
	}
	
	public String getInputSeriesCode(String studyCode, int i){
		StudyProperty streamProperty = studiesRepository.getStudyProperty(studyCode);
		StudySeriesProperty[] streamInputSeriesProperties = streamProperty.getInputSeriesProperties();
		for(int ii=0; ii<streamInputSeriesProperties.length; ii++){
			// Matches on each series' own index rather than its array position, returning null
			// when none has index i.
			if(streamInputSeriesProperties[ii].getIndex()==i){
				return streamInputSeriesProperties[ii].getCode();
			}
		}
		return null;			
	}
	
	public StudySeriesProperty[] getOutputSeriesProperties(String studyCode){
		StudyProperty streamProperty = studiesRepository.getStudyProperty(studyCode);
		
		if(streamProperty!=null){
			StudySeriesProperty[] streamOutputSeriesProperties = streamProperty.getOutputSeriesProperties();
			return streamOutputSeriesProperties;
		}else{
			return null;
		}
	}	
	
	public String getOutputSeriesCode(String studyCode, int i){
		StudyProperty streamProperty = studiesRepository.getStudyProperty(studyCode);
		
		if(streamProperty!=null){
			// Uses the same two-step lookup as formatByKey: direct fetch by i, then a scan by
			// series index.
			StudySeriesProperty streamOutputSeriesProperty=streamProperty.getOutputSeriesProperty(i);
			if(streamOutputSeriesProperty != null){
				return streamOutputSeriesProperty.getCode();
			}else{ // fall back to matching the series index
				StudySeriesProperty[] streamOutputSeriesProperties = streamProperty.getOutputSeriesProperties();
				for(int ii=0;ii<streamOutputSeriesProperties.length; ii++){
					if(streamOutputSeriesProperties[ii].getIndex()==i){
						return streamOutputSeriesProperties[ii].getCode();
					}
				}
			}
		}		

		return null;	
	}
	
	public int getOutputSeriesIndex(String studyCode, String seriesCode){
		StudyProperty streamProperty = studiesRepository.getStudyProperty(studyCode);
		
		if(streamProperty!=null){
			StudySeriesProperty streamOutputSeriesProperty=streamProperty.getOutputSeriesProperty(seriesCode);
			// The series must exist for this code, since its index is read without a null check.
			return streamOutputSeriesProperty.getIndex();
		}

		// An unknown study also returns 0, which is indistinguishable from a series at index 0.
		return 0;	
	}
	
	public StudyParameterProperty[] getParametersProperties2(String studyCode){
		StudyProperty streamProperty = studiesRepository.getStudyProperty(studyCode);
		
		return streamProperty.getParametersProperties();		
	}	
	
}
