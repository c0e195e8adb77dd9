package examSchedule.parser;

/**
 * Base of the program's main class.
 */
public class ExamSchedule {

	/**
	 * The interactive predicate prompt on env, the loop of examSchedule.Test.
	 */
	public static void commandMode(EnvironmentInterface env) {
		// The cast throws ClassCastException unless env is a PredicateReader.
		examSchedule.Test.commandMode((PredicateReader)env);
	}

}
