import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import java.util.Enumeration;

public class CpeAlwaysRoot extends CpeTreeItem
{
  CpeAlwaysRoot( String label )
  {
    super( label );

    collapsedIcon = "images/collapsed.gif";
    expandedIcon = "images/expanded.gif";
  }

  /********************************************************************/
  /* Method: createPopup                                              */
  /*                                                                  */
  /* Description: Creates the popup menu for a CPE always root menu   */
  /*   item.                                                          */
  /********************************************************************/
  public JPopupMenu createPopup( CpeDomainPane pane )
  {
    String[] labels = new String[] { "Add Expression" };
    String[] commands = new String[] { "addalwaysexp" };
    JPopupMenu popup;
    JMenuItem mi;
    int i;

    popup = new JPopupMenu();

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
  /* Description: Writes out all of the always constraints to the     */
  /*   specified server.                                              */
  /********************************************************************/
  public void writeOut( FtpModule ftp, DefaultMutableTreeNode node )
  {
    int childCount, i;
    String alwaysString;
    Enumeration children;
    CpeAlwaysItem item;
    DefaultMutableTreeNode childNode;

    /* Make sure we have some children for this always root node */
    alwaysString = "";
    childCount = node.getChildCount();
    if( childCount > 0 )
    {
      i = 0;
      children = node.children();
      while( children.hasMoreElements() )
      {
        childNode = (DefaultMutableTreeNode) children.nextElement();
        item = (CpeAlwaysItem) childNode.getUserObject();

        /* Write this always constraint out to the server */
        item.writeOut( ftp, childNode );

        /* Build the list of keys of the always constraints.  The first */
        /*   key is copied without a comma, every other one gets a      */
        /*   comma so we get a simple comma seperated list.             */
        if( i == 0)
          alwaysString = item.key;
        else alwaysString += "," + item.key;
        i++;
      };

      /* Now that we walked all of the keys of the always constraints  */
      /*   write out the keys.                                         */
      ftp.writeRemoteFile("SORT cpo-always-constraint={" + alwaysString + "}");
    };
  }
}
