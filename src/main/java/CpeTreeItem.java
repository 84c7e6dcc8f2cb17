/*
 * Base user object for tree nodes, holding a display label and a generated key; subclasses
 * override createPopup and writeOut.
 */
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public class CpeTreeItem {
    String label;
    String key;
    public String collapsedIcon;
    public String expandedIcon;
    
    CpeTreeItem(String label) {
	this.label = label;
	// Post-increments the shared objectCount, so each new item gets the next number after Obj.
	key = "Obj" + Cpe.sharedInstance().objectCount++;
    }
        
    public JPopupMenu createPopup(CpeDomainPane pane) {
	// Null means this item offers no popup menu.
	return null;
    }
    /**
     * The label is returned so that JTree shows it as the node's text.
     */
    public String toString() {
	return label;
    }
    public void writeOut(FtpModule ftp, DefaultMutableTreeNode node) {
	ftp.writeRemoteFile(label);
    }
}
