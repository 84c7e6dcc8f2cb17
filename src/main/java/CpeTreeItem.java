import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public class CpeTreeItem {
    java.lang.String label;
    java.lang.String key;
    public java.lang.String collapsedIcon;
    public java.lang.String expandedIcon;
    
    CpeTreeItem(java.lang.String label) {
	this.label = label;
	// The key is "Obj" plus the shared object counter, which goes up by one per item: "Obj0",
	// "Obj1", and so on.
	key = new StringBuffer("Obj").append(Cpe.sharedInstance().objectCount++).toString();
    }
        
    /**
     * Returns null, meaning no popup, unless a subclass overrides it.
     */
    public JPopupMenu createPopup(CpeDomainPane pane) {
	return null;
    }
    /**
     * The tree shows this label as the node text.
     */
    public java.lang.String toString() {
	return label;
    }
    public void writeOut(FtpModule ftp, DefaultMutableTreeNode node) {
	ftp.writeRemoteFile(label);
    }
}
