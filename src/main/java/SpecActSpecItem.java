import java.util.Vector;

class SpecActSpecItem extends SpecItem {
	/**
	 * This is a raw Vector, so its elements are untyped. Each instance starts empty.
	 */
	public Vector constraints = new Vector();

	SpecActSpecItem(String id) {
		super(id);
	}
}
