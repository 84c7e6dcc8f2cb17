import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import java.util.Enumeration;

//===========================================================================
//	Purpose:	This menu item is used for each of the levels under
//				the 'Escalation Levels' submenu.
//===========================================================================
public class CpeLevelsItem extends CpeTreeItem {
	
	CpeLevelsItem(String label) {
		super(label);
		collapsedIcon = "images/collapsed.gif";
		expandedIcon = "images/expanded.gif"; 
	}
	
	public JPopupMenu createPopup(CpeDomainPane pane) 
	{
		String[] labels = { "Add Level Above", "Add Level Below", "Delete", "-", "Properties" };
		String[] commands = { "addlevabove", "addlevbelow", "delete", "-", "prop" };
		JMenuItem mi;
		JPopupMenu popup;
		popup = new JPopupMenu();
		
		// A "-" entry becomes a separator, so the two arrays must stay aligned.
		for (int i=0; i<labels.length; i++) {
			if (labels[i].equals("-"))	popup.addSeparator();
			else {
				mi = new JMenuItem(labels[i]);
				mi.setActionCommand(commands[i]);
				mi.addActionListener(pane);
				popup.add(mi);
			}
		}

		return popup;
	}
	
	//returns the first child node of the level, or null if it has none
	public DefaultMutableTreeNode getAction(DefaultMutableTreeNode node) {
		DefaultMutableTreeNode childNode = null;
		int i;
		Enumeration e = node.children();
		// The i < 1 bound stops after the first child.
		for (i=0; e.hasMoreElements() && i < 1; i++) {
			childNode = (DefaultMutableTreeNode)e.nextElement();
		}
		return childNode;
	}

	/**
	 * pos is the level's zero-based place among its siblings. Key "L1", label "High" and pos 0
	 * give domain-level.label(L1)="High" and domain-level.number(L1)=0.
	 */
	public void writeOut(FtpModule ftp, DefaultMutableTreeNode node, int pos) {
		ftp.writeRemoteFile("domain-level.label(" + key + ")=\"" + label + "\"");
		ftp.writeRemoteFile("domain-level.number(" + key + ")=" + pos);

		Enumeration e = node.children();
	    
	    // Only the first child is written, and it must hold a CpeActionsItem or the cast throws.
	    // It is written under this level's key.
	    for (int j=0; e.hasMoreElements() && j < 1; j++) {
	      DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)e.nextElement();
	      CpeActionsItem item = (CpeActionsItem) childNode.getUserObject();
	      item.writeOut(ftp, childNode, this.key);
	    }

	}	
}
