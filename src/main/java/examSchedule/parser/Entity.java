package examSchedule.parser;

/**
 * A named thing of the problem. Entities live in TreeSets and are ordered by name; what toString
 * prints of one reads back as input, a fact a line.
 */
public class Entity implements Comparable<Object> {

	/** Ends each printed fact. */
	public static final String FIELD_TERMINATOR = "\n";
	/** Ends each printed object block. */
	public static final String OBJECT_TERMINATOR = "\n";

	private String name;

	public Entity(String name) {
		this.name = name;
	}
	/**
	 * Copies the name; a null entity (the root of a search tree) gives a null name, set later.
	 */
	public Entity(Entity e) {
		this.name = e == null ? null : e.getName();
	}

	public String	getName()			{ return name; }
	public void		setName(String name) { this.name = name; }

	public int compareTo(Object other) {
		// Casts other to Entity, so comparing with anything else throws. A null name throws too,
		// so an entity made from null must be named before it joins a TreeSet.
		return getName().compareTo(((Entity)other).getName());
	}

}
