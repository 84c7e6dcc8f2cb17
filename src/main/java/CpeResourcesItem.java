/*
 * Tree item for a resources entry, with a one-entry popup menu and no output when the tree is
 * written out.
 */
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public class CpeResourcesItem extends CpeTreeItem {
    CpeResourcesItem(String label) {
	super(label);
    }
    
    /**
     * labels and commands are parallel arrays. A "-" label becomes a separator.
     */
    public JPopupMenu createPopup(CpeDomainPane pane) {
	// The labels and commands arrays must stay the same length and in the same order; here they
	// hold the single entry Info with the command info.
	String[] labels = {"Info",};
	String[] commands = {"info",};
	JPopupMenu popup = new JPopupMenu();
	for (int i =0; i < labels.length; ++i) {
	    if (labels[i].equals("-"))
		popup.addSeparator();
	    else {
		JMenuItem mi = new JMenuItem(labels[i]);
		mi.setActionCommand(commands[i]);
		// The domain pane receives the chosen command through its action listener.
		mi.addActionListener(pane);
		popup.add(mi);
	    }
	}
	return popup;
    }
    
    /**
     * Overrides the base item's writeOut with an empty body, so a resources item writes no file.
     */
    public void writeOut(FtpModule ftp, DefaultMutableTreeNode node) {
    }
}
