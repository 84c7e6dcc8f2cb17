/*
 * Gives the domain's root node a popup with Save Domain and Properties, separated by a rule, whose
 * commands go to the domain pane, and writes the domain definition line through the FTP module.
 */
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public class CpeDomainRoot extends CpeTreeItem
{

	CpeDomainRoot(String label)
	{
		super(label);
	}

   public JPopupMenu createPopup(CpeDomainPane listener) {
	  String[] labels = {"Save Domain", "-", "Properties"};
	  String[] commands = {"savedomain", "-", "propdom"};
      JPopupMenu popup = new JPopupMenu();
      JMenuItem lMenuItem;
	  for (int i = 0; i <= labels.length - 1; i++) {
		if (labels[i].equals("-")) {
			popup.addSeparator();
        }
        else
        {
        	lMenuItem = new JMenuItem(labels[i]);
        	lMenuItem.setActionCommand(commands[i]);
        	lMenuItem.addActionListener(listener);
        	popup.add(lMenuItem);
        }
      }
      return popup;  
   }
	
	public void writeOut(FtpModule ftp, DefaultMutableTreeNode node)
	{
		// Spaces become underscores, so the label Domain: New Domain is written as
		// %define-domain(Domain:_New_Domain).
		ftp.writeRemoteFile("%define-domain(" + label.replace(' ','_') + ")");
	}

}
