/*
 * Models a course: a registered entity holding a name-ordered set of its lectures and an enrolment
 * total. Constructors register each instance in the static all set; Lecture constructors feed
 * addLecture, and Lecture.incrEnrolment feeds the total.
 */
package examSchedule;

import examSchedule.parser.Entity;

import java.util.Iterator;
import java.util.TreeSet;

public class Course extends Entity {

	static public TreeSet<Course> all = reset();
	/**
	 * Also stores the new set in all, so the static initializer and later callers of reset share
	 * one instance.
	 */
	static public TreeSet<Course> reset() {
		return all = new TreeSet<Course>() { 
			public String toString() {
						StringBuffer s = new StringBuffer();
						for(Course p : this)
							s.append(p.toString());
						return s.toString(); } 
		};
	}
	public Course(String name) {
		super(name);
		all.add(this);
	}
	public Course(Course e) {
		super(e);
		all.add(this);
	}
	
	protected int enrolment = 0;
	protected  TreeSet<Lecture> lectures = new TreeSet<Lecture>() {
		public String toString() {
			StringBuffer s = new StringBuffer();
			for(Lecture p : this)
				s.append(p.toString());
			return s.toString(); } 
	};
	/**
	 * Rejects a lecture whose own course differs and reports it through the environment; a lecture
	 * comparing equal to one already held is silently not added.
	 */
	public void addLecture(Lecture lec) { 
		if (lec.getCourse().equals(this))
			lectures.add(lec);
		else
			Environment.get().errorWithPredicate("Can't add a lecture to this course that doesn't match the lecture's course: "+lec.getCourse());
	}
	public boolean hasLecture(Lecture lec) { return lectures.contains(lec); }
	public boolean hasLecture(String lec) { if (getLecture(lec) != null) return true; else return false; }
	/**
	 * Linear scan by name; returns the first match, or null when none matches.
	 */
	public Lecture getLecture(String lec) { 
		Iterator<Lecture> iterator = lectures.iterator();
		Lecture l;
		while (iterator.hasNext()) {
			l = iterator.next();
			if (l.getName().equals(lec)) return l;
		}
		return null; 
	}
	
	public void	incrEnrolment()        { enrolment++; }
	public  int	getEnrolment() { return enrolment; }

	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("course(").append(getName()).append(")"+FIELD_TERMINATOR);

		for(Lecture l : lectures)
			s.append(l.toString());

		s.append(OBJECT_TERMINATOR);
		return s.toString();
	}

}
