package examSchedule.parser;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.TreeMap;

/**
 * Reads predicates, one a line, and calls the public method a_<name> (to assert) or e_<name> (to
 * query) of this object whose parameters match the arguments: String for an id, Long for an
 * integer, Vector for a list. "//" starts a comment. A line that can't be carried out is reported
 * and reading goes on.
 */
public class PredicateReader extends Entity {

	// What is being read, for error messages. Shared, since a predicate read by one reader may
	// report through another (a Solution's through the Environment).
	private static String curFile = null;
	private static int curLine = 0;
	private static String curPredicate = null;

	/**
	 * Returned by call on any failure. It differs from null, which a blank line and a void
	 * method's invoke both give.
	 */
	private static final Object FAILED = new Object();

	public PredicateReader(String name) {
		super(name);
	}
	public PredicateReader(PredicateReader p) {
		super(p);
	}

	/**
	 * @return the number of lines read, or -1 when the file can't be opened.
	 */
	public int fromFile(String fileName) {
		BufferedReader in;
		try {
			in = new BufferedReader(new FileReader(fileName));
		} catch (IOException e) {
			error("Can't open file " + fileName);
			return -1;
		}
		// Saved and restored so a nested read(...) reports its own file, then the outer one again.
		String file = curFile;
		curFile = fileName;
		try {
			return fromStream(in);
		} finally {
			curFile = file;
			try { in.close(); } catch (IOException e) {}
		}
	}

	public int fromStream(BufferedReader in) {
		// The outer stream's line is restored in finally, so an inner read leaves outer error
		// positions right.
		int line = curLine;
		int count = 0;
		try {
			String s;
			while ((s = in.readLine()) != null) {
				// Counting starts at 1 and includes blank and comment lines, so errors cite the
				// file's own line numbers.
				curLine = ++count;
				// A failing line is reported inside assert_, and reading goes on.
				assert_(s);
			}
		} catch (IOException e) {
			error("Can't read: " + e);
		} finally {
			curLine = line;
		}
		return count;
	}

	/**
	 * @return false when the line could not be carried out; the error is reported.
	 */
	public boolean assert_(String line) {
		// A blank line or a void a_ method gives null, which counts as success.
		return call("a_", line) != FAILED;
	}

	/**
	 * @return the query's answer; false, reported, when it could not be asked.
	 */
	public boolean eval(String line) {
		// Only a Boolean true counts. FAILED, null and any other value read as false.
		return Boolean.TRUE.equals(call("e_", line));
	}

	private Object call(String prefix, String line) {
		// Everything from the first "//" is dropped, even inside an argument.
		int comment = line.indexOf("//");
		if (comment >= 0)
			line = line.substring(0, comment);
		line = line.trim();
		if (line.length() == 0)
			return null;
		String predicate = curPredicate;
		curPredicate = line;
		try {
			Predicate p = new Predicate(line);
			Object[] args = p.getArgs();
			return findMethod(prefix + p.getName(), args).invoke(this, args);
		} catch (InvocationTargetException e) {
			// The method itself threw. Its cause's toString, e.g. the exception class name, is
			// reported with the predicate text.
			errorWithPredicate(e.getCause().toString());
		} catch (Exception e) {
			// Syntax errors and lookup failures are reported with their message only.
			error(e.getMessage());
		} finally {
			curPredicate = predicate;
		}
		return FAILED;
	}

	private Method findMethod(String name, Object[] args) {
		boolean named = false;
		// getMethods gives the public methods, inherited ones too. The first whose name and
		// argument kinds fit wins.
		for (Method m : getClass().getMethods()) {
			if (!m.getName().equals(name))
				continue;
			named = true;
			Class<?>[] types = m.getParameterTypes();
			boolean match = types.length == args.length;
			for (int i = 0; match && i < args.length; i++)
				match = types[i].isInstance(args[i]);
			if (match)
				return m;
		}
		// named means some method had the name but no parameter list fitted the arguments.
		StringBuffer s = new StringBuffer(named ? "Wrong arguments: " : "Unknown predicate: ");
		// substring(2) drops the a_ or e_ prefix.
		s.append(name.substring(2)).append('(');
		for (int i = 0; i < args.length; i++)
			s.append(i == 0 ? "" : ", ").append(kind(args[i].getClass()));
		throw new IllegalArgumentException(s.append(')').toString());
	}

	private static String kind(Class<?> type) {
		if (Long.class.isAssignableFrom(type)) return "int";
		if (java.util.Vector.class.isAssignableFrom(type)) return "list";
		return "id";
	}

	public static void error(String message) {
		System.out.println("Error: " + (curLine > 0 ? (curFile == null ? "line " : curFile + ":") + curLine + ": " : "")
				+ message);
	}

	/**
	 * Reports message with the predicate being handled.
	 */
	public void errorWithPredicate(String message) {
		error(message + (curPredicate == null ? "" : " in " + curPredicate));
	}

	/**
	 * Reports a second declaration of the thing named.
	 */
	public void error_2nd(String type, String name) {
		errorWithPredicate("Second declaration of " + type + " " + name);
	}

	//------------------------------------------------------------------------ Predicate
	static public String h_read = "read predicates from filename <id>";
	public void a_read(String fileName) {
		fromFile(fileName);
	}

	//------------------------------------------------------------------------ Predicate
	static public String h_help = "list the predicates, their arguments and what they do";
	public void a_help(String dummy) {
		TreeMap<String,String> lines = new TreeMap<String,String>();
		for (Method m : getClass().getMethods()) {
			String name = m.getName();
			if (!name.startsWith("a_") && !name.startsWith("e_"))
				continue;
			StringBuffer s = new StringBuffer(name.substring(2)).append('(');
			Class<?>[] types = m.getParameterTypes();
			for (int i = 0; i < types.length; i++)
				s.append(i == 0 ? "" : ", ").append(kind(types[i]));
			s.append(')');
			// The key is the signature plus 'a' or 'e', so an assert and a query with one
			// signature both appear, sorted by signature.
			String key = s.toString() + name.charAt(0);
			// '!' marks asserts, as the prompt asserts with "!<predicate>".
			s.insert(0, name.startsWith("a_") ? "  !" : "   ");
			try {
				// h_ fields are static, hence get(null). A missing field throws, and the line goes
				// without help text.
				Object help = getClass().getField("h_" + name.substring(2)).get(null);
				s.append('\t').append(help);
			} catch (Exception e) { // no help text
			}
			lines.put(key, s.toString());
		}
		System.out.println("Assert with !<predicate>, query with <predicate>:");
		for (String s : lines.values())
			System.out.println(s);
	}

}
