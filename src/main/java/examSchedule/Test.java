/*
 * Runs a scheduling program as a child Java process on exam data files and grades what it writes.
 * main parses qualifiers into static fields (mainClass, jarForm) and then takes one of three
 * paths: a single evaluate run, a built-in suite of evaluate or evaluateInputDemo runs, or an
 * interactive predicate shell. Each run goes through search, which checks the jar, launches the
 * process, echoes its merged output and kills it once a time limit passes. evaluate then loads the
 * data and the "<datafile>.out" solution into the shared Environment singleton, and the suite
 * reads its summary figures from there. Console text is also copied to trace.out through print,
 * println and write.
 */
package examSchedule;

import examSchedule.parser.PredicateReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Simple test harness:
 * runs a jar file implementing ExamSchedule against one or more data files
 * and summarises the solutions it writes.
 */
public class Test {
	static final int SUCCESS = 0;
	static final int FAILED_READ = -1;
	static final int NO_SOLUTION_FOUND = -2;
	static final int WRITE_FAILED = -3;
	
	/**
	 * Default limit in milliseconds (30 s), handed to the child as its last argument.
	 */
	static final int DEFAULT_MAX_TIME = 30*1000;
	/**
	 * Null when trace.out cannot be opened, in which case print, println and write go to the
	 * console only.
	 */
	static PrintStream traceFile;
	
	/**
	 * Inelegant routine to return maximum of two longs.
	 */
	static long max(long a, long b) {
		return a > b ? a : b;
	}
	
	/**
	 * Status codes from search and evaluate. The two non-negative values mean the child exited (0)
	 * or was killed after its limit (1), and both still lead evaluate to look for an output file.
	 * Every negative value is a failure, and status2string maps each one to summary text.
	 */
	final static int S_SUCCESS = 0;
	final static int S_PROCESS_FORCEBLY_TERMINATED = 1;
	final static int S_NO_OUTPUT = -1;
	final static int S_UNPARSEABLE_OUTPUT = -2;
	final static int S_NO_OUTPUT_FORCED = -3;
	final static int S_UNPARSEABLE_OUTPUT_FORCED = -4;
	final static int S_BAD_PROGRAM_FILENAME = -5;
	final static int S_CLASSS_NOT_FOUND = -6;
	final static int S_CANNOT_OPEN_JAR = -7;
	final static int S_DATAFILE_MISSING = -8;
	final static int S_UNEXPECTED_EXCEPTION = -9;

