/*
 * Modeless dialog for typing free text into a process diagram. The constructor lays out a label
 * and a scrolling text area above OK and Cancel buttons. When either button is pressed, action
 * adds the text to the owning panel's CpeProcess unless Cancel was chosen, then closes the dialog
 * and repaints the panel.
 */
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

public class CpeTextPropertyDialog extends JDialog {
    
    protected Button btnOK;
    protected Button btnCancel;
    protected JTextArea txtName;
    protected CpeProcessPanel m_panel;

    public CpeTextPropertyDialog(CpeProcessPanel parent, String title) {
        // The last argument false makes the dialog modeless, so the diagram remains usable while
        // it is open.
        super(Cpe.sharedInstance().getFrame(), title, false);
	m_panel = parent;
        getContentPane().setLayout(new BorderLayout(15, 15));
        // The 2 x 2 grid holds only the label and the text area, so they fill its first row.
        JPanel fields = new JPanel();  //labels and text fields
        fields.setLayout(new GridLayout(2, 2));
        fields.add(new Label("Text:"));
        txtName = new JTextArea();
        fields.add(new JScrollPane(txtName));
        getContentPane().add("Center", fields);
        Panel yn = new Panel();
        btnOK = new Button("OK");
        yn.add(btnOK);
	btnCancel = new Button("Cancel");
	yn.add(btnCancel);
        getContentPane().add("South", yn);
        pack();
    }

    /**
     * Old-style AWT action handler; for a Button, arg is the button's label, so any action other
     * than Cancel adds the text.
     */
    public boolean action(Event e, Object arg) {
        //Returns user's changes, unless the user canceled.
        if("Cancel".equals(arg)) {
        } else {
            String tempString = txtName.getText();
	    // The text goes straight to the panel's CpeProcess; the dialog keeps no copy of it.
	    m_panel.process.addText(tempString);
        }        
	// Every path closes the dialog and repaints the panel; returning true marks the event as
	// handled.
	hide();
        dispose();
	m_panel.repaint();
        return true;
    }
}
