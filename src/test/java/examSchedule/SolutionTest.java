/*
 * Checks how a Solution is judged against rooms, sessions, lectures and enrolments asserted into
 * the environment in setUp: first completeness and hard violations, then goodness as a negative
 * total of soft penalties. The helper builds a fresh Solution from assign arguments for each case,
 * so cases share no assignments.
 */
package examSchedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The hard constraints a solution must keep and the soft ones it is scored on.
 */
public class SolutionTest {

	Environment env;

	@Before
	public void setUp() {
		env = Problems.reset();
		// Small holds one student, and both s2 and s3 take Z, so Z fits only in Big sessions. T
		// lasts two hours, shorter than the three that X, Y and W each need.
		for (String fact : new String[] {
				"room(Big)", "capacity(Big, 100)", "room(Small)", "capacity(Small, 1)",
				"session(A, Big, D1, 9, 3)", "session(B, Big, D1, 11, 3)", "session(C, Big, D1, 12, 3)",
				"session(E, Big, D2, 9, 3)", "session(T, Small, D2, 13, 2)",
				"lecture(X, L01, I1, 3)", "lecture(Y, L01, I2, 3)", "lecture(Z, L01, I1, 2)",
				"lecture(W, L01, I3, 3)", "lecture(W, L02, I4, 3)",
				"enrolled(s1, [X, L01, Y, L01])", "enrolled(s2, Z, L01)", "enrolled(s3, Z, L01)"})
			assertTrue(fact, env.assert_(fact));
	}

	Solution solution(String... assignments) {
		Solution s = new Solution();
		for (String a : assignments)
			assertTrue(a, s.assert_("assign(" + a + ")"));
		return s;
	}

	@Test
	public void hardConstraints() {
		String[] rest = {"X, L01, A", "Y, L01, E", "W, L01, B", "W, L02, B"};
		Solution solved = solution(rest);
		solved.assert_("assign(Z, L01, E)");
		assertTrue(solved.isComplete() && solved.isSolved() && !solved.hasViolations());

		Solution h1 = solution(rest);
		// Without Z the solution is incomplete, and an incomplete solution is neither solved nor
		// counted as violating.
		assertFalse(h1.isComplete() || h1.isSolved() || h1.hasViolations());

		Solution h2 = solution(rest);
		h2.assert_("assign(Z, L01, E)");
		h2.assert_("assign(Z, L01, B)");
		// Placing Z twice gives a count of 2: the solution is complete but violating.
		assertEquals(2, h2.countLecture(Environment.getLecture("Z", "L01")));
		assertTrue(h2.isComplete() && h2.hasViolations() && !h2.isSolved());

		Solution h3 = solution(rest);
		// T's capacity of 1 is below Z's two students.
		h3.assert_("assign(Z, L01, T)");
		assertTrue(h3.isComplete() && h3.hasViolations() && !h3.isSolved());

		// Only X differs from the solved set: it needs three hours and T has two.
		Solution h4 = solution("X, L01, T", "Y, L01, E", "W, L01, B", "W, L02, B", "Z, L01, E");
		assertTrue(h4.isComplete() && h4.hasViolations() && !h4.isSolved());
	}

	@Test
	public void softConstraints() {
		// A, B and C on D1 start at 9, 11 and 12 and last 3 hours, so A and B overlap while A and
		// C meet at 12 with no gap.
		assertEquals("S1 overlap, S4 six hours", -150, solution("X, L01, A", "Y, L01, B").getGoodness());
		assertEquals("S5 no break, S4 six hours", -100, solution("X, L01, A", "Y, L01, C").getGoodness());
		assertEquals("other days", 0, solution("X, L01, A", "Y, L01, E").getGoodness());
		assertEquals("S2 instructor overlap, S7", -25, solution("X, L01, A", "Z, L01, B").getGoodness());
		assertEquals("S6 lengths differ, S7", -25, solution("X, L01, A", "Z, L01, A").getGoodness());
		assertEquals("S3 course split", -50, solution("W, L01, A", "W, L02, B").getGoodness());
		assertEquals("one timeslot", 0, solution("W, L01, A", "W, L02, A").getGoodness());

		for (String fact : new String[] {"session(G, Big, D3, 8, 2)", "session(H, Big, D3, 12, 2)", "session(J, Big, D3, 13, 2)",
				"lecture(P, L01, I5, 2)", "lecture(Q, L01, I5, 2)", "lecture(R, L01, I5, 2)", "enrolled(s4, [P, L01, Q, L01, R, L01])"})
			assertTrue(fact, env.assert_(fact));
		// G runs from 8 to 10, H from 12 to 14 and J from 13 to 15 on D3, so only H and J overlap.
		// All three lectures share student s4 and instructor I5.
		assertEquals("the later two of a day overlap: S1, S2, S4 once", -170, solution("P, L01, G", "Q, L01, H", "R, L01, J").getGoodness());
	}

}
