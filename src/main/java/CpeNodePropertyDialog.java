/*
 * A non-modal dialog that edits the node currently hit in a CpeProcessPanel. It has a "General"
 * tab for key, label, pattern and status, and a "Variables" tab backed by a list model. The
 * constructor copies the node's values into the widgets, and importLists loads its variables.
 * action() writes the values back unless Cancel was pressed. In either case it then disposes the
 * dialog, clears process.m_sheet and repaints the panel.
 */
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Event;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

public class CpeNodePropertyDialog extends JDialog {
    // The dialogue buttons
    protected Button		btnOK;
    protected Button		btnCancel;
    
    // The text field that is used to enter the new title for the activity
    protected JTextArea        txtName;
    
    // A reference to the CpeProcessPanel
    protected CpeProcessPanel	m_panel;
    
    // Store the old text string
    protected String		m_oldText = "";
    
    // Store the old text key
    protected String		m_oldKey = "";
    
    // To display the status of the activity
    protected Choice		m_status;
    
    protected JTextField   varInput;
    protected JTextField   txtPattern;
    
    /**
     * A working copy of the node's variables. It is copied back into the node only when the dialog
     * is confirmed.
     */
    protected DefaultListModel varList; 
    
    protected JTabbedPane tab;
    
    /**
     * Create the appropriate Node Property dialog
     */
    public CpeNodePropertyDialog(CpeProcessPanel parent, String title) {
	// The false argument makes the dialog non-modal, owned by the shared application frame.
	super(Cpe.sharedInstance().getFrame(), title, false);
	
	m_panel = parent;
	tab = new JTabbedPane();
		
	    {
	    getContentPane().setLayout(new BorderLayout(25,5));
	    JPanel temp = new JPanel();
	    // The grid has four rows, each pairing a caption with its field.
	    temp.setLayout(new GridLayout(4,2));
	    temp.add(new Label("Activity Key:"));
	    if (m_panel.m_hitNode != null)
		temp.add(new Label(m_panel.m_hitNode.m_key));
	    temp.add(new Label("Activity Label:"));
	    if (m_panel.m_hitNode != null) {
		m_oldText = m_panel.m_hitNode.m_lbl;
		m_oldKey = m_panel.m_hitNode.m_key;
	    }
	    
	    txtName = new JTextArea(m_oldText);
	    temp.add(new JScrollPane(txtName));
	    
	    temp.add(new Label("Activity Pattern:"));
	    if (m_panel.m_hitNode != null)
		txtPattern = new JTextField(m_panel.m_hitNode.pattern);
	    else
		txtPattern = new JTextField();
	    temp.add(txtPattern);
	    
	    temp.add(new Label("Activity Status:"));
	    m_status = new Choice();
	    
	    // The order of these items gives the status codes. select(int) and getSelectedIndex map
	    // positions 0 to 4, from "Not Yet" to "Impossible", onto the node's status value.
	    m_status.addItem("Not Yet");
	    m_status.addItem("Complete");
	    m_status.addItem("Executing");
	    m_status.addItem("Possible");
	    m_status.addItem("Impossible");
	    
		
	    // Unlike the earlier lines, this reads m_hitNode without a null check. importLists does
	    // the same, so the constructor needs a hit node.
	    m_status.select(m_panel.m_hitNode.m_status);
	    
		
	    
	   temp.add(m_status);
	    tab.addTab("General",null,temp);
	    }
	    {
	    JPanel temp = new JPanel();
	    temp.setLayout(new BorderLayout(25,5));
	    JPanel temp1 = new JPanel();
	    temp1.setLayout(new GridLayout(2,2));
	    
	    varInput = new JTextField();

	    temp1.add(varInput);

	    varList = new DefaultListModel();

	    temp1.add(new JScrollPane(new JList(varList), 
				      JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				      JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS));

	    temp.add("Center",temp1);
	    
	    JPanel temp2 = new JPanel();
	    JButton addVBtn = new JButton("Add");
	    addVBtn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // The text is appended as typed; empty strings and duplicates are accepted.
		    varList.addElement(varInput.getText());
		    varInput.setText("");
			}
		});
	    temp2.add(addVBtn);
	    JButton delVBtn = new JButton("Delete");
	    delVBtn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // Removes every entry, not just the selected one.
		    varList.removeAllElements();
		    }
		});
	    temp2.add(delVBtn);
	    temp.add("South",temp2);
	    tab.addTab("Variables",null,temp);
	    }
	    getContentPane().add("Center",tab);
	    JPanel temp = new JPanel();
	    btnOK = new Button("OK");
	    temp.add(btnOK);
	    btnCancel = new Button("Cancel");
	    temp.add(btnCancel);
	    getContentPane().add("South",temp);
	    
		
	// Must run after varList is created in the Variables block above.
	importLists();
	
	setBounds(0, 0, 360, 240);
	    }
    
    /**
     * Deals with the events raised on the buttons (and choice box).
     */
    public boolean action(Event e, Object arg) {
	
	// Choice events return false, so picking a status leaves the dialog open. Any other action
	// whose argument is not "Cancel", such as OK, commits the edits.
	if(e.target != m_status) {
	    if(!"Cancel".equals(arg)) {
		String tempString = this.txtName.getText();
		m_panel.process.renameNode(m_oldKey, tempString);
		m_panel.m_hitNode.setStatus(m_status.getSelectedIndex());
		m_panel.m_hitNode.pattern = this.txtPattern.getText();

		// The node's variables become the entries in the list.
		updateLists();
		
	    }
	    hide();
	    dispose();
	    m_panel.process.m_sheet = null;
	    m_panel.repaint();

	    return true;
	}
	else {
	    return false;
	}
    }

    /**
     * Replaces the node's variables with the list's contents in list order. An empty list leaves
     * the node with none.
     */
    private void updateLists() {
	String s = "";
	m_panel.m_hitNode.variables.removeAllElements();
	for (Enumeration e = varList.elements(); e.hasMoreElements() ;) {
	    s = (String)e.nextElement();
	    m_panel.m_hitNode.variables.addElement(s);
	}
    }
    
    /**
     * Appends the node's variables to the list. It is called once, while the list is still empty,
     * so entries are not doubled.
     */
    private void importLists() {
	String s = "";
	for (Enumeration e = m_panel.m_hitNode.variables.elements(); e.hasMoreElements() ;) {
	    s = (String)e.nextElement();
	    varList.addElement(s);
	}
    }
	
}
