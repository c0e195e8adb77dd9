/*
 * Base for course-owned items, ordering them by course name and then by their own name; equality
 * means that comparison returns zero, and getFullName joins the two names with a space.
 */
package examSchedule;

import examSchedule.parser.Entity;

abstract public class Presentation extends Entity {
	
	public Presentation(String name) { 
		super(name);
	}
	public Presentation(Presentation e) { 
		super(e);
	}

	abstract public Course getCourse();

	public int compareTo( Object other ) { 
		if (!(other instanceof Presentation)) 
			throw new ClassCastException();
		int ret = getCourse().getName().compareTo(((Presentation)other).getCourse().getName());
		if (ret == 0) ret = getName().compareTo(((Presentation)other).getName());
		return ret;
	}
	public boolean equals( Object other ) {	
		if (compareTo(other)==0)
			return true; 
		else 
			return false; 
	}
	
	public String getFullName() {
		return getCourse().getName()+" "+getName();
	}

}
