/*
 * A tree item with a right-click menu whose Delete and Properties actions go to the given pane,
 * and which saves itself as one constraint expression line.
 */
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public class CpeAlwaysItem extends CpeTreeItem {

    CpeAlwaysItem(String itemName) {
        super(itemName);
    }

    public JPopupMenu  createPopup(CpeDomainPane p){
   
       JPopupMenu m;
       JMenuItem mi;
      
       m = new JPopupMenu();
       // Labels and commands are matched by index, so both arrays must stay aligned; a "-" entry
       // becomes a separator.
       String labels[] = {  "Delete","-",   "Properties"};
       String commands[] = {  "delete",  "-",  "prop"};
       
       for ( int i=0 ;i < labels.length ; i++){
            if ( labels[i].equals("-")){
                m.addSeparator();
            }else{
                mi = new JMenuItem( labels[i]);
                mi.setActionCommand(commands[i]);
                mi.addActionListener(p);
                m.add(mi);
            }
            
       }
      
       return m;      
   }

    public void writeOut(FtpModule mod, DefaultMutableTreeNode n){
        // For example, key k and label x write constraint.expression(k)="x".
        mod.writeRemoteFile("constraint.expression(" + key +")=\"" + label +"\"");    
    }
}
