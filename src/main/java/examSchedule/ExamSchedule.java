/*
 * Command-line entry point: reads single-letter qualifiers, loads an environment file, then either
 * runs a timed search, loads a solution file, dumps the parsed input or enters command mode.
 * Search results are written to the environment file name plus .out, both after the search returns
 * and from a shutdown hook if the process ends early.
 */
package examSchedule;

import examSchedule.parser.EnvironmentInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

public class ExamSchedule extends examSchedule.parser.ExamSchedule {

	/**
	 * Cursor over the argument array; getCurArg returns null once past the end, and incArg
	 * advances, then returns the new current argument.
	 */
	static class Args {
		String[] args; int argPtr=0;
		public Args(String[] args) { this.args = args; }
		public String getCurArg() {
			if (argPtr >= args.length) return null;
			else return args[argPtr];
		}
		public String incArg() { argPtr++; return getCurArg(); }
	}

	 public static void printSynopsys() { System.out.println("Synopsis: ExamSchedule <env-file> [<solution-file>|<time-in-ms>]"); }

	public static void main(String[] args) {
		boolean inputDemo=false;
		Solution.verbosity = Solution.Verbosity.SUMMARY;
		EnvironmentInterface env = Environment.get();
		Args theArgs = new Args(args);

		// Each leading argument that starts with '-' is consumed whole, and every character after
		// the dash is a qualifier, so -i and -ii are both accepted.
		while (theArgs.getCurArg() != null && theArgs.getCurArg().length() > 0 && theArgs.getCurArg().charAt(0) == '-') {
			char[] quals = theArgs.getCurArg().substring(1).toCharArray();
			theArgs.incArg();
			for (char q : quals) {
	            switch (q) {
	            	case 'i': inputDemo=true;
	            		break;
	            	// Any qualifier other than i stops the program with status -1.
	            	default: System.out.println("Unrecognized qualifier: " + q);
	            			 printSynopsys();
	            			 System.exit(-1);
	            }
			}
		}
        String fromFile = null;
		if (theArgs.getCurArg() != null) {
			fromFile = theArgs.getCurArg(); theArgs.incArg();
            env.fromFile(fromFile);
        }

        if (theArgs.getCurArg() == null) {
        	if (inputDemo) doInputDemo(fromFile, (Environment)env);
        	else {
        		printSynopsys();
            	commandMode(env);
        	}
            System.exit(0);
        } else
            try {
                long timeLimit = Long.parseLong(theArgs.getCurArg());
                if (inputDemo) { doInputDemo(fromFile, (Environment)env); System.exit(0); }
                else doSearch(env, fromFile+".out", timeLimit);
        } catch (NumberFormatException ex) {
            env.setCurrentSolution(new Solution(theArgs.getCurArg()));
        }

        // Reached after a search or after loading a solution; reports feasibility and goodness of
        // whatever solution is current.
        if (env.getCurrentSolution() != null) {
        	System.out.println( ((Solution)env.getCurrentSolution()).getName()+": isSolved()    -> " + env.getCurrentSolution().isSolved() );
            System.out.println( ((Solution)env.getCurrentSolution()).getName()+": getGoodness() -> " + env.getCurrentSolution().getGoodness() );
        }
	}
	
	public static void doInputDemo(String fromFile, Environment env) { // input demo, for input fragment debugging
        /********** Alternative output if command line option "-i" was given ****/
        File outfile = new File(fromFile+".out");
        FileWriter ofile;
		try {
			ofile = new FileWriter(outfile);
    		ofile.write(env.showString("all"));
	    	ofile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void doSearch(EnvironmentInterface env, String outFileName, long timeLimit) {
    	// Saves whatever solution is current if the JVM shuts down before the search returns.
    	Thread shutdownHookThread = new Thread("TAallocationShutdownHook") { // this will be run upon receiving SIGINT or when process ends by itself
    		public void run() {
    			System.err.println("***Shutdown hook activated***");
    			saveResults(env, outFileName);
    			System.err.println("***Shutdown hook termniated***");
    		}
    	};
    	java.lang.Runtime.getRuntime().addShutdownHook(shutdownHookThread);
    	System.out.println("Performing search for "+timeLimit+"ms");
        env.a_search("DepthFirstTreeSearch", "SmartControl", timeLimit);
        saveResults(env, outFileName);
    	// Removing the hook keeps a normal exit from writing the results a second time; removal
    	// throws IllegalStateException once shutdown has begun, and that is ignored.
    	try {
			java.lang.Runtime.getRuntime().removeShutdownHook(shutdownHookThread);
    	} catch (IllegalStateException e) { // shutdown already in progress
    	}
	}
	
	/**
	 * Each call reopens the file through FileOutputStream, which truncates it, so the hook and the
	 * normal path each overwrite the file rather than append.
	 */
	static void saveResults(EnvironmentInterface env, String outFileName) {
        // Any failure is swallowed here; with no current solution the file is left empty. The
        // summary is still printed to stderr below.
        try { // Output the result if poss
        	PrintStream outFile = new PrintStream(new FileOutputStream(outFileName));
        	if (env.getCurrentSolution() != null)
        		outFile.println(env.getCurrentSolution().toString());
        	outFile.close();
        } catch (Exception e) {}
        System.err.println(env.getCurrentSolution()==null?"no current solution" : env.getCurrentSolution().toString());
	}
	
}
