/*
 * Keeps a shared registry of students and, for each student, the set of lectures they write exams
 * for, which the solution reads for S1, S4 and S5. Enrolling raises the lecture's enrolment count
 * and is refused for a second lecture of the same course. toString writes the student and enrolled
 * predicates back out.
 */
package examSchedule;

import examSchedule.parser.Entity;

import java.util.TreeSet;

public class Student extends Entity {
  public static TreeSet<Student> all = reset();
  /**
   * Replaces the registry with a fresh empty set; students created earlier are not in it.
   */
  public static TreeSet<Student> reset() {
    return all = new TreeSet<Student>() {
      public String toString() {
        StringBuffer s = new StringBuffer();
        for (Student p : this)
          s.append(p.toString());
        return s.toString();
      }
    };
  }

  public Student(String name) {
    super(name);
    all.add(this);
  }
  protected TreeSet<Lecture> takingCourses = new TreeSet<Lecture>() {
    public String toString() {
      StringBuffer s = new StringBuffer();
      for (Lecture p : this)
        s.append(p.toString());
      return s.toString();
    }  
  };
  public void addEnrolled(Lecture lec) {
    // A second lecture of a course already taken is reported and dropped, without being added or
    // raising its enrolment.
    for (Lecture l : takingCourses)
      if (l.course.equals(lec.course)) {
        Environment.error("Student.addEnrolled: " 
    		                  + this.getName() + " already taking course " 
    		                  + lec.getName());
        return;
      }
    takingCourses.add(lec);
    lec.incrEnrolment();
  }
  public boolean hasEnrolled(Lecture lec) {
    return takingCourses.contains(lec);      
  }
  
  public String toString() {
    StringBuffer s = new StringBuffer();
    s.append("student(").append(getName()).append(")").append(FIELD_TERMINATOR);
    s.append(toStringDetails())
    .append(OBJECT_TERMINATOR);
    return s.toString();
  }
  public String toStringDetails() {
    StringBuffer s = new StringBuffer();
    for (Lecture l : takingCourses)
      s.append("enrolled(").append(getName())
       .append(",").append(l.getCourse().getName())
       .append(",").append(l.getName()).append(")").append(FIELD_TERMINATOR);
    return s.toString();
  }

}
