import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class CpeResourcesRoot extends CpeTreeItem {

	CpeResourcesRoot(String label) {
		super(label);
		collapsedIcon = "images/collapsed.gif";
		expandedIcon = "images/expanded.gif";
	}

	/**
	 * The only entry is "Add Resource", which sends "addres" to domain.
	 */
	public JPopupMenu createPopup(final CpeDomainPane domain) {
		JMenuItem mi;

		// generate popup from the label and command lists below
			final String[] names = new String[] {
				"Add Resource" };
			final String[] cmds = new String[] {
				"addres" };
			JPopupMenu jpopup = new JPopupMenu();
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
