/*
 * Searches the same assignment tree depth-first: each child the control yields is built and
 * searched to the end before the next one, and the search gives up with Integer.MIN_VALUE once
 * maxTime passes. A solved leaf becomes the environment's current solution when it is strictly
 * better. An internal node with a valid result adopts its best child's map, name and time. One
 * progress character is printed per node outcome.
 */
package examSchedule.searchSolution;

import examSchedule.Environment;
import examSchedule.Lecture;
import examSchedule.Session;
import examSchedule.Solution;

import java.util.TreeSet;

public class DepthFirstTreeSearch extends TreeSearchSolution {

	/**
	 * Shadows the inherited level; it is set from the constructor argument, and children get
	 * level+1.
	 */
	int level = 0; // depth of tree search at this node 
    static int maxLevel;
    TreeSet<DepthFirstTreeSearch> children = new TreeSet<DepthFirstTreeSearch>();
    
    public DepthFirstTreeSearch(DepthFirstTreeSearch parent, Lecture p, Session r, Control c) {
    	this(parent, p, r, c, 0);
    }
  
    public DepthFirstTreeSearch(DepthFirstTreeSearch parent, Lecture p, Session r, Control c, int level) {
      super(parent,p,r,c);
      this.level = level;
      // Building a level-0 node, as the four-argument constructor does, resets the shared
      // maxLevel.
      if (level == 0) {
        maxLevel = 0;
      }
    }

    protected int doSearch() {
      
      // select current optimum
      int maxUtil = Integer.MIN_VALUE;
      DepthFirstTreeSearch bestChild = null;
      Environment env = Environment.get();
      int childCount = 0;
      
      //  create, add and search each child in turn
      
      for (Solution.maplet pair:control) {
    	  // Checked before each child; returning here skips adopting any result from children
    	  // already searched.
    	  if(maxTime != 0 && System.currentTimeMillis() > maxTime) {
    		  return Integer.MIN_VALUE;
    	  }
    	childCount++;
  		DepthFirstTreeSearch child = new DepthFirstTreeSearch(this, pair.getKey(),pair.getValue(),control.newControl(),level+1);
	    children.add(child);
	    int util = child.search();
        if (util > maxUtil) {
        	maxUtil = util;
        	bestChild = child;
          }; 	
      }
      
      int ret = Integer.MIN_VALUE;
      if (childCount == 0) {
        // terminal branch in search tree
        if(isSolved()){
        	System.out.print("!");
              ret = getGoodness();
              solvedCount++;
              if (env.getCurrentSolution() == null || (ret > env.getCurrentSolution().getGoodness())) {     
        		  env.setCurrentSolution(this);
                  System.out.println("Found new best solution (utility="
                      + getGoodness() +"(" + (System.currentTimeMillis()-Environment.startTime) + "ms)" + "): \n" + toString());
                }
        } else {
          // dead end unsolved
          ret = Integer.MIN_VALUE;
          System.out.print(".");
          unsolvedCount++;
        }
      } else {
    	if (maxUtil == Integer.MIN_VALUE) {
    	    // all children invalid,
    	    // Hence parent (this) is also invalid.
    		System.out.print("-");
    		invalidated = true;
    		children = null;
    		badInternalCount++;
    		// maxLevel only grows at dead-end internal nodes, so it records the deepest such node.
    		if (level > maxLevel) {
    			maxLevel = level;
    		}
    	} else {
    		System.out.print("?");
    		map = bestChild.map;
    		setName(bestChild.getName());
            time = bestChild.time;
            invalidateCache();
    		children = null;
        }
    	ret = maxUtil;
      }
        return ret;
	}

}
