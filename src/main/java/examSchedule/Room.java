/*
 * Registers each named room in the static all set and holds its capacity, which defaults to zero.
 * toString emits room and capacity facts: room R1 with capacity 40 gives room(R1) and
 * capacity(R1,40), then the object terminator.
 */
package examSchedule;

import examSchedule.parser.Entity;

import java.util.TreeSet;

public class Room extends Entity {

	static public TreeSet<Room> all = reset();
	static public TreeSet<Room> reset() {
		return all = new TreeSet<Room>() { 
			public String toString() {
						StringBuffer s = new StringBuffer();
						for(Room p : this)
							s.append(p.toString());
						return s.toString(); } 
		};
	}

    Room(String name) { 
		super(name);
		all.add(this);
	}
	
	public String		toString() {
		StringBuffer s = new StringBuffer();
		s.append("room(").append(getName()).append(")"+FIELD_TERMINATOR);
		s.append("capacity(").append(getName()).append(",").append(capacity).append(")"+FIELD_TERMINATOR);
		s.append(OBJECT_TERMINATOR);
		return s.toString();
	}

	protected int capacity = 0;
	public  int	getCapacity()			{ return capacity; }
	public  void	setCapacity(int size)	{ this.capacity = size; }

}