	/**
	 * Returns a negative code when the jar, class or data-file check fails or the launch throws.
	 * Otherwise it returns 0 or 1, depending on whether the child exits within the limit. It reads
	 * the static mainClass and jarForm that main sets.
	 */
	static int search(String searchPrg, String datafile, long runtime, String searchArgs) {
		//break class name into package name and class name
		int lastDot = mainClass.lastIndexOf('.');
		String runPackage;
		String runClass;
		// With no dot, lastIndexOf gives -1 and substring(0, -1) throws, so the catch treats the
		// whole name as a class in the default package. "examSchedule.ExamSchedule" splits into
		// "examSchedule" and "ExamSchedule".
		try {
			runPackage = mainClass.substring(0, lastDot);
			runClass = mainClass.substring(lastDot+1);
		}
		catch (Throwable e) {
			runPackage = null;
			runClass = mainClass;
		}
		
		//make sure searchPrg exits
		File prg = new File(searchPrg);
		if(!prg.exists()) {
			println("program file \"" +searchPrg+ "\" does not exist.");
			return S_BAD_PROGRAM_FILENAME;
		}
		
		//make sure class is in jar
		try {
			ZipFile zip = new ZipFile(prg);
			
			String descr;
			if (runPackage == null) {
				descr =  runClass + ".class";
			}
			else {
				// Entry name inside the jar, e.g. "examSchedule/ExamSchedule.class". This check
				// runs in both launch forms.
				descr = runPackage.replace('.', '/') + "/" +  runClass + ".class";
			}
			ZipEntry entry = zip.getEntry(descr);
			zip.close();
			if (entry == null) {
				println("class "+ descr +" not found in \"" + searchPrg + "\".");
				return S_CLASSS_NOT_FOUND;
			}
		}
		catch (Exception ex) {
			println("cannot open jar file \"" + searchPrg + "\": " + ex.toString());
			return S_CANNOT_OPEN_JAR;
		}

		//make sure input file exists
		if(!(new File(datafile)).exists()) {
			println("data file \"" +datafile+ "\" does not exist.");
			return S_DATAFILE_MISSING;
		}

		String[] command;
		
		// Both forms end with any -args text, then the data file, then the limit in milliseconds.
		// The whole line is split on single spaces to build the argument array.
		if (jarForm) {
			 command = (
				"java -jar " + searchPrg + " " + 
				(searchArgs == null ? "" : (searchArgs + " ")) +
				datafile + " " + String.valueOf(runtime)
			).split(" ");
		}
		else {
			 command = (
				"java -classpath " + searchPrg + " " + (runPackage == null ? "" : runPackage + ".") + runClass + " " +
				(searchArgs == null ? "" : (searchArgs + " ")) +
				datafile + " " + String.valueOf(runtime)
			).split(" ");
		}
		
		synchronized(command) {
			try {
				print("Executing:");
				for (String s : command) {
					print(" "+s);
				}
				println("");
				ProcessBuilder pb = new ProcessBuilder(command);
				// Merging stderr into stdout leaves one stream to drain, so the child's error
				// output also appears in the echo and the trace.
				pb.redirectErrorStream(true);
				Process proc =pb.start();
				
				//capture output and error streams (merged)
				InputStream instream = proc.getInputStream();
				long start = System.currentTimeMillis();
				// Grace period of 2 s or 30 %, whichever is larger. 10000 ms gives max(12000,
				// 13000) = 13000 ms, while 5000 ms gives max(7000, 6500) = 7000 ms.
				long limit = start + max(runtime + 2000, (long)(runtime *1.3));
				byte[] buf = new byte[1000];
				while(System.currentTimeMillis() < limit) {
					//get input from process
					int avail = instream.available();
					// Checking available() first keeps the read from blocking, so the time check
					// at the loop head still runs while the child is silent.
					if(avail > 0) {
						int count = instream.read(buf, 0, buf.length);
						write(buf, 0, count);
					}
					else {
						synchronized(Runtime.getRuntime()) {
							// With nothing to read, waits up to one second before polling again.
							Runtime.getRuntime().wait(1000);
						}
					}

					//check for termination, break out of loop when done
					try {
						// exitValue() throws IllegalThreadStateException while the child is still
						// running, so reaching the break means the child has exited, and what it
						// wrote since the last poll is read to the end first.
						proc.exitValue();
						for (int count; (count = instream.read(buf, 0, buf.length)) > 0; )
							write(buf, 0, count);
						break;
					}
					catch (IllegalThreadStateException e) {
						//still running
						continue;
					}
				}
				//check return code
				try {
					// exitValue still throws here if the loop ended on the time limit rather than
					// the break, which selects the forced-termination branch.
					println("Subprocess Exit code = " + proc.exitValue() + " at " + (System.currentTimeMillis() - start) +"ms");
				}
				catch (IllegalThreadStateException ex) {
					println("Process failed to terminate, forcably terminated at " + (System.currentTimeMillis() - start) + "ms");
					// The result after destroy is 1, which is non-negative, so evaluate still
					// inspects whatever output file the child managed to write.
					proc.destroy();
					return S_PROCESS_FORCEBLY_TERMINATED;
				}
				return S_SUCCESS;
			}
			catch (Exception ex) {
				System.err.println(ex);
				ex.printStackTrace();
				return S_UNEXPECTED_EXCEPTION;
			}
		}
	}

