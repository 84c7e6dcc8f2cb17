/*
 * Shows a domain as an editable Swing tree whose root holds three fixed branches, Levels, Types
 * and Always, and lets the user build it through popup menus. Each node's user object builds its
 * own popup, and the menu items send command strings back to actionPerformed. actionPerformed
 * dispatches each command to the add, delete, cut, paste and property methods, which act on the
 * selected node. The public add methods that take a label insert into the fixed branches or a
 * given parent, ignoring the selection, so code can fill a tree without user clicks. Action items
 * are tied to process windows held by the shared Cpe instance, which clicks open or bring forward.
 */
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class CpeDomainPane extends JPanel implements ActionListener
{
	Cpe cpe;
	JPopupMenu popup = null;
	JTree tree = null;
	protected DefaultTreeModel treeModel;
	JScrollPane sp = null;
	/**
	 * Cut buffer: holds the node removed by cutProc until pasteProc puts it back, then cleared.
	 */
	DefaultMutableTreeNode cnode = null;
	/**
	 * newtree attaches the three fixed branches to this node and returns it as the model root.
	 */
	DefaultMutableTreeNode top = new DefaultMutableTreeNode(new CpeDomainRoot("Domain: New Domain"));
	/**
	 * levels, types and always are set by newtree and serve as parents for the add methods that
	 * take only a label.
	 */
	DefaultMutableTreeNode levels = null;
	DefaultMutableTreeNode types = null;
	DefaultMutableTreeNode always = null;

	public CpeDomainPane(Cpe cpe)
	{
		this.cpe = cpe;
		setLayout(new GridLayout(1,1));

		// newtree also fills the levels, types and always fields, so it runs before any of the
		// label-based add methods can be used.
		DefaultMutableTreeNode root = newtree();
		treeModel = new CpeTreeModel(root);
		tree = new JTree(treeModel);
		tree.setCellRenderer(new CpeTreeRenderer());
      tree.setShowsRootHandles(true);
      tree.setRootVisible(true);
      MouseAdapter ml = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          // selRow is -1 when the click falls outside every row.
          int selRow = tree.getRowForLocation(e.getX(), e.getY());
          TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
          // The tree selects on a left press only, so a right click selects its row here, before
          // the popup of the selected node is built.
          if (e.isMetaDown()) tree.setSelectionPath(selPath);

          if (selRow != -1) {
            if (e.getClickCount() == 1) {
              // a single click only brings an already open action process to the front
              DefaultMutableTreeNode node = getSelectedNode();
              if (node != null) {
                Object nodeInfo = node.getUserObject();
                // Matches only objects whose runtime class is exactly CpeActionItem, not
                // subclasses.
                if ("CpeActionItem".equals(nodeInfo.getClass().getName())) {
                  if (((CpeActionItem) nodeInfo).process != null)
                    editProc((CpeActionItem) nodeInfo);
                }
              }
            } else if (e.getClickCount()==2) {
              // A double click creates and opens a process for an action that has none, or brings
              // its open one forward.
              if ("CpeActionItem".equals(getSelectedNode().getUserObject().getClass().getName()))
                editProc((CpeActionItem)getSelectedNode().getUserObject());
              }
          } else {
            // Clicking empty space clears the selection, so no popup is shown.
            tree.setSelectionRow(-1);
          }
          if (e.isMetaDown() && selRow != -1) {
            // The popup comes from the clicked node's own item, so each kind of node offers its
            // own commands.
            popup = createPopup(getSelectedNode());
            Cpe.sharedInstance().domainPane.add(popup);

			// correct the click position for the scroll offset
			int realX = e.getX()-sp.getHorizontalScrollBar().getValue();
			int realY = e.getY()-sp.getVerticalScrollBar().getValue();
			popup.show(Cpe.sharedInstance().domainPane, realX, realY);
          }
        }
      };
		tree.addMouseListener(ml);

		sp = new JScrollPane(tree);
		add(sp, "Center");
	}

	public void actionPerformed(ActionEvent e)
	{
		// Every branch acts on the current selection, which the right click that opened the popup
		// has set; an unknown command does nothing.
		String query = e.getActionCommand();
		if (query.equals("savedomain")) Cpe.sharedInstance().saveDomainAs();
		else if (query.equals("addlevel")) addLevel();
        else if (query.equals("addlevabove")) addLevelAbove();
        else if (query.equals("addlevbelow")) addLevelBelow();
		else if (query.equals("addalwaysexp")) addAlwaysExpression();
        else if (query.equals("addlevbelow")) addLevelBelow();
		else if (query.equals("addact")) addAct();
		else if (query.equals("addtype")) addType();
		else if (query.equals("addsub")) addSubType();
		else if (query.equals("addinst")) addInstance();
		else if (query.equals("delete")) delItem();
		else if (query.equals("editproc")) editProc((CpeActionItem)getSelectedNode().getUserObject());
		else if (query.equals("delproc")) delProc((CpeActionItem)getSelectedNode().getUserObject());
		else if (query.equals("prop")) editProperties();
      else if (query.equals("propinst")) {
        // Instance items run their own property editor instead of the shared label dialog.
        CpeInstanceItem ii = (CpeInstanceItem) getSelectedNode().getUserObject();
        ii.editProperties();
      }
		else if (query.equals("propdom")) editDomainProperties();
		else if (query.equals("cutproc")) cutProc();
		else if (query.equals("pasteproc")) pasteProc();
	}

	private void addAct() {
		// New actions go in as the first child of the selected node and get no process until
		// editProc opens one.
		DefaultMutableTreeNode xnode =
		new DefaultMutableTreeNode(new CpeActionItem("New_Action"));
		treeModel.insertNodeInto(xnode, getSelectedNode(), 0);
	}

	public CpeActionItem addAct(String label, DefaultMutableTreeNode parent) {
		CpeActionItem ai = new CpeActionItem(label);
		DefaultMutableTreeNode xnode =
		new DefaultMutableTreeNode(ai);
		treeModel.insertNodeInto(xnode, parent, 0);
		// newProcess must leave ai.process set, since the next line uses it to copy the label onto
		// the process.
		Cpe.sharedInstance().newProcess(ai);
		ai.process.setLabel(label);
		return ai;
	}

	private void addAlwaysExpression() {
		DefaultMutableTreeNode xnode =
		new DefaultMutableTreeNode(new CpeAlwaysItem("New_Expression"));
		treeModel.insertNodeInto(xnode, getSelectedNode(), 0);
	}

	public void addAlwaysExpression(String label) {
		DefaultMutableTreeNode xnode =
		new DefaultMutableTreeNode(new CpeAlwaysItem(label));
		// Expressions added by label always go under the fixed Always branch, each new one first.
		treeModel.insertNodeInto(xnode, always, 0);
	}

	private void addInstance() {
		DefaultMutableTreeNode xnode =
		new DefaultMutableTreeNode(new CpeInstanceItem("New_Object"));
		treeModel.insertNodeInto(xnode, getSelectedNode(), 0);
	}

	public CpeInstanceItem addInstance(String label, DefaultMutableTreeNode parent) {
		CpeInstanceItem ii = new CpeInstanceItem(label);
		DefaultMutableTreeNode xnode =
		new DefaultMutableTreeNode(ii);
		treeModel.insertNodeInto(xnode, parent, 0);
		// The item keeps a reference to its own tree node.
		ii.node = xnode;
		return ii;
	}

   private void addLevel() {
   		DefaultMutableTreeNode levelNode =
        	new DefaultMutableTreeNode(new CpeLevelsItem("New_Level"));
        treeModel.insertNodeInto(levelNode, getSelectedNode(), 0);

		addLevelStructure(levelNode);
   }

   public DefaultMutableTreeNode addLevel(String label) {
   		DefaultMutableTreeNode levelNode =
        	new DefaultMutableTreeNode(new CpeLevelsItem(label));
        // Inserting at index 0 reverses call order: adding A and then B under Levels shows B above
        // A.
        treeModel.insertNodeInto(levelNode, levels, 0);

		addLevelStructure(levelNode);
		return levelNode;
   }

   private void addLevelAbove() {
   		// For a selected level at index 2, the new level is inserted at 2 and the selected one
   		// moves to 3.
   		int index = getSelectedNode().getParent().getIndex(getSelectedNode());
   		DefaultMutableTreeNode levelNode =
        	new DefaultMutableTreeNode(new CpeLevelsItem("New_Level"));
        treeModel.insertNodeInto(
            levelNode, 
            (DefaultMutableTreeNode)getSelectedNode().getParent(), 
            index );

		addLevelStructure(levelNode);
   }

   private void addLevelBelow() {
   		// Uses index+1, so for a selected level at index 2 the new one lands at 3, directly after
   		// it.
   		int index = getSelectedNode().getParent().getIndex(getSelectedNode());
   		DefaultMutableTreeNode levelNode =
        	new DefaultMutableTreeNode(new CpeLevelsItem("New_Level"));
        treeModel.insertNodeInto(
            levelNode, 
            (DefaultMutableTreeNode)getSelectedNode().getParent(), 
            index+1 );

		addLevelStructure(levelNode);
   }

	// each insert goes to index 0, so the children end up as Actions, Events, Effects, Resources
	private void addLevelStructure(DefaultMutableTreeNode node) {
		DefaultMutableTreeNode node_r =
			new DefaultMutableTreeNode(new CpeResourcesItem("Resources"));
		treeModel.insertNodeInto(node_r, node, 0);
		DefaultMutableTreeNode node_e =
			new DefaultMutableTreeNode(new CpeEffectsItem("Effects"));
		treeModel.insertNodeInto(node_e, node, 0);
		DefaultMutableTreeNode node_y =
			new DefaultMutableTreeNode(new CpeEventsItem("Events"));
		treeModel.insertNodeInto(node_y, node, 0);
		DefaultMutableTreeNode node_a =
			new DefaultMutableTreeNode(new CpeActionsItem("Actions"));
		treeModel.insertNodeInto(node_a, node, 0);
	}

    /**
     * Same as addType: both nest a type as the first child of whatever node is selected.
     */
    private void addSubType() {
   		DefaultMutableTreeNode typeNode =
        	new DefaultMutableTreeNode(new CpeTypeItem("New_Type"));
        treeModel.insertNodeInto(typeNode, getSelectedNode(), 0);
    }

   private void addType() {
   		DefaultMutableTreeNode typeNode =
        	new DefaultMutableTreeNode(new CpeTypeItem("New_Type"));
        treeModel.insertNodeInto(typeNode, getSelectedNode(), 0);
    }

   public CpeTypeItem addType(String label) {
		CpeTypeItem typeItem = new CpeTypeItem(label);
   		DefaultMutableTreeNode typeNode =
        	new DefaultMutableTreeNode(typeItem);
        // Types added by label go under the fixed Types branch, and the item keeps its node.
        treeModel.insertNodeInto(typeNode, types, 0);
		typeItem.node = typeNode;
		return typeItem;
   }

   public CpeTypeItem addType(String label, DefaultMutableTreeNode parent) {
		CpeTypeItem typeItem = new CpeTypeItem(label);
   		DefaultMutableTreeNode typeNode =
        	new DefaultMutableTreeNode(typeItem);
        // Nests the type under the given parent instead of the Types branch.
        treeModel.insertNodeInto(typeNode, parent, 0);
		typeItem.node = typeNode;
		return typeItem;
   }

   final JPopupMenu createPopup(DefaultMutableTreeNode node) {
	  // Every node's user object must be a CpeTreeItem, or this cast throws.
	  CpeTreeItem item = (CpeTreeItem)node.getUserObject();
	  return item.createPopup(this);
   }

   private void cutProc() {
        // The node is kept with its whole subtree; cutting again before a paste replaces it in the
        // buffer, and the earlier node is then out of the tree for good.
        cnode = getSelectedNode();
    	treeModel.removeNodeFromParent(getSelectedNode());
   }

    private void delItem() {
    	treeModel.removeNodeFromParent(getSelectedNode());
    }

    private void delProc(CpeActionItem ai) {
    	if (ai.process == null)
    		treeModel.removeNodeFromParent(getSelectedNode());
    	else
    	{
	    	// Closes the action's process window by its key before the node is removed.
	    	Cpe.sharedInstance().closeProcess(ai.process.key);
    		treeModel.removeNodeFromParent(getSelectedNode());
    	}
    	// updateRoot runs in both cases, after the node is gone.
    	Cpe.sharedInstance().updateRoot();
    }

   private void editDomainProperties() {
      	JTextField nameText = null;
		Object[] message = new Object[2];
		CpeTreeItem item =
		(CpeTreeItem)getSelectedNode().getUserObject();
		message[0] = "Domain label:";
		nameText = new JTextField(item.label);
		nameText.setFont(Cpe.sharedInstance().defaultFont);
		message[1] = nameText;
		Object[] options = {"OK"};
		// There is one OK button and the result is ignored, so closing the dialog any way still
		// applies the field's text below.
		JOptionPane.showOptionDialog
		(Cpe.sharedInstance().getFrame(), message, "Property Sheet...",
			JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
			null, options, options[0]);
		item.label = nameText.getText();
		// The save file name follows the new label, e.g. label Lab gives Lab.cpd.
		Cpe.sharedInstance().fileName = item.label + ".cpd";
   }

   final void editProc(CpeActionItem i) {
            // An action without a process gets one created and opened and the root refreshed;
            // otherwise the existing window is brought forward.
            if (i.process == null)
            {
                Cpe.sharedInstance().newProcess(i);
                Cpe.sharedInstance().openProcess();
                Cpe.sharedInstance().updateRoot();
            }
            else
            {
            	Cpe.sharedInstance().bringProcToFront(i.process);
            }
   }

   private void editProperties() {
      	JTextField nameText = null;
		Object[] message = new Object[2];
		CpeTreeItem item =
		(CpeTreeItem)getSelectedNode().getUserObject();
		message[0] = "Node label:";
		nameText = new JTextField(item.label);
		nameText.setFont(Cpe.sharedInstance().defaultFont);
		message[1] = nameText;
		Object[] options = {"OK"};
		JOptionPane.showOptionDialog
		(Cpe.sharedInstance().getFrame(), message, "Property Sheet...",
			JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
			null, options, options[0]);
		item.label = nameText.getText();
   }

   public Dimension getMinimumSize() {
      // The small minimum lets surrounding layouts shrink the pane down to 20 by 20 pixels.
      return new Dimension(20, 20);
   }

   protected DefaultMutableTreeNode getSelectedNode() {
      // Returns null when nothing is selected; the command handlers use the result unchecked, so
      // they need a selected node.
      TreePath treePath = tree.getSelectionPath();
      if (treePath != null)
      {
		DefaultMutableTreeNode node =
      (DefaultMutableTreeNode)treePath.getLastPathComponent();
      	return node;
      }
      else
      {
      	return null;
      }
   }

   protected DefaultMutableTreeNode newtree()
   {
	  // Creates the three fixed branches in this order and records them in fields for the
	  // label-based add methods.
	  levels = new DefaultMutableTreeNode(new CpeLevelsRoot("Levels"));
	  types = new DefaultMutableTreeNode(new CpeTypesRoot("Types"));
	  always = new DefaultMutableTreeNode(new CpeAlwaysRoot("Always"));
      top.add(levels);
      top.add(types);
      top.add(always);
      return top;
	}

   private void pasteProc() {
        // Pasting with an empty buffer does nothing; the buffer is emptied after every paste, so a
        // cut node can be pasted once.
        if (cnode != null)
		{
	    	// The node goes back in as the first child of the selected node.
	    	treeModel.insertNodeInto(cnode, getSelectedNode(), 0);
        }
        cnode = null;
    }
}
