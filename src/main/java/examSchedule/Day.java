/*
 * Registers each named day in the static all set; toString emits a single day fact, and the set's
 * toString concatenates these with no separator.
 */
package examSchedule;

import examSchedule.parser.Entity;

import java.util.TreeSet;

public class Day extends Entity {

	static public TreeSet<Day> all = reset();
	static public TreeSet<Day> reset() {
		return all = new TreeSet<Day>() { 
			public String toString() {
					StringBuffer s = new StringBuffer();
					for(Day p : this)
						s.append(p.toString());
					return s.toString(); } 
		};
	}
    Day(String name) { 
		super(name);
		all.add(this);
	}
	
	public String		toString() {
		StringBuffer s = new StringBuffer();
		s.append("day("+getName()+")"+FIELD_TERMINATOR);
		return s.toString();
	}
	
}