	/**
	 * Fully qualified class that is checked in the jar and, in the classpath form, also run. The
	 * -m qualifier replaces it.
	 */
	static String mainClass = "examSchedule.ExamSchedule";
	/**
	 * Set by -jar to switch the launch to "java -jar". The class check in search still uses
	 * mainClass in this form.
	 */
	static boolean jarForm = false;

	static void printSynopsis() {
		println("Synopsis: test {quals}* <search-prg> [<env-file> [<maxTime>]]\n");
		println("Runs search-prg in the form 'java -classpath <search-prg> <mainClasspath> <env-file> <maxTime>");
		println("or 'java -jar <search-prg> <env-file> <maxTime>' if the -env qualifier is present.\n");
		println("  <search-prg> A jar file to run the test on.");
		println("  <env-file>   An environment file to pass the search-prg as the first parameter.");
		println("  <maxTime>    Time in milliseconds to pass the search-prg as the second parameter. Default="+DEFAULT_MAX_TIME+".");
		println("  quals:");
		println("    -?, -help  Print out this synopsis.");
		println("    -args <string> Passes the args specified in <string> to the search-prg");
		println("    -input     Run the input demo instead of the final test");
		println("    -jar       Use the 'java -jar' form (as opposed to the 'java -classpath' form)");
		println("    -m<mainClasspath> Use <mainClasspath> as the classPath in the 'java -classPath <search-prg> <mailClasspath>'");
		println("                      form. Default='" + mainClass +"'.");
		println("If <env-file> is missing a built-in suite of tests will be run.\n");
	}
	
	/**
	 * Parses qualifiers and arguments, then runs a single test, the built-in
	 * test suite, or the interactive command mode.
	 * @param args
	 */
	public static void main(String[] args) {
		String searchPrg = null;
		String envFile = null;
		int timeLimit = DEFAULT_MAX_TIME;
		boolean inputDemo = false;
		String searchArgs = null;
		
		//open trace file
		try {
			// Overwrites trace.out on each run, with a header recording the arguments and the
			// start time.
			traceFile = new PrintStream( new FileOutputStream("trace.out") );
			traceFile.print("Trace examSchedule.Test");
			for (String s : args) {
				traceFile.print(" "+s);
			}
			traceFile.println("\n"+ new java.util.Date());
		}
		catch (Exception ex) {
			traceFile = null;
			println("**************** WARNING: Cannot open trace file: trace.out ***********************");
		}
		
		
		int argsIndex = 0;
		int argLength = args.length;
		for (int argPtr = 0; argPtr < argLength; argPtr++) {
			String val = args[argPtr];
			// Help prints the synopsis, but parsing then continues.
			if (("-?").equalsIgnoreCase(val) || ("-help").equalsIgnoreCase(val)) {
				printSynopsis();
			}
			else if (("-input").equalsIgnoreCase(val)) {
				inputDemo = true;
			}
			else if (("-args").equalsIgnoreCase(val)) {
				// The value is the next argument; it is consumed by pre-incrementing argPtr, so
				// the loop skips it.
				if (argPtr + 1 == argLength) {
					println("-args needs a value.");
					printSynopsis();
					System.exit(1);
				}
				searchArgs = args[++argPtr];
			}
			else if (("-jar").equalsIgnoreCase(val)) {
				jarForm = true;
			}
			else if (val.length() > 2 && ("-m").equalsIgnoreCase(val.substring(0,2))) {
				mainClass = val.substring(2);
			}
			else if (val.charAt(0) != '-'){
				// Positional arguments fill program, data file and time limit in that order; a
				// fourth one exits with status 1.
				switch (argsIndex) {
				case 0:
					searchPrg = val;
					argsIndex++;
					break;
				case 1:
					envFile = val;
					argsIndex++;
					break;
				case 2:
					timeLimit = Integer.parseInt(val);
					argsIndex++;
					break;
				default:
					println("Only 3 (non-dashed) arguments allowed.  Found '" +val+ "'.");
					printSynopsis();
					System.exit(1);
				}
				
			}
			else {
				println("Unrecognized qualifer: '" +val+ "'.");
				printSynopsis();
				System.exit(1);
			}
		}
		
		// Because positionals fill in order, a data file is only set after a program, so searchPrg
		// is non-null in this branch.
		if (envFile != null) {
			// both args passed
			evaluate(searchPrg, envFile, timeLimit, searchArgs);
		}
		else if (searchPrg != null) {
			//only search program passed; run complete test cycle
			if (inputDemo) {
				evaluateInputDemo(searchPrg, searchArgs);
			}
			else {
				evaluate(searchPrg, searchArgs);
			}
		}
		else {
			// no args passed
			PredicateReader env = Environment.get();
			commandMode(env);
		}
		if(traceFile != null) {
			traceFile.println(new java.util.Date());
			traceFile.close();
		}
	}
	
