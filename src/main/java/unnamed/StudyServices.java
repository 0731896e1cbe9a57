/*
 * Holds three shared service objects in static fields that install sets together; each getter
 * returns whatever the last install stored, and null before any install has run.
 */
package unnamed;

public abstract class StudyServices {
	public static DataRepository repository;
	public static StringProvider strings;
	public static NameResolver formatter;

	public static void install(DataRepository dataRepository,
	StringProvider stringProvider,NameResolver nameResolver){
		strings = stringProvider;
		repository = dataRepository;
		formatter = nameResolver;
	}

	public static NameResolver getFormatter(){
		return formatter;
	}

	public static StringProvider getStrings(){
		return strings;
	}
	public static DataRepository getRepository(){
		return repository;
	}
}
