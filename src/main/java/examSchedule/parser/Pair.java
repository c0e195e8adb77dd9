package examSchedule.parser;

/**
 * A key and a value, ordered by key, then by value, so a TreeSet keeps two pairs with one key
 * and finds an equal pair by contains.
 */
public class Pair<K,V> implements Comparable<Pair<K,V>> {

	private K key;
	private V value;

	public Pair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K	getKey()	{ return key; }
	public V	getValue()	{ return value; }

	@SuppressWarnings("unchecked")
	public int compareTo(Pair<K,V> other) {
		// The casts throw ClassCastException unless key and value are Comparable. A null key
		// throws; a null value throws only when the keys tie.
		int ret = ((Comparable<Object>)key).compareTo(other.getKey());
		if (ret == 0) ret = ((Comparable<Object>)value).compareTo(other.getValue());
		return ret;
	}

}
