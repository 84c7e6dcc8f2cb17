/*
 * Builds its fields from the rationale held by m_panel.process: label, expands and
 * startFinishFlag. action() writes them back on any button but Cancel, then closes the dialog and
 * clears the rationale's processSheet, the field through which the rationale holds this sheet. The
 * bounding choice is kept in a ButtonGroup and read back by its action command.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.GridLayout;
import java.awt.Label;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Non-modal dialog for the name, expansion and bounding nodes of the rationale shown in a
 * CpeRationPanel.
 */
public class CpeRatProcPropertyDialog extends JDialog {
	protected Button		btnOK;
	protected Button		btnCancel;
	protected JTextField	txtName;
	protected JTextField	expands;
	protected CpeRationPanel m_panel;
	protected ButtonGroup	group;

	CpeRatProcPropertyDialog(CpeRationPanel parent, String title) {
		super(Cpe.sharedInstance().getFrame(), title, false);
		m_panel = parent;

		getContentPane().setLayout(new BorderLayout(25,5));
		JPanel fields = new JPanel();
		fields.setLayout(new GridLayout(3,2));
		fields.add(new Label("Process Name:"));
		txtName = new JTextField(m_panel.process.label);
		fields.add(txtName);
		fields.add(new Label("Expands:"));
		expands = new JTextField(m_panel.process.expands);
		fields.add(expands);
		fields.add(new Label("Bounding Nodes:"));

		// One of the two starts selected, so group.getSelection() is never null in action().
		JPanel radioPanel = new JPanel();
		radioPanel.setLayout(new GridLayout(1,2));
		group = new ButtonGroup();
		// The Start-Finish button starts selected when startFinishFlag is true and Begin-End when
		// it is false, so exactly one of the two is on.
		JRadioButton button = new JRadioButton("Start-Finish", m_panel.process.startFinishFlag);
		button.setActionCommand("sf");
		group.add(button);
		radioPanel.add(button);
		button = new JRadioButton("Begin-End", !m_panel.process.startFinishFlag);
		button.setActionCommand("be");
		group.add(button);
		radioPanel.add(button);
		fields.add(radioPanel);
		getContentPane().add("Center", fields);

		JPanel yn = new JPanel();
		btnOK = new Button("OK");
		yn.add(btnOK);
		btnCancel = new Button("Cancel");
		yn.add(btnCancel);
		getContentPane().add("South", yn);
		setBounds(0, 0, 385, 180);
	}

	/**
	 * Any button but Cancel commits the fields through CpeRation; every path closes the dialog.
	 */
	public boolean action(Event event, Object what) {
		if (!"Cancel".equals(what)) {
			m_panel.process.expands = expands.getText();
			m_panel.process.setLabel(txtName.getText());
			// The selected button's action command decides the flag: sf gives true and be gives
			// false.
			m_panel.process.setStartFinishFlag(group.getSelection().getActionCommand().equals("sf"));
		}
		// Cancel skips the block above, so it changes nothing on the rationale and only closes the
		// sheet.
		hide();
		dispose();
		// Clearing processSheet leaves the rationale with no open sheet, which the tests check
		// after each press.
		m_panel.process.processSheet = null;
		m_panel.repaint();
		return true;
	}
}
