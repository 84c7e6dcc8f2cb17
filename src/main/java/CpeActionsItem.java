import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import java.util.Enumeration;

public class CpeActionsItem extends CpeTreeItem
{
  CpeActionsItem( String label )
  {
    super( label );
  }

  /********************************************************************/
  /* Method: createPopup                                              */
  /*                                                                  */
  /* Description: Creates the popup menu for an actions tree item.    */
  /********************************************************************/
  public JPopupMenu createPopup( CpeDomainPane pane )
  {
    String[] labels = new String[] { "Add Action", "-", "Paste" };
    String[] commands = new String[] { "addact", "-", "pasteproc" };
    JPopupMenu popup;
    JMenuItem mi;
    int i;

    popup = new JPopupMenu();

    // Both arrays must keep the same length and order.
    for( i=0; i<labels.length; i++ )
    {
      if( labels[i].equals( "-" ) )
        popup.addSeparator();
      else
      {
        mi = new JMenuItem( labels[i] );
        mi.setActionCommand( commands[i] );
        mi.addActionListener( pane );
        popup.add( mi );
      }
    }

    return popup;
  }

  /********************************************************************/
  /* Method: writeOut                                                 */
  /*                                                                  */
  /* Description: Writes out the actions of this process to the serv- */
  /*   er that is specified in the parameter.                         */
  /********************************************************************/
  public void writeOut( FtpModule ftp, DefaultMutableTreeNode node, String level )
  {
    int actionCount;
    Enumeration children;
    CpeActionItem item;
    DefaultMutableTreeNode childNode;

    /* Get the number of action this tree has (children) and write */
    /*   them out if the number is greater than zero.              */
    actionCount = node.getChildCount();
    if( actionCount > 0 )
    {
      children = node.children();
      while( children.hasMoreElements() )
      {
        childNode = (DefaultMutableTreeNode) children.nextElement();
        item = (CpeActionItem) childNode.getUserObject();

        ftp.writeRemoteFile("domain-level.contains(" + level + "," + item.key + ")" );
        item.writeOut( ftp, childNode );
      };
    };
  }

}
