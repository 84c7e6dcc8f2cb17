/*
 * Shows one editable rationale diagram and passes input to the CpeRation that holds and draws it.
 * The constructor builds that CpeRation and starts it with newProcess(); unlike the process panel,
 * it does not register itself with the shared Cpe instance. Painting and mouse events are
 * forwarded to the model. Popup-menu and toolbar commands are mapped by string onto model calls,
 * with extra commands for questions, options, criteria and positive or negative links. Free text
 * comes from a CpeRatTextPropertyDialog that the panel creates once and then reuses.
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

public class CpeRationPanel extends JPanel implements MouseMotionListener, MouseListener, ActionListener {
    
    public CpeMainPanel mainPanel;
    public JInternalFrame frame;
    
    /**
     * Node that the node-targeted popup commands act on; it must already be set when delnode,
     * addlink, addeqlink or the expansion commands arrive.
     */
    public CpeNode m_hitNode;
    
    public CpeRatTextPropertyDialog textDlg;
    
    public String m_userName;
    public String m_password;
    public String m_slot;
    
    /**
     * Holds the rationale model and does all drawing; the field is named process but its type is
     * CpeRation.
     */
    public CpeRation process;
    
    public final int WIDTH=800;
    public final int HEIGHT=800;
    
    CpeRationPanel(CpeMainPanel mainPanel, boolean top) {
	super.addMouseMotionListener(this);
	super.addMouseListener(this);
	this.setFont(Cpe.sharedInstance().defaultFont);
	this.mainPanel = mainPanel;
	this.setOpaque(false);
	// The model gets a back-reference to this panel, so the panel's font and mouse listeners are
	// already set up when it is created.
	process = new CpeRation(this, top);	//does the drawing
	process.newProcess();
	
    }
    
    /**
     * All drawing is delegated to the model; with the panel non-opaque, whatever lies behind it
     * shows through wherever the model draws nothing.
     */
    public synchronized void paintComponent(Graphics g) {
	process.update(g);
    }
    
    
    //The getPreferredSize overrides the method defined in JComponent
    //  to set the preferred size (width and height, in this case)
    //  of this panel.
    public Dimension getPreferredSize() {
	// The fixed 800 x 800 size sets the scrollable extent inside the enclosing scroll pane.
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
     * Press, drag, move and release go to the model, so it sees the full press-drag-release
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
     * unlike in toolbarActionPerformed.
     */
    public void actionPerformed(ActionEvent event) {
	String command = event.getActionCommand();
	if (command.equals("newact")) process.addActivity();
	else if(command.equals("newdummy")) process.addDummy();
	else if(command.equals("newquestion")) process.addQuestion();
	else if (command.equals("delsel")) process.removeSelected();  //from popup menu
	else if (command.equals("delnode")) process.removeNode(m_hitNode);  //from node
	else if (command.equals("addlink")) process.addLink(m_hitNode, false);
	else if (command.equals("addeqlink")) process.addEqLink(m_hitNode, false);
	else if (command.equals("addexp")) process.addExpansion(m_hitNode);
	else if (command.equals("delexp")) process.delExpansion(m_hitNode);
	else if (command.equals("showexp")) process.showExpansion(m_hitNode);
	else if (command.equals("addtext")) addText();
	else if (command.equals("procprop")) process.showProcessPropertyDialog();
	else if (command.equals("nodeprop")) process.showNodePropertyDialog();
    }

    /**
     * Toolbar dispatcher; these commands work on the selection or start an interactive request
     * instead of using m_hitNode.
     */
    public void toolbarActionPerformed(ActionEvent event) {
	String command = event.getActionCommand();
	if (command.equals("newquestion")) {
	    // The toolbar has no click location, so each creation command first sets popupPoint to
	    // (20, 20) near the top-left corner.
	    process.popupPoint = new Point(20, 20);
	    process.addQuestion();
	} else if(command.equals("newoption")) {
	    process.popupPoint = new Point(20, 20);
	    process.addOption();
	} else if(command.equals("newcriteria")) {
	    process.popupPoint = new Point(20, 20);
	    process.addCriteria();
	} else if(command.equals("newtext")) {
	    process.popupPoint = new Point(20, 20);
	    addText();
	} else if(command.equals("newlink")) {
	    process.requestLink();
	} else if(command.equals("newpositive")) {
	    // Positive and negative links are started as separate requests on the model, next to the
	    // plain link request.
	    process.requestPos();
	} else if(command.equals("newnegative")) {
	    process.requestNeg();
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
     * The dialog is built on first use and shown again, re-centred, on later calls; it is
     * modeless, so the text is added later by the dialog itself.
     */
    public void addText() {
        //Set up the dialog that the user will use to enter the text.
	if (textDlg == null)
	    textDlg = new CpeRatTextPropertyDialog(this, "Add text");
	
        //Center and show the dialog.
	textDlg.setLocation(Cpe.sharedInstance().getCenteringPoint(textDlg));
	textDlg.show();
    }
}
