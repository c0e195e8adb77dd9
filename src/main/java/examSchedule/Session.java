/*
 * Registers each named session in the static all set and holds its optional room and day plus an
 * integer time and length, all unset by default.
 */
package examSchedule;

import examSchedule.parser.Entity;

import java.util.TreeSet;

public class Session extends Entity {
	
	static public TreeSet<Session> all = reset();
	static public TreeSet<Session> reset() {
		return all = new TreeSet<Session>() { 
			public String toString() {
						StringBuffer s = new StringBuffer();
						for(Session p : this)
							s.append(p.toString());
						return s.toString(); } 
		};
	}
    Session(String name) { 
		super(name);
		all.add(this);
	}
	
	/**
	 * Omits roomAssign when no room is set and writes null for a missing day; a fresh session S1
	 * prints session(S1) and at(S1,null,0,0), each followed by FIELD_TERMINATOR, then the object
	 * terminator.
	 */
	public String		toString() {
		StringBuffer s = new StringBuffer();
		s.append("session(").append(getName()).append(")"+FIELD_TERMINATOR);
		if (room != null) // a session may not have a room assigned yet
			s.append("roomAssign(").append(getName()).append(",").append(room.getName()).append(")"+FIELD_TERMINATOR);
		s.append("at(").append(getName()).append(",").append(day==null?"null":day.getName()).append(",").append(time).append(",").append(length).append(")"+FIELD_TERMINATOR);
		s.append(OBJECT_TERMINATOR);
		return s.toString();
	}
	
	protected Room room = null;
	public  Room	getRoom()			{ return room; }
	public  void	setRoom(Room r)	{ this.room = r; }

	protected Day day = null;
	public  Day	getDay()			{ return day; }
	public  void	setDay(Day d)	{ this.day = d; }

	protected int time = 0;
	public  int	getTime()			{ return time; }
	public  void	setTime(int t)	{ this.time = t; }
	
	protected int length = 0;
	public  int	getLength()			{ return length; }
	public  void	setLength(int t)	{ this.length = t; }
	
}
