import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class CpeResourceItem extends CpeTreeItem {

	CpeResourceItem(String label) {
		super(label);
		collapsedIcon = "images/collapsed.gif";
		expandedIcon = "images/expanded.gif";
	}

	/**
	 * Builds the item's popup. A "-" entry becomes a separator, and every other item sends its
	 * command to domain.
	 */
	public JPopupMenu createPopup(final CpeDomainPane domain) {
		JMenuItem mi;

		// generate popup from the label and command lists below
			final String[] names = new String[] {
				"Delete", "-",
				"Properties" };
			final String[] cmds = new String[] {
				"delete", "-",
				"prop" };
			JPopupMenu jpopup = new JPopupMenu();
			// names and cmds must stay the same length.
			for (int ii=0; ii < names.length; ii++) {
				if (names[ii].equals("-")) jpopup.addSeparator();
				else {
					mi = new JMenuItem( names[ii]);
					mi.setActionCommand( cmds[ii]);
					mi.addActionListener( domain);
					jpopup.add( mi);
				}
			}
		return jpopup;
	}

}
