/*
 * Fills its fields from the rationale panel's hit node when built and, on commit, writes them
 * back: the label through the panel's process, the status and pattern onto the node. Both commit
 * and Cancel then close the dialog, clear the process's m_sheet and repaint the panel.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Event;
import java.awt.GridLayout;
import java.awt.Label;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Non-modal dialog for editing the label, pattern and status of the rationale panel's hit node.
 */
public class CpeRatNodePropertyDialog extends JDialog {
    protected Button		btnOK;
    protected Button		btnCancel;
    protected JTextArea		txtName;
    protected JTextField	txtPattern;
    protected Choice		m_status;
    protected CpeRationPanel	m_panel;
    
    /**
     * Read from the hit node when the dialog is built and passed later to renameNode, so the
     * rename names the node by the key it had on opening.
     */
    protected String		m_oldKey = "";
    
    public CpeRatNodePropertyDialog(CpeRationPanel parent, String title) {
	super(Cpe.sharedInstance().getFrame(), title, false);
	m_panel = parent;
	m_oldKey = m_panel.m_hitNode.m_key;
	
	getContentPane().setLayout(new BorderLayout(25,5));
	JPanel temp = new JPanel();
	temp.setLayout(new GridLayout(4,2));
	temp.add(new Label("Node Key:"));
	temp.add(new Label(m_oldKey));
	temp.add(new Label("Node Label:"));
	txtName = new JTextArea(m_panel.m_hitNode.m_lbl);
	temp.add(new JScrollPane(txtName));
	temp.add(new Label("Node Pattern:"));
	txtPattern = new JTextField(m_panel.m_hitNode.pattern);
	temp.add(txtPattern);
	temp.add(new Label("Node Status:"));
	m_status = new Choice();
	// The order matters: the node's m_status is an index into this list.
	m_status.addItem("Not Yet");
	m_status.addItem("Complete");
	m_status.addItem("Executing");
	m_status.addItem("Possible");
	m_status.addItem("Impossible");
	// Choice.select throws IllegalArgumentException unless the node's status is from 0 to 4, the
	// five items above.
	m_status.select(m_panel.m_hitNode.m_status);
	temp.add(m_status);
	getContentPane().add("Center", temp);
	
	JPanel yn = new JPanel();
	btnOK = new Button("OK");
	yn.add(btnOK);
	btnCancel = new Button("Cancel");
	yn.add(btnCancel);
	getContentPane().add("South", yn);
	setBounds(0, 0, 360, 200);
    }
    
    /**
     * Picking a status returns false and leaves the dialog open. Any button but Cancel commits.
     */
    public boolean action(Event e, Object arg) {
	if (e.target == m_status)
	    return false;
	// For an AWT Button, arg is its label, so this matches the Cancel button by the text it shows.
	if (!"Cancel".equals(arg)) {
	    m_panel.process.renameNode(m_oldKey, txtName.getText());
	    m_panel.m_hitNode.setStatus(m_status.getSelectedIndex());
	    m_panel.m_hitNode.pattern = txtPattern.getText();
	}
	hide();
	dispose();
	// Cleared on both the commit and the Cancel path, after the dialog has been disposed.
	m_panel.process.m_sheet = null;
	m_panel.repaint();
	return true;
    }
}
