/*
 * Runs its own modal dialog around the chooser and offers two extension filters, with the ".di"
 * filter selected at first. showDialog places the chooser in a modal JDialog, sizes and centres
 * it, then blocks until the dialog closes. approveSelection or cancelSelection records the outcome
 * in returnValue and disposes the dialog, which ends that block, so showDialog can return the
 * user's choice.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

class DecentFileChooser extends JFileChooser {
	/**
	 * Set to ERROR_OPTION as each dialog shows; approveSelection and cancelSelection overwrite it
	 * before closing the dialog, and showDialog returns it.
	 */
	private int returnValue = ERROR_OPTION;
	private JDialog dialog;
	final static ExtFilter
		cgm = new ExtFilter("NITFS Computer Graphics Metafiles", ".cgm"),
		di = new ExtFilter("DiDraw Pictures", ".di");
	DecentFileChooser() {
		addChoosableFileFilter(di);
		addChoosableFileFilter(cgm);
		setFileFilter(di);
	}
	public int showOpenDialog(Component jf) {
		return super.showOpenDialog(jf);
	}
	/** Shows the file dialog.
		*@param jf  the parent frame of the dialog
		*@param approveButtonText  the text of the <code>ApproveButton</code>
		*@return the return state of the file chooser on popdown:
		*<ul>
		*<li>APPROVE_OPTION
		*<li>CANCEL_OPTION
		*<li>ERROR_OPTION
		*</ul>
		*@exception HeadlessException if GraphicsEnvironment.isHeadless()
		*returns true.
		*@see java.awt.GraphicsEnvironment#isHeadless
		*/
	public int showDialog(Component jf,String approveButtonText) {
		// The parent must be a Frame; any other Component fails this cast with a
		// ClassCastException.
		Frame parent = (Frame)jf;
		if (approveButtonText != null) {
			setApproveButtonText(approveButtonText);
			setDialogType(CUSTOM_DIALOG);
		}
		String title = getUI().getDialogTitle(this);
		dialog = new JDialog(parent,title,true);
		// Closed by its window's close button, the dialog is disposed, and ERROR_OPTION is left.
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		Container contentPane = dialog.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(this,BorderLayout.CENTER);
		dialog.setResizable(false);
		dialog.pack();
		//enlarges the dialog under the Windows look and feel
		LookAndFeel laf = UIManager.getLookAndFeel();
		// Adds 10 pixels each way, so a packed 400x300 dialog becomes 410x300+10, that is 410x310.
		if(laf != null && "Windows".equals(laf.getID())) {
			Dimension nd = dialog.getSize();
			nd.width += 10;
			nd.height += 10;
			dialog.setSize(nd);
		}
		dialog.setLocationRelativeTo(jf);
		rescanCurrentDirectory();

		// show blocks on the modal dialog until approveSelection, cancelSelection or the window's
		// close button disposes it, so the returnValue read next holds the user's choice.
		returnValue = ERROR_OPTION;
		dialog.show();
		return returnValue;
	}
	public void approveSelection() {
		returnValue = APPROVE_OPTION;
		// Clearing the reference after dispose keeps a second approve or cancel from touching a
		// closed dialog.
		if (dialog != null) {
			dialog.dispose();
			dialog = null;
		}
		fireActionPerformed(APPROVE_SELECTION);
	}
	/**
		* Cancels the file selection and hides the file chooser.
		*/
	public void cancelSelection() {
		returnValue = CANCEL_OPTION;
		if (dialog != null) {
			dialog.dispose();
			dialog = null;
		}
		fireActionPerformed(CANCEL_SELECTION);
	}
}
