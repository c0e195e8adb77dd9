package examSchedule.parser;

import java.util.Vector;

/**
 * One parsed line "name(arg, arg, ...)". An integer argument is a Long, "[a, b, ...]" a Vector of
 * (ParamType, value) pairs, anything else a trimmed String. Empty parentheses, or a bare name,
 * give one empty-string argument.
 */
public class Predicate {

	public static enum ParamType {ID, INTEGER, LIST}

	private String name;
	private Vector<Pair<ParamType,Object>> params;

	public Predicate(String line) {
		line = line.trim();
		int open = line.indexOf('(');
		if (open < 0) {
			name = line;
			// A bare name is parsed as "", so "help" and "help()" both match a_help(String).
			params = parseList("");
		} else {
			// The line must end at the closing ')'; any text after it fails here.
			if (!line.endsWith(")"))
				throw new IllegalArgumentException("Syntax error, missing ')': " + line);
			name = line.substring(0, open).trim();
			params = parseList(line.substring(open + 1, line.length() - 1));
		}
		if (name.length() == 0)
			throw new IllegalArgumentException("Syntax error, missing predicate name: " + line);
	}

	public String getName() { return name; }

	/**
	 * The argument values, in order, for a method call.
	 */
	public Object[] getArgs() {
		Object[] args = new Object[params.size()];
		for (int i = 0; i < args.length; i++)
			args[i] = params.elementAt(i).getValue();
		return args;
	}

	/**
	 * Splits s at the commas outside brackets.
	 */
	static Vector<Pair<ParamType,Object>> parseList(String s) {
		Vector<Pair<ParamType,Object>> list = new Vector<Pair<ParamType,Object>>();
		int depth = 0, start = 0;
		for (int i = 0; i <= s.length(); i++) {
			// A virtual comma past the end flushes the last argument, so "" still yields one empty
			// argument.
			char c = i < s.length() ? s.charAt(i) : ',';
			if (c == '[')
				depth++;
			else if (c == ']')
				depth--;
			else if (c == ',' && depth == 0) {
				list.add(parseParam(s.substring(start, i)));
				start = i + 1;
			}
		}
		if (depth != 0)
			throw new IllegalArgumentException("Syntax error, unbalanced brackets: " + s);
		return list;
	}

	static Pair<ParamType,Object> parseParam(String s) {
		s = s.trim();
		if (s.startsWith("[") && s.endsWith("]")) {
			String inner = s.substring(1, s.length() - 1);
			return new Pair<ParamType,Object>(ParamType.LIST,
					inner.trim().length() == 0 ? new Vector<Pair<ParamType,Object>>() : parseList(inner));
		}
		try {
			// Long.valueOf takes a sign, so -8 is an INTEGER. "12.5" and digits too many for a
			// long throw and become an ID.
			return new Pair<ParamType,Object>(ParamType.INTEGER, Long.valueOf(s));
		} catch (NumberFormatException e) {
			return new Pair<ParamType,Object>(ParamType.ID, s);
		}
	}

}
