package examSchedule.parser;

/**
 * A solution as the program reports it: solved (complete, with no hard constraint broken) and
 * its goodness (the soft constraints' penalties).
 */
public interface SolutionInterface {
	public boolean isSolved();
	/**
	 * Penalties count negative; the tests expect -100 for the small solution.
	 */
	public int getGoodness();
}
