package examSchedule.searchSolution;

import examSchedule.Lecture;
import examSchedule.Session;

import java.util.LinkedList;

/**
 * This Control orders the lectures by the enrolment of their course.
 * Sessions for a given lecture are not ordered.
 */
public class SmartControl extends NullControl {
	
	/**
	 * Order the lectures in increasing order of course enrolment
	 * (the largest is picked first and placed at the end).
	 */
	protected LinkedList<Lecture> sortLectures(final LinkedList<Lecture> list) {
    	// Selection sort: each pass takes the highest enrolment and prepends it, so the result is
    	// ascending. For enrolments 30, 50, 10 the passes pick 50, 30, 10 and give 10, 30, 50.
    	int originalSize = list.size();
    	LinkedList<Lecture> newList = new LinkedList<Lecture>(list);
    	LinkedList<Lecture> retList = new LinkedList<Lecture>();
    	
    	while (!newList.isEmpty()) {
    		Lecture target = null;
    		int n = -1;
            for (Lecture p : newList) {
                int c = p.getCourse().getEnrolment();
                // Strict comparison keeps the first of equal enrolments, which therefore ends up
                // later in the result.
                if (c > n) {
                    target = p;
                    n = c;
                }
            }
            newList.remove(target);
            retList.addFirst(target);
            
    	}
    	assert retList.size() == originalSize;
    	return retList;
    }	
	
	/**
	 * Nothing to sort; returns a copy of the list.
	 */
	protected LinkedList<Session> sortSessions(final Lecture p, final LinkedList<Session> list) {
        // A copy is returned so the caller's list is not aliased.
        LinkedList<Session> newList = new LinkedList<Session>(list);

    	return newList;
    }
}
