/*
 * Builds a single registry of market studies found by reflection, and hands out their data,
 * property and settings objects by study code. The first getInstance call runs the constructor. It
 * collects StudyAlgorithm constants from that class's own static fields, then reads a classpath
 * text file named after this class, one study name per line. For each name it resolves three
 * classes in a package derived from the name, checks their static getInstance factories, and
 * validates getter names against the study's property. Descriptors are keyed by the STUDY_CODE
 * read from the property class, and later lookups invoke the cached factory methods.
 */
package com.veldefen.atas.framework.markets;

import com.veldefen.atas.framework.markets.exceptions.MarketDataException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.DoubleSeries;
import unnamed.StudySeriesProperty;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class StudiesRepository {
	private static final Logger logger = LoggerFactory
			.getLogger(StudiesRepository.class);

	/**
	 * Argument array passed to Method.invoke for the no-argument property factory.
	 */
	private static final Object[] EMPTY_ARGS = {};

	/**
	 * Holder idiom: the JVM initializes this nested class on the first getInstance call, so the
	 * constructor and all reflective loading run lazily and exactly once, guarded by class
	 * initialization.
	 */
	private static final class InstanceHolder {
		private static final StudiesRepository instance = new StudiesRepository();
	}

	public static StudiesRepository getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Only triggers the full load, so warnings about rejected studies and algorithms appear in the
	 * log.
	 */
	public static void main(String[] args) {
		StudiesRepository.getInstance();
	}

	/**
	 * Keyed by STUDY_CODE; filled only during construction through putIfAbsent, so the first study
	 * loaded with a given code wins.
	 */
	private ConcurrentHashMap<String, StudyDescriptor> studyDescriptors;

	/**
	 * Keyed by algorithm code, which loadAlgorithms requires to equal the declaring field's name;
	 * written only in the constructor.
	 */
	private Map<String, StudyAlgorithm> studyAlgorithms;

	private StudiesRepository() {
		studyDescriptors = new ConcurrentHashMap<String, StudiesRepository.StudyDescriptor>();
		studyAlgorithms = new HashMap<String, StudyAlgorithm>();

		// Both loaders log per-entry failures and skip that entry instead of throwing.
		loadAlgorithms();
		loadDescriptors();
	}

	/**
	 * Study "Rsi" with prefix "com.veldefen.atas.framework.markets.studies.rsi." needs the classes
	 * Rsi, RsiProperty and RsiSettings in that package. The descriptor is returned only if every
	 * lookup and validate() succeed.
	 */
	private StudyDescriptor loadStudy(String prefix, String studyName)
			throws MarketDataException {

		StudyDescriptor descriptor = new StudyDescriptor();

		try {
			// Each of the three blocks wraps any Throwable, including linkage or initializer
			// errors, into a MarketDataException naming which of the three classes failed.
			descriptor.studyDataClass = Class.forName(prefix + studyName);
			if (!StudyData.class
					.isAssignableFrom(descriptor.studyDataClass)) {
				// Thrown inside the try so that a class with the wrong supertype is reported
				// through the same catch as a missing class.
				throw new ClassNotFoundException("It is not subclass of <"
						+ StudyData.class.getName() + ">");
			}

		} catch (Throwable e) {
			throw new MarketDataException(
					"Fail to load study data class into repository", e);
		}

		try {
			descriptor.propertyClass = Class.forName(prefix + studyName
					+ "Property");
			if (!StudyProperty.class
					.isAssignableFrom(descriptor.propertyClass)) {
				throw new ClassNotFoundException("It is not subclass of <"
						+ StudyProperty.class.getName() + ">");
			}
		} catch (Throwable e) {
			throw new MarketDataException(
					"Fail to load study property class into repository", e);
		}

		try {
			descriptor.settingsClass = Class.forName(prefix + studyName
					+ "Settings");
			if (!StudyDataSettings.class
					.isAssignableFrom(descriptor.settingsClass)) {
				throw new ClassNotFoundException("It is not subclass of <"
						+ StudyDataSettings.class.getName() + ">");
			}
		} catch (Throwable e) {
			throw new MarketDataException(
					"Fail to load study settings class into repository", e);
		}

		// The property class supplies the key, and the settings class must already be resolved
		// because it is the parameter type the data factory is looked up by.
		descriptor.studyCode = readStudyCode(descriptor.propertyClass);
		descriptor.dataMethod = findInstanceMethod(descriptor.studyDataClass,
				descriptor.settingsClass);

		descriptor.propertyMethod = findNoArgInstanceMethod(descriptor.propertyClass);
		descriptor.settingsMethod = findSettingsMethod(descriptor.settingsClass);

		// Runs the property factory once at load time, so a study whose property cannot be built
		// or whose getters are missing never enters the map.
		descriptor.validate();

		return descriptor;
	}

	/**
	 * For "Rsi" this yields "com.veldefen.atas.framework.markets.studies.rsi."; only the package
	 * segment is lower-cased, and Locale.ROOT keeps that mapping independent of the default
	 * locale.
	 */
	private String getPackagePrefix(String studyName) {
		StringBuilder buff = new StringBuilder(StudiesRepository.class
				.getPackage().getName()).append(".studies.");
		buff.append(studyName.toLowerCase(Locale.ROOT)).append('.');
		return buff.toString();
	}

	/**
	 * The code inside the settings' own properties selects the descriptor; an unknown code throws
	 * instead of returning null.
	 */
	public StudyData getStudy(StudyDataSettings settings)
			throws MarketDataException {
		StudyDescriptor descriptor = studyDescriptors.get(settings
				.getProperties().getStudyCode());

		if (descriptor == null) {
			throw new MarketDataException("Unsupported study: "
					+ settings.getProperties().getStudyCode());
		}

		return descriptor.getStudyData(settings);
	}

	/**
	 * Scans only fields declared directly on StudyAlgorithm whose type is StudyAlgorithm or a
	 * subtype; get(null) fails for non-static or inaccessible fields, and that failure is logged
	 * like the other checks. A field named RSI must hold an algorithm whose getCode() is "RSI".
	 */
	private void loadAlgorithms() {
		Field[] flds = StudyAlgorithm.class.getDeclaredFields();
		for (Field fld : flds) {
			if (StudyAlgorithm.class.isAssignableFrom(fld.getType())) {
				try {
					Object inst = fld.get(null);
					if (inst == null) {
						throw new Exception("No instance assigned");
					}
					StudyAlgorithm algo = (StudyAlgorithm) inst;
					if (!algo.getCode().equals(fld.getName())) {
						throw new Exception(
								"Algo code doesn't match field name");
					}
					studyAlgorithms.put(algo.getCode(), algo);
				} catch (Exception e) {
					logger.warn(
							"Fail to load study algritm <" + fld.getName()
									+ ">", e);
				}
			}
		}
	}

	/**
	 * The resource path swaps dots for slashes, giving
	 * com/veldefen/atas/framework/markets/StudiesRepository.txt; it is read with the platform
	 * default charset, and each line is used untrimmed, so a blank line or trailing space becomes
	 * a failed lookup that is logged.
	 */
	private void loadDescriptors() {
		InputStream is = null;
		try {
			is = StudiesRepository.class.getClassLoader().getResourceAsStream(
					StudiesRepository.class.getName().replaceAll("\\.", "/")
							+ ".txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = br.readLine()) != null) {

				try {
					StudyDescriptor descriptor = loadStudy(
							getPackagePrefix(line), line);

					// On a code collision the earlier descriptor stays and this one is rejected
					// through the catch below.
					StudyDescriptor old = studyDescriptors.putIfAbsent(
							descriptor.studyCode, descriptor);
					if (old != null) {
						throw new MarketDataException("A study with code "
								+ descriptor.studyCode
								+ " already loaded <"
								+ old.studyDataClass.getCanonicalName() + ">");
					}
				} catch (MarketDataException e) {
					logger.warn("Fail to load study class <"
							+ getPackagePrefix(line) + line + ">", e);
					// A failure drops only this line's study; reading continues with the next
					// line.
					continue;
				}
			}
		} catch (IOException x) {
			logger.error("Error in loading base studies into repository", x);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException x) {
					// ignore
				}
			}

		}
	}

	/**
	 * getField finds only public fields, inherited ones included; get(null) on an instance field
	 * throws and is wrapped like a missing or non-String value.
	 */
	private String readStudyCode(Class studyPropertyClass)
			throws MarketDataException {
		try {
			Field field = studyPropertyClass.getField("STUDY_CODE");
			Object v = field.get(null);
			if (v == null || !String.class.isInstance(v)) {
				throw new Exception("Incorrect study code in "
						+ studyPropertyClass.getName());
			}
			return (String) v;
		} catch (Exception e) {
			throw new MarketDataException("The class <"
					+ studyPropertyClass.getCanonicalName()
					+ "> doesn't have a valid static field STUDY_CODE()", e);
		}

	}

	/**
	 * Builds a fresh property per descriptor through its factory; descriptors whose factory fails
	 * are silently left out, and order follows the map's unspecified iteration order.
	 */
	public List<StudyProperty> getAvailableStudiesProperties() {
		Collection<StudyDescriptor> descriptors = this.studyDescriptors
				.values();

		List<StudyProperty> list = new LinkedList<StudyProperty>();

		for (StudyDescriptor d : descriptors) {
			StudyProperty property = getStudyProperty(d.studyCode);
			if (property != null) {
				list.add(property);
			}
		}
		return list;
	}

	public int getSourceMinumumPoints(String studyCode,
			Map<String, Object> parameters) {
		return 1;
	}

	/**
	 * Returns null for an unknown code.
	 */
	public StudyAlgorithm getStudyAlgorithm(String algorithmCode) {
		return studyAlgorithms.get(algorithmCode);
	}

	/**
	 * Unlike getStudy and getStudySettings, this and the other class getters return null for an
	 * unknown code rather than throwing.
	 */
	public Class<?> getStudyDataClass(String studyCode) {
		StudyDescriptor descriptor = studyDescriptors.get(studyCode);

		if (descriptor == null) {
			return null;
		}

		return descriptor.studyDataClass;
	}

	public StudyProperty getStudyProperty(String studyCode) {
		StudyDescriptor descriptor = studyDescriptors.get(studyCode);

		if (descriptor == null) {
			return null;
		}
		return descriptor.createStudyProperty();
	}

	public Class<?> getStudyPropertyClass(String studyCode) {
		StudyDescriptor descriptor = studyDescriptors.get(studyCode);

		if (descriptor == null) {
			return null;
		}
		return descriptor.propertyClass;
	}

	/**
	 * Both maps go unchanged to the settings class's getInstance(Map, Map); any failure inside it
	 * surfaces as MarketDataException.
	 */
	public StudyDataSettings getStudySettings(String studyCode,
			Map<String, Object> parameters, Map<String, DoubleSeries> sources)
			throws MarketDataException {
		StudyDescriptor descriptor = studyDescriptors.get(studyCode);

		if (descriptor == null) {
			throw new MarketDataException("Unsupported study: " + studyCode);
		}

		return descriptor.createStudySettings(parameters, sources);

	}

	public Class<?> getStudySettingsClass(String studyCode) {
		StudyDescriptor descriptor = studyDescriptors.get(studyCode);

		if (descriptor == null) {
			return null;
		}
		return descriptor.settingsClass;
	}

	/**
	 * getMethod sees public methods only, inherited ones included; the return type must be clazz
	 * itself or a subclass.
	 */
	private Method findInstanceMethod(Class clazz, Class settingsClass)
			throws MarketDataException {
		try {
			Method m = clazz.getMethod("getInstance", settingsClass);

			if (!clazz.isAssignableFrom(m.getReturnType())) {
				throw new Exception("Return type of method is not assignable to "
						+ clazz.getName());
			}
			return m;
		} catch (Exception e) {
			throw new MarketDataException("The class <"
					+ clazz.getCanonicalName()
					+ "> doesn't have a valid static method getInstance()", e);
		}

	}

	/**
	 * Same return-type rule as findInstanceMethod, for the property class's no-argument factory.
	 */
	private Method findNoArgInstanceMethod(Class clazz)
			throws MarketDataException {
		try {
			Method m = clazz.getMethod("getInstance");

			if (!clazz.isAssignableFrom(m.getReturnType())) {
				throw new Exception("Return type of method is not assignable to "
						+ clazz.getName());
			}
			return m;
		} catch (Exception e) {
			throw new MarketDataException("The class <"
					+ clazz.getCanonicalName()
					+ "> doesn't have a valid static method getInstance()", e);
		}

	}

	/**
	 * Besides the raw (Map, Map) signature, checks generic arguments: the first must be
	 * Map<String, X>, the second Map<String, S> with S a DoubleSeries subtype. A raw Map fails the
	 * ParameterizedType test, and a wildcard or type variable argument fails the cast to Class;
	 * both are reported as an invalid getInstance.
	 */
	private Method findSettingsMethod(Class clazz) throws MarketDataException {
		try {
			Method m = clazz.getMethod("getInstance", Map.class, Map.class);

			if (!clazz.isAssignableFrom(m.getReturnType())) {
				throw new Exception("Return type of method is not assignable to "
						+ clazz.getName());
			}

			// Holds exactly two entries, because getMethod matched two Map parameters.
			Type[] pt = m.getGenericParameterTypes();
			Type t = pt[0];

			if (!ParameterizedType.class.isAssignableFrom(t.getClass())) {
				throw new Exception(
						"First parameter shall be assignable to Map<String, Object>");
			}

			if (!String.class.isAssignableFrom((Class<?>) ((ParameterizedType) t)
					.getActualTypeArguments()[0])) {
				throw new Exception(
						"First parameter shall be assignable to Map<String, Object>");
			}

			if (!Object.class.isAssignableFrom((Class<?>) ((ParameterizedType) t)
					.getActualTypeArguments()[1])) {
				throw new Exception(
						"First parameter shall be assignable to Map<String, Object>");
			}

			t = pt[1];

			if (!ParameterizedType.class.isAssignableFrom(t.getClass())) {
				throw new Exception(
						"Second parameter shall be assignable to Map<String, ReadableStudySeries>");
			}

			if (!String.class
					.isAssignableFrom((Class<?>) ((ParameterizedType) t)
							.getActualTypeArguments()[0])) {
				throw new Exception(
						"Second parameter shall be assignable to Map<String, ReadableStudySeries>");
			}

			if (!DoubleSeries.class
					.isAssignableFrom((Class<?>) ((ParameterizedType) t)
							.getActualTypeArguments()[1])) {
				throw new Exception(
						"Second parameter shall be assignable to Map<String, ReadableStudySeries>");
			}

			return m;
		} catch (Exception e) {
			throw new MarketDataException("The class <"
					+ clazz.getCanonicalName()
					+ "> doesn't have a valid static method getInstance()", e);
		}

	}

	/**
	 * Filled field by field in loadStudy before validate runs; the cached Methods are invoked with
	 * a null target, so the factories are used as static methods.
	 */
	class StudyDescriptor {

		String studyCode;
		Class studyDataClass;
		Class propertyClass;
		Class settingsClass;

		Method dataMethod;
		Method propertyMethod;
		Method settingsMethod;

		/**
		 * "period" becomes "Period"; only the first character changes, and an empty string is
		 * returned as is.
		 */
		private String capitalize(String s) {
			if (s.length() == 0) {
				return s;
			}

			StringBuilder buff = new StringBuilder();
			buff.append(Character.toUpperCase(s.charAt(0)));
			for (int i = 1; i < s.length(); ++i) {
				buff.append(s.charAt(i));
			}
			return buff.toString();
		}

		/**
		 * Failures inside the factory arrive wrapped by invoke and are rewrapped with the study
		 * code.
		 */
		StudyData getStudyData(StudyDataSettings settings)
				throws MarketDataException {
			try {
				return (StudyData) dataMethod.invoke(null, settings);
			} catch (Exception e) {
				throw new MarketDataException(
						"Fail to get study data for study with code: "
								+ settings.getProperties().getStudyCode(), e);
			}
		}

		/**
		 * Returns null on any failure instead of throwing; validate and
		 * getAvailableStudiesProperties both test for that null.
		 */
		StudyProperty createStudyProperty() {
			try {
				return (StudyProperty) propertyMethod.invoke(null, EMPTY_ARGS);
			} catch (Exception e) {
				return null;
			}
		}

		StudyDataSettings createStudySettings(Map parameters, Map inputSeries)
				throws MarketDataException {
			try {
				return (StudyDataSettings) settingsMethod.invoke(null,
						parameters, inputSeries);
			} catch (Exception e) {
				throw new MarketDataException(
						"Fail to get settings for the study with code: "
								+ studyCode, e);
			}
		}

		/**
		 * Matches by name only, ignoring arity and return type, over the public methods including
		 * inherited ones; a parameter with code "period" needs getPeriod on the settings class.
		 */
		void validateParameters(StudyParameterProperty[] parameters)
				throws MarketDataException {

			Method[] methods = settingsClass.getMethods();

			for (StudyParameterProperty p : parameters) {
				boolean found = false;
				String methodName = "get" + capitalize(p.getCode());

				for (int i = 0; i < methods.length; ++i) {
					if (methods[i].getName().equals(methodName)) {
						found = true;
						break;
					}
				}

				if (!found) {
					throw new MarketDataException("No input parameter method: "
							+ methodName);
				}

			}
		}

		/**
		 * An input series with code "close" needs getSourceClose on the settings class.
		 */
		void validateInputSeries(StudySeriesProperty[] inputSeries)
				throws MarketDataException {
			Method[] methods = settingsClass.getMethods();

			for (StudySeriesProperty p : inputSeries) {
				boolean found = false;
				String methodName = "getSource" + capitalize(p.getCode());

				for (int i = 0; i < methods.length; ++i) {
					if (methods[i].getName().equals(methodName)) {
						found = true;
						break;
					}
				}

				if (!found) {
					throw new MarketDataException("No input series method: "
							+ methodName);
				}

			}
		}

		/**
		 * Output getters are looked up on the study data class, not on settings: code "value"
		 * needs getValue.
		 */
		void validateOutputSeries(StudySeriesProperty[] outputSeries)
				throws MarketDataException {
			Method[] methods = studyDataClass.getMethods();

			for (StudySeriesProperty p : outputSeries) {
				boolean found = false;
				String methodName = "get" + capitalize(p.getCode());

				for (int i = 0; i < methods.length; ++i) {
					if (methods[i].getName().equals(methodName)) {
						found = true;
						break;
					}
				}

				if (!found) {
					throw new MarketDataException("No output series method: "
							+ methodName);
				}

			}
		}

		/**
		 * Checks run in order (parameters, input series, output series), and the first missing
		 * getter aborts loading of this study.
		 */
		void validate() throws MarketDataException {
			StudyProperty property = createStudyProperty();
			if (property == null) {
				throw new MarketDataException("Fail to create study property for study with code: "
						+ studyCode);
			}

			validateParameters(property.getParametersProperties());
			validateInputSeries(property.getInputSeriesProperties());
			validateOutputSeries(property.getOutputSeriesProperties());
		}
	}
}
