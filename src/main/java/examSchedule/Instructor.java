/*
 * Models an instructor that keeps a set of its lectures and a set of preferred (student, course)
 * pairs. addLecture and Lecture.setInstructor call each other to keep both sides of the link in
 * step; toString emits only the instructor fact.
 */
package examSchedule;

import examSchedule.parser.Entity;
import examSchedule.parser.Pair;

import java.util.TreeSet;

public class Instructor extends Entity {

	static public TreeSet<Instructor> all = reset();
	static public TreeSet<Instructor> reset() {
		return all = new TreeSet<Instructor>() { 
			public String toString() {
						StringBuffer s = new StringBuffer();
						for(Instructor p : this)
							s.append(p.toString());
						return s.toString(); } 
		};
	}
	public Instructor(String name) {
		super(name);
		all.add(this);
	}
	public Instructor(Entity e) {
		super(e);
		all.add(this);
	}

	
	protected  TreeSet<Lecture> lectures = new TreeSet<Lecture>() {
		public String toString() {
			StringBuffer s = new StringBuffer();
			for(Lecture p : this)
				s.append(p.toString());
			return s.toString(); } 
	};
	/**
	 * Adding to the set first means the reciprocal setInstructor call finds hasLecture true and
	 * stops, so the two calls end after one round.
	 */
	public void addLecture(Lecture lec) { 
		lectures.add(lec); 
		Instructor i = lec.getInstructor();
		if (i == null || !i.equals(this))
			lec.setInstructor(this);
	}
	/**
	 * A null lecture yields false instead of reaching TreeSet.contains.
	 */
	public boolean hasLecture(Lecture lec) { return lec==null?false:lectures.contains(lec); }	

	protected  TreeSet< Pair<Student,Course> > preferedTAs = new TreeSet< Pair<Student,Course> >() {
		public String toString() {
			StringBuffer s = new StringBuffer();
			// getName here resolves to the enclosing instructor, so each line reads
			// prefers(instructor,student,course).
			for(Pair<Student,Course> p : this) 
				s.append("prefers(").append(getName()).append(",").append(p.getKey().getName()).append(",").append(p.getValue().getName()).append(")").append(FIELD_TERMINATOR);
			return s.toString(); } 
	};
	public void addpreferedTA(Student student, Course course) { 
		preferedTAs.add( new Pair<Student,Course>(student,course) ); 
	}
	public boolean hasPreferedTA(Student student, Course course) { return preferedTAs.contains(new Pair<Student,Course>(student,course)); }

	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("instructor(").append(getName()).append(")"+FIELD_TERMINATOR);
		
		return s.toString();
	}

}
