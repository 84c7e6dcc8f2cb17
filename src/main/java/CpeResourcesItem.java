import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public class CpeResourcesItem extends CpeTreeItem {
    CpeResourcesItem(String label) {
	super(label);
    }
    
    /**
     * labels and commands are parallel arrays. The loop runs from ibegin to iend inclusive, so
     * with both at 0 only the first entry is used. A "-" label becomes a separator.
     */
    public JPopupMenu createPopup(CpeDomainPane pane) {
	String[] labels = {"Info",};
	String[] commands = {"info",};
	JPopupMenu popup = new JPopupMenu();
	int ibegin = 0;
	int iend = 0;
	for (int i =ibegin; i <= iend; ++i) {
	    if (labels[i].equals("-"))
		popup.addSeparator();
	    else {
		JMenuItem mi = new JMenuItem(labels[i]);
		mi.setActionCommand(commands[i]);
		mi.addActionListener(pane);
		popup.add(mi);
	    }
	}
	return popup;
    }
    
    /**
     * Empty on purpose, so resource items write no remote file, unlike the base class.
     */
    public void writeOut(FtpModule ftp, DefaultMutableTreeNode node) {
    }
}