	/**
	 * Runs search, then loads the data file and the child's "<datafile>.out" into the Environment
	 * singleton, leaving that solution current for the caller. It returns search's code when a
	 * solution is read and passes a negative code through unchanged. Otherwise it returns a
	 * no-output or unparseable code that keeps the forced flag: a killed child (1) with no file
	 * gives -3 rather than -1.
	 */
	protected static int evaluate(String searchPrg, String datafile, long runtime, String searchArgs) {
		String outfilename = makeOutfilename(datafile);
		//execute search program
		int ret = search(searchPrg, datafile, runtime, searchArgs);
		
		if (ret >= 0) {
			//output file exists?
			if(!(new File(outfilename)).exists()) {
				println("search program did not generate expected output file \"" + outfilename +"\".");
				return ret == S_PROCESS_FORCEBLY_TERMINATED ? S_NO_OUTPUT_FORCED : S_NO_OUTPUT; 
			}
			
			//read the data file
			Environment env = Environment.get();
			// Summary verbosity keeps the printed solution short.
			Solution.verbosity = Solution.Verbosity.SUMMARY;
			env.fromFile(datafile);
			
			//read the solution from the output file
			env.setCurrentSolution(new Solution(outfilename));
			
			// If the environment has no current solution after reading the file, the output counts
			// as unparseable.
			if (env.getCurrentSolution() != null) {
				println("****Search found solution:");
				println(env.getCurrentSolution().toString());
				return ret;
			}
			else {
				return ret == S_PROCESS_FORCEBLY_TERMINATED ? S_UNPARSEABLE_OUTPUT_FORCED : S_UNPARSEABLE_OUTPUT;
			}
		}
		else {
			println("No solution found.");
			return ret;
		}	

	}
	
	/**
	 * Counts the fixed assignments not honoured by the current solution.
	 */
	protected static int getFixedAssnVialations() {
		// Needs a current solution. The suite calls this only after evaluate returned a
		// non-negative code, and evaluate returns that only once a solution was set.
		Environment env = Environment.get();
		
		Solution sol = env.getCurrentSolution();
		int fixedAssnViolations = 0;
		for(Solution.maplet assignment : env.fixedAssigments) {
			Lecture lecture = assignment.getKey();
			Session session = assignment.getValue();
			
			Session foundSession = sol.getSession(lecture);
			// A lecture missing from the solution counts as a violation, the same as one placed in
			// another session.
			if(foundSession == null || !session.equals(foundSession)) {
				fixedAssnViolations++;
			}
		}
		
		return fixedAssnViolations;
	}
	
