import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import java.util.Enumeration;

//===========================================================================
//	Purpose:	This class is used for the root item of the tree 
//				structure underneath the 'Escalation Levels' action.
//===========================================================================
public  class CpeLevelsRoot extends CpeTreeItem
	{
		CpeLevelsRoot(String label)
		{
			super(label);
		}
		
		public JPopupMenu createPopup(CpeDomainPane pane) 
		{
			String[] labels = { "Add Level" };
			String[] commands = { "addlevel" };
			JMenuItem mi;
			JPopupMenu popup;
			popup = new JPopupMenu();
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
		
		/**
		 * Each level writes its own lines in tree order, and then one SORT line lists their keys
		 * in that same order. Keys A, B, C give SORT cpo-domain-level={A,B,C}.
		 */
		public void writeOut(FtpModule ftp, DefaultMutableTreeNode node)
		{
			
			//since the list of levels in a domain must be specified 
			//in the sort file, we collect the keys of all levels
			String levelString = "";
			int i; //counting variable for level order
			
		    int levelCount = node.getChildCount();
		    		    
		    // With no levels nothing is written, not even an empty SORT line.
		    if (levelCount > 0) {
		    	i = 0;
				Enumeration e = node.children();
				while (e.hasMoreElements()) {
					DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)e.nextElement();
					// Every child must hold a CpeLevelsItem, or the cast throws.
					CpeLevelsItem item = (CpeLevelsItem) childNode.getUserObject();
					item.writeOut(ftp, childNode,i);
					// The first key is written without a leading comma.
					if (i==0) {
						levelString = item.key;
					} else {
						levelString = levelString + "," + item.key;
					}	
					
					i++;
				}

				ftp.writeRemoteFile("SORT cpo-domain-level={" + levelString + "}");
		    } 
		}
	}
