package examSchedule.searchSolution;

import examSchedule.Solution;
import examSchedule.parser.SolutionInterface;

/**
 * Decides which assignments a search node tries, and in what order: iterating a control yields
 * the (lecture, session) pairs of the node's children.
 */
public abstract class Control implements Iterable<Solution.maplet> {

	/** The search node this control serves. */
	protected SolutionInterface solution = null;

	public void setSolution(SolutionInterface solution) {
		this.solution = solution;
	}

	/**
	 * A fresh control of the same class, for a child node.
	 */
	public Control newControl() {
		try {
			// Every subclass needs a public no-argument constructor, or this throws
			// IllegalStateException with the cause.
			return getClass().getConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create control " + getClass().getName(), e);
		}
	}

}