	/**
	 * Number of fixed assignments in the environment.
	 */
	protected static int getFixedAssns() {
		Environment env = Environment.get();
		
		return env.fixedAssigments.size();
	}
	
	
	//runs the program on the data file and returns the expected lines missing from its output file
	protected static String evaluateInputDemo(String searchPrg, String datafile, String[] expectedLines, String searchArgs) {
		// The child always gets a fixed 10 s limit here. The result is empty when every expected
		// line is found, and each missing line adds "\nExpected line ...".
		String outfilename = makeOutfilename(datafile);
		//execute search program
		final int time = 10 * 1000;
		int result = search(searchPrg, datafile, time, searchArgs);
		
		if (result >= 0) {
			//output file exists?
			File outfile = new File(outfilename);
			Vector<String> lines = new Vector<String>();;
			try {
				BufferedReader br = new BufferedReader(new FileReader(outfile));
				String line;
				//collect trimmed lines
				while((line = br.readLine()) != null) {
					// Lines are trimmed on read, and expected lines are trimmed before comparison,
					// so leading or trailing whitespace never causes a miss.
					lines.add(line.trim());
				}
				br.close();
			}
			catch (FileNotFoundException e) {
				println("program did not generate expected output file \"" + outfilename +"\".");
				return result == S_PROCESS_FORCEBLY_TERMINATED ? "NO OUTPUT, FORCED TERMINATION" : "NO OUTPUT"; 
			}
			catch (IOException e) {
				// Other read errors print a stack trace, and the comparison then uses the lines
				// read so far.
				e.printStackTrace();
			}

			String ret = "";
			//compare lines
			for(String expectedLine : expectedLines) {
				if(!isLineIn(expectedLine.trim(),lines)) {
					ret += "\nExpected line " + expectedLine.trim();
				}
			}
			
			return ret;
		}
		else {
			println("No solution found.");
			// A negative status comes back as its description, which the caller counts as one
			// error.
			return status2string(result);
		}
	}
	
	//rather flexible string equality, sans spaces and delimiters
	static boolean isEqual(String one, String two) {
		// Drops every space and double quote, then compares ignoring case, so course( "cpsc433" )
		// matches course(CPSC433).
		one = one.replace(" ", ""); one = one.replace("\"", "");
		two = two.replace(" ", ""); two = two.replace("\"", "");
		
		return one.equalsIgnoreCase(two);
	}

	static boolean isLineIn(String one, Vector<String> lines) {
		for (String line : lines) {
			if(isEqual(one, line)) return true;
		}
		return false;
	}

	/**
	 * One suite entry: the data file, the time limit and the expected completeness and
	 * solvability. The fields below hold the figures filled in after the run.
	 */
	static class TestInst {
		//args
		public TestInst(String d, long t, boolean completable, boolean solvable) {
			this.datafile = d; this.timelimit = t; this.completable = completable; this.solvable = solvable;
		}
		public String datafile; public long timelimit; public boolean completable;
		public boolean solvable;

		//result
		public int result;
		/**
		 * Wall time in ms around the whole evaluate call, including loading and printing.
		 */
		public long time;
		public boolean complete;
		public boolean solved;
		public int utility;
		public int fixedAssns;
		public int fixedAssnViolations;
	}
	
	/**
	 * One input-demo entry: the data file, the lines its output must contain, and the
	 * missing-lines text with its count.
	 */
	static class TestInstIO {
		public TestInstIO(String d, String[] expectedLines) {
			this.datafile = d; this.expectedLines = expectedLines;
		}
		public String datafile; public String[] expectedLines;
		
		//result
		public String result;
		public int errorCount = 0;
	}

