/*
 * Acts as the root of the types tree. Its menu offers only adding a type. writeOut declares each
 * top-level type an activity-relatable object and then writes that type's subtree, so output runs
 * depth-first in child order.
 */
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import java.util.Enumeration;

public class CpeTypesRoot extends CpeTreeItem{

	CpeTypesRoot(String label) {
		super(label);
		this.collapsedIcon = "images/collapsed.gif";
		this.expandedIcon = "images/expanded.gif";
	}

	public JPopupMenu createPopup(CpeDomainPane pane){
		String[] labels = {"Add Type"};
		String[] commands = {"addtype"};
		JPopupMenu popup = new JPopupMenu();
		// No label here is "-", so the separator branch never runs for this menu.
		for (int i=0; i<labels.length; i++){
			if(labels[i].equals("-")) {
	  			popup.addSeparator();
			} else {
	  			JMenuItem mi = new JMenuItem(labels[i]);
	  			mi.setActionCommand(commands[i]);
	  			mi.addActionListener(pane);
	  			popup.add(mi);
			}
		}
		return popup;
	}
	public void writeOut(FtpModule ftp, DefaultMutableTreeNode node){
		DefaultMutableTreeNode childNode;
		CpeTypeItem item;
		int typeCount = node.getChildCount();
		if(typeCount > 0){
			for(Enumeration e=node.children(); e.hasMoreElements(); ) {
				childNode = (DefaultMutableTreeNode)e.nextElement();
				// Every child must hold a CpeTypeItem. Any other user object makes this cast throw
				// ClassCastException.
				item = (CpeTypeItem) childNode.getUserObject();
	  			ftp.writeRemoteFile("entity.isa(\"cpo-object-"+item.label+"\",\"cpo-activity-relatable-object\")");
				item.writeOut(ftp, childNode);
			}
		}
	}
}
