/*
 * A tree item for effects. Its popup offers a single Info entry that sends the info command to the
 * domain pane, and its writeOut writes nothing to the FtpModule.
 */
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public class CpeEffectsItem extends CpeTreeItem
{
  CpeEffectsItem( String label )
  {
    super( label );
  }

  /********************************************************************/
  /* Method: createPopup                                              */
  /*                                                                  */
  /* Description: Creates the popup menu for an effects item.         */
  /********************************************************************/
  public JPopupMenu createPopup( CpeDomainPane pane )
  {
    String[] labels = new String[] { "Info" };
    String[] commands = new String[] { "info" };
    JPopupMenu popup;
    JMenuItem mi;
    int i;

    popup = new JPopupMenu();

    // A "-" label would become a separator, and any other label a menu item whose action command
    // is the entry of commands at the same index.
    for( i=0; i<labels.length; i++ )
    {
      if( labels[i].equals( "-" ) )
        popup.addSeparator();
      else
      {
        mi = new JMenuItem( labels[i] );
        mi.setActionCommand( commands[i] );
        // The pane receives the menu event and tells the entries apart by the action command.
        mi.addActionListener( pane );
        popup.add( mi );
      }
    }

    return popup;
  }

  /********************************************************************/
  /* Method: writeOut                                                 */
  /*                                                                  */
  /* Description: An effects item writes nothing out.                 */
  /********************************************************************/
  public void writeOut( FtpModule ftp, DefaultMutableTreeNode node )
  {
  }
}