	/**
	 * Runs two parser demos against the program and prints a table of missing lines for each file.
	 */
	protected static void evaluateInputDemo(String searchPrg, String searchArgs) {
		TestInstIO[] tests = {
			new TestInstIO("iosimple.txt", new String[] {
					"instructor(Hartwell)", "course(CPSC433)", "course(CPSC599.68)",
					"student(Alice)", "student(Bob)", "student(Carol)",
					"day(D1)",
					"room(JackSimpson)", "room(RedGym)",
					"session(S1)", "session(S2)"
				}
			),
			new TestInstIO("iobig.txt", new String[] {
					"instructor(I00830161)", "course(AMAT369)", "student(S02048295)"
				}
			),
		};
		
		//for each test
		int max = tests.length;
		// Each test starts by resetting the Environment singleton before the program runs.
		for(int i = 0; i < max; i++) {
			//initialize Environment
			Environment.reset();
			
			println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n>>>>>>>>>>>>>>>>> test " +
					i + ": " + tests[i].datafile + " >>>>>>>>>>>>>>>>>\n" +
					">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			tests[i].result = evaluateInputDemo(searchPrg, tests[i].datafile, tests[i].expectedLines, searchArgs);
			println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\n<<<<<<<<<<<<<<<<< test " +
					i + ": " + tests[i].datafile + " <<<<<<<<<<<<<<<<<\n" +
					"<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\n\n\n");
			if(tests[i].result.length() > 0) {
				// Each missing line is one error, and so is a status message. For example,
				// "\nA\nB" trims to "A\nB", which is 2 errors, and "NO OUTPUT" is 1.
				tests[i].errorCount = tests[i].result.trim().split("\n").length;
			}
		}
		
