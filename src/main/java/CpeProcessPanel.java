/*
 * Shows one editable process diagram and passes input to the CpeProcess that holds and draws it.
 * The constructor builds that CpeProcess, starts it with newProcess() and, only for a top-level
 * panel, registers the panel with the shared Cpe instance. Painting and each mouse event are
 * forwarded to the process. Popup-menu commands arrive through actionPerformed and toolbar
 * commands through toolbarActionPerformed; both map command strings onto process calls. Free text
 * is entered through a CpeTextPropertyDialog, which this panel creates once and then reuses.
 */
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class CpeProcessPanel extends JPanel implements MouseMotionListener, MouseListener, ActionListener {
    
    public CpeMainPanel mainPanel;
    public JInternalFrame frame;
    
    /**
     * Node that the node-targeted popup commands (delnode, addlink, addeqlink, the expansion
     * commands, nration) act on; it must already be set when those commands arrive.
     */
    public CpeNode m_hitNode;
    
    public CpeTextPropertyDialog textDlg;
    
    public String m_userName;
    public String m_password;
    public String m_slot;
    
    /**
     * Owns the diagram model and all drawing; the panel holds no diagram state of its own.
     */
    public CpeProcess process;
    
    public final int WIDTH=800;
    public final int HEIGHT=800;
    
    CpeProcessPanel(CpeMainPanel mainPanel, boolean top) {
	super.addMouseMotionListener(this);
	super.addMouseListener(this);
	this.setFont(Cpe.sharedInstance().defaultFont);
	this.mainPanel = mainPanel;
	this.setOpaque(false);
	// The process gets a back-reference to this panel, so the panel's font and mouse listeners are
	// already set up when it is created.
	process = new CpeProcess(this, top);	//does the drawing
	process.newProcess();
	// Only top-level panels are registered with the shared Cpe instance; other panels stay local.
	if (top) Cpe.sharedInstance().addProcess(this);
	
    }
    
    /**
     * All drawing is delegated to the process; with the panel non-opaque, whatever lies behind it
     * shows through wherever the process draws nothing.
     */
    public synchronized void paintComponent(Graphics g) {
	process.update(g);
    }
    
    
    //The getPreferredSize overrides the method defined in JComponent
    //  to set the preferred size (width and height, in this case)
    //  of this panel.
    public Dimension getPreferredSize() {
	// The fixed 800 x 800 size sets the scrollable extent when the panel sits inside a scroll
	// pane.
	return new Dimension(WIDTH, HEIGHT);
    }
    
    public void mouseMoved(MouseEvent e) {
	process.mouseMove(e);
    }
    public void mouseDragged(MouseEvent e) {
	process.mouseDrag(e);
    }
    
    public void mouseClicked(MouseEvent e) {	}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    /**
     * Press, drag, move and release go to the process, so it sees the full press-drag-release
     * sequence; clicks, enters and exits are ignored.
     */
    public void mousePressed(MouseEvent e) {	
	process.mouseDown(e);
    }
    public void mouseReleased(MouseEvent e) {
	process.mouseUp(e);
    }
    
    /**
     * Popup-menu dispatcher; an unmatched command does nothing, and no repaint is requested here,
     * unlike in toolbarActionPerformed. pration edits the process rationale, while nration edits
     * that of m_hitNode.
     */
    public void actionPerformed(ActionEvent event) {
	String command = event.getActionCommand();
	if (command.equals("newact")) process.addActivity();
	else if(command.equals("newdummy")) process.addDummy();
	else if (command.equals("delsel")) process.removeSelected();  //from popup menu
	else if (command.equals("delnode")) process.removeNode(m_hitNode);  //from node
	else if (command.equals("addlink")) process.addLink(m_hitNode, false);
	else if (command.equals("addeqlink")) process.addEqLink(m_hitNode, false);
	else if (command.equals("addexp")) process.addExpansion(m_hitNode);
	else if (command.equals("delexp")) process.delExpansion(m_hitNode);
	else if (command.equals("showexp")) process.showExpansion(m_hitNode);
	else if (command.equals("nration")) process.editRationale(m_hitNode);
	else if (command.equals("pration")) process.editRationale();
	else if (command.equals("addtext")) addText();
	else if (command.equals("procprop")) process.showProcessPropertyDialog();
	else if (command.equals("nodeprop")) process.showNodePropertyDialog();
    }
    /**
     * Toolbar dispatcher; unlike the popup commands, these work on the current selection or start
     * an interactive request instead of using m_hitNode.
     */
    public void toolbarActionPerformed(ActionEvent event) {
	String command = event.getActionCommand();
	if (command.equals("newactivity")) {
	    // The toolbar has no click location, so each creation command first sets popupPoint to
	    // (20, 20) near the top-left corner.
	    process.popupPoint = new Point(20, 20);
	    process.addActivity();
	} else if (command.equals("newdummy")) {
	    process.popupPoint = new Point(20, 20);
	    process.addDummy();
	} else if (command.equals("newtext")) {
	    process.popupPoint = new Point(20, 20);
	    addText();
	} else if (command.equals("newbefore")) {
	    process.requestLink();
	} else if (command.equals("cut")) {
	    process.removeSelected();
	} else if (command.equals("copy")) {
	    process.copySelected();
	} else if (command.equals("paste")) {
	    process.pasteSelected();
	} else if (command.equals("aligntop")) {
	    process.alignTop();
	} else if (command.equals("alignbottom")) {
	    process.alignBottom();
	} else if (command.equals("alignleft")) {
	    process.alignLeft();
	} else if (command.equals("alignright")) {
	    process.alignRight();
	} else if (command.equals("aligncenter")) {
	    process.alignCenter();
	} else if (command.equals("expand")) {
	    process.requestExpansion();
	} else if (command.equals("up")) {
	    process.requestUp(); 
	} else if (command.equals("newequal")) {
	    process.requestNewEqual();
	} else if (command.equals("properties")) {
	    process.requestProperties();
	}
	// Runs after every toolbar command, including unmatched ones, so the diagram is redrawn each
	// time.
	this.repaint();
    }
    /**
     * The dialog is built on first use and shown again on later calls; it is re-centred every
     * time. Because it is modeless, this method returns at once, and the text is added later by
     * the dialog itself.
     */
    public void addText() {
        //Set up the dialog that the user will use to enter the text.
	if (textDlg == null)
	    textDlg = new CpeTextPropertyDialog(this, "Add text");
	
        //Center and show the dialog.
	textDlg.setLocation(Cpe.sharedInstance().getCenteringPoint(textDlg));
	textDlg.show();
    }
}
