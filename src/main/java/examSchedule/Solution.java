/*
 * Holds one candidate exam timetable as a set of lecture-to-session pairs, starts it from the
 * environment's fixed assignments, checks it against hard constraints H1 to H4 and scores it
 * against soft constraints S1 to S7. The check results and the score are cached per solution and
 * stamped with the static environment version, so calling updateEnv makes every solution recompute
 * on its next query. Penalties go through incrGoodness and messages go through output, and both
 * follow the shared verbosity. stats and toString read the cached results, which runs the checks
 * when they are stale.
 */
package examSchedule;

import examSchedule.parser.Pair;
import examSchedule.parser.PredicateReader;
import examSchedule.parser.SolutionInterface;

import java.io.BufferedReader;
import java.util.TreeSet;

public class Solution extends PredicateReader
    implements SolutionInterface {

  /**
   * Lecture-to-session pairs; toString joins each pair's predicate form.
   */
  protected TreeSet<maplet> map = new TreeSet<maplet>() {
    public String toString() {
      StringBuffer s = new StringBuffer();
      for (maplet p : this)
        s.append(p.toString());
      return s.toString();
    }
  };
  /**
   * Every solution made by the no-argument constructor, or by the two constructors that call it,
   * is added here; copies are not.
   */
  protected static TreeSet<Solution> all = new TreeSet<Solution>();
  /**
   * Shared name counter, so the first solution is solution#0 and the next is solution#1.
   */
  protected static int nameIndex = 0;
  protected boolean solved = false;
  /**
   * Sum of applied penalties; every penalty is negative, so 0 is the best score.
   */
  protected int goodness = 0;
  /**
   * Tally indexed by constraint number: [n][0] holds that constraint's penalty and [n][1] how
   * often it was applied; it stays null until the first penalty of a calculation.
   */
  private int[][] summary = null;
  protected boolean complete = false;
  protected boolean violations = true;
  
  /**
   * Bumped by updateEnv; each solution compares its own stamps below with this value to tell
   * whether its cached results predate an environment change.
   */
  protected static int envVersion = 1;
  protected int myEnvVersionCalc = 0;
  protected int myEnvVersionViol = 0;
  /**
   * Both caches start invalid, so the first query on a new or copied solution runs the checks.
   */
  protected boolean validCalcCache = false;
  protected boolean validViolCache = false;

  public static enum Verbosity {VERBOSE, SUMMARY, SILENT}
  
  /**
   * Shared by all solutions: VERBOSE prints every step, SUMMARY tallies penalties without per-step
   * messages, SILENT prints nothing.
   */
  public static Verbosity verbosity = Verbosity.VERBOSE;
  
  public static void updateEnv() {
   envVersion++;
  }
  
  /**
   * The name is taken from the shared counter before the solution registers itself, and the fixed
   * assignments are copied in, so every new solution starts with them.
   */
  public Solution() {
    super("solution#" + (nameIndex++));
    all.add(this);
    if (Environment.get().getFixedAssigments() != null)
      map.addAll(Environment.get().getFixedAssigments());
  }
  /**
   * Fixed assignments are already in the map before the stream is read.
   */
  public Solution(BufferedReader str) {
    this();
    fromStream(str);
  }
  public Solution(String filename) {
    this();
    fromFile(filename);
  }
  /**
   * The set is new but the pair objects are shared with s, so adding or removing pairs in one
   * solution leaves the other unchanged; with null it starts from the fixed assignments like the
   * no-argument constructor.
   */
  public Solution(Solution s) {
    super(s);
    setName("solution#" + (nameIndex++));
    if (s != null)
     map = new TreeSet<maplet>(s.map);
    else {
      map = new TreeSet<maplet>();
      if (Environment.get().getFixedAssigments() != null)
        map.addAll(Environment.get().getFixedAssigments());
    }
  }
  
  /**
   * A stamp older than envVersion clears the flag, so the caller recalculates.
   */
  protected boolean isCalcValid() {
    if (myEnvVersionCalc != envVersion) 
      validCalcCache = false;
    return validCalcCache;
  }
  protected boolean isViolationsValid() {
    if (myEnvVersionViol != envVersion) 
      validViolCache = false;
    return validViolCache;
  }
  
  public boolean isSolved() {
    if (!isViolationsValid()) doCheckHardConstraints();
    return solved;
  }

  public boolean isComplete() {
    if (!isViolationsValid()) doCheckHardConstraints();
    return complete;
  }
  
  public boolean hasViolations() {
    if (!isViolationsValid()) doCheckHardConstraints();
    return violations;
  }

  /**
   * The violation cache is stamped only after the checks have finished.
   */
  private void doCheckHardConstraints() {
    doCheckSolved();
    myEnvVersionViol = envVersion;
    validViolCache = true;
  }
  
  /**
   * The cache is marked valid before the score is computed because flushSummary calls stats, which
   * calls getGoodness; with the cache still invalid, doCalcGoodness would start again inside
   * itself.
   */
  protected void doCalculations() {
    myEnvVersionCalc = envVersion;
    validCalcCache = true;
    doCalcGoodness();
  }
  
  private boolean doCheckSolved() {
    if (verbosity == Verbosity.VERBOSE)
      output(getName() + " running doCheckSolved()...");
    // Violations are checked first, and '&' checks completeness too, so both the violation and
    // completeness messages are printed; solved requires no hard violations and every lecture
    // assigned.
    solved = !doCheckViolations() & doCheckComplete();
    return solved;
  }
  
  /**
   * Resets the flag and runs H2, H3 and H4 in turn; every failing rule prints a reason when
   * verbose and sets the flag, so all violations are reported, not just the first.
   */
  private boolean doCheckViolations() {
    violations = false;
    //(H2) Every lecture must be assigned at most once
    for (maplet p : map) {
      Lecture lec = p.getKey();
      // countLecture scans the whole map, so a lecture with several pairs is reported once for
      // each of its pairs.
      if (countLecture(lec) > 1) {
        outputSolve("H2: Lecture " + lec.getFullName() + 
                    " is assigned more than once");
        violations = true;
      }
    }
    //(H3) The students writing exams in a session must fit 
    //     into the capacity of the session's room
    for (Session ses : Session.all) {
      int count = 0;
      // Adds the enrolment of every lecture placed in this session, e.g. lectures of 40 and 70
      // students in a room for 100 give 110 and an H3 message.
      for (maplet p : map)
        if (p.getValue().equals(ses))
          count += p.getKey().getEnrolment();
      if (count > ses.getRoom().getCapacity()) {
       outputSolve("H3: Session " + ses.getName() + 
                   "'s room "+ses.getRoom().getName()+"'s capacity is "
                 +ses.getRoom().getCapacity()+" and has "+count+" students writing");
       violations = true;
      }
    }
    //(H4) Exam must fit within the session hours assigned
    for (maplet p : map) {
      Lecture lec = p.getKey();
      Session ses = p.getValue();
      if (lec.getExamLength() > ses.getLength()) {
       outputSolve("H4: Lecture " + lec.getFullName() + "'s required length (" 
                   + lec.getExamLength() + ") of exam is greater than "
                   +"session "+ ses.getName() + "'s length ("+ses.getLength() + ")");
       violations = true;
      }
    }
    return violations;
  }
  
  /**
   * H1: any lecture without a pair in the map marks the solution incomplete, and each missing
   * lecture gets its own message.
   */
  private boolean doCheckComplete() {
    complete = true;
    //(H1) Every lecture must be assigned a session
    for (Lecture b : Lecture.all) {
    	boolean solved = false;
			for (maplet p : map) {
				if (p.getKey().equals(b)) {
				  solved = true;
				  break;
				}
			}
			if (!solved) {
			  complete = false;
			  outputSolve("H1: Lecture " + b.getFullName() + " has no Session assigned");
			}
    }
    return complete;
  }

  /**
   * Recalculates only when the cache is invalid or stale; otherwise it returns the stored score.
   */
  public int getGoodness() {
    if (!isCalcValid()) doCalculations();
    return goodness;
  }
  
  //@ ensures \result == goodness;
  protected int doCalcGoodness() {
    if (verbosity == Verbosity.VERBOSE)
      System.out.println(getName() + " running doCalcGoodness()...");
    // The score and the tally restart from zero on each calculation.
    goodness = 0;
    summary = null;
    
    //S2: an instructor should not invigilate exams in overlapping sessions
    //on the same day
    for (Instructor instructor : Instructor.all) {
      // Works on a copy so that removing lectures leaves the instructor's own set unchanged.
      TreeSet<Lecture> lectures = new TreeSet<Lecture>(instructor.lectures);
      if (lectures.isEmpty()) continue;
      Lecture lec1 = null;
      // Each pass takes the first remaining lecture, pairs it with every other remaining one on
      // its day and then removes it, so a pair on one day is visited once rather than twice.
      while (!lectures.isEmpty()) {
        lec1 = lectures.first();
        Session session1 = getSession(lec1);
        if (session1 != null) {
          for (Lecture lec2 : lectures) {
            Session session2 = getSession(lec2);
            // Lectures without a session and pairs on different days are skipped.
            if (session2 != null && !lec1.equals(lec2)
                && session1.getDay().equals(session2.getDay())) {
              Session earlier, later;
              if (session1.getTime() < session2.getTime()) {
                earlier = session1;
                later = session2;
              } else {
                earlier = session2;
                later = session1;
              }
              // E.g. a session at 9 of length 3 ends at 12; if the other starts at 11 the
              // instructor loses 20. Two lectures in the same session are not penalised.
              int ends = earlier.getTime() + earlier.getLength();
              int starts = later.getTime();
              if (!session1.equals(session2) && ends > starts)
                incrGoodness(2, -20, "Instructor " + instructor.getName()
                             + " invigulates both " + lec1.getFullName()
                             + " and " + lec2.getFullName()
                             + " exams in overlapping sessions "
                             + earlier.getName()
                             + " (ending at " + ends + ") "
                             + "and " + later.getName() + " (starting at " + starts
                             + ") on day "
                             + session1.getDay().getName());
            }
          }
        }
        // A lecture without a session is removed as well, so the loop always ends.
        lectures.remove(lec1);
      }
    }
    
    //S3: lectures of the same course should share the same day and time;
    //penalty applied at most once per course
    for (Course course: Course.all) {
      Day day = null;
      int time = 0;
      // The first assigned lecture of the course sets the reference day and time, and each later
      // one is compared with it.
      for (Lecture lec : Lecture.all) {
        if (lec.getCourse().equals(course)) {
          Session session = getSession(lec);
          if (session != null) {
            // A null day together with time 0 means no reference has been set yet.
            if (day == null && time == 0) {
              day = session.getDay();
              time = session.getTime();
            }
            Day d = session.getDay();
            int t = session.getTime();
            if (d.equals(day) && t == time)
              continue;
            incrGoodness(3, -50, "Lecture " + lec.getFullName() 
                         + " has a different timeslot from the other lectures "
                         + "in the same course");
            // Stops at the first mismatch, so a course loses at most 50.
            break;
          }
        }
      }
    }
    
    //S1: a student should not write exams in overlapping sessions
    //S5: a student should have a break between two exams on the same day
    //S4: a student should not have more than 5 exam hours on one day
    for (Student student : Student.all) { 	
 	    // Copy of the student's lectures, used up one lecture per pass like the instructor loop
 	    // above.
 	    TreeSet<Lecture> lectures = new TreeSet<Lecture>(student.takingCourses);
 	    Lecture lec1 = null;
 	    Session session1;
 	    int total = 0;
 	    // Days already charged under S4, so a student loses 50 at most once per day.
 	    TreeSet<Day> days = new TreeSet<Day>();
 	    if (lectures.isEmpty()) continue;
       while (!lectures.isEmpty()) {
         lec1 = lectures.first();
         session1 = getSession(lec1);
         if (session1 != null) {
           // Total starts from lec1's exam and adds each same-day exam still remaining, e.g. exams
           // of 3 and 3 hours give 6 and one S4 penalty; the first lecture of a day sees them all,
           // and only its total counts for the day.
           total = lec1.getExamLength();
           for (Lecture lec: lectures) {
             Session session2 = getSession(lec);
             if (session2 == null || lec1.equals(lec))
               continue;
             if (session1.getDay().equals(session2.getDay())) {
	             total += lec.getExamLength();            
	             Session s1, s2;
	             if (session1.getTime() < session2.getTime()) {
	            	 s1 = session1;
	            	 s2 = session2;
	             } else {
	            	 s1 = session2;
	             	s2 = session1;
	             }	             
	             int endt1 = s1.getTime() + s1.getLength();
	             int t2 = s2.getTime();
	             // E.g. s1 at 9 of length 2 ends at 11: an s2 starting at 10 overlaps (S1, -100),
	             // one starting at 11 leaves no break (S5, -50), and one at 12 costs nothing.
	             if (endt1 > t2)
	             	incrGoodness(1, -100, 
	            			      		"Student " + student.getName() 
	                          		+ " writes both " + lec1.getFullName() 
	                          		+ " and " + lec.getFullName() 
	                          		+ " exams in overlapping sessions " 
	                          		+ s1.getName() 
	                          		+ " (ending at " + endt1 + ") "
	            		 							+ "and " + s2.getName() + " (starting at " + t2
	            		 							+ ") on day " 
	            		 							+ session1.getDay().getName());             					
             	else if (endt1 == t2) {
	            	 incrGoodness(5, -50, 
		            			           	  "Student " + student.getName() 
		                          			+ " writes both " + lec1.getFullName() 
		                          			+ " and " + lec.getFullName() 
		                          			+ " exams and has no break "
		                          			+ "between respective sessions " 
		                          			+ s1.getName() 
		                          			+ " (ending at " + endt1 + ") "
		            		 							+ "and " + s2.getName() 
		            		 							+ " (starting at " + t2 + ") on day " 
		            		 							+ session1.getDay().getName());
              }
             }
           }
           if (total > 5 && days.add(session1.getDay())) {
         	  incrGoodness(4, -50, 
        			 	 					 "Student " + student.getName() 
    			 							+ " has " + total + " exam hours (> limit 5) on " 
    			 							+ "day " 
    			 							+ session1.getDay().getName());
           }
         }
         lectures.remove(lec1);
      }
    }  
  
    //S6: all exams in a session should have the same length
    for (Session ses : Session.all) {
    	int leclength = 0;
    	boolean stopS6 = false, stopS7 = false;
    	// leclength 0 marks the first exam met in this session; each later exam whose length
    	// differs from that first one costs 20, e.g. lengths 2, 3, 3 give two S6 penalties.
    	for (maplet p : map) {
    		if (p.getValue().equals(ses)) {
    			if (leclength == 0)
    				leclength = p.getKey().getExamLength();
    			else if (!stopS6 && leclength != p.getKey().getExamLength()) {
            incrGoodness(6, -20, 
       	 				 		 "Session " + ses.getName() + " has exams with differing lengths: " 
       	 				 		 + leclength + " and " + p.getKey().getExamLength() + " hours");
    			}
    			//S7: the exam length should match the session length;
    			//penalty applied to every lecture with unmatched length
    			if (!stopS7 && ses.getLength() != p.getKey().getExamLength()) {
    				// E.g. a 3-hour session holding exams of 2 and 3 hours loses 5 once, for the
    				// 2-hour exam.
    				incrGoodness(7, -5, 
    	 				 		 "Session " + ses.getName() + " has exam(s) with " 
    				             +"lengths differing from the session length of "
    	                         +ses.getLength() + ": Lecture " + p.getKey().getFullName()
    				          + " has length " + p.getKey().getExamLength() + " hours");
    			}
    		}
    	}
    }    
    // Only verbose mode prints the tally table; in summary mode the tally stays in summary until
    // the next calculation clears it.
    if (verbosity == Verbosity.VERBOSE)
      flushSummary();
    return goodness;
  }
  
  //(A1) assignment of the lecture lec of course cs to session sess
  public void a_assign(String cs, String lec, String sess) {
    // Session and lecture are resolved through the environment; when either is unknown the error
    // is reported and the map is left unchanged.
    Session tslot = Environment.getSession(false, sess);
    if (tslot == null) {
      Environment.get().errorWithPredicate("Cannot resolve Session");
      return;
    }
    Lecture l = Environment.getLecture(cs,lec);
    if (l == null) {
     Environment.get().errorWithPredicate("Cannot resolve Lecture");
      return;
    }    
    map.add(new maplet(l, tslot));
  }
  /**
   * Tells whether the lecture's assigned session is sess; the scan does not stop at a match, so if
   * the lecture has several pairs the last one in set order decides. An unresolved name reports an
   * error and returns false.
   */
  public boolean e_assign(String cs, String lec, String sess) {
  	Session tslot = Environment.getSession(false, sess);
    if (tslot == null) {
      Environment.get().errorWithPredicate("Cannot resolve Session");
      return false;
    }
    Lecture l = Environment.getLecture(false, cs, lec);
    if (l == null) {
      Environment.get().errorWithPredicate("Cannot resolve Lecture");
      return false;
    }
    Session t = null;
    for (maplet p : map) {
      if (p.getKey().equals(l)) {
        t = p.getValue();
      }
    }
    if (t == null || !t.equals(tslot)) {
      return false;
    }
    return true;
  }
  
  public String toString() {
    StringBuffer s = new StringBuffer();
    // Writes a header, one assign line per pair with fixed ones marked, then stats, which may run
    // the checks and print their messages.
    s.append("// --" + getName() + " : " + getClass().getName() + "------------------------------------\n");
    for (maplet p : map) {
      s.append("assign(" + p.getKey().getCourse().getName() + 
               ", " + p.getKey().getName()+", "
               +p.getValue().getName()+")"
               +(p.isFixed()?" // fixed":""));
    	s.append("\n");
    }
    s.append(stats());
    s.append("\n// --END " + getName() + " : " + getClass().getName() + "--------------------------------\n");
    return s.toString();
  }
  
  
  /**
   * Reasons for failing a hard constraint are printed only in verbose mode.
   */
  protected void outputSolve(String m) {
    if (verbosity == Verbosity.VERBOSE)
      output("doCheckSolved()->false.  Reason: " + m);
  }
  
  protected void incrGoodness(int constraint, int penalty, String log) {
    goodness += penalty;
    // VERBOSE has no break, so it prints the penalty and then falls through to the tally; SUMMARY
    // only tallies and SILENT does neither, yet the score changes in every mode.
    switch (verbosity) {
    case VERBOSE:
    	output("doCalcGoodness() added " + penalty 
              + " to goodness.  Violated constraint " + constraint 
              + (log==null? "" : ", "+log) 
              + ".");
    case SUMMARY:
      if (summary == null) 
        summary = new int[20][2];
      summary[constraint][1]++;
      // Each constraint always passes the same penalty, so keeping the latest one is enough for
      // penalty times count.
      summary[constraint][0] = penalty;
      break;
    case SILENT:;
    }
  }
  private void flushSummary() {
    if (summary == null) return;
    int grandTot = 0;
    output("Const\t  #  \t  Pen\t  Total");
    output("-----\t  ---\t  ---\t  -----");
    // Prints a row for each constraint that was applied, e.g. three S1 penalties give 3 * -100 =
    // -300; the rows add up to the grand total.
    for (int i = 0, e = summary.length; i < e; i++) {
      if (summary[i][1] > 0) {
	      int tot = summary[i][0]*summary[i][1];
	      grandTot += tot;
	      output(i + "\t: " + summary[i][1] + "\t* " + summary[i][0] 
	             + "\t= " + tot);
      }
    }
    output("\t\t\t  -----");
    output("\t\t\t  " + grandTot);
    output(stats());
    // Cleared so the same tally is not printed twice.
    summary = null;
  }
  
  /**
   * Calls isComplete, isSolved and getGoodness, so reading the stats can run stale checks along
   * with their verbose output.
   */
  protected String stats() {
    StringBuffer buf = new StringBuffer();
    buf.append("// Attributes: " 
               + (isComplete() ? "" : "in") + "complete, " 
               + (isSolved() ? "" : "un") + "solved, utility=" 
               + getGoodness()
               + ", " + map.size()+"/"+Lecture.all.size() 
               + " lectures assigned.\n// for " 
               + Environment.get().stats());
    return buf.toString();
  }
  protected void output(String s) {
    switch (verbosity) {
    // Every mode except SILENT prints and flushes at once; SILENT falls to an empty case.
    default:
      System.out.println(s);
      System.out.flush();
    case SILENT:;
    }
  }
  /**
   * Forces both caches to be recomputed on the next query even when the environment version is
   * unchanged, e.g. after the map has been edited.
   */
  public void invalidateCache() {
    validViolCache = false;
    validCalcCache = false;   
  }
  
  /**
   * This helper and the four after it scan the whole map, matching pairs by key or by value
   * equality; a null map gives false, zero or null.
   */
  public boolean containsLecture(Lecture c) {
    if (map == null) return false;
    for (maplet p : map)
      if (p.getKey().equals(c))
        return true;
    return false;
  }
  public int countLecture(Lecture b) {
    if (map == null) return 0;
    int count = 0;
    for (maplet p : map)
      if (p.getKey().equals(b))
        count++;
    return count;
  }
  public Session getSession(Lecture b) {
    if (map == null) return null;
    for (maplet p : map)
      if (p.getKey().equals(b))
        return p.getValue();
    return null;
  }
  public boolean containsSession(Session t) {
    if (map == null) return false;
    for (maplet p : map)
      if (p.getValue().equals(t))
        return true;
    return false;
  }
  public int containsSessionInstances(Session t) {
    if (map == null) return 0;
    int count = 0;
    for (maplet p : map)
      if (p.getValue().equals(t))
      	count++;
    return count;
  }

  
  /**
   * A single lecture-to-session pair; fixed is only a flag, printed as a // fixed note.
   */
  public static class maplet extends Pair<Lecture,Session> {
    public maplet(Lecture b, Session session) {
    	super(b,  session);
    }
    
    boolean fixed = false;
    public boolean isFixed() {
    	return fixed;
    }
    public void setFixed(boolean fixed) {
    	this.fixed = fixed;
    }
    /**
     * Predicate form assign(course,lecture,session) followed by FIELD_TERMINATOR, unlike the outer
     * toString, which adds spaces and a newline.
     */
    public String toString() {
      StringBuffer s = new StringBuffer();
      s.append("assign(")
      .append(getKey().getCourse().getName())
      .append(",")
      .append(getKey().getName())
      .append(",")
      .append(getValue().getName())
      .append(")");
      if (fixed) s.append(" // fixed");
      s.append(FIELD_TERMINATOR);
      return s.toString();
    }
  }
}
