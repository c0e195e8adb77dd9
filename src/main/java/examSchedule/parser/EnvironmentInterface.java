package examSchedule.parser;

/**
 * What ExamSchedule.main asks of the problem's environment.
 */
public interface EnvironmentInterface {
	public int fromFile(String fileName);
	public SolutionInterface getCurrentSolution();
	public void setCurrentSolution(SolutionInterface currentSolution);
	/**
	 * The a_ prefix lets a PredicateReader dispatch search(id, id, int) here.
	 */
	public void a_search(String search, String control, Long maxTime);
}
