package examSchedule.searchSolution;

import examSchedule.Lecture;
import examSchedule.Session;
import examSchedule.Solution;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A default Control which prescribes no sort order on lectures or sessions.
 * Unassigned lectures are iterated over in the order of Lecture.all,
 * sessions in the order of Session.all.
 */
public class NullControl extends Control {
    /**
     * Yields every (unassigned lecture, session) pair: all sessions for the first lecture, then
     * all for the next, in the order set by the sort hooks.
     */
    class ControlIterator implements Iterator<Solution.maplet> {
    	LinkedList<Lecture> keyList;
    	LinkedList<Session> valueList;
    	Iterator<Lecture> lectureIterator;
    	Iterator<Session> sessionIterator;
    	Lecture curLecture = null;

    	ControlIterator() {
    		keyList = new LinkedList<Lecture>(); 
    		for (Lecture p: Lecture.all) {
    			// With no solution set, every lecture counts as unassigned.
    			if (NullControl.this.solution==null || !((Solution) NullControl.this.solution).containsLecture(p)) {
    				keyList.add(p);
    			}
    		}
    		keyList = sortLectures(keyList);
    		lectureIterator = keyList.iterator();
    		curLecture = lectureIterator.hasNext()? lectureIterator.next():null;

    		valueList = new LinkedList<Session>(); 
    		for (Session r: Session.all) {
    			valueList.add(r);
    		}
    		// The session list is sorted afresh for each lecture, so sortSessions may depend on
    		// the lecture.
    		sessionIterator = curLecture==null? valueList.iterator() 
                             : sortSessions(curLecture,valueList).iterator();
    	}

    	public boolean hasNext() {
    		// An empty key list means all lectures are assigned, so there are no pairs and the
    		// node becomes a leaf.
    		if (!keyList.isEmpty() && (lectureIterator.hasNext() || sessionIterator.hasNext())){
    			return true;
    		} else {
    			return false;
    		}
    	}

    	public Solution.maplet next() {
    		if (curLecture == null) {
    			return null;
    		} else if (sessionIterator.hasNext()) {
    			return new Solution.maplet(curLecture, sessionIterator.next());
    		} else if (lectureIterator.hasNext()) {
    			curLecture = lectureIterator.next();
    			sessionIterator = sortSessions(curLecture,valueList).iterator();
    			// Recursion returns the first session of the new lecture; it is one level deep
    			// unless a sorted session list is empty.
    			return next();
    		} else {
    			assert false;
    			return null;  // unreachable
    		}
    	}

    	public void remove() {
    		throw new UnsupportedOperationException("remove() not supported for Control.ControlIterator");
    	}
    }

    /** 
     * Override this method to sort the order in which lectures are processed.
     * @param list The lectures not yet assigned.
     * @return The lectures in processing order.
     */
    protected LinkedList<Lecture> sortLectures(final LinkedList<Lecture> list) {
    	return list;
    }
    
    /**
     * Override this method to sort the order in which sessions are tried for a lecture.
     * @param p the lecture being assigned
     * @param list The list of sessions available.
     * @return The sessions in processing order.
     */
    protected LinkedList<Session> sortSessions(final Lecture p, final LinkedList<Session> list) {
    	return list;
    }
    
    public Iterator<Solution.maplet> iterator() { 
    	return new ControlIterator();
    };
}
