/*
 * Shows a non-modal property editor for the process held by a CpeProcessPanel and writes the edits
 * back to that process when the dialog closes. The constructor builds every control and preloads
 * it from the process: the name, the expansion text, the bounding-node choice and two flags, plus
 * six string lists copied in by importLists. Each list has a text field, an Add button that
 * appends its text and a Delete button that empties the list. Pressing an AWT button reaches
 * action, which saves the fields and calls updateLists (unless Cancel was pressed), then disposes
 * the dialog and repaints the panel.
 */
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;


/**
 * Every control is a field, so action and updateLists can read the user's edits after the
 * constructor returns.
 */
public class CpeProcPropertyDialog	extends JDialog {

	/**
	 * AWT Buttons, unlike the Swing JButtons below, get no listener; their presses reach the
	 * dialog through action.
	 */
	protected Button		btnOK;
	protected Button		btnCancel;
	protected JTextField	txtName;
	protected JTextField	expands;
	/**
	 * Panel whose process this dialog reads at construction and writes back to in action and
	 * updateLists.
	 */
	protected CpeProcessPanel m_panel;
	/**
	 * Label and key of the process as they stood when the dialog was opened.
	 */
	protected String m_oldText = "";
	protected String m_oldKey = "";
	/**
	 * Holds the two bounding-node radio buttons; their action commands "sf" and "be" are what
	 * action tests.
	 */
	protected ButtonGroup	group;
	protected JCheckBox		taskable;
	protected JCheckBox		executable;

	protected JTabbedPane	tab;

	protected JTextField	reqInput;
    /**
     * Each DefaultListModel is the working copy of one process list. It is filled by importLists
     * and copied back by updateLists, so edits leave the process untouched until the dialog
     * commits.
     */
    protected DefaultListModel		reqList;
	protected JTextField	prefInput;
	protected DefaultListModel		prefList;
	protected JTextField	varInput;
	protected DefaultListModel		varList;
	protected JTextField	condInput;
	protected DefaultListModel		condList;
	protected JTextField	effInput;
	protected DefaultListModel		effList;
	protected JTextField	resInput;
	protected DefaultListModel		resList;

