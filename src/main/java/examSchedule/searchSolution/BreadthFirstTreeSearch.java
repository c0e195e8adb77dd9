/*
 * Searches the tree of partial lecture-to-session assignments breadth-first. At each node it first
 * builds every child the control yields, keeps those without violations in descending goodness
 * order, and only then recurses into each child through search(). A node with a valid result below
 * it takes over its best child's map, name and time and may become the environment's current
 * solution. A node with no valid result is marked invalidated.
 */
package examSchedule.searchSolution;

import examSchedule.Environment;
import examSchedule.Lecture;
import examSchedule.Session;
import examSchedule.Solution;

import java.util.LinkedList;

public class BreadthFirstTreeSearch extends TreeSearchSolution {
    LinkedList<BreadthFirstTreeSearch> children = new LinkedList<BreadthFirstTreeSearch>();
    
    /**
     * Largest map size reached by any node, shared by all nodes and reset to 0 whenever the root
     * calls resetStats.
     */
    static int maxDepth = 0;

    public BreadthFirstTreeSearch(BreadthFirstTreeSearch parent, Lecture p, Session r, Control c) {
      super(parent,p,r,c);
    }
    
    // keeps children ordered by descending goodness
    private int insertChild(BreadthFirstTreeSearch child){
    	int util = child.getGoodness();
    	int i = 0;
    	for (BreadthFirstTreeSearch c:children) {
    		if (util > c.getGoodness()){
    			break;
    		};
    		i++;
    	}
    	children.add(i,child);
    	return util;
    }
    
    protected int doSearch() {
      if (map.size() > maxDepth) {
    	maxDepth = map.size();
      };
      
      //  create and add the valid children
      
      int maxUtil = Integer.MIN_VALUE;
      BreadthFirstTreeSearch bestChild = null;
      Environment env = Environment.get();
      int childCount = 0;
      
      for (Solution.maplet pair:control) {
    	// Each child gets its own control from newControl, and the constructor adds this pair to
    	// the child's map.
    	BreadthFirstTreeSearch child = new BreadthFirstTreeSearch(this, pair.getKey(),pair.getValue(),control.newControl());
    	if (!child.hasViolations()){
    	  childCount++;
    	  int util = insertChild(child);
          if (util > maxUtil) {
          	maxUtil = util;
          	bestChild = child;
          }
    	};
      }

      int ret = Integer.MIN_VALUE;
      if (childCount == 0) {
      // terminal branch in search tree
        if(isSolved()){
            ret = getGoodness();
            solvedCount++;
        } else {
        // dead end unsolved
	      ret = Integer.MIN_VALUE;
	      unsolvedCount++;
        };
      } else {
	    if (maxUtil != Integer.MIN_VALUE) {
	      // select current optimum
	      maxUtil = Integer.MIN_VALUE;

	      // children computed. 
	      // now search the valid children for the optimal child
	      for (BreadthFirstTreeSearch child:children) {
	    	// Every child is searched fully, in descending goodness order, before the best is
	    	// chosen; the maxUtil taken from goodness in the first loop is discarded here.
	    	int util = child.search();
            if (util > maxUtil) {
            	maxUtil = util;
              	bestChild = child;
                };
	      }
	      
	      if (maxUtil == Integer.MIN_VALUE) {
	    	// all children invalid,
	        // Hence parent (this) is also invalid.
	        invalidated = true;
	        children = null;
	        badInternalCount++;
      	  } else {
            // inherit from bestChild
	        map = bestChild.map;
	        setName(bestChild.getName());
	        time = bestChild.time;
    	    invalidateCache();
    	    children = null;

            // only updates if the solution is better than the current one in the environment
            if (env.getCurrentSolution() == null || (maxUtil > env.getCurrentSolution().getGoodness())) {
            	env.setCurrentSolution(this);
				System.out.println("Found new best solution (utility="
						+ getGoodness() +"(" + (System.currentTimeMillis()-Environment.startTime) + "ms)" + "): \n" + toString());
			}

	      }
	    } else {	    	
	      invalidated = true;
	      children = null;
          badInternalCount++;
        }
        ret = maxUtil;      
	  }
      return ret;
	}
    
    protected void summarize() {
    	super.summarize();
    	System.out.println("\tmax depth = " + maxDepth);
    }

    protected void resetStats() {
    	super.resetStats();
    	maxDepth = 0;
    }

    protected String stats() {
    	StringBuffer buf = new StringBuffer();
    	buf.append(super.stats())
    	.append("\n// max depth = ")
    	.append(maxDepth);
    	return buf.toString();
    }
    
}
