/*
 * Tests how Predicate parses one line and how PredicateReader dispatches that line to an a_ or e_
 * method of the environment, along with the errors it reports. Each test works on an environment
 * cleared by Problems.reset, and error text is captured from System.out.
 */
package examSchedule.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import examSchedule.Environment;
import examSchedule.Problems;
import examSchedule.Student;

/**
 * Parsing of a line, and dispatch to the predicate's method and its errors.
 */
public class PredicateReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Environment env;

	@Before
	public void setUp() {
		env = Problems.reset();
	}

	@Test
	public void parsesIdsIntegersListsAndEmptyArguments() {
		Predicate p = new Predicate(" session( M0-8-2-ICT12 , CPSC599.68, S02048295, -8, 3 ) ");
		assertEquals("session", p.getName());
		// Only a string that Long.valueOf accepts whole becomes a Long: CPSC599.68 stays an id and
		// -8 becomes -8L. The spaces around each argument are trimmed.
		assertArrayEquals(new Object[] {"M0-8-2-ICT12", "CPSC599.68", "S02048295", -8L, 3L}, p.getArgs());

		// Nested brackets keep their commas inside, so the first argument is a four-element list.
		// [] becomes an empty list, not a list holding one empty id.
		Vector<?> list = (Vector<?>)new Predicate("gen([1, x, [2], []], 5)").getArgs()[0];
		assertEquals(4, list.size());
		assertEquals(Predicate.ParamType.INTEGER, ((Pair<?,?>)list.get(0)).getKey());
		assertEquals(1L, ((Pair<?,?>)list.get(0)).getValue());
		assertEquals("x", ((Pair<?,?>)list.get(1)).getValue());
		assertEquals(Predicate.ParamType.LIST, ((Pair<?,?>)list.get(2)).getKey());
		assertTrue(((Vector<?>)((Pair<?,?>)list.get(3)).getValue()).isEmpty());

		assertArrayEquals(new Object[] {""}, new Predicate("help()").getArgs());
		assertArrayEquals(new Object[] {""}, new Predicate("help").getArgs());
		// Empty arguments between commas parse as empty ids.
		assertArrayEquals(new Object[] {"", "", 5L}, new Predicate("search(, ,5)").getArgs());
	}

	@Test
	public void dispatchesByArgumentKindsAndSkipsComments() {
		assertTrue(env.assert_("session(S1, R1, D1, 8, 3) // a comment"));
		assertTrue(env.eval("session(S1, R1, D1, 8, 3)"));
		// A comment-only or blank line reaches no method and counts as success.
		assertTrue(env.assert_("   // only a comment"));
		assertTrue(env.assert_(""));
		assertTrue(env.assert_("enrolled(Alice, [C1, L01, C2, L01])"));
		assertTrue(env.assert_("enrolled(Bob, C1, L01)"));
		assertTrue(env.eval("enrolled(Alice, C2, L01)") && env.eval("enrolled(Bob, C1, L01)"));
	}

	@Test
	public void reportsWhatItCannotDoAndGoesOn() throws Exception {
		// Each bad line must make assert_ return false and print a line starting with Error:. A
		// method that throws is reported by its exception's class name, and unknown or mismatched
		// predicates list the argument kinds that were found.
		String[][] bad = {
				{"frob(x)", "Unknown predicate: frob(id)"},
				{"student(a, b)", "Wrong arguments: student(id, id)"},
				{"capacity(R1, big)", "Wrong arguments: capacity(id, id)"},
				{"gen([1])", "ArrayIndexOutOfBoundsException"},
				{"student(a", "Syntax error"},
				{"enrolled(a, [C1, L01)", "Syntax error"}};
		for (final String[] line : bad) {
			String out = Problems.output(() -> assertFalse(line[0], env.assert_(line[0])));
			assertTrue(out, out.startsWith("Error: ") && out.contains(line[1]));
		}
		assertFalse(Problems.output(() -> assertFalse(env.eval("frob(x)"))).isEmpty());

		File file = tmp.newFile("p.txt");
		FileWriter w = new FileWriter(file);
		w.write("student(A)\nstudent(A)\nfrob()\nstudent(B)\n");
		w.close();
		String out = Problems.output(() -> assertEquals(4, env.fromFile(file.getPath())));
		assertTrue(out, out.contains("Error: " + file.getPath() + ":2: Second declaration of Student A in student(A)"));
		assertTrue(out, out.contains("Error: " + file.getPath() + ":3: Unknown predicate: frob(id)"));
		assertEquals(2, Student.all.size());

		// A file that can't be opened returns -1 and is reported without a line prefix, since no
		// line is being read.
		out = Problems.output(() -> assertEquals(-1, env.fromFile(new File(tmp.getRoot(), "none.txt").getPath())));
		assertTrue(out, out.startsWith("Error: Can't open file "));
	}

}
