/*
 * Models one instance node in a tree. createPopup builds its context menu, and each item sends its
 * command to the given CpeDomainPane. editProperties shows a modal property sheet and copies the
 * edited values back into the label and the resource and unit fields. writeOut then emits those
 * fields under the item's key.
 */
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

public class CpeInstanceItem extends CpeTreeItem {
	/**
	 * The strings default to empty, so writeOut skips them until they are set in the property
	 * sheet.
	 */
	boolean isResource = false;
	String resourceType="";
	String units="";
	String unitType="";
	public DefaultMutableTreeNode node = null;
	
	CpeInstanceItem(String label) {
		super(label);
	}
	
	public JPopupMenu createPopup(CpeDomainPane source) {
		// Both arrays are parallel: the command at index i goes with the menu text at index i.
		String [] menuOptions = {"Delete","-","Properties"};
		String [] commandOptions = {"delete","-","propinst"};
		JPopupMenu menu = new JPopupMenu();
		// "-" entries become separators, and their command is never used.
		for (int i=0; i<menuOptions.length; i++) {
			if (menuOptions[i].equals("-")) {
				menu.addSeparator();
			} else {
				JMenuItem item = new JMenuItem(menuOptions[i]);
				item.setActionCommand(commandOptions[i]);
				item.addActionListener(source);
				menu.add(item);
			}
			
		}
		return menu;
	}
	
	public void editProperties() {
		// The editable components sit at fixed indices (1, 2, 4, 6, 8), and the read-back below
		// depends on that layout.
		Object[] message = new Object[9];
		message[0] = "Instance label:";
		message[1] = new JTextField(label);
		message[2] = new JCheckBox("Resource",isResource);
		message[3] = "Resource Type:";
		message[4] = new JTextField(resourceType);
		message[5] = "Units:";
		message[6] = new JTextField(units);
		message[7] = "Unit Type:";
		message[8] = new JTextField(unitType);
		((JTextField)message[1]).setFont(Cpe.sharedInstance().defaultFont);
		((JTextField)message[4]).setFont(Cpe.sharedInstance().defaultFont);
		((JTextField)message[6]).setFont(Cpe.sharedInstance().defaultFont);
		((JTextField)message[8]).setFont(Cpe.sharedInstance().defaultFont);
		String [] options = {"OK"};
		// The returned choice is ignored, so closing the dialog in any way still applies the
		// edits.
		JOptionPane.showOptionDialog(Cpe.sharedInstance().getFrame(),message,"Property Sheet...",JOptionPane.DEFAULT_OPTION,JOptionPane.QUESTION_MESSAGE,null,options,options[0]);
		label = ((JTextField)message[1]).getText();
		isResource = ((JCheckBox)message[2]).isSelected();
		resourceType = ((JTextField)message[4]).getText();
		units = ((JTextField)message[6]).getText();
		unitType = ((JTextField)message[8]).getText();
	}
	
	/**
	 * Empty strings write nothing. The unit gets its own key, which is key plus "u" (e.g. "i3"
	 * gives "i3u"); that key is listed in cpo_unit and linked by object.unit. A unit type is
	 * written only for such a unit.
	 */
	public void writeOut(FtpModule theFile, DefaultMutableTreeNode parent) {
		// Unlike the optional strings, is-resource is always written, even as "false".
		theFile.writeFunction("object.is-resource",key,(isResource)?"true":"false");
		if (!"".equals(resourceType)) {
			theFile.writeFunctionStr("object.resource-type",key,resourceType);
		}
		if (!"".equals(units)) {
			theFile.cpo_unit.addElement(key+"u");
			theFile.writeFunctionStr("unit.label",key+"u",units);
			theFile.write2Relation("object.unit",key,key+"u");
		}
		// For example, units "kg" with unit type "" writes only the unit label and link.
		if (!"".equals(units) && !"".equals(unitType)) {
			theFile.writeFunctionStr("unit.type",key+"u",unitType);
		}
	}
}
