package examSchedule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Problems the tests read, and the means to run code on a clean environment and see its output.
 */
public class Problems {

	/** Three courses, four lectures (one fixed), three students, two rooms on two days. */
	static final String SMALL =
		"// a small problem\n" +
		"instructor(Hartwell)\n" +
		"course(CPSC433)\n" +
		"lecture(CPSC433, L01, Hartwell, 3)\n" +
		"lecture(CPSC433, L02)\n" +
		"instructs(Moore, CPSC433, L02)\n" +
		"examLength(CPSC433, L02, 3)\n" +
		"lecture(SENG300, L01, Moore, 2)\n" +
		"lecture(PHIL279, L01, Hartwell, 2)\n" +
		"student(Alice)\n" +
		"enrolled(Alice, CPSC433, L01)\n" +
		"enrolled(Bob, [CPSC433, L02, SENG300, L01])\n" +
		"enrolled(Carol, [SENG300, L01, PHIL279, L01])\n" +
		"room(RedGym)\n" +
		"capacity(RedGym, 2)\n" +
		"room(JackSimpson)\n" +
		"capacity(JackSimpson, 40)\n" +
		"day(D1)\n" +
		"session(S1, RedGym, D1, 9, 3)\n" +
		"session(S2)\n" +
		"roomAssign(S2, JackSimpson)\n" +
		"dayAssign(S2, D1)\n" +
		"time(S2, 13)\n" +
		"length(S2, 3)\n" +
		"session(S3)\n" +
		"at(S3, D2, 9, 2)\n" +
		"roomAssign(S3, JackSimpson)\n" +
		"assign(PHIL279, L01, S3)\n";

	/** A complete, solved solution of SMALL. */
	static final String SMALL_SOLUTION =
		"assign(CPSC433, L01, S1)\nassign(CPSC433, L02, S1)\nassign(SENG300, L01, S3)\nassign(PHIL279, L01, S3) // fixed\n";

	public interface Action {
		void run() throws Exception;
	}

	/** A clean environment, reporting at summary level as the program does. */
	public static Environment reset() {
		// a_reset("") clears all, as the predicate reset() does.
		Environment.reset();
		Environment.get().a_reset("");
		// verbosity is static and outlives a test, so it is set back here.
		Solution.verbosity = Solution.Verbosity.SUMMARY;
		return Environment.get();
	}

	static String write(File folder, String name, String text) throws IOException {
		File f = new File(folder, name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		// The file is closed before returning, so the text is on disk when read.
		w.close();
		return f.getPath();
	}

	/** What action prints to System.out. */
	public static String output(Action action) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Autoflush makes println output reach buf at once.
		System.setOut(new PrintStream(buf, true));
		try {
			action.run();
		} finally {
			// Restored even when action throws, so a failing test doesn't swallow later output.
			System.setOut(out);
		}
		// Decoded with the platform charset, the one PrintStream encoded with.
		return buf.toString();
	}

}
