/*
 * Pairs a byte kind with the object it came from.
 */
package unnamed;

public final class Event {

	public byte kind;
	public Object source;

	public Event(byte kind, Object source) {
		this.kind = kind;
		this.source = source;
	}
}
