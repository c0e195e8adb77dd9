package examSchedule.searchSolution;

import examSchedule.Environment;
import examSchedule.Lecture;
import examSchedule.Session;
import examSchedule.Solution;

/**
 * A generic solution representation giving the basics of a general tree
 * search, with heuristics delegated to a family of subclasses.
 *
 * The solution at each node in the tree is the partial assignment
 * of lectures to sessions leading to that node.
 */
public abstract class TreeSearchSolution extends Solution {

    /**
     * Flag indicating that this node has no valid solutions below
     * it.
     */
    boolean invalidated = false;

    /**
     * The parent node in the search tree; null at the root.
     */
    TreeSearchSolution parent = null;
    Lecture newLecture = null;
    Session newSession = null;

    /**
     * The control parameters to this search.
     */
    Control control = null;
    
    int level; // depth of tree search at this node 
    static int instanceCount = 0;
    static int solvedCount = 0;
    static int unsolvedCount = 0;
    static int badInternalCount = 0;
    static long startTime = 0;
    long time = 0;
    public static long maxTime = 0;
    
    public static Solution.Verbosity searchVerbosity = Solution.Verbosity.SUMMARY;

    /**
     * A null lecture or session adds no assignment, as for a root node copying only the parent's
     * map.
     */
    public TreeSearchSolution(TreeSearchSolution parent, Lecture p, Session r, Control c) {
      super(parent);
      this.parent = parent;
      if ((p != null) && (r != null)) {
    	map.add(new maplet(p,r));
        invalidateCache();
      }
      newLecture = p;
      newSession = r;
      control = c;
      // The control is bound to this node so its iterator only offers lectures this node has not
      // assigned yet.
      control.setSolution(this);
      level = (parent == null? 0 : parent.level + 1);
    }
    
    /**
     * @return the heuristic value of the best solution found below
     * this node, or Integer.MIN_VALUE if none is found or the time
     * limit <CODE>maxTime</CODE> has passed.
     */
    public int search() {
      // Only the root resets and prints the shared static counters, so they cover a single whole
      // search, the root counted.
      if (parent == null) 
      	resetStats();
      instanceCount++;
      // maxTime of 0 means no limit; otherwise it is an absolute clock time in milliseconds.
      if(maxTime != 0 && System.currentTimeMillis() > maxTime) {
    	  return Integer.MIN_VALUE;
      }
      time = System.currentTimeMillis() - Environment.startTime;
    	 
      int ret;
      // A node breaking a constraint is pruned without expanding its children.
      if (hasViolations()) {
        invalidated = true;
        ret = Integer.MIN_VALUE;
      } else {
        if (searchVerbosity == Solution.Verbosity.VERBOSE) {
          System.out.println("---searching:\n"+toString());
        };
	    ret = doSearch();
      }
      if (parent == null)
    	  summarize();
      return ret;
    }

    protected abstract int doSearch();

    protected void summarize() {
        long searchTime = System.currentTimeMillis() - startTime; // the whole search, from resetStats
        System.out.println("  searched "+ instanceCount+" nodes, including "
        		+solvedCount+" solved leaves, "
        		+unsolvedCount+" unsolved leaves, "
        		+badInternalCount+" dead-end internal nodes.\n" 
        		+ "\tsearch time = " + searchTime/1000 + "." + String.format("%03d", searchTime%1000) + "s");
    }

    protected void resetStats() {
    	instanceCount = 0;
    	solvedCount = 0;
    	unsolvedCount = 0;
    	badInternalCount = 0;
    	startTime = System.currentTimeMillis();
    }
    
    protected String stats() {
    	StringBuffer buf = new StringBuffer();
    	buf.append(super.stats())
    	.append("\n// searched ")
    	.append(instanceCount)
    	.append(" nodes, including ")
    	.append(solvedCount)
    	.append(" solved leaves, ")
    	.append(unsolvedCount)
    	.append(" unsolved leaves, ")
    	.append(badInternalCount)
    	.append(" dead-end internal nodes.\n// search time = ")
    	.append(time/1000)
    	.append('.')
    	.append(String.format("%03d", time%1000))
    	.append("s");
    	return buf.toString();
    }    
}
