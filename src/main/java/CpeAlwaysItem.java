import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * One always-expression in the tree.
 */
public class CpeAlwaysItem extends CpeTreeItem {

    CpeAlwaysItem(String itemName) {
        super(itemName);
    }

    public JPopupMenu  createPopup(CpeDomainPane p){
   
       JPopupMenu m;
       JMenuItem mi;
      
       m = new JPopupMenu();
       String menues[] = {  "Delete","-",   "Properties"};
       String cmds[] = {  "delete",  "-",  "prop"};
       
       for ( int i=0 ;i <= 2 ; i++){
            if ( menues[i].equals("-")){
                m.addSeparator();
            }else{
                mi = new JMenuItem( menues[i]);
                mi.setActionCommand(cmds[i]);
                mi.addActionListener(p);
                m.add(mi);
            }
            
       }
      
       return m;      
   }

    public void writeOut(FtpModule mod, DefaultMutableTreeNode n){
        // Writes the label as the quoted constraint expression for this key.
        mod.writeRemoteFile("constraint.expression(" + key +")=\"" + label +"\"");    
    }
}
