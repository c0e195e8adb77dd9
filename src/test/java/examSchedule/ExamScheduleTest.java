/*
 * Runs the program's entry points the way a user would: main with a problem and a time limit, main
 * with a problem and a solution file, the input demo, and the interactive prompt, checking the
 * files written and the text printed. Each test starts from Problems.reset and a fresh copy of
 * SMALL in a temporary folder. Output and input are captured by swapping System.out and System.in
 * around the call.
 */
package examSchedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of examSchedule.ExamSchedule, run as its main runs them.
 */
public class ExamScheduleTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	String problem;

	@Before
	public void setUp() throws Exception {
		// The environment is reached through the static Environment.get, so it is cleared before
		// each test.
		Problems.reset();
		problem = Problems.write(tmp.getRoot(), "small.txt", Problems.SMALL);
	}

	@Test
	public void searchWritesASolvedSolution() throws Exception {
		ExamSchedule.main(new String[] {problem, "2000"});

		// Resetting again before reading the .out file judges the found solution against a freshly
		// read problem, not the state main left behind.
		Problems.reset().fromFile(problem);
		Solution found = new Solution(problem + ".out");
		assertTrue(found.isSolved());
		assertTrue(Environment.get().e_assign("PHIL279", "L01", "S3"));
		assertTrue(found.e_assign("PHIL279", "L01", "S3"));
	}

	@Test
	public void checksASolutionFile() throws Exception {
		final String solution = Problems.write(tmp.getRoot(), "solution.txt", Problems.SMALL_SOLUTION);
		String out = Problems.output(() -> ExamSchedule.main(new String[] {problem, solution}));
		assertTrue(out, out.contains("isSolved()    -> true"));
		assertTrue(out, out.contains("getGoodness() -> -100"));
	}

	@Test
	public void inputDemoWritesTheProblemBackAsInput() throws Exception {
		Environment env = Environment.get();
		env.fromFile(problem);
		String before = env.showString("all");
		ExamSchedule.doInputDemo(problem, env);

		Problems.reset().fromFile(problem + ".out");
		assertEquals(before, Environment.get().showString("all"));
	}

	@Test
	public void promptAssertsAndQueries() throws Exception {
		Environment.get().fromFile(problem);
		String out = prompt(ExamSchedule::commandMode, "!student(Zed)", "student(Zed)", "room(Zed)", "exit");
		// The expected text has one prompt for each typed line and answers only for the two
		// queries: true for student(Zed), just asserted, and false for room(Zed).
		assertTrue(out, out.contains("> \n>  --> true\n>  --> false\n> "));
	}

	/** The harness's prompt, started with no argument, on the same environment. */
	@Test
	public void harnessWithNoArgumentPrompts() throws Exception {
		String out = prompt(env -> examSchedule.Test.main(new String[0]), "!course(CPSC433)", "course(CPSC433)", "exit");
		assertTrue(out, out.contains(">  --> true"));
	}

	interface Prompt {
		void run(Environment env) throws Exception;
	}

	/** Runs a prompt on lines typed one at a time. */
	static String prompt(Prompt prompt, String... lines) throws Exception {
		Vector<InputStream> typed = new Vector<InputStream>();
		for (String line : lines)
			typed.add(new ByteArrayInputStream((line + "\n").getBytes()));
		InputStream in = System.in;
		// Each line is its own stream, joined in order, so the prompt reads them one at a time.
		// The old System.in is put back even if the prompt throws.
		System.setIn(new SequenceInputStream(typed.elements()));
		try {
			return Problems.output(() -> prompt.run(Environment.get()));
		} finally {
			System.setIn(in);
		}
	}

}
