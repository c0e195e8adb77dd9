package examSchedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.util.Scanner;

import org.junit.Test;

/**
 * The built jar, run in the folder of its data files (target/classes) as the README runs it.
 */
public class JarIT {

	static final String JAR = "../examSchedule.jar";

	@Test
	public void promptExits() throws Exception {
		Process p = new ProcessBuilder("java", "-jar", JAR).redirectErrorStream(true).start();
		OutputStream in = p.getOutputStream();
		in.write("!exit()\n".getBytes());
		in.close();
		String out = new Scanner(p.getInputStream()).useDelimiter("\\A").next();
		assertEquals(0, p.waitFor());
		assertTrue(out, out.startsWith("Synopsis: ExamSchedule") && out.contains("!exit() to quit"));
	}

	@Test
	public void harnessRunsTheJarAndReadsItsSolutionBack() throws Exception {
		Problems.reset();
		assertEquals(examSchedule.Test.S_SUCCESS, examSchedule.Test.evaluate(JAR, "t-fixed.txt", 3000, null));
		assertTrue(Environment.get().getCurrentSolution().isSolved());
		assertEquals(2, examSchedule.Test.getFixedAssns());
		assertEquals(0, examSchedule.Test.getFixedAssnVialations());
	}

	@Test
	public void inputSuiteFindsEveryExpectedLine() throws Exception {
		String out = Problems.output(() -> examSchedule.Test.evaluateInputDemo(JAR, "-i"));
		assertTrue(out, out.contains("\niosimple.txt                  0      \n"));
		assertTrue(out, out.contains("\niobig.txt                     0      \n"));
	}

}
