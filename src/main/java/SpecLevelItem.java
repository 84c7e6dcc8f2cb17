import java.util.Vector;

class SpecLevelItem extends SpecItem{
	public Vector processes = new Vector();
	/**
	 * number defaults to 0 and processed to false until assigned.
	 */
	public int number;
	public boolean processed = false;

	SpecLevelItem(String id) {
		super(id);
	}
}
