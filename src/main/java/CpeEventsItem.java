import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

//===========================================================================
//	Purpose:	This class is used for each 'Events' action
//===========================================================================
public  class CpeEventsItem extends CpeTreeItem
	{
		CpeEventsItem(String label)
		{
			super(label);
		}
		
		/**
		 * Builds the popup shown for the 'Events' node; each item reports its command to the pane.
		 */
		public JPopupMenu createPopup(CpeDomainPane pane) 
		{
			String[] labels = { "Add Event" };
			String[] commands = { "addevent" };
			JMenuItem mi;
			JPopupMenu popup;
			popup = new JPopupMenu();
			// labels and commands must stay the same length and in step.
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
		 * Events add nothing to the written file.
		 */
		public void writeOut(FtpModule ftp, DefaultMutableTreeNode node)
		{
			//do nothing
		}
	}
