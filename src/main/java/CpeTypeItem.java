/*
 * Models one type node in the domain tree. It builds the type's right-click menu and writes the
 * type's subtree out as text lines through FtpModule. writeOut visits each direct child, writes
 * instances and subtypes, and recurses into every child.
 */
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import java.util.Enumeration;

public class CpeTypeItem extends CpeTreeItem{
	public DefaultMutableTreeNode node;

	CpeTypeItem(String label) {
		super(label);
	}

	public JPopupMenu createPopup(CpeDomainPane pane){
		String[] labels = {"Add Instance", "Add Subtype", "Delete", "-", "Properties"};
		String[] commands = {"addinst", "addsub", "delete", "-", "prop"};
		JPopupMenu popup = new JPopupMenu();
		// Both arrays must stay the same length and in step. A "-" label adds a separator, and its
		// command is ignored.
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
		int childCount;
		DefaultMutableTreeNode childNode;
		CpeTreeItem item;
		String instString = "";
		int instCount = 0;
		childCount = node.getChildCount();
		//Now write all items in the tree that are typed by this type
		if(childCount > 0){
			for(Enumeration e=node.children(); e.hasMoreElements(); ) {
				childNode = (DefaultMutableTreeNode)e.nextElement();
				item = (CpeTreeItem) childNode.getUserObject();
				// A child counts as an instance only if its runtime class name is exactly
				// CpeInstanceItem. Every other child, subclasses included, is written as a
				// subtype.
				if("CpeInstanceItem".equals(item.getClass().getName())) {
					// Keys are joined with commas and no leading comma, so instances with keys a
					// and b give "a,b".
					if(instCount == 0){
						instString = item.key;
					} else instString = (instString + "," + item.key);
					instCount++;
					ftp.writeFunctionStr("object.name", item.key, item.label);
					item.writeOut(ftp, childNode);
				} else {
	  				ftp.writeRemoteFile("entity.isa(\"cpo-object-"+item.label+"\",\"cpo-object-"+label+"\")");
					item.writeOut(ftp, childNode);
				}
			}
			// This line comes after every child's own output, nested subtypes included. A type
			// with no instances gets no SORT line.
			if(instCount > 0){
	  			ftp.writeRemoteFile("SORT cpo-object-\""+label+"\"={"+instString+"}" );
			}
		}
	}
}
