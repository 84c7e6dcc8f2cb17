/*
 * A text area that clears itself from a right-click menu. The constructor registers the area as
 * its own mouse listener. Each qualifying click builds a new popup through createPopup and shows
 * it at the pointer. The popup's only item empties the text and then calls
 * Cpe.sharedInstance().updateRoot().
 */
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class CpeMessageArea extends JTextArea implements MouseListener {

	public JPopupMenu popup;
	/**
	 * Always refers to this same object; the anonymous listener in createPopup uses it to reach
	 * the text area.
	 */
	public JTextArea area;
	
	public CpeMessageArea() {
		super();
		super.addMouseListener(this);
		this.area = this;
	}
	
	public void mouseClicked(MouseEvent e) {
		// isMetaDown is true for right-button clicks in AWT. A new popup is created and added on
		// every such click.
		if(e.isMetaDown()) {
			this.popup = this.createPopup();
			this.add(this.popup);
			this.popup.show(this, e.getX(), e.getY());
		}
	}
	public void mouseEntered(MouseEvent m) {
	}
	public void mouseExited(MouseEvent m) {
	}
	public void mousePressed(MouseEvent m) {
	}
	public void mouseReleased(MouseEvent m) {			
	}
		
	public JPopupMenu createPopup() {
		String[] labels = {"Clear Window"};
		String[] commands = {"clearcpa"};
		JPopupMenu popup = new JPopupMenu();
				
		for (int i = 0 ; i < labels.length ; ++i) {
			// A "-" label would become a separator. Labels and commands stay paired by index.
			if (labels[i].equals("-") ) {
				popup.addSeparator();
			} else {
				JMenuItem mi = new JMenuItem(labels[i]);
				mi.setActionCommand(commands[i]);
				mi.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The action command is not read here, so any item built by this loop
						// clears the area.
						area.setText("");
						Cpe.sharedInstance().updateRoot();
					}
				});
				popup.add(mi);
			}
		}
		return popup;
	}
}