	/**
	 * The last argument false makes the dialog non-modal, so the owning frame stays usable while
	 * it is open.
	 */
	CpeProcPropertyDialog(CpeProcessPanel parent, String title) {
		super(Cpe.sharedInstance().getFrame(), title, false);
		m_panel = parent;

		tab = new JTabbedPane();
		
    this.getContentPane().setLayout(new BorderLayout(25,5));

    JPanel fields = new JPanel();
		// Four rows by two columns gives eight cells, filled in order: name label and field,
		// expands label and field, bounding label and radio panel, then the two checkbox panels.
		fields.setLayout(new GridLayout(4,2));

    fields.add(new Label("Process Name:"));
		m_oldText = m_panel.process.label;
		m_oldKey  = m_panel.process.key;
		
		txtName = new JTextField(m_oldText);
    fields.add(txtName);

    fields.add(new Label("Expands:"));
    
		expands = new JTextField(m_panel.process.expands);
    fields.add(expands);

		fields.add(new Label("Bounding Nodes:"));

		JPanel radioPanel = new JPanel();
		radioPanel.setLayout(new GridLayout(1,2));

		group = new ButtonGroup();
		JRadioButton button;

		// Both radio buttons take their state from the same startFinishFlag with opposite values.
		// So exactly one starts selected, and group.getSelection() in action never returns null.
		if(m_panel.process.startFinishFlag) {
			button = new JRadioButton("Start-Finish", true);
		}
		else {
			button = new JRadioButton("Start-Finish", false);
	  }
		button.setActionCommand("sf");
		group.add(button);
		radioPanel.add(button);
 
		if(m_panel.process.startFinishFlag) {
			button = new JRadioButton("Begin-End", false);
		}
		else {
			button = new JRadioButton("Begin-End", true);
		}
		button.setActionCommand("be");
		group.add(button);
		radioPanel.add(button);
		fields.add(radioPanel);

		JPanel checkPanel = new JPanel();
		checkPanel.setLayout(new FlowLayout());
		
		checkPanel.add(new Label("Process taskable:"));
		
		taskable = new JCheckBox();
		// The checkboxes start from the process's taskProcess and execProcess flags and are copied
		// back only on commit.
		taskable.setSelected(parent.process.taskProcess);
		checkPanel.add(taskable);
		
		fields.add(checkPanel);
		
		JPanel checkPanel2 = new JPanel();
		checkPanel2.setLayout(new FlowLayout());
		
		checkPanel2.add(new Label("Process executable:"));
		
		executable = new JCheckBox();
		executable.setSelected(parent.process.execProcess);
		checkPanel2.add(executable);
		
		fields.add(checkPanel2);

		tab.addTab("General", null, fields);


		JPanel reqPanel = new JPanel();
		reqPanel.setLayout(new BorderLayout(25,5));
	
		JPanel reqPanel1 = new JPanel();
		// Two rows: the input field on top and the scrolling list below.
		reqPanel1.setLayout(new GridLayout(2,1));
		
		reqInput = new JTextField();
		reqPanel1.add(reqInput);

		reqList = new DefaultListModel();
		JList jlReq = new JList(reqList);
		jlReq.setFont(Cpe.sharedInstance().defaultFont);
		// 22 and 32 are the Swing ScrollPaneConstants for always-shown vertical and horizontal
		// scrollbars.
		reqPanel1.add(new JScrollPane(jlReq, 22, 32));
		
		reqPanel.add("Center", reqPanel1);

		JPanel reqPanel2 = new JPanel();
		JButton addRBtn = new JButton("Add");
		addRBtn.setFont(Cpe.sharedInstance().defaultFont);
		// Appends whatever the field holds and then clears the field. An empty field therefore
		// adds an empty string entry, and duplicates are kept.
		addRBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        reqList.addElement(reqInput.getText());
        reqInput.setText("");
      }
});
		reqPanel2.add(addRBtn);

		JButton delRBtn = new JButton("Delete");
		delRBtn.setFont(Cpe.sharedInstance().defaultFont);
		// Clears every entry in the list, whatever is selected.
		delRBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        reqList.removeAllElements();
      }
		});
		reqPanel2.add(delRBtn);

		reqPanel.add("South", reqPanel2);



		JPanel prefPanel = new JPanel();
		prefPanel.setLayout(new BorderLayout(25,5));
	
		JPanel prefPanel1 = new JPanel();
		prefPanel1.setLayout(new GridLayout(2,1));
		
		prefInput = new JTextField();
		prefPanel1.add(prefInput);

		prefList = new DefaultListModel();
		JList jlPref = new JList(prefList);
		jlPref.setFont(Cpe.sharedInstance().defaultFont);
		prefPanel1.add(new JScrollPane(jlPref, 22, 32));

		prefPanel.add("Center", prefPanel1);

		JPanel prefPanel2 = new JPanel();
		JButton addPBtn = new JButton("Add");
		addPBtn.setFont(Cpe.sharedInstance().defaultFont);
		// Same append-then-clear pattern as the requirements Add button, applied to the
		// preferences list.
		addPBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        prefList.addElement(prefInput.getText());
        prefInput.setText("");
      }
		});
		prefPanel2.add(addPBtn);

		JButton delPBtn = new JButton("Delete");
		delPBtn.setFont(Cpe.sharedInstance().defaultFont);
		delPBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        prefList.removeAllElements();
      }
		});
		prefPanel2.add(delPBtn);

		prefPanel.add("South", prefPanel2);


	
		JPanel varPanel = new JPanel();
		varPanel.setLayout(new BorderLayout(25,5));
	
		JPanel varPanel1 = new JPanel();
		varPanel1.setLayout(new GridLayout(2,1));
		
		varInput = new JTextField();
		varPanel1.add(varInput);

		varList = new DefaultListModel();
		JList jlVar = new JList(varList);
		jlVar.setFont(Cpe.sharedInstance().defaultFont);
		varPanel1.add(new JScrollPane(jlVar, 22, 32));

		varPanel.add("Center", varPanel1);

		JPanel varPanel2 = new JPanel();
		JButton addVBtn = new JButton("Add");
 		addVBtn.setFont(Cpe.sharedInstance().defaultFont);
		// Appends the variable text as typed; no parsing or duplicate check is done.
		addVBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        varList.addElement(varInput.getText());
        varInput.setText("");
      }
		});
		varPanel2.add(addVBtn);

		JButton delVBtn = new JButton("Delete");
		delVBtn.setFont(Cpe.sharedInstance().defaultFont);
		delVBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        varList.removeAllElements();
      }
		});
		varPanel2.add(delVBtn);

		varPanel.add("South", varPanel2);

		tab.addTab("Variables", null, varPanel);


		JPanel resPanel = new JPanel();
		resPanel.setLayout(new BorderLayout(25,5));
	
		JPanel resPanel1 = new JPanel();
		resPanel1.setLayout(new GridLayout(2,1));
		
		resInput = new JTextField();
		resPanel1.add(resInput);

		resList = new DefaultListModel();
		JList jlRes = new JList(resList);
		jlRes.setFont(Cpe.sharedInstance().defaultFont);
		resPanel1.add(new JScrollPane(jlRes, 22, 32));

		resPanel.add("Center", resPanel1);

		JPanel resPanel2 = new JPanel();
		JButton addRsBtn = new JButton("Add");
		addRsBtn.setFont(Cpe.sharedInstance().defaultFont);
		// Appends the resource text as typed and clears the input.
		addRsBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
        resList.addElement(resInput.getText());
        resInput.setText("");
      }
		});
		resPanel2.add(addRsBtn);

		JButton delRsBtn = new JButton("Delete");
		delRsBtn.setFont(Cpe.sharedInstance().defaultFont);
		delRsBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        resList.removeAllElements();
      }
		});
		resPanel2.add(delRsBtn);

		resPanel.add("South", resPanel2);

		JButton buildRsBtn = new JButton("TF...");
		buildRsBtn.setFont(Cpe.sharedInstance().defaultFont);
		// Only shows an information message; it does not build an expression or change any list.
		buildRsBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
        JOptionPane.showMessageDialog(Cpe.sharedInstance().getFrame(), "Build a TF Expression...", "CDE Expression Builder", JOptionPane.INFORMATION_MESSAGE);
      }
		});
		resPanel2.add(buildRsBtn);

		resPanel.add("South", resPanel2);

		tab.addTab("Resources", null, resPanel);



		JPanel condPanel = new JPanel();
		condPanel.setLayout(new BorderLayout(25,5));
	
		JPanel condPanel1 = new JPanel();
		condPanel1.setLayout(new GridLayout(2,1));
		
		condInput = new JTextField();
		condPanel1.add(condInput);

		condList = new DefaultListModel();
		JList jlCond = new JList(condList);
		jlCond.setFont(Cpe.sharedInstance().defaultFont);
		condPanel1.add(new JScrollPane(jlCond, 22, 32));

		condPanel.add("Center", condPanel1);

		JPanel condPanel2 = new JPanel();
		JButton addCBtn = new JButton("Add");
		addCBtn.setFont(Cpe.sharedInstance().defaultFont);
		// Text added here goes to condList, which updateLists copies into the process's
		// preconditions vector.
		addCBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
        condList.addElement(condInput.getText());
        condInput.setText("");
      }
		});
		condPanel2.add(addCBtn);

		JButton delCBtn = new JButton("Delete");
		delCBtn.setFont(Cpe.sharedInstance().defaultFont);
		delCBtn.addActionListener(new ActionListener() {
		    	public void actionPerformed(ActionEvent e) {
        condList.removeAllElements();
      }
		});
		condPanel2.add(delCBtn);

		JButton buildCBtn = new JButton("TF...");
		buildCBtn.setFont(Cpe.sharedInstance().defaultFont);
		// Like the resources TF button, it only shows a message.
		buildCBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
        JOptionPane.showMessageDialog(Cpe.sharedInstance().getFrame(), "Build a TF Expression...", "CDE Expression Builder", JOptionPane.INFORMATION_MESSAGE);
      }
		});
		condPanel2.add(buildCBtn);

		condPanel.add("South", condPanel2);

		tab.addTab("Conditions", null, condPanel);



		JPanel effPanel = new JPanel();
		effPanel.setLayout(new BorderLayout(25,5));
	
		JPanel effPanel1 = new JPanel();
		effPanel1.setLayout(new GridLayout(2,1));
		
		effInput = new JTextField();
		effPanel1.add(effInput);

		effList = new DefaultListModel();
		JList jlEff = new JList(effList);
		jlEff.setFont(Cpe.sharedInstance().defaultFont);
		effPanel1.add(new JScrollPane(jlEff, 22, 32));

		effPanel.add("Center", effPanel1);

		JPanel effPanel2 = new JPanel();
		JButton addEBtn = new JButton("Add");
		addEBtn.setFont(Cpe.sharedInstance().defaultFont);
		// Appends the typed effect text and clears the input.
		addEBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
        effList.addElement(effInput.getText());
        effInput.setText("");
      }
		});
		effPanel2.add(addEBtn);

		JButton delEBtn = new JButton("Delete");
		delEBtn.setFont(Cpe.sharedInstance().defaultFont);
		delEBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        effList.removeAllElements();
      }
		});
		effPanel2.add(delEBtn);

		JButton buildEBtn = new JButton("TF...");
		buildEBtn.setFont(Cpe.sharedInstance().defaultFont);
		// Shows the same information message as the other TF buttons and leaves effList unchanged.
		buildEBtn.addActionListener(new ActionListener() {
      
			public void actionPerformed(ActionEvent e) {
        JOptionPane.showMessageDialog(Cpe.sharedInstance().getFrame(), "Build a TF Expression...", "CDE Expression Builder", JOptionPane.INFORMATION_MESSAGE);
      }
		});
		effPanel2.add(buildEBtn);

		effPanel.add("South", effPanel2);

		tab.addTab("Effects", null, effPanel);

		this.getContentPane().add("Center", tab);
    

		JPanel yn = new JPanel();

		btnOK = new Button("OK");
		yn.add(btnOK);		
		btnCancel = new Button("Cancel");
		yn.add(btnCancel);

		this.getContentPane().add("South", yn);

		// Must run after all six list models exist, which is why it sits at the end of the
		// constructor.
		this.importLists();

		// Places the dialog at the screen origin with a fixed 385 by 290 size.
		this.setBounds(0, 0, 385, 290);
	}


	/**
	 * Legacy AWT handler that receives the action events of the two AWT Buttons; for a Button,
	 * what is its label. Any label other than "Cancel" commits, so OK saves the edits. In both
	 * cases the dialog is then hidden and disposed, the process's processSheet is cleared and the
	 * panel repaints. Returning true marks the event as handled.
	 */
	public boolean action(Event event, Object what){
		if (!"Cancel".equals(what)) {
			String tempString = txtName.getText();
			// expands is stored as a plain field, while the name goes through setLabel.
			m_panel.process.expands = expands.getText();
			m_panel.process.setLabel(tempString);
			
			// Reads the action command of the selected radio button: "sf" sets startFinishFlag to
			// true and "be" sets it to false.
			if (group.getSelection().getActionCommand().equals("sf")) {
				m_panel.process.setStartFinishFlag(true);
			}
			else {
				m_panel.process.setStartFinishFlag(false);
			}
			m_panel.process.taskProcess = taskable.isSelected();
			m_panel.process.execProcess = executable.isSelected();

			// The lists are copied last, after the scalar properties have been saved.
			this.updateLists();
		}
		hide();
		this.dispose();
		// Cleared after dispose so the process no longer holds a reference to this closed dialog.
		m_panel.process.processSheet = null;
		m_panel.repaint();

		return true;
	}

	/**
	 * Replaces each of the six process vectors with the current contents of its list model, in the
	 * same order. Clearing first keeps entries from being appended twice when a process is edited
	 * again. Each element is cast to String, which holds because the models are only filled with
	 * Strings by Add and importLists.
	 */
	private void updateLists() {
		String s = "";

		m_panel.process.requirements.removeAllElements();
		m_panel.process.preferences.removeAllElements();
		m_panel.process.variables.removeAllElements();
		// The conditions list maps to the process's preconditions vector, not to a field named
		// conditions.
		m_panel.process.preconditions.removeAllElements();
		m_panel.process.effects.removeAllElements();
		m_panel.process.resources.removeAllElements();

    Enumeration e;
		for(e = reqList.elements() ; e.hasMoreElements() ;) {
      s = (String)e.nextElement();
			m_panel.process.requirements.addElement(s);
		}

    for(e = prefList.elements() ; e.hasMoreElements() ;) {
      s = (String)e.nextElement();
			m_panel.process.preferences.addElement(s);
		}

    for(e = varList.elements() ; e.hasMoreElements() ;) {
      s = (String)e.nextElement();
			m_panel.process.variables.addElement(s);
		}

    for(e = condList.elements() ; e.hasMoreElements() ;) {
      s = (String)e.nextElement();
			m_panel.process.preconditions.addElement(s);
		}

    for(e = effList.elements() ; e.hasMoreElements() ;) {
      s = (String)e.nextElement();
			m_panel.process.effects.addElement(s);
		}

    for(e = resList.elements() ; e.hasMoreElements() ;) {
      s = (String)e.nextElement();
			m_panel.process.resources.addElement(s);
		}
	}

	/**
	 * Copies each process vector into its list model in order, the reverse of updateLists. It
	 * casts every element to String, so a non-String element in a process vector would throw
	 * ClassCastException. It appends without clearing, so it relies on the models being new and
	 * empty, as they are when the constructor calls it.
	 */
	private void importLists() {
		String s = "";

		Enumeration e;
		
		for(e = m_panel.process.requirements.elements() ; e.hasMoreElements() ;) {
			s = (String)e.nextElement();
			reqList.addElement(s);
		}

		for(e = m_panel.process.preferences.elements() ; e.hasMoreElements() ;) {
      		s = (String)e.nextElement();
      		prefList.addElement(s);
		}

    	for(e = m_panel.process.variables.elements() ; e.hasMoreElements() ;) {
      		s = (String)e.nextElement();
      		varList.addElement(s);
		}

		for(e = m_panel.process.preconditions.elements() ; e.hasMoreElements() ;) {
      		s = (String)e.nextElement();
      		condList.addElement(s);
		}

    	for(e = m_panel.process.effects.elements() ; e.hasMoreElements() ;) {
      		s = (String)e.nextElement();
      		effList.addElement(s);
		}
		 
    	for(e = m_panel.process.resources.elements() ; e.hasMoreElements() ;) {
      		s = (String)e.nextElement();
      		resList.addElement(s);
		}
	}
	
	/**
	 * Selects the General tab each time the dialog is shown, so it never reopens on a list tab.
	 */
	public void show() {
		tab.setSelectedIndex(0);
		super.show();
	}
}
