/*
 * Holds the single shared exam-scheduling environment and answers predicate commands: each a_
 * method asserts a fact, creating or updating students, instructors, rooms, sessions, days,
 * courses and lectures, and each e_ method checks whether a fact holds. Entities are found by
 * linear scans of the static all collections through the getX lookups, whose boolean flag decides
 * whether a missing name is created or answered with null. Fixed assignments are kept in a TreeSet
 * here and mirrored into the current solution when one exists, while the search, report and show
 * commands read or replace that solution. Verbosity is global state on Solution and
 * TreeSearchSolution; toString, a_summary and a_report save and restore it around their output.
 * a_gen builds random test data, and a_reset or the static reset clear entity sets.
 */
package examSchedule;

import examSchedule.parser.Entity;
import examSchedule.parser.EnvironmentInterface;
import examSchedule.parser.ExamSchedulePredicates;
import examSchedule.parser.Pair;
import examSchedule.parser.Predicate;
import examSchedule.parser.PredicateReader;
import examSchedule.parser.SolutionInterface;
import examSchedule.searchSolution.Control;
import examSchedule.searchSolution.TreeSearchSolution;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

//--------------------------------------------------------------------------------- Environment Object
public class Environment extends PredicateReader implements ExamSchedulePredicates, EnvironmentInterface
    {
	
    //------------------------------------------------------------------------ Environment Data
    private static Environment instance = null;
    /**
     * Epoch milliseconds set when the environment is built, by reset() and again just before each
     * search starts; being static, every instance shares it.
     */
    public static long startTime;
    
    // definite assignments
    TreeSet<Solution.maplet> fixedAssigments = new TreeSet<Solution.maplet>()
        {
        // Anonymous TreeSet subclass whose toString joins the maplets' own strings with no
        // separator. With no comparator given, ordering and duplicate detection come from the
        // maplet's own comparison.
        @Override
        public String toString()
            {
            StringBuffer s = new StringBuffer();
            for (Solution.maplet p : this)
                {
                s.append(p.toString());
                }
            return s.toString();
            }
        };

    
   
    //------------------------------------------------------------------------ Function
    private Environment(String name)
        {
        // A null name falls back to theEnvironment; the constructor is private, so instances are
        // made only inside this class, here by get().
        super(name == null ? "theEnvironment" : name);
        currentSolution = null;
        startTime = System.currentTimeMillis();
        }
    
    /**
     * The solution that show, summary, report, utility and assign work on; null means none, which
     * each of those checks before use. a_search clears it before searching, and a_reset clears it
     * for solution or all.
     */
    private Solution currentSolution = null;

    public Solution getCurrentSolution()
        {
        return currentSolution;
        }

    public void setCurrentSolution(Solution currentSolution)
        {
        this.currentSolution = currentSolution;
        }
    
    //------------------------------------------------------------------------ Function
    public static Environment get()
        {
        // Lazily creates the shared instance on first call; after the static reset() the next call
        // builds a fresh one with an empty fixed-assignment set and no solution.
        if (instance == null)
        	instance = new Environment(null);
        return instance;
        }
    
    //------------------------------------------------------------------------ Function
    public static void reset()
    	{
    	// Drops the shared instance and resets only Course, Instructor, Lecture and Student;
    	// rooms, sessions and days are left as they are, unlike a_reset with all.
    	instance = null;
        startTime = System.currentTimeMillis();
        Course.reset();
        Instructor.reset();
        Lecture.reset();
        Student.reset();
    	}

    //------------------------------------------------------------------------ Function
    public String toString()
        {
        // Verbosity is global, so the current level is saved and forced to SUMMARY while the
        // entity collections are rendered, then restored at the end.
        Solution.Verbosity v = Solution.verbosity;
        Solution.verbosity = Solution.Verbosity.SUMMARY;
        StringBuffer s = new StringBuffer();
        s.append("// --" + getName() + " : Environment-----------------------------\n")
        .append("// INSTRUCTORS\n")       .append(Instructor.all.toString()).append('\n')
        .append("// COURSES\n")            .append(Course.all.toString()).append('\n')
        .append("// STUDENTS\n")           .append(Student.all.toString()).append('\n')
        .append("// DAYS\n")               .append(Day.all.toString()).append('\n')
        .append("// ROOMS\n")              .append(Room.all.toString()).append('\n')
        .append("// SESSIONS\n")           .append(Session.all.toString()).append('\n')
        .append("// FIXED ASSIGNMENTS\n") .append(fixedAssigments.toString()).append('\n');
        s.append("// --END " + getName() + " : Environment-------------------------\n");
        Solution.verbosity = v;
        return s.toString();
        }

   



    //------------------------------------------------------------------------ PREDICATES
    
    //-------------- Student ----------------
    
    //------------------------------------------------------------------------ Predicate
    public void a_student(String p) 
    { 
        // A name already known is reported as a second definition through error_2nd and no object
        // is made; otherwise a new Student is constructed.
        if (null != getStudent(false, p))
            error_2nd ("Student", p);
        else
            new Student(p); 
    }
    //------------------------------------------------------------------------ Predicate
    public boolean e_student(String p) 
    {   
        // True only when a student with exactly this name exists; looking up with false never
        // creates one.
        if (null != getStudent(false, p))  return true; 
        else                               return false;
    }


    //-------------- Instructor / Teacher----------------
    //------------------------------------------------------------------------ Predicate
    public void a_instructor(String p) 
    { if (null != getInstructor(false, p))
	error_2nd ("instructor", p);
      else
	  new Instructor(p); 
    }
    //------------------------------------------------------------------------ Predicate
    public boolean e_instructor(String p) 
    {   if (null != getInstructor(false, p))  return true; 
    else                               return false;
    }

    
    //-------------- Room ----------------
    //------------------------------------------------------------------------ Predicate
    public void a_room(String p) 
    {   
    	// Same check-then-create pattern as a_student, applied to rooms.
    	if (null != getRoom(false, p))
    		error_2nd("room", p);
    	else 
    		new Room(p); 
    }

    //------------------------------------------------------------------------ Predicate
    public boolean e_room(String p) 
    {   if (null != getRoom(false, p))  return true; 
    else                         return false;
    }
    
    
    //-------------- Session ----------------
    //------------------------------------------------------------------------ Predicate
    public void a_session(String p) 
    {   if (null != getSession(false, p))
	error_2nd ("session", p);
      else 
	  new Session(p); 
    }
    //------------------------------------------------------------------------ Predicate
    public boolean e_session(String p) 
    {   if (null != getSession(false, p))  return true; 
    else                                return false;
    }


    //-------------- Day ----------------
    //------------------------------------------------------------------------ Predicate
    public void a_day(String p) 
    {   if (null != getDay(false, p))
	error_2nd("day", p);
      else    
	  new Day (p); 
    }
    //------------------------------------------------------------------------ Predicate
    public boolean e_day(String p) 
    {  if (null != getDay(false, p))  return true; 
    else                        return false;
    }


    
    //-------------- Course ----------------
    //------------------------------------------------------------------------ Predicate
    public void a_course(String p) 
    {   if (null != getCourse(false, p))
		error_2nd("course", p);
      else
		new Course(p); 
    }
    //------------------------------------------------------------------------ Predicate
    public boolean e_course(String p) 
    {   if (null != getCourse(false, p))  return true; 
    else                           return false;
    }

    //-------------- Lecture ----------------
    //------------------------------------------------------------------------ Predicate
    public void a_lecture(String c, String lec) 
    {
        // Creates the lecture, and its course if missing, when that course has no lecture of this
        // name; an existing lecture is returned unchanged, so a repeat is not an error here.
        getLecture(true, c, lec);
    }
    
    //------------------------------------------------------------------------ Predicate
    public void a_lecture(String c, String lec, String instr, Long hours) 
    {
        // The lecture, its course and the instructor are all created on demand; the Long hours is
        // narrowed to int before storing.
        Lecture l = getLecture(true, c, lec);
        l.setInstructor(getInstructor(true, instr));
        l.setexamLength(hours.intValue());
    }
    //------------------------------------------------------------------------ Predicate
    public boolean e_lecture(String c, String lec)
    {
        // On a miss, prints a diagnostic before returning false: no such course, a course without
        // lectures, or the course's lecture names, e.g. CPSC231 has lectures: L01 L02.
        boolean ret = (getLecture(false, c, lec) != null);
        if (ret == false)
        {   // check if course exists
            Course course = getCourse(false,c);
            if (course == null)
            {   System.out.println("No course " + c);
            }
            else if (course.lectures.size() == 0)
            {   System.out.println(c + " has no lectures");
            }
            else
            {   System.out.print(c + " has lectures:");
                for (Lecture l : course.lectures)
                    System.out.print(" " + l.getName());
                System.out.println();
            }
        }
        return ret;
    }
    
    //------------------------------------------------------------------------ Predicate
    public void a_instructs(String p, String c, String l) 
    {   Instructor i = getInstructor (true, p);
      if (i != null)
	  { try
	    {
	    	// A lecture this instructor already has is reported through error_2nd; this lookup
	    	// does not create the lecture, whereas the next one creates it, and its course, if
	    	// missing. Any exception from the lookups is caught and reported as an unresolved
	    	// lecture.
	    	if (i.hasLecture(getLecture(false, c, l)))
	    		error_2nd("instructs", p + "/" + c + "/" + l);
            Lecture lec = getLecture(true, c, l);
            if (lec == null)
            	errorWithPredicate("Cannot resolve Lecture");
            else
            	i.addLecture(lec);
	    }
	    catch (Exception e)
	    {   Environment.get().errorWithPredicate ("Cannot resolve Lecture"); }
	  }
      else
	  { Environment.get().errorWithPredicate ("Cannot find Instructor"); }
    }

    //------------------------------------------------------------------------ Predicate
    public boolean e_instructs(String p, String c, String l)
    {	Lecture lec = getLecture (c, l);
    	// True only when the lecture exists, has an instructor, and that instructor's name equals
    	// p exactly.
    	if (lec != null && lec.getInstructor() != null)
        	return lec.getInstructor().getName().equals(p);
        else
        	return false;
    }

    //------------------------------------------------------------------------ Predicate
    public void a_examLength(String c, String l, Long hours) 
    {   try
        {   Lecture lec = getLecture(true, c, l);
            // getLecture with true creates course and lecture if needed, so the length is always
            // stored on some lecture; hours are narrowed to int.
            if (lec == null)
        		errorWithPredicate("Cannot resolve Lecture");
            else
            	lec.setexamLength(hours.intValue());
        }
        catch (Exception e)
            { Environment.get().errorWithPredicate ("Cannot resolve Lecture"); }
    }
    //------------------------------------------------------------------------ Predicate
    public boolean e_examLength(String c, String l, Long hours)
    {	Lecture lec = getLecture(c, l);
    	// False for an unknown lecture; otherwise compares the stored exam length with hours
    	// narrowed to int.
    	if (lec != null)
    		if (lec.getExamLength() == hours.intValue())
    			return true;
			else
				return false;
    	else
    		return false;
    }
    
    
    //-------------- Session ----------------

    //------------------------------------------------------------------------ Predicate
    public void a_roomAssign(String session, String room)
    {   Session s = getSession(true, session);
        // Session and room are created on demand here, so an unknown name adds a new entity rather
        // than raising an error.
        if (s == null)
        {	errorWithPredicate("Cannot resolve Session");
        return;
        }
        Room r = getRoom(true, room);
        if (r == null)
        {	errorWithPredicate("Cannot resolve Room");
        return;
        }
        s.setRoom(r);
    }
    //------------------------------------------------------------------------ Predicate
    public boolean e_roomAssign(String session, String room) 
    {
        Session s = getSession(false, session);
        Room r = getRoom(false, room);
        // False when either name is unknown; otherwise the session's current room must equal r.
        if (s == null || r == null) return false;
        else return r.equals(s.getRoom());
    }

    //------------------------------------------------------------------------ Predicate
    public void a_dayAssign(String session, String day)
    {  Session s = getSession(false, session);
      // Unlike a_roomAssign, both the session and the day must already exist; a missing one is
      // reported and the session is left unchanged.
      if (s == null)
	  { 
    	  errorWithPredicate("Cannot resolve Session");
	      return;
	  }
      Day d = getDay(false, day);
      if (d == null)
  	  { 
    	  errorWithPredicate("Cannot resolve Day");
	      return;
	  }
      s.setDay (d);
    }
    //------------------------------------------------------------------------ Predicate
    public boolean e_dayAssign(String session, String day)
    {  Session s = getSession(false, session);
      Day d = getDay(false, day);
      if (s == null || d == null) return false;
      else return d.equals(s.getDay());
    }


    //------------------------------------------------------------------------ Predicate
    public void a_time(String session, Long time) 
    {  Session  s = getSession (false, session);
      // Only an existing session accepts a start time; the hour value is narrowed to int.
      if (s == null)
	  {
    	  errorWithPredicate ("Cannot resolve Session");
	      return;
	  }
    	s.setTime (time.intValue());
    }
    //------------------------------------------------------------------------ Predicate
    public boolean e_time(String session, Long time)
    {   Session  s = getSession (false, session);
      if (s == null) return false;
      // Exact integer match of the session's stored start time.
      if (s.getTime () == time.intValue()) return true;
      else return false;
    }


    //------------------------------------------------------------------------ Predicate
    public void a_length(String session, Long length)
    {  Session  s = getSession (false, session);
      // Length likewise needs an existing session; an unknown name is reported and nothing is set.
      if (s == null)
	  {
    	  errorWithPredicate ("Cannot resolve Session");
	      return;
	  }
      s.setLength (length.intValue());
    }
    //------------------------------------------------------------------------ Predicate
    public boolean e_length(String session, Long length) 
    { 
        Session  s = getSession (false, session);
        if (s == null) 
            return false;
        
        if (s.getLength () == length.intValue()) 
            return true;
        else
            return false;
    }


    //------------------------------------------------------------------------ Predicate
    public void a_at(String session, String day, Long time, Long length)
    {  Session s = getSession (true, session);
      // Creates the session and day on demand, then sets day, start time and length together; the
      // session's room is not touched.
      if (s == null)
      {
    	  errorWithPredicate("Cannot resolve Session");
	      return;
      }
      
      Day d = getDay(true, day);
      if (d == null)
  	  { 
    	  errorWithPredicate("Cannot resolve Day");
	      return;
	  }

      // The three fields are applied only after both lookups returned an object, so a failed
      // lookup leaves the session's day, time and length as they were.
      s.setDay (d);
      s.setTime (time.intValue());
      s.setLength (length.intValue());
    }

    //------------------------------------------------------------------------ Predicate
    public boolean e_at(String session, String day, Long time, Long length)
    {   Session  ses = getSession (false, session);
      if (ses == null) return false;
      // Each sub-check looks the session up again by name and all three must hold; a session on M0
      // at 8 for 2 hours matches e_at(s, M0, 8, 2) but not e_at(s, M0, 8, 3).
      if (e_dayAssign(session, day) && e_time(session, time) && e_length(session, length)) return true;
      else return false;
    }


    
    //------------------------------------------------------------------------ Predicate
    public void a_session(String session, String room, String day, Long time, Long length)
    {   // get room
    	// Lookups run room, day, session, each creating a missing entity; all four fields are set
    	// only after every lookup returned an object.
    	Room r = getRoom(true, room);
        if (r == null)
        {	errorWithPredicate("Cannot resolve Room");
        return;
        }
    	// get day
        Day d = getDay(true, day);
        if (d == null)
    	{ 
      	  errorWithPredicate("Cannot resolve Day");
  	      return;
  	    }
        // get session
        Session s = getSession(true, session);
        if (s == null)
        {	errorWithPredicate("Cannot resolve Session");
        return;
        }
        // set session components
        s.setRoom(r);
        s.setDay (d);
        s.setTime (time.intValue());
        s.setLength (length.intValue());
    }

    //------------------------------------------------------------------------ Predicate
    public boolean e_session(String session, String room, String day, Long time, Long length)
    {   Session  ses = getSession (false, session);
        if (ses == null) return false;
        // Adds the room check to the e_at conditions; any single mismatch gives false.
        if (e_dayAssign(session, day) && e_roomAssign(session, room) && e_time(session, time) && e_length(session, length)) return true;
        else return false;
    }

    //------------------------------------------------------------------------ Predicate
    public void a_enrolled(String student, String c, String l)
    {   Lecture lec = getLecture(true, c,l);
        // Both the lecture, with its course, and the student are created on demand before
        // enrolment.
        Student t = getStudent(true, student);
        if (lec == null)
        {	errorWithPredicate("Cannot resolve Lecture");
            return;
        }
        if (t == null)
        {	errorWithPredicate("Cannot resolve Student");
            return;
        }
        t.addEnrolled(lec);
    }
    
    //------------------------------------------------------------------------ Predicate
    public void a_enrolled(String student, Vector<Pair<Predicate.ParamType,Object>> list)
    {   // student part
        // The student is created on demand before the list is read.
        Student t = getStudent(true, student);
        if (t == null)
        {	errorWithPredicate("Cannot resolve Student");
            return;
        }

        // courses & lecture part
        Iterator<Pair<Predicate.ParamType,Object>> i = list.iterator();
        // The list is read as course, lecture pairs: elements 0 and 1 name the first lecture, 2
        // and 3 the next, and a trailing unpaired course is ignored. Each value must be a String
        // or the cast throws.
        while (i.hasNext())
            {
            Pair<Predicate.ParamType,Object> c = i.next();
            if (!i.hasNext())
                break;
            Pair<Predicate.ParamType,Object> l = i.next();

            // convert to Lecture and register
            Lecture lec = getLecture(true, (String)c.getValue(),(String)l.getValue());
            // A failed lecture lookup stops the loop, leaving enrolments already made for earlier
            // pairs in place.
            if (lec == null)
            	{	errorWithPredicate("Cannot resolve Lecture");
                    return;
                }
            t.addEnrolled(lec);
            }
       }
    
    
    /**
     * Unlike most e_ predicates, an unknown student or lecture is reported as an error as well as
     * answered false.
     */
    public boolean e_enrolled(String student, String c, String l)
    {
        Student t = getStudent(false, student);
        if (t == null)
        {
         get().errorWithPredicate("Cannot resolve Student");
         return false;
        }
        // The flagless getLecture never creates and turns lookup exceptions into an error report
        // with a null result.
        Lecture lec = getLecture (c, l);
        if (lec == null)
        {  
         get().errorWithPredicate("Cannot resolve Lecture");
         return false;
        }
        return t.hasEnrolled(lec);
        }

    //------------------------------------------------------------------------ Predicate
    public void a_capacity(String room, Long cap) 
    {   Room r = getRoom(true, room);
        // Creates the room if it is unknown, then stores the capacity narrowed to int.
        r.setCapacity(cap.intValue());
    }
    //------------------------------------------------------------------------ Predicate
    public boolean e_capacity(String room, Long cap) 
    {   Room r = getRoom(false, room);
        if (r == null)
        {  
         get().errorWithPredicate("Cannot resolve Room");
         return false;
        }
        if (cap.intValue() == r.getCapacity() ) return true;
        else return false;
    }


    //------------------------------------------------------------------------ Predicate
    public void a_assign(String C, String L, String S) 
    {   Solution.maplet m = new Solution.maplet(getLecture (true, C, L), getSession (true, S));
        // Lecture, course and session are created on demand; the maplet is flagged fixed and
        // stored in fixedAssigments, where one comparing equal to a stored maplet is not added
        // again.
        m.setFixed(true);
        fixedAssigments.add(m);
        // When a solution is current, the same maplet object is also added to its map, so the
        // current solution reflects the new fixed assignment too.
        if (currentSolution != null)  // if the tree is in scope, add it also
        	{currentSolution.map.add(m);}
    }
    
    //------------------------------------------------------------------------ Predicate
    public boolean e_assign(String C, String L, String S)
    {   Session ses = getSession(false, S);
      if (ses == null)
	  {  
    	  get().errorWithPredicate("Cannot resolve Session");
    	  return false;
      }
        Lecture lec = getLecture(false, C, L);
        if(lec == null)
        {
         get().errorWithPredicate("Cannot resolve Lecture");
         return false;
        }
        Solution.maplet m = new Solution.maplet(lec,ses);
        // Membership uses the TreeSet's ordering, so a fresh maplet is found when it compares as
        // zero against a stored fixed one. Otherwise the question goes to the current solution,
        // and with none the answer is false.
        if(fixedAssigments.contains(m)) return true;  // do fixed assignments
        else if(currentSolution != null)
        {
         return currentSolution.e_assign(C, L, S);  // do normal assignments in the tree
        }
        else
        {
        return (false);
        }
    }
    
    //------------------------------------------------------------------------ Predicate
	static public String h_gen = "generate data: Vector[9] s.t. id1 courses max id2 lectures, id3 instuctors, id4 students with id5 mean courses, id6 rooms with mean id7 capacity, id8 sessions";

    /**
     * Element values 0 to 7 must be Longs, read in order as course count, maximum lectures per
     * course, instructors, students, maximum enrolments per student, rooms, maximum room capacity
     * and session count. Entities are created in dependency order: instructors before lectures
     * pick one, lectures before students enrol, rooms before sessions are placed in them.
     */
    public void a_gen(Vector<Pair<Predicate.ParamType,Object>> list)
        {
        int courses = (int)(long)list.elementAt(0).getValue();
        int lectures = (int)(long)list.elementAt(1).getValue();
        int instructors = (int)(long)list.elementAt(2).getValue();
        int students = (int)(long)list.elementAt(3).getValue();
        int registeredIn = (int)(long)list.elementAt(4).getValue();
        int rooms = (int)(long)list.elementAt(5).getValue();
        int capacity = (int)(long)list.elementAt(6).getValue();
        int sessions = (int)(long)list.elementAt(7).getValue();
        
        
        // instructors
        for (int i = 1; i <= instructors; i++)
            {
            // Names are I00 plus a six-digit random number, e.g. I00123456.
            new Instructor("I00" + random(100000,999999));
            }
        
        // courses
        String subjectNames[] = {"CPSC", "SENG", "PHIL", "AMAT", "ASTR", "GLGY", "BIOL", "GOPH", "PHYS", "PMAT", "CPSC", "CPSC", "CPSC", "CPSC", "CPSC", "STAT"};
        for (int i = 1; i <= courses; i++)
            {
            // Course names join a random subject with a number from 200 to 599, e.g. PHYS404; CPSC
            // fills 6 of the 16 array slots, so it is drawn most often.
            Course c = new Course(select(subjectNames) + random(200,599));
            
            // lectures for each course
            int ls = random(1,lectures);
            // Each course gets between 1 and the lectures value, named L01, L02 and so on; a count
            // of 10 or more gives names such as L010.
            for (int j = 1; j <= ls; j++)
                {
                Lecture l = new Lecture("L0" + j, c);
                // Instructor chosen at random from all instructors; with none defined, select
                // returns null, which is passed on to setInstructor.
                Instructor instructor = (Instructor)select(Instructor.all);
                l.setInstructor(instructor);
                // Exam length is 2 or 3 hours.
                l.setexamLength(random(2,3));
                }
            }
        
        // students
        for (int i = 1; i <= students; i++)
        	{
        	// Student names are S0 plus a seven-digit number from 1000000 to 6999999.
        	Student s = new Student("S0" + random(1000000,6999999));
        	
        	// lectures registered by each student
        	int cs = random(1, registeredIn);
        	// Between 1 and registeredIn random lectures per student; the same lecture can be
        	// drawn more than once, and how a repeat is handled is left to addEnrolled.
        	for (int j = 1; j <= cs; j++)
	            {
	        	s.addEnrolled((Lecture)select(Lecture.all));
	            }
        	}

        // rooms
        String roomNames[] = {"ICT", "ENGB", "KNES", "EDU", "SS", "MA"};
        for (int i = 1; i <= rooms; i++)
            {
            // Room names are a random prefix plus 1 to 299; capacity falls between half the given
            // value, by integer division, and the value itself, so 50 gives 25 to 50.
            Room r = new Room(select(roomNames) + random(1,299));
            r.setCapacity(random(capacity/2, capacity));    
            }
        
        // sessions & days
        int sessionCount = 0;
        // Each pass of the loop below covers one week of seven days named with the week number, M0
        // to U0, then M1 to U1, and so on.
        int week = 0;
        // Sessions need rooms. With no rooms, doSessions never adds a session, so no session is
        // made.
        while (sessionCount < sessions && !Room.all.isEmpty())
            {
            String dayNames[] = {"M" + week, "T" + week, "W" + week, "R" + week, "F" + week, "S" + week, "U" + week};
            // doSessions returns the updated count, which ends this loop once it reaches the
            // requested number.
            sessionCount = doSessions(dayNames, sessionCount, sessions);
            week++;
            }
        // statistics:
        System.out.println(stats());
        }
	



    /**
     * Fills the given days room by room with sessions separated by one free hour, counting each
     * against the sessions limit, and returns the count. With lengths all 2 the starts are 8, 11,
     * 14 and 17, since 20 + 3 is not below 21; with lengths all 3 they are 8, 12 and 16.
     */
    private int doSessions(String dayNames[],int sessionCount,int sessions)
        {
        for (String dayName : dayNames)
            {
            // A Day is created for each name reached; when the limit is hit partway, the later day
            // names of that week are never created.
            Day day = new Day(dayName);
            for (Room r : Room.all)
                {
                int length;
                // the next session starts one hour after the previous one ends
                for (int time = 8; time + 3 < 21; time = time + 1 + length)
                    {
                    // The post-increment tests the old count, so the count still rises on the
                    // returning pass: with sessions = 2 the third check sees 2 and returns 3, and
                    // the caller's loop ends because 3 is not below 2.
                    if (sessionCount++ >= sessions)
                        return sessionCount;
                    length = random(2,3);
                    // Names encode day, start hour, length and room, e.g. M0-8-2-ICT12.
                    Session s = new Session(dayName + "-" + time + "-" + length + "-" + r.getName());
                    s.setRoom(r);
                    s.setDay (day);
                    s.setTime (time);
                    s.setLength (length);
                    }
                }
            }
        return sessionCount;
        }
    
    //------------------------------------------------------------------------ Predicate
	static public String h_gensave = "generate data and save: reset, generate according to gen([]) and save to a file";

    public void a_gensave(Vector<Pair<Predicate.ParamType,Object>> list)
        {
        // Clears every entity kind, the fixed assignments and the solution before generating, so
        // the saved file holds only the new data.
        a_reset("");
        a_gen(list);

        int courses = (int)(long)list.elementAt(0).getValue();
        int lectures = (int)(long)list.elementAt(1).getValue();
        int instructors = (int)(long)list.elementAt(2).getValue();
        int students = (int)(long)list.elementAt(3).getValue();
        int registeredIn = (int)(long)list.elementAt(4).getValue();
        int rooms = (int)(long)list.elementAt(5).getValue();
        int capacity = (int)(long)list.elementAt(6).getValue();
        int sessions = (int)(long)list.elementAt(7).getValue();
        
        // The file name records the eight parameters: 10, 3, 5, 100, 4, 6, 50, 200 gives
        // 10c3L5i100s4r6R50c200S.txt; the content is showString with all.
        a_save("all", new StringBuilder().append(courses).append("c").append(lectures).append("L").append(instructors).append("i").append(students).append("s").append(registeredIn).append("r").append(rooms).append("R").append(capacity).append("c").append(sessions).append("S.txt").toString());
        }
        
        /**
         * One line of counts over the entity collections and fixed assignments, printed after
         * generation.
         */
        public String stats()
            {
            StringBuffer buf = new StringBuffer();
            buf.append(Course.all.size()).append(" courses, ")
                    .append(Lecture.all.size()).append(" lectures, ")
                    .append(Instructor.all.size()).append(" instructors, ")
                    .append(Student.all.size()).append(" students, ")
                    .append(Room.all.size()).append(" rooms, ")
                    .append(Session.all.size()).append(" sessions, ")
                    .append(getFixedAssigments().size()).append(" fixed assignments.")
                    ;
            
            return buf.toString();
            } // end stats()
    
    /**
     * Uniform integer from min to max inclusive: Math.random() is below 1, so the product floors
     * to 0..max-min. random(2,3) gives 2 or 3; when max is one less than min, as in random(1,0),
     * the result is always min.
     */
    int random(int min, int max)
        {
        return min + (int)(Math.random() * (1 + max - min));
        }
        
        /**
         * Draws k from 0 to size and advances the iterator k+1 times, keeping the last element
         * returned; once the iterator runs out that element stays, so k = size-1 and k = size both
         * give the last one. An empty set yields null.
         */
        Entity select(TreeSet set)
        {
            Iterator<Entity> it = set.iterator();
            Entity ret = null;
            for (int i = random(0,set.size()); i >= 0 ;i--)
                {
                if(it.hasNext())
                    ret = it.next();
                }
            return ret;
         }
        
        /**
         * Uniform pick of one array element, index 0 to length-1.
         */
        String select(String[] s)
        {
            return (s[random(0,s.length - 1)]);
            }
            
            
    //------------------------------------------------------------------------ Predicate
    static public String h_show = "display <id>\n\t\t<id>=[all|courses|instructors|students|rooms|sessions|days|lectures|solution]";
    /**
     * Prints the text showString builds for the given type.
     */
    public void a_show(String type)
        {
        System.out.println(showString(type));
        }
    //------------------------------------------------------------------------ Predicate
    static public String h_save = "write <id1> out to filename <id2>\n\t\t<id1>=[all|courses|instructors|students|rooms|sessions|days|lectures|fixedassignments|solution]";
    /**
     * Writes showString's text to the named file, replacing any existing content; any failure is
     * printed to standard output instead of being thrown.
     */
    public void a_save(String type, String filename)
        {
        try
            {
            FileOutputStream f = new FileOutputStream(filename);
            PrintStream p = new PrintStream(f);
            p.println(showString(type));
            p.close();
            f.close();
            }
        catch (Exception e)
            {
            System.out.println(e.toString());
            }
        }
    //------------------------------------------------------------------------ support for Show & Save
    public String showString(String type)
        {
        StringBuffer buf = new StringBuffer();
        // The empty string is treated as all; the full dump appends the current solution only when
        // one exists.
        if (type.equals("all") || type.equals(""))
            {
            buf.append(toString());
            if (currentSolution != null)
            	buf.append("\n// SOLUTION:\n").append(currentSolution.toString());
            }
        else
            {
            // An unrecognised type appends usage text rather than failing, so show and save still
            // produce output.
            if      (type.equals("courses"))        buf.append(Course.all.toString());
            else if (type.equals("instructors"))    buf.append(Instructor.all.toString());
            else if (type.equals("students"))       buf.append(Student.all.toString());
            else if (type.equals("rooms"))          buf.append(Room.all.toString());
            else if (type.equals("sessions"))       buf.append(Session.all.toString());
            else if (type.equals("days"))           buf.append(Day.all.toString());
            else if (type.equals("lectures"))       buf.append(Lecture.all.toString());
            else if (type.equals("fixedassignments"))buf.append(fixedAssigments.toString());
            else if (type.equals("solution"))       buf.append(currentSolution == null ? "  no current solution" : currentSolution.toString());
            else buf.append("Synopsis: !show([all|courses|instructors|students|rooms|sessions|days|lectures|fixedassignments|solution]" + 
                    " [, filename])");
            }
        return buf.toString();
    }
            
    //------------------------------------------------------------------------ Predicate
    static public String h_solved = "query if the current solution is a complete, solved solution";
    /**
     * Answers false with a message when there is no solution; otherwise defers to the solution's
     * own completeness check.
     */
    public boolean e_solved(String dummy)
        {
        if (currentSolution == null)
            {
            System.out.println("No current solution");
            return false;
            }
        return currentSolution.isSolved();
        }

    //------------------------------------------------------------------------ Predicate
    static public String h_utility = "display the value of the utility function for the current solution";
    /**
     * Prints the current solution's goodness; the boolean result only says whether an argument was
     * supplied, true for any non-null one.
     */
    public boolean e_utility(String dummy)
        {
        if (currentSolution == null)
            {
            System.out.println("No current solution");
            return false;
            }
        System.out.println("Current utility is " + currentSolution.getGoodness());
        if (dummy != null)
        	return true;
        else
        	return false;
        }

    //------------------------------------------------------------------------ Predicate
    static public String h_summary = "display a summary of current solution's utility scoring";
    public void a_summary(String dummy)
        {
        if (currentSolution == null)
            {
            System.out.println("No current solution");
            return;
            }
        // Calls updateEnv, isSolved and getGoodness under SUMMARY verbosity, discarding their
        // results, then restores the previous level.
        Solution.Verbosity temp = Solution.verbosity;
        Solution.verbosity = Solution.Verbosity.SUMMARY;
        Solution.updateEnv();
        currentSolution.isSolved();
        currentSolution.getGoodness();
        Solution.verbosity = temp;
        }

    //------------------------------------------------------------------------ Predicate
    static public String h_report = "display a detailed report of current solution's utility scoring";
    public void a_report(String dummy)
        {
        if (currentSolution == null)
            {
            System.out.println("No current solution");
            // With no current solution, a fresh Solution() is created and kept as current, so
            // scoring below always has a target.
            currentSolution = new Solution();
            }
        Solution.Verbosity temp = Solution.verbosity;
        // Same save-and-restore of global verbosity as a_summary, but at VERBOSE, and the total
        // penalty is printed.
        Solution.verbosity = Solution.Verbosity.VERBOSE;
        Solution.updateEnv();
        System.out.println("TOTAL PENALTY: " + currentSolution.getGoodness());
        Solution.verbosity = temp;
        }
    //------------------------------------------------------------------------ Predicate
    static public String h_verbose = "set the amount of text the acceptabiltiy and utility functions will display\n\t\t0=silent; 1=summary; 2=verbose";
    public void a_verbose(Long level)
        {
        // 0 gives SILENT, 1 SUMMARY, and any other value, negatives included, VERBOSE.
        switch((int)(long)level)
            {
            case 0:
                Solution.verbosity = Solution.Verbosity.SILENT;
                break;
            case 1:
                Solution.verbosity = Solution.Verbosity.SUMMARY;
                break;
            default:
                Solution.verbosity = Solution.Verbosity.VERBOSE;
                break;
            }
        System.out.println("Verbosity set to " + Solution.verbosity);
        }

    //------------------------------------------------------------------------ Predicate
    static public String h_verbose_search = "set the amount of text the search algorithms will display\n\t\t0=silent; 1=summary; 2=verbose";
    public void a_verbose_search(Long level)
        {
        // Same mapping as a_verbose, applied to the search's own verbosity field.
        switch((int)(long)level)
            {
            case 0:
                TreeSearchSolution.searchVerbosity = Solution.Verbosity.SILENT;
                break;
            case 1:
                TreeSearchSolution.searchVerbosity = Solution.Verbosity.SUMMARY;
                break;
            default:
                TreeSearchSolution.searchVerbosity = Solution.Verbosity.VERBOSE;
                break;
            }
        System.out.println("Search verbosity set to " + TreeSearchSolution.searchVerbosity);
        }

    //------------------------------------------------------------------------ Predicate
    static public String h_read_solution = "read the current solution in from filename <id>";
    public void a_read_solution(String s)
        {
        // Replaces the current solution with one built from the argument, then prints its summary.
        currentSolution = new Solution(s);
        a_summary("");
        }

    //------------------------------------------------------------------------ Predicate
    static public String h_load = "reset, read file filename <id> (def=t.txt), and run the default search";
    public void a_load(String type)
        {
        // Full reset, then read the named file or t.txt when none is given, then run the default
        // search with a 20000 ms limit.
        a_reset("");
        a_read(((type != null && !type.equals("")) ? type : "t.txt"));
        a_search("", "", 20000L);   // 20 seconds max and default algorithms
        }

    //------------------------------------------------------------------------ Predicate
    static public String h_search = "search the environment using search algorithm <id1> and \n\t\tcontrol function <id2> for max <int> milliseconds, updating the current solution";
    /**
     * Empty names select DepthFirstTreeSearch and SmartControl. Both classes are loaded by name
     * from examSchedule.searchSolution: the search through a constructor taking its own type,
     * Lecture, Session and Control, the control through its no-argument constructor; any failure
     * is printed and the search skipped.
     */
    public void a_search(String search, String control, Long maxTime)
        {
        // if no parameters, supply default values
        if (search.length() == 0)
            search = "DepthFirstTreeSearch";
        if (control.length() == 0)
            control = "SmartControl";

        // Cleared first, so the result report below reflects only a solution stored during this
        // search.
        currentSolution = null;
        TreeSearchSolution searchObject;
        try
            {
            Constructor constructor = 
                Class.forName("examSchedule.searchSolution." + search).getConstructor
                    ( 
                    new Class[] 
                        {
                        Class.forName("examSchedule.searchSolution." + search),
                        Lecture.class,
                        Session.class,
                        Control.class
                        }
                    );
            // only the control is supplied; the other three parameters stay null
            searchObject = (TreeSearchSolution)constructor.newInstance(new Object[] {null,null,null,Class.forName("examSchedule.searchSolution." + control).getConstructor().newInstance()});
            }
        catch (Throwable e)
            {
            System.out.println("Cannot instantiate search \"" + search + "\" with control \"" + control + "\"\n" + e.toString());
            return;
            }

        // do search with maximum ms
        long max = maxTime == null ? 0 : (long)maxTime;
        // maxTime holds an absolute deadline: a 20000 ms limit at clock T becomes T + 20000, while
        // a null or zero limit stores 0.
        TreeSearchSolution.maxTime = max == 0 ? 0 : System.currentTimeMillis() + max;
        startTime = System.currentTimeMillis();
        try
            {
            searchObject.search();
            }
        catch (Exception e)
            {
            // When the exception wraps another, the inner one's stack trace is printed instead of
            // the wrapper's.
            if (e.getCause() == null)
                e.printStackTrace();
            else
                e.getCause().printStackTrace();
            }
        // Success is judged only by whether currentSolution was set while searching; the solution
        // and its summary are then printed.
        if (currentSolution != null)
            {
            System.out.println("Search found solution:");
            System.out.println("----------------------");
            a_show("solution");
            a_summary("");
            }
        else
            {
            System.out.println("Search failed to find any solutions");
            System.out.println("-----------------------------------");
            }
        }

    //------------------------------------------------------------------------ Predicate
    static public String h_reset = "reset the environmental elements\n\t\t<id>=[all|courses|instructors|students|rooms|sessions|days|lectures|fixedassignments|solution]";
    public void a_reset(String s)
        {
        boolean all = false;
        // all or the empty string resets every entity kind, the fixed assignments and the
        // solution; any other single name resets just that part, and an unknown name resets
        // nothing.
        if (s.equals("all") || s.equals(""))
            all = true;
        if (all || s.equals("courses"))     Course.reset();
        if (all || s.equals("instructors")) Instructor.reset();
        if (all || s.equals("students"))    Student.reset();
        if (all || s.equals("rooms"))       Room.reset();
        if (all || s.equals("sessions"))    Session.reset();
        if (all || s.equals("days"))        Day.reset();
        if (all || s.equals("lectures"))    Lecture.reset();
        if (all || s.equals("fixedassignments"))  fixedAssigments.clear();
        if (all || s.equals("solution"))    currentSolution = null;
        }

  //------------------------------------------------------------------------ Predicate
    static public String h_exit = "quit the program";
    public void a_exit(String s)
        {
        // Ends the whole JVM immediately with status 0; nothing is saved first.
        System.exit(0);
        }

    
    public int fromFile (String fileName)
    {
        // Delegates the read to PredicateReader and, for a non-negative line count, prints it
        // along with the size of each entity collection.
        int ret = super.fromFile(fileName);
        if (ret >= 0)
        {
            System.out.println("... read " + ret + " lines from file " + fileName);
            System.out.println(Day.all.size() + " days");
            System.out.println(Room.all.size() + " rooms");
            System.out.println(Session.all.size() + " sessions");
            System.out.println(Student.all.size() + " students");
            System.out.println(Instructor.all.size() + " instructors");
            System.out.println(Course.all.size() + " courses");
            System.out.println(Lecture.all.size() + " lectures");
        }
        return ret;
    }
	
   // ************************************************************************ Lookup Tables
    
    public static Student getStudent(boolean shouldCreate,String name)
    	{
        // Linear scan by exact name; with shouldCreate a missing student is constructed and
        // returned, otherwise null. The lookups below follow the same pattern.
        for (Student p : Student.all)
        	if (p.getName().equals(name))
        		return(p);
        	
        return shouldCreate ? new Student(name) : null;
    	}
    	
        public static Instructor getInstructor(boolean shouldCreate,String name)
            {
            for (Instructor p : Instructor.all)
                    if (p.getName().equals(name))
                            return(p);

            return shouldCreate ? new Instructor(name) : null;
            }

        public static Course getCourse(boolean shouldCreate,String name)
            {
            for (Course p : Course.all)
                    if (p.getName().equals(name))
                            return(p);
                    
            return shouldCreate ? new Course(name) : null;
            }

        public static Day getDay(boolean shouldCreate,String name)
            {
            for (Day p : Day.all)
                    if (p.getName().equals(name))
                            return(p);
            
            return shouldCreate ? new Day(name) : null;
            }

        public static Session getSession(boolean shouldCreate,String name)
            {
            for (Session p : Session.all)
                    if (p.getName().equals(name))
                            return(p);

            return shouldCreate ? new Session(name) : null;
            }          

        public static Room getRoom(boolean shouldCreate,String name)
            {
            for (Room p : Room.all)
                    if (p.getName().equals(name))
                            return(p);

            return shouldCreate ? new Room(name) : null;
            }
        
        public static Lecture getLecture(boolean shouldCreate,String course,String lecName)
            {
            // A lecture matches only when both its course name and lecture name match, so L01 can
            // exist under many courses; creating one also creates its course if needed.
            for (Lecture p : Lecture.all)
                    if (p.getCourse().getName().equals(course) && p.getName().equals(lecName))
                            return(p);

            return shouldCreate ? new Lecture(lecName, getCourse(true,course)) : null;
            }

        public static Lecture getLecture(String course,String lecName)
        {
            // Non-creating lookup that reports any exception through errorWithPredicate and
            // returns null in that case.
            Lecture p = null;
            try
                {
                p = getLecture(false,course,lecName);
                }
            catch (Exception e)
                {
                get().errorWithPredicate("Unexpected Exception: " + e);
                }
            return p;
        }
    
        public TreeSet<Solution.maplet> getFixedAssigments()
            {
            // Returns the field itself, so callers share the same set that show, reset and
            // e_assign use.
            return fixedAssigments;
            }

		/**
		 * Overload taking SolutionInterface; a non-Solution argument produces a printed message
		 * naming the expected type.
		 */
		public void setCurrentSolution(SolutionInterface currentSolution) 
		{
			if (!(currentSolution instanceof Solution))
			{
				System.out.println("Can't set solution of type " + currentSolution.getClass().getCanonicalName() + ".\n" +
									"  Type " + this.currentSolution.getClass().getCanonicalName() + " required.");
			}
			this.currentSolution = (Solution)currentSolution;
		}
    }  // end Environment
