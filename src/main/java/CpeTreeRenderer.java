/*
 * Tree cell renderer that reuses one JLabel for every cell. A static block loads the shared font
 * and icon images once. For each cell, getTreeCellRendererComponent sets the label's text, tooltip
 * and font and remembers whether the cell is selected. paint then uses that flag to fill the
 * background before the label draws itself.
 */
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

public class CpeTreeRenderer extends JLabel implements TreeCellRenderer {
    
    protected static Font defaultFont;
    protected static ImageIcon collapsedIcon;
    protected static ImageIcon expandedIcon;
    protected static ImageIcon domainIcon;
    protected static ImageIcon leafIcon;
    
    protected final static Color SelectedBackgroundColor = Color.yellow;
    /**
     * Set for each cell during getTreeCellRendererComponent and read in paint, so paint must
     * follow that call for the same cell.
     */
    protected boolean selected;

    static {
	// The empty catch lets a font failure pass silently, leaving defaultFont null.
	try { defaultFont = new Font("Courier", Font.PLAIN, 12);
	} catch(Exception e) {}		
	try {
	    collapsedIcon = new ImageIcon("images/collapsed.gif");
	    expandedIcon = new ImageIcon("images/expanded.gif");
	    leafIcon = new ImageIcon("images/leaf.gif");
	} catch(Exception e) {
	    System.out.println("Couldn't load images: " + e);
	}
    }
    
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)  {
	// For a DefaultMutableTreeNode this text comes from the user object's toString, which for a
	// CpeTreeItem is its label.
	String stringValue = tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
	
	// The cast requires every node to be a DefaultMutableTreeNode whose user object is a
	// CpeTreeItem; anything else throws ClassCastException.
	final CpeTreeItem tempItem = 
	    (CpeTreeItem) ((DefaultMutableTreeNode) value).getUserObject();
	
	setText(stringValue);
	setToolTipText(stringValue);
	
	if (hasFocus) setForeground(Color.black);
	else setForeground(Color.black);
	setFont(defaultFont);
	this.selected = selected;
	// Every row gets a fixed 150 x 20 preferred size, whatever the length of its text.
	this.setPreferredSize(new Dimension(150, 20));
	return this;
    }
    
    public void paint(Graphics g) {
	Icon icon = getIcon();
	Color bColor;
	
	// Selected cells get a yellow background; other cells use the tree's background, or the
	// label's own when it has no parent.
	if(selected) {
	    bColor = SelectedBackgroundColor;
	} else if(getParent() != null) {
	    bColor = getParent().getBackground();
	} else {
	    bColor = getBackground();
	}
	
	g.setColor(bColor);
	if(icon != null && getText() != null) {
	    // With an icon, the fill starts past the icon and the gap so the icon is not highlighted;
	    // for an icon 16 wide and a gap of 4, it starts at x = 20.
	    int offset = (icon.getIconWidth() + getIconTextGap());
	    g.fillRect(offset, 0, getWidth() - 1 - offset,
		       getHeight() - 1);
	} else {
	    g.fillRect(0, 0, getWidth()-1, getHeight()-1);
	}
	
	// The label's icon and text are drawn last, over the background fill.
	super.paint(g);
    }
}