		//print behavior summary
		println(  "-------------------------------------SUMMARY-------------------------------------------------");
		println(  "Test                          ErrCnt Errors");
		println(  "----------------------------- ------ --------------------------------------------------------");
		for(TestInstIO t : tests) {
			// For an empty result, split gives one empty string, so the row shows count 0 and no
			// error text.
			String[] resultLines = t.result.trim().split("\n");
			String cntString = Integer.toString(t.errorCount);
			// pad returns the spaces needed to reach a width, so the file name plus its padding
			// fills 30 columns and the count fills 7.
			println(t.datafile+pad(t.datafile,30)+cntString+pad(cntString,7)+resultLines[0]);
			for(int j = 1; j < resultLines.length; j++) {
				String indent = "                                     ";
				println(indent + resultLines[j]);
			}
		}
		println(  "---------------------------------------------------------------------------------------------");
	}
	
	/**
	 * Evaluate the code.
	 */
	protected static void evaluate(String searchPrg, String searchArgs) {
		//for environment, run through all examples
		TestInst[] tests = {
				new TestInst("t.txt", 10 * 1000, true, true),
				new TestInst("t-fixed.txt", 10 * 1000, true, true),
				new TestInst("sampleInput.txt", 20 * 1000, true, true),
				new TestInst("easy-u0.txt", 10 * 1000, true, true),
				
				new TestInst("big.txt", 30*1000, true, true),
				new TestInst("bigger.txt", 30*1000, true, true),
				new TestInst("biggest1.txt", 60*1000, true, true),
				new TestInst("biggest2.txt", 30*1000, true, true),
				new TestInst("biggest3.txt", 10*1000, true, true),

				new TestInst("huge.txt", 120*1000, true, true),
				
				new TestInst("H3.txt", 10*1000, false, false), // this full time course load problem cannot be completed
				new TestInst("H4.txt", 10*1000, false, false),
				new TestInst("unsolvable.txt", 10*1000, false, false),
				new TestInst("solvable.txt", 10*1000, true, true),
		};
		
		//for each test
		int max = tests.length;
		// For each test: remove any old output, copy the data file from the classpath when it is
		// absent, reset the Environment, run evaluate, then read the summary figures from the
		// Environment that evaluate left.
		for(int i = 0; i < max; i++) {
			//clear out files
			try {
				File outFile = new File(tests[i].datafile + ".out");
				// Deleting a stale "<datafile>.out" first keeps evaluate from grading the output
				// of an earlier run.
				outFile.delete();
			} catch(Exception e) {}
			
			//get data file from current jar being tested if possible
			BufferedReader txtReader = null;
			BufferedWriter txtWriter = null;
			File dataFile = new File(tests[i].datafile);
			//only a data file written here is removed afterwards
			boolean copiedFromJar = false;
			try {
				// When the resource is absent, the stream is null and the constructor throws. The
				// catch falls back to a data file on disk, as it does when one is there already.
				txtReader = new BufferedReader(new InputStreamReader(ClassLoader.getSystemResourceAsStream(tests[i].datafile)));
				
				String line;

				// An existing file is deliberately thrown out of this block, so the catch leaves
				// it in place and it is used as is.
				if(dataFile.exists())
					throw new IOException(tests[i].datafile + " exists");
				txtWriter = new BufferedWriter(new FileWriter(dataFile)); // buffered Writer
				// This flag is set only once the writer has made the file, so a pre-existing
				// file is never deleted by the cleanup below.
				copiedFromJar = true;

				line = txtReader.readLine();
				while(line != null) {
					txtWriter.write(line + '\n');
					line = txtReader.readLine();
				}
			} catch (Throwable e) {
				// Written with System.out directly, so this message is not copied to trace.out.
				System.out.println("Can't load data file form jar file " + tests[i].datafile + ", using file system.");
			} finally {
				try {
					if(txtWriter != null) txtWriter.close();
				} catch (IOException e1) {e1.printStackTrace();}
				try {
					if(txtReader != null) txtReader.close();
				} catch (IOException e1) {e1.printStackTrace();}
			}

			
			//initialize Environment
			Environment.reset();
			
			//print out test header
			println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n>>>>>>>>>>>>>>>>> test " +
					i + ": " + tests[i].datafile +
					" (" + (tests[i].timelimit / 1000) + "s) >>>>>>>>>>>>>>>>>\n" +
					">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			
			//run test
			long start = System.currentTimeMillis();
			// evaluate leaves the loaded solution in the Environment, and the block below reads it
			// from there.
			tests[i].result = evaluate(searchPrg, tests[i].datafile, tests[i].timelimit, searchArgs);
			
			//print test footer
			println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\n<<<<<<<<<<<<<<<<< test " +
					i + ": " + tests[i].datafile +
					" (" + (tests[i].timelimit / 1000) + "s) <<<<<<<<<<<<<<<<<\n" +
					"<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\n\n\n");
			
			//get summary numbers
			if(tests[i].result >= 0) {
				// A non-negative result means evaluate set a solution, so getCurrentSolution is
				// non-null here.
				Environment env = Environment.get();
				tests[i].complete = env.getCurrentSolution().isComplete();
				tests[i].solved = env.getCurrentSolution().isSolved();
				//measure with traditional utility
				tests[i].utility = env.getCurrentSolution().getGoodness();
				tests[i].fixedAssns = getFixedAssns();
				tests[i].fixedAssnViolations = getFixedAssnVialations();
			}
			tests[i].time = System.currentTimeMillis() - start;

			if(copiedFromJar && dataFile.exists())
				dataFile.delete();
		}
		
		//print behavior summary
		println(  "-------------------------------------SUMMARY----------------------------------------------------------");
		println(  "Test                          Status      Complete   Stat  Solved   Stat  Util    Limit Time  Fixd Vio");
		println(  "----------------------------- ----------- ---------- ----- -------- ----- ------- ----- ----- ---- ---");
		for(TestInst t : tests) {
			String res = status2string(t.result); 
			int secLimit = (int)(t.timelimit / 1000);
			int secs = (int)(t.time / 1000);
			// For a failure, the status is padded to 51 columns, the width the status, complete,
			// solved and utility cells take on success. That is 12 for status, plus 17, 15 and 7
			// for the other three cells when the values fit.
			println(
					t.datafile + pad(t.datafile,30) + 
					res + pad(res,(t.result < 0) ? 51 : 12) + 
					((t.result < 0) ? (
					"" ) : (
					((t.complete != true) ? "in" : "  ") + "complete " + ((t.complete == t.completable) ? " OK  " : "wrong") + " " +
					((t.solved != true) ? "un" : "  ") + "solved " +   ((t.solved == t.solvable) ?   " OK  " : "wrong") + " " + 
					(pad(String.valueOf(t.utility), 7)) + t.utility)) + 
					(pad(String.valueOf(secLimit), 6)) + secLimit +     //limit
					(pad(String.valueOf(secs), 6))+ secs +              //secs
					(pad(String.valueOf(t.fixedAssns), 5)) + t.fixedAssns +                          //fixed assignment count
					(pad(String.valueOf(t.fixedAssnViolations), 4)) + t.fixedAssnViolations          //fixed assignment violations
			);
		}
		println(  "------------------------------------------------------------------------------------------------------");
	}

	/**
	 * Maps S_ codes to summary text; any other value gives "unknown status".
	 */
	static String status2string(int s) {
		switch(s) {
		case S_SUCCESS: return "success";
		case S_UNEXPECTED_EXCEPTION: return "unexpected exception during exec";
		case S_PROCESS_FORCEBLY_TERMINATED: return "FORCED TERM";
		case S_NO_OUTPUT: return "no ouput file found";
		case S_UNPARSEABLE_OUTPUT: return "unparseable output";
		case S_NO_OUTPUT_FORCED: return "no ouput file found (forced termination)";
		case S_UNPARSEABLE_OUTPUT_FORCED: return "unparseable output (forced termination)";
		case S_BAD_PROGRAM_FILENAME: return "bad search program filename";
		case S_CLASSS_NOT_FOUND: return "class not found in jar";
		case S_CANNOT_OPEN_JAR: return "can't open jar";
		case S_DATAFILE_MISSING: return "datafile missing";
		default: return "unknown status";
		}
	}
	/**
	 * Returns len minus the length of s in spaces, or nothing when s is at least len long. For
	 * example, pad("t.txt", 30) gives 25 spaces.
	 */
	protected static String pad(String s, int len) {
		StringBuffer b = new StringBuffer();
		for(int i = len - s.length(); i > 0; i--) {
			b.append(' ');
		}
		return b.toString();
	}

	/**
	 * Reads console input up to 200 bytes per read. The loop ends on end of input, on "exit", or
	 * on the first exception.
	 */
	public static void commandMode(PredicateReader env) {
		int maxBuf = 200;
		byte[] buf = new byte[maxBuf];
		try {
			print("\nTAallocation: query using predicates, assert using \"!\" prefixing predicates;\n !exit() to quit; !help() for help.\n\n> ");
			int length;	
			while((length = System.in.read(buf)) != -1) {
				String s = new String(buf, 0, length);
				s = s.trim();
				// The input is trimmed first, and only the bare word "exit" ends the loop here.
				if (s.equals("exit")) break;
				if (s.equals("?") || s.equals("help")) {
					s = "!help()";
					println("> " + s);
				}

				if (s.length() > 0) {
					// A leading "!" asserts the rest of the text; anything else is evaluated as a
					// query and its result printed.
					if (s.charAt(0) == '!') {
						env.assert_(s.substring(1));
					}
					else {
						//query
						print( " --> " + env.eval(s));
					}
				}
				print("\n> ");
			}
		}
		catch (Exception e) {
			println("exiting: " + e.toString());
		}
	}


	/**
	 * Name of the output the child is expected to write next to its data file, e.g. "big.txt.out".
	 */
	static String makeOutfilename(String in) {
		return in+".out";
	}
	/**
	 * Console output is mirrored to trace.out when it is open. print does the same without a
	 * newline, and write does it for raw bytes.
	 */
	static void println(String s) {
		System.out.println(s);
		if(traceFile != null) traceFile.println(s);
	}
	static void print(String s) {
		System.out.print(s);
		if(traceFile != null) traceFile.print(s);
	}
	static void write(byte[] s, int offset, int count) throws Exception {
		System.out.write(s, offset, count);
		if(traceFile != null) traceFile.write(s, offset, count);
	}
}
