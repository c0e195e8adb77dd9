/*
 * Starts the packaged jar, and the examSchedule.Test harness that drives it, and checks exit
 * status, printed text and the solution read back. JAR is a path relative to the working folder,
 * so these tests only find the jar when run from the folder the class comment names.
 */
package examSchedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The built jar, run in the folder of its data files (target/classes) as the README runs it.
 */
public class JarIT {

	static final String JAR = "../examSchedule.jar";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void promptExits() throws Exception {
		Process p = new ProcessBuilder("java", "-jar", JAR).redirectErrorStream(true).start();
		OutputStream in = p.getOutputStream();
		in.write("!exit()\n".getBytes());
		in.close();
		// The \A delimiter makes the whole output one token. It is read after stdin is closed, so
		// the child sees end of input after !exit().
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

	/** -m names a main class of the default package: the child is started on that class. */
	@Test
	public void harnessRunsAClassOfTheDefaultPackage() throws Exception {
		// The jar holds only an empty Main.class entry. The test checks the command line the
		// harness prints, not what the class does.
		File jar = tmp.newFile("default.jar");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
		zip.putNextEntry(new ZipEntry("Main.class"));
		zip.close();
		// mainClass is a static field of the harness, so it is restored in finally for the tests
		// that follow.
		examSchedule.Test.mainClass = "Main";
		try {
			String out = Problems.output(() -> examSchedule.Test.search(jar.getPath(), "t.txt", 1000, null));
			assertTrue(out, out.contains("Executing: java -classpath " + jar + " Main t.txt 1000\n"));
		} finally {
			examSchedule.Test.mainClass = "examSchedule.ExamSchedule";
		}
	}

	@Test
	public void inputSuiteFindsEveryExpectedLine() throws Exception {
		String out = Problems.output(() -> examSchedule.Test.evaluateInputDemo(JAR, "-i"));
		// The spacing matches the harness's table row for each file, with 0 after the file name.
		assertTrue(out, out.contains("\niosimple.txt                  0      \n"));
		assertTrue(out, out.contains("\niobig.txt                     0      \n"));
	}

}
