/*
 * Models one lecture of a course, with exam length, instructor and enrolment. Every constructor
 * sets the course before adding the lecture to the course's set and to the static all set, because
 * ordering through Presentation.compareTo reads getCourse().
 */
package examSchedule;

import java.util.TreeSet;

public class Lecture extends Presentation {

	static public TreeSet<Lecture> all = reset();
	static public TreeSet<Lecture> reset() {
		return all = new TreeSet<Lecture>() { 
		public String toString() {
					StringBuffer s = new StringBuffer();
					for(Lecture p : this)
						s.append(p.toString());
					return s.toString(); } 
		};
	}
	public Lecture(String name, Course course) { 
		super(name);
		this.course = course;
		this.course.addLecture(this);
		all.add(this);
	}
	public Lecture(String course, String lecName) throws Exception { 
		super(lecName);
		this.course = Environment.getCourse(true, course);  
        if (course == null) throw new Exception("Can't resolve Course");
		this.course.addLecture(this);
		all.add(this);
	}
	public Lecture(Lecture e) { 
		super(e);
		this.course = e.getCourse();
		this.course.addLecture(this);
		all.add(this);
	}

	protected Course course;
	protected int enrolment = 0;
	public  Course	getCourse()             { return course; }
	public  void	setCourse(Course course) { this.course = course; }
	
	protected int	   examLength;
	public  int	getExamLength()           { return examLength; }
	public  void	setexamLength(int hours) { this.examLength=hours; }
	
	protected	Instructor	instructor;
	public  Instructor	getInstructor()     { return instructor; }
	/**
	 * The field is set before the reciprocal check, so Instructor.addLecture sees this instructor
	 * already assigned and does not call back here.
	 */
	public  void		setInstructor(Instructor instructor) {
		this.instructor = instructor;
		if (! instructor.hasLecture(this))
			instructor.addLecture(this);
	}
	
	/**
	 * Also counts toward the owning course, so each call raises both counts by one.
	 */
	public void	incrEnrolment()        { enrolment++; course.incrEnrolment();	}
	public  int	getEnrolment() { return enrolment; }

	/**
	 * Emits lecture, optional instructs and examLength facts, each ended by FIELD_TERMINATOR;
	 * course C1, lecture L1, length 3 gives lecture(C1,L1) then examLength(C1,L1,3). No object
	 * terminator is added, since Course appends one after its lectures.
	 */
	public String		toString() {
		StringBuffer s = new StringBuffer();
		s.append("lecture(").append(getCourse().getName()).append(",").append(getName()).append(")"+FIELD_TERMINATOR);
		
		if(getInstructor()!=null) // a lecture may not have an instructor assigned yet
			s.append("instructs(").append(getInstructor().getName()).append(",").append(getCourse().getName()).append(",").append(getName()).append(")"+FIELD_TERMINATOR);
		
		s.append("examLength(").append(getCourse().getName()).append(",").append(getName()).append(",").append(getExamLength()).append(")"+FIELD_TERMINATOR);
		return s.toString();
	}

}
