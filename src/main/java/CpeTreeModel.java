/*
 * Tree model that writes an edited value into the label of the node's CpeTreeItem, then refreshes
 * the tree.
 */
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class CpeTreeModel extends DefaultTreeModel {

	public CpeTreeModel(TreeNode root) {
		super(root);
	}
	
	public void valueForPathChanged( TreePath path ,Object newValue) {
	DefaultMutableTreeNode aNode = (DefaultMutableTreeNode)path.getLastPathComponent();
	// Every edited node must hold a CpeTreeItem user object and receive a String value, or these
	// casts throw ClassCastException.
	CpeTreeItem item = (CpeTreeItem)aNode.getUserObject();
	item.label = (String)newValue;
	nodeChanged(aNode);
	reload();
	}

}
