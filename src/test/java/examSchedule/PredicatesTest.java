/*
 * Drives the prompt's predicates through Environment.assert_ and eval, the way the prompt passes
 * typed lines, and checks the answers, the printed and saved text and the static collections they
 * fill. setUp gives each test a reset environment and SMALL written to a temporary file. tearDown
 * restores the search verbosity, a static setting that one test changes.
 */
package examSchedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import examSchedule.searchSolution.TreeSearchSolution;

/**
 * The predicates of the prompt, asserted and queried as the prompt hands them on.
 */
public class PredicatesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Environment env;
	String problem;

	@Before
	public void setUp() throws Exception {
		env = Problems.reset();
		problem = Problems.write(tmp.getRoot(), "small.txt", Problems.SMALL);
	}

	@After
	public void tearDown() {
		TreeSearchSolution.searchVerbosity = Solution.Verbosity.SUMMARY;
	}

	@Test
	public void factsAreAssertedAndQueried() {
		String[] facts = {"student(Alice)", "instructor(Hartwell)", "room(R1)", "capacity(R1, 40)", "day(D1)",
				"session(S1)", "roomAssign(S1, R1)", "dayAssign(S1, D1)", "time(S1, 9)", "length(S1, 3)",
				"at(S1, D1, 9, 3)", "session(S2, R1, D1, 13, 2)", "course(C1)", "lecture(C1, L01)",
				"instructs(Hartwell, C1, L01)", "examLength(C1, L01, 3)", "enrolled(Alice, C1, L01)", "assign(C1, L01, S1)"};
		for (String fact : facts) {
			assertTrue(fact, env.assert_(fact));
			assertTrue(fact, env.eval(fact));
		}
		// The four-argument lecture form is read back as its instructs and examLength facts. The
		// list form of enrolled is read back as one enrolled fact for each course and lecture
		// pair.
		assertTrue(env.assert_("lecture(C2, L01, Moore, 2)"));
		assertTrue(env.eval("instructs(Moore, C2, L01)") && env.eval("examLength(C2, L01, 2)"));
		assertTrue(env.assert_("enrolled(Bob, [C1, L01, C2, L01])"));
		assertTrue(env.eval("enrolled(Bob, C1, L01)") && env.eval("enrolled(Bob, C2, L01)"));

		// Each wrong fact differs from an asserted one in a single argument or names an undeclared
		// thing, so eval must answer false for it.
		String[] wrong = {"student(Bob2)", "capacity(R1, 41)", "session(S2, R1, D1, 13, 3)", "at(S1, D1, 8, 3)",
				"lecture(C1, L02)", "instructs(Moore, C1, L01)", "enrolled(Alice, C2, L01)", "assign(C2, L01, S1)"};
		for (String fact : wrong)
			assertFalse(fact, env.eval(fact));
	}

	/** A session is asked of and shown before it has a room (S4) or a day (S3). */
	@Test
	public void sessionsWithoutARoomOrADay() throws Exception {
		for (String fact : new String[] {"room(R1)", "day(D1)", "roomAssign(S3, R1)", "session(S4)", "dayAssign(S4, D1)"})
			assertTrue(fact, env.assert_(fact));
		String out = Problems.output(() -> {
			for (String query : new String[] {"dayAssign(S3, D1)", "at(S3, D1, 0, 0)", "roomAssign(S4, R1)", "session(S4, R1, D1, 0, 0)"})
				assertFalse(query, env.eval(query));
			assertTrue(env.assert_("show(sessions)"));
		});
		// Querying and showing sessions that have only a room or only a day must not print any
		// Error line.
		assertFalse(out, out.contains("Error"));
		// The missing day prints as null and the missing time and length as 0, and a blank line
		// ends each session's block.
		assertTrue(out, out.contains("session(S3)\nroomAssign(S3,R1)\nat(S3,null,0,0)\n\nsession(S4)\nat(S4,D1,0,0)\n"));
	}

	@Test
	public void showAndSave() throws Exception {
		env.fromFile(problem);
		String shown = Problems.output(() -> env.assert_("show(rooms)"));
		// Shown facts have no space after their commas.
		assertTrue(shown, shown.contains("room(RedGym)\ncapacity(RedGym,2)\n"));

		File saved = new File(tmp.getRoot(), "students.txt");
		assertTrue(env.assert_("save(students, " + saved + ")"));
		String text = new String(Files.readAllBytes(saved.toPath()));
		assertTrue(text, text.contains("student(Bob)\nenrolled(Bob,CPSC433,L02)\nenrolled(Bob,SENG300,L01)\n"));
		// Saving students writes only student blocks; a room line would mean other kinds were
		// written too.
		assertFalse(text, text.contains("room("));
	}

	@Test
	public void genAndGensave() throws Exception {
		assertTrue(env.assert_("gen([2, 2, 2, 10, 2, 2, 50, 8])"));
		// gen must fill the static Session, Student and Lecture sets; only their sizes are
		// checked.
		assertEquals(8, Session.all.size());
		assertEquals(10, Student.all.size());
		assertFalse(Lecture.all.isEmpty());

		// gensave is expected to write this file in the working folder. It is deleted first, so
		// the delete at the end proves it was written.
		File saved = new File("3c1L1i5s1r1R40c6S.txt");
		saved.delete();
		assertTrue(env.assert_("gensave([3, 1, 1, 5, 1, 1, 40, 6])"));
		String generated = env.stats();
		Problems.reset().fromFile(saved.getPath());
		// The stats of the generated problem must equal the stats after rereading the saved file,
		// so the file holds what was generated.
		assertEquals(generated, Environment.get().stats());
		assertTrue(saved.delete());
	}

	@Test
	public void searchWithEachSearchAndControl() throws Exception {
		env.fromFile(problem);
		for (String search : new String[] {"DepthFirstTreeSearch", "BreadthFirstTreeSearch"})
			for (String control : new String[] {"NullControl", "SmartControl", ""}) {
				// The solution is reset before each run so that solved() reflects that search
				// alone. The empty control name reaches search as an empty id.
				env.a_reset("solution");
				assertTrue(env.assert_("search(" + search + ", " + control + ", 5000)"));
				assertTrue(search + " " + control, env.eval("solved()"));
				assertEquals(search, env.getCurrentSolution().getClass().getSimpleName());
			}
		assertTrue(env.assert_("load(" + problem + ")"));
		assertTrue(env.eval("solved()"));
	}

	@Test
	public void judgeASolution() throws Exception {
		env.fromFile(problem);
		String solution = Problems.write(tmp.getRoot(), "solution.txt", Problems.SMALL_SOLUTION);
		assertTrue(env.assert_("read_solution(" + solution + ")"));
		assertTrue(env.eval("solved()"));
		// SMALL_SOLUTION puts Carol's two lectures, SENG300 L01 and PHIL279 L01, both in S3. The
		// report gives this as constraint 1 and the utility comes to -100, yet the solution still
		// counts as solved.
		assertTrue(Problems.output(() -> env.eval("utility()")).contains("Current utility is -100"));
		assertTrue(env.assert_("summary()"));

		String report = Problems.output(() -> env.assert_("report()"));
		assertTrue(report, report.contains("Violated constraint 1, Student Carol writes both PHIL279 L01 and SENG300 L01"));
		assertTrue(report, report.contains("TOTAL PENALTY: -100"));
		// Running report must leave the reporting level at summary for later calls.
		assertEquals(Solution.Verbosity.SUMMARY, Solution.verbosity);

		assertTrue(env.assert_("verbose(0)"));
		assertEquals(Solution.Verbosity.SILENT, Solution.verbosity);
		assertTrue(env.assert_("verbose_search(2)"));
		assertEquals(Solution.Verbosity.VERBOSE, TreeSearchSolution.searchVerbosity);
	}

	@Test
	public void resetReadAndHelp() throws Exception {
		env.fromFile(problem);
		// reset(students) clears only the students, reset() clears everything, and read brings the
		// whole file back, including its fixed assignment.
		assertTrue(env.assert_("reset(students)"));
		assertFalse(env.eval("student(Alice)"));
		assertTrue(env.eval("course(CPSC433)"));
		assertTrue(env.assert_("reset()"));
		assertFalse(env.eval("course(CPSC433)"));
		assertTrue(env.assert_("read(" + problem + ")"));
		assertTrue(env.eval("student(Alice)") && env.eval("assign(PHIL279, L01, S3)"));

		String help = Problems.output(() -> env.assert_("help()"));
		// Help lines start with two spaces and ! for asserted predicates and with three spaces for
		// queries, with a tab before the help text. enrolled(id, list) has no help text, so its
		// line ends after the arguments.
		assertTrue(help, help.contains("  !search(id, id, int)\tsearch the environment"));
		assertTrue(help, help.contains("   solved(id)\tquery if"));
		assertTrue(help, help.contains("  !enrolled(id, list)\n"));
	}

}
