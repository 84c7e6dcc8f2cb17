/*
 * Builds a modeless dialog that collects host, user ID, password, file name and a choice between
 * FTP and the local file system, then runs one load, save or export through FtpModule. The type
 * character given to the constructor picks the operation, and the radio group picks its FTP or
 * local variant. Each operation builds a new FtpModule over the shared tree, calls Cpe's setWait
 * and shows a wait cursor on the dialog, then undoes both. On OK the entered values are copied
 * back to the shared Cpe instance; OK and Cancel both dispose the dialog and clear Cpe's ftpDlg
 * reference.
 */
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JFileChooser;

import java.awt.Choice;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

//***************************************************************************
//	Purpose:	This class creates the dialog that appears upon choosing 
//				file loading, saving or exporting.  The user is asked for the 
//				host name, the user id, the password, the file name and
//				whether to use FTP or the local file system.
//***************************************************************************
public  class CpeFileFTPDialog extends JDialog
	{
		/**
		 * FTP transfers put the file name under this directory, e.g. a name of plan.txt is sent or
		 * fetched as cpedata/plan.txt; local transfers use the name exactly as typed.
		 */
		static final String DATADIR = "cpedata";
		static final String DATAEXT = "txt";
		static final String DATAID = "cpe";

		protected JButton btnOK;
		protected JButton btnCancel;
		protected JTextField m_userName;
		protected JTextField hostName;
		protected JTextField m_fileName;
		protected JPasswordField m_password;
		protected CpeProcessPanel m_frame;
		protected Vector processPanels;
		protected Choice m_slot;
		protected Choice whichProcess;
		/**
		 * Operation code from the constructor: 'O', 'S', 'T' or 'A'; any other value makes OK run
		 * no transfer but still store the fields and close.
		 */
		protected char m_type;
		/**
		 * Tree handed to every FtpModule this dialog creates.
		 */
		protected JTree tree;
		protected JRadioButton m_ftp;
		protected JRadioButton m_local;
		protected ButtonGroup m_radGroup;

		public CpeFileFTPDialog(String title, char type, JTree tree)
		{
			// Passing false makes the dialog modeless, so the main frame stays usable while it is
			// open.
			super(Cpe.sharedInstance().getFrame(), title, false);
			this.tree = tree;
			m_type = type;
			JLabel label = null;
			
			getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
			
			JPanel hostPanel = new JPanel();
			hostPanel.setLayout(new BoxLayout(hostPanel, BoxLayout.X_AXIS));
			label = new JLabel("Host Name: ");
			// Every row label gets the same 90-pixel preferred and minimum width so the fields of
			// the rows line up.
			label.setPreferredSize(new Dimension(90, 10));
			label.setMinimumSize(new Dimension(90, 10));
			hostPanel.add(label);
			// Each field starts from the matching value stored on the shared Cpe instance, which
			// OK writes back.
			hostName = new JTextField(Cpe.sharedInstance().hostName, 32);
			hostPanel.add(hostName);

			JPanel userPanel = new JPanel();
			userPanel.setLayout(new BoxLayout(userPanel, BoxLayout.X_AXIS));
			label = new JLabel("User ID: ");
			label.setPreferredSize(new Dimension(90, 10));
			label.setMinimumSize(new Dimension(90, 10));
			userPanel.add(label);
			m_userName = new JTextField(Cpe.sharedInstance().userName, 15);
			userPanel.add(m_userName);

			JPanel passwordPanel = new JPanel();
			passwordPanel.setLayout(new BoxLayout(passwordPanel, BoxLayout.X_AXIS));
			label = new JLabel("Password: ");
			label.setPreferredSize(new Dimension(90, 10));
			label.setMinimumSize(new Dimension(90, 10));
			passwordPanel.add(label);
			m_password = new JPasswordField(Cpe.sharedInstance().password, 15);
			passwordPanel.add(m_password);
			
			JPanel fileNamePanel = new JPanel();
			fileNamePanel.setLayout(new BoxLayout(fileNamePanel, BoxLayout.X_AXIS));
			label = new JLabel("File Name: ");
			label.setPreferredSize(new Dimension(90, 10));
			label.setMinimumSize(new Dimension(90, 10));
			fileNamePanel.add(label);
			
			JPanel filePanel = new JPanel();
			filePanel.setLayout(new FlowLayout());
			m_fileName = new JTextField(Cpe.sharedInstance().fileName, 32);
			
			JButton fileButton = new JButton("...");
			// The "..." button opens a file chooser; on approval it puts the absolute path in the
			// name field and, if FTP was selected, switches to Local, since the chooser browses
			// this machine's files.
			fileButton.addActionListener(new ActionListener()
				{ public void actionPerformed(ActionEvent e)
					{
						JFileChooser chooser = new JFileChooser();
						chooser.setDialogTitle("Select File...");
						int retval = chooser.showDialog(Cpe.sharedInstance(), "OK");
						// Cancel or an error leaves the name unchanged.
						if (retval == JFileChooser.APPROVE_OPTION) {
						File theFile = chooser.getSelectedFile();
							if (theFile != null) {
								m_fileName.setText(chooser.getSelectedFile().getAbsolutePath());
								// The group starts with Local selected, so a selection exists when
								// this runs.
								ButtonModel bm = m_radGroup.getSelection();
								if (bm.getActionCommand().equals("ftp"))
									m_local.setSelected(true);
							}
						}
					} 
				});
			filePanel.add(m_fileName);
			filePanel.add(fileButton);
			
			fileNamePanel.add(filePanel);
			
			JPanel fileSystemPanel = new JPanel();
			fileSystemPanel.setLayout(new BoxLayout(fileSystemPanel, BoxLayout.X_AXIS));
			label = new JLabel("File System: ");
			label.setPreferredSize(new Dimension(90, 10));
			label.setMinimumSize(new Dimension(90, 10));
			fileSystemPanel.add(label);
			// FTP starts unselected and Local selected; the action commands "ftp" and "local" are
			// what the OK and chooser handlers compare against.
			m_ftp = new JRadioButton("FTP", false);
			m_ftp.setAlignmentX(JComponent.LEFT_ALIGNMENT);
			m_ftp.setActionCommand("ftp");
			m_local = new JRadioButton("Local", true);
			m_local.setAlignmentX(JComponent.LEFT_ALIGNMENT);
			m_local.setActionCommand("local");
			m_radGroup = new ButtonGroup();
			m_radGroup.add(m_ftp); m_radGroup.add(m_local);
			fileSystemPanel.add(m_ftp);
			fileSystemPanel.add(m_local);
			fileSystemPanel.add(Box.createHorizontalGlue());
			
			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
			btnOK = new JButton("OK");
			buttonPanel.add(btnOK);
			// OK dispatches on m_type and the selected radio button, e.g. type 'S' with FTP chosen
			// calls fileSave and with Local chosen calls fileSaveLocal; the transfer runs inside
			// this handler, so the dialog stays up until it returns.
			btnOK.addActionListener(new ActionListener()
				{ 	public void actionPerformed(ActionEvent e)
					{
						if (m_type == 'O') {
							if (m_radGroup.getSelection().getActionCommand().equals("ftp"))
								fileOpen(); 
							else
								fileOpenLocal();
						}
						else if (m_type == 'S') {
							if (m_radGroup.getSelection().getActionCommand().equals("ftp"))
								fileSave();
							else
								fileSaveLocal();
						}
						else if (m_type == 'T') {
							if (m_radGroup.getSelection().getActionCommand().equals("ftp"))
								fileTFExport();
							else
								fileExportTFLocal();
						}
						else if (m_type == 'A') {
							if (m_radGroup.getSelection().getActionCommand().equals("ftp"))
								fileACTExport();
							else
								fileExportACTLocal();
						}
						// The fields are stored only after the transfer method returns, so the
						// next dialog opens with the same entries.
						Cpe.sharedInstance().userName = m_userName.getText();
						Cpe.sharedInstance().hostName = hostName.getText();
						Cpe.sharedInstance().password = m_password.getText();
						Cpe.sharedInstance().fileName = m_fileName.getText();
						// Clearing Cpe's ftpDlg reference drops its hold on this dialog once it is
						// disposed.
						dialog.hide();
						dialog.dispose();
						Cpe.sharedInstance().ftpDlg = null;
					}
				});
			btnCancel = new JButton("Cancel");
			buttonPanel.add(btnCancel);
			btnCancel.addActionListener(new ActionListener()
				{ public void actionPerformed(ActionEvent e)
					{
						// Cancel closes without running a transfer and without copying the fields
						// back to Cpe.
						dialog.hide();
						dialog.dispose();
						Cpe.sharedInstance().ftpDlg = null;
					} 
				});

			getContentPane().add(hostPanel);
			getContentPane().add(userPanel);
			getContentPane().add(passwordPanel);
			getContentPane().add(fileNamePanel);
			getContentPane().add(fileSystemPanel);
			getContentPane().add(Box.createRigidArea(new Dimension(0,5)));
			getContentPane().add(buttonPanel);
			pack();
		}

		/**
		 * Alias for this, used inside the anonymous listeners, where this would mean the listener;
		 * field initializers run before the rest of the constructor body, so it is set before any
		 * listener can fire.
		 */
		protected JDialog dialog = this;

		public boolean action(Event e, Object args)
		{
			return false;
		}

		private void changeProcessSelection()
		{
		}

		/**
		 * FTP save: connect, log in, send under DATADIR, then disconnect; a failed login still
		 * disconnects, while a failed connect only shows a warning.
		 */
		private void fileSave()
		{
			Cpe.sharedInstance().setWait();
			setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
			FtpModule ftp = new FtpModule(tree);
			if (ftp.connect(hostName.getText())) {
				if (ftp.login(m_userName.getText(), m_password.getText())) {
					 
					// The two FTP export methods make this same call, so they differ from this one
					// only in the m_type value that reaches sendFile.
					ftp.sendFile(m_type, true,DATADIR + "/" + m_fileName.getText());  
					ftp.disconnect();
				}
				else {
					//can't login to FTP server
					JOptionPane.showMessageDialog(Cpe.sharedInstance().getFrame(), 
						"Unable to login to FTP server!", "CPE Message",JOptionPane.WARNING_MESSAGE);
					ftp.disconnect();
				}
			}
			else {
				//can't connect
				JOptionPane.showMessageDialog(Cpe.sharedInstance().getFrame(), 
					"Unable to connect!", "CPE Message",JOptionPane.WARNING_MESSAGE);
			}
			// The wait state is reset on every path that returns normally, including both failure
			// branches.
			Cpe.sharedInstance().setNormal();
			setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
		}
		
		/**
		 * Local save: opens the named file for writing and has FtpModule write to the stream; an
		 * empty name gives a warning, and any exception, e.g. a missing directory, is shown as an
		 * ERR message.
		 */
		private void fileSaveLocal() {
			Cpe.sharedInstance().setWait();
			setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
			FtpModule ftp = new FtpModule(tree);
			try {
				if (m_fileName.getText() != null && m_fileName.getText().length() > 0) {
					// FileOutputStream creates the file or truncates an existing one before
					// anything is written.
					OutputStream os = new FileOutputStream(m_fileName.getText());
					ftp.sendFileLocal(m_type, m_fileName.getText(), os);
					os.close();
				} else {
					JOptionPane.showMessageDialog(Cpe.sharedInstance().getFrame(), 
						"No file name given!", "CPE Message", JOptionPane.WARNING_MESSAGE);
				}
			} catch (Exception e) {
				// A path that cannot be opened is told in the message area.
				Cpe.sharedInstance().displayMessage("ERR " + e.toString());
			}
			Cpe.sharedInstance().setNormal();
			setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
		}

		/**
		 * FTP open: the same connect, login and disconnect sequence as fileSave, but it fetches
		 * DATADIR/name instead of sending.
		 */
		private void fileOpen()
		{
			Cpe.sharedInstance().setWait();
			setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
			FtpModule ftp = new FtpModule(tree);
			if (ftp.connect(hostName.getText())) {
				if (ftp.login(m_userName.getText(), m_password.getText())) {
					ftp.getFile(DATADIR + "/" + m_fileName.getText());
					ftp.disconnect();
				}
				else {
					//can't login to FTP server
					JOptionPane.showMessageDialog(Cpe.sharedInstance().getFrame(), 
						"Unable to login to FTP server!", "CPE Message", JOptionPane.WARNING_MESSAGE);
					ftp.disconnect();
				}
			}
			else {
				//can't connect
				JOptionPane.showMessageDialog(Cpe.sharedInstance().getFrame(), 
					"Unable to connect!", "CPE Message", JOptionPane.WARNING_MESSAGE);
			}
			Cpe.sharedInstance().setNormal();
			setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
		}
		
		/**
		 * Local open: passes a stream on the named file to FtpModule.getFileLocal, with the same
		 * empty-name warning and ERR reporting as the local saves.
		 */
		private void fileOpenLocal() {
			Cpe.sharedInstance().setWait();
			setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
			FtpModule ftp = new FtpModule(tree);
			try {
				if (m_fileName.getText() != null && m_fileName.getText().length() > 0) {
					// FileInputStream throws FileNotFoundException for a missing file, which lands
					// in the catch below.
					InputStream in = new FileInputStream(m_fileName.getText());
					ftp.getFileLocal(m_fileName.getText(), in);
					in.close();
				} else {
					JOptionPane.showMessageDialog(Cpe.sharedInstance().getFrame(), 
						"No file name given!", "CPE Message", JOptionPane.WARNING_MESSAGE);
				}
			} catch (Exception e) {
				// A path that cannot be opened is told in the message area.
				Cpe.sharedInstance().displayMessage("ERR " + e.toString());
			}
			Cpe.sharedInstance().setNormal();
			setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
		}	

		/**
		 * Same sequence as fileSave; here m_type is 'T', the only difference in what reaches
		 * sendFile.
		 */
		private void fileTFExport()
		{
			Cpe.sharedInstance().setWait();
			setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
			FtpModule ftp = new FtpModule(tree);
			if (ftp.connect(hostName.getText())) {
				if (ftp.login(m_userName.getText(), m_password.getText())) {
					 
					ftp.sendFile(m_type, true,DATADIR + "/" + m_fileName.getText());  
					ftp.disconnect();
				}
				else {
					//can't login to FTP server
					JOptionPane.showMessageDialog(Cpe.sharedInstance().getFrame(), 
						"Unable to login to FTP server!", "CPE Message",JOptionPane.WARNING_MESSAGE);
					ftp.disconnect();
				}
			}
			else {
				//can't connect
				JOptionPane.showMessageDialog(Cpe.sharedInstance().getFrame(), 
					"Unable to connect!", "CPE Message",JOptionPane.WARNING_MESSAGE);
			}
			Cpe.sharedInstance().setNormal();
			setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
		}
		
		/**
		 * Same steps as fileSaveLocal, with m_type 'T' passed to sendFileLocal.
		 */
		private void fileExportTFLocal() {

			Cpe.sharedInstance().setWait();
			setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
			FtpModule ftp = new FtpModule(tree);
			try {
				if (m_fileName.getText() != null && m_fileName.getText().length() > 0) {
					OutputStream os = new FileOutputStream(m_fileName.getText());
					ftp.sendFileLocal(m_type, m_fileName.getText(), os);
					os.close();
				} else {
					JOptionPane.showMessageDialog(Cpe.sharedInstance().getFrame(), 
						"No file name given!", "CPE Message", JOptionPane.WARNING_MESSAGE);
				}
			} catch (Exception e) {
				// A path that cannot be opened is told in the message area.
				Cpe.sharedInstance().displayMessage("ERR " + e.toString());
			}
			Cpe.sharedInstance().setNormal();
			setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
		}
	
		/**
		 * Same sequence as fileSave, with m_type 'A' passed to sendFile.
		 */
		private void fileACTExport()
		{
			Cpe.sharedInstance().setWait();
			setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
			FtpModule ftp = new FtpModule(tree);
			if (ftp.connect(hostName.getText())) {
				if (ftp.login(m_userName.getText(), m_password.getText())) {
					 
					ftp.sendFile(m_type, true,DATADIR + "/" + m_fileName.getText());  
					ftp.disconnect();
				}
				else {
					//can't login to FTP server
					JOptionPane.showMessageDialog(Cpe.sharedInstance().getFrame(), 
						"Unable to login to FTP server!", "CPE Message",JOptionPane.WARNING_MESSAGE);
					ftp.disconnect();
				}
			}
			else {
				//can't connect
				JOptionPane.showMessageDialog(Cpe.sharedInstance().getFrame(), 
					"Unable to connect!", "CPE Message",JOptionPane.WARNING_MESSAGE);
			}
			Cpe.sharedInstance().setNormal();
			setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
		}
		
		/**
		 * Same steps as fileSaveLocal, with m_type 'A'; the stream is closed only after
		 * sendFileLocal returns.
		 */
		private void fileExportACTLocal() {
			Cpe.sharedInstance().setWait();
			setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
			FtpModule ftp = new FtpModule(tree);
			try {
				if (m_fileName.getText() != null && m_fileName.getText().length() > 0) {
					OutputStream os = new FileOutputStream(m_fileName.getText());
					ftp.sendFileLocal(m_type, m_fileName.getText(), os);
					os.close();
				} else {
					JOptionPane.showMessageDialog(Cpe.sharedInstance().getFrame(), 
						"No file name given!", "CPE Message", JOptionPane.WARNING_MESSAGE);
				}
			} catch (Exception e) {
				// A path that cannot be opened is told in the message area.
				Cpe.sharedInstance().displayMessage("ERR " + e.toString());
			}
			Cpe.sharedInstance().setNormal();
			setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
		}
	}
