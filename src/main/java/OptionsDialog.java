/*
 * A modal five-tab dialog that copies the shared settings into form controls, lets the user edit
 * them, and writes them back only when OK passes validation. initSettings fills the controls from
 * the static set reference. The Defaults button points that reference at a defaults object, reuses
 * initSettings, then points it back. The OK handler checks every numeric field first and stops at
 * the first bad one with an error message. Only after all checks pass does it copy every control
 * into the settings, hide the dialog and call settingsChanged. Cancel and Escape only hide the
 * dialog.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**	A dialog that allows the user to edit the values of some of the settings.
*/
public class OptionsDialog extends JDialog {
	/**This is a reference to the real settings.<BR>
	* It is temporarily swapped for the defaults while they are loaded into the fields.
	*/
	private static Settings set = Settings.set;
	/**
	 * Keystroke chosen in this dialog, kept apart from set.imdKey until OK copies it, so Cancel
	 * discards a newly captured key.
	 */
	private KeyStroke key;

	/**
	 * Takes each button's current margin, keeps its top and bottom, and overrides only the left
	 * and right padding (20, 9 and 8 pixels). This is called once from the constructor.
	 */
	void updateplaf(){
		Insets I = okbtn.getMargin();
		I.right=20; I.left=20;
		okbtn.setMargin(I);
		I = cnclbtn.getMargin();
		I.right=9; I.left=9;
		cnclbtn.setMargin(I);
		I = defbtn.getMargin();
		I.right=8; I.left=8;
		defbtn.setMargin(I);
	}

	/**
	 * Copies each setting from whatever object set points to into its control, with numbers turned
	 * into text by string concatenation. Because set is read through the field, the Defaults
	 * button can reuse this method for the defaults object. key must end up non-null here, since
	 * setKeyText reads its modifiers and key code.
	 */
	void initSettings(){
		key = set.imdKey;
		setKeyText();
		selclrbtn.setColor(set.selColor);
		psfnt.setSelected(set.platfnts);
		prnBGC.setSelected(set.printBGC);
		bgcbtn.setColor(set.bgclr);
		hfld.setText(""+set.imgHeight);
		wfld.setText(""+set.imgWidth);
		mruCnt.setText(""+set.MRUcnt);
		undoLim.setText(""+set.undoLimit);
		shrink.setSelected(set.prnAutoFit);
		backup.setSelected(set.saveBak);
		// An autoSave of 0 means off, so the box is cleared and saveTime's text is left as it was;
		// any other value checks the box and shows the minutes. setSelected fires no item event
		// when the state stays the same, so saveTime is enabled to match here.
		autosav.setSelected(set.autoSave!=0);
		saveTime.setEnabled(autosav.isSelected());
		if(set.autoSave!=0) saveTime.setText(""+set.autoSave);

		// Finds the installed look and feel by class name; if none matches, the combo box keeps
		// its current selection.
		for(int i=0; i<plafs.length; i++){
			if(plafs[i].getClassName().equals(set.plaf)){
				plafList.setSelectedIndex(i);
				break;
			}
		}
	}

	/**
	 * Fills the look-and-feel combo box in the same order as plafs, so that index i always stands
	 * for plafs[i]. It then sets the spinner maxima, binds Escape, lays out each tab at absolute
	 * positions and wires the listeners.
	 */
	public OptionsDialog(Frame parent) {
		super(parent);
		for(int i=0; i<plafs.length; i++){
			plafList.addItem(plafs[i].getName());
		}
		updateplaf();
		// These maxima, 1024 minutes and 256 files, match the upper bounds that
		// okbtn_actionPerformed enforces.
		saveTime.setMax(1024);
		mruCnt.setMax(256);
		// WHEN_IN_FOCUSED_WINDOW makes Escape hide the dialog wherever focus is inside it, not
		// only when the Cancel button has focus.
		cnclbtn.registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				setVisible(false);
			}
		} , KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE , 0) , JComponent.WHEN_IN_FOCUSED_WINDOW );
		{
			setResizable(false);
			setModal(true);
			setTitle("Options");
			getContentPane().setLayout(new BorderLayout(0,0));
			// This size is for the content area; addNotify later grows it by the window insets.
			setSize(405,303);
			setVisible(false);
				tabpane.setOpaque(true);
			getContentPane().add("Center",tabpane);
			// Each tab panel uses a null layout, so every child must be given explicit bounds with
			// setBounds or it will not appear.
			general.setLayout(null);
			tabpane.add(general);
			general.setBounds(2,27,400,228);
			general.setVisible(false);
				selclrbtn.setDefaultCapable(false);
				selclrbtn.setToolTipText("The color of the selection boxes");
				selclrbtn.setFocusPainted(false);
				selclrbtn.setText("Selection Color");
				selclrbtn.setActionCommand("Selection Color");
				selclrbtn.setMnemonic((int)'S');
				general.add(selclrbtn);
				selclrbtn.setBounds(8,183,140,30);
				psfnt.setToolTipText("Check to show all the fonts available on your system in the font list. If you are developing pictures for web pages,  uncheck it");
				psfnt.setText("Show platform-specific fonts");
				psfnt.setOpaque(false);
				psfnt.setActionCommand("Show platform-specific fonts");
				psfnt.setMnemonic((int)'P');
				general.add(psfnt);
				psfnt.setBounds(7,126,202,27);
				mrulbl.setToolTipText("Maximum number of files in the Recent Files list");
				mrulbl.setText("Recent Files count");
				mrulbl.setLabelFor(mruCnt);
				general.add(mrulbl);
				mrulbl.setForeground(java.awt.Color.black);
				mrulbl.setBounds(24,63,125,40);
				mruCnt.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
				general.add(mruCnt);
				mruCnt.setBounds(128,64,78,40);
				general.add(plafList);
			picdefs.setLayout(null);
			tabpane.add(picdefs);
			picdefs.setBounds(2,27,400,228);
			picdefs.setVisible(false);
				bgcbtn.setDefaultCapable(false);
				bgcbtn.setToolTipText("The background color of new pictures");
				bgcbtn.setFocusPainted(false);
				bgcbtn.setText("Background Color");
				bgcbtn.setActionCommand("Background Color");
				bgcbtn.setMnemonic((int)'B');
				picdefs.add(bgcbtn);
				bgcbtn.setBounds(69,161,158,29);
				wfld.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
				picdefs.add(wfld);
				wfld.setBounds(116,19,63,39);
				hfld.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
				picdefs.add(hfld);
				hfld.setBounds(116,71,63,39);
				wlbl.setToolTipText("The width of new pictures");
				wlbl.setText("Width");
				wlbl.setOpaque(true);
				wlbl.setLabelFor(wfld);
				picdefs.add(wlbl);
				wlbl.setForeground(java.awt.Color.black);
				wlbl.setBounds(69,19,36,40);
				hlbl.setToolTipText("The height of new pictures");
				hlbl.setText("Height");
				hlbl.setOpaque(true);
				hlbl.setLabelFor(hfld);
				picdefs.add(hlbl);
				hlbl.setForeground(java.awt.Color.black);
				hlbl.setBounds(69,71,38,40);
			print.setLayout(null);
			tabpane.add(print);
			print.setBounds(2,27,400,228);
			print.setVisible(false);
				prnBGC.setToolTipText("Check to print the background color. Uncheck to print on a transparent background.");
				prnBGC.setText("Print background color");
				prnBGC.setOpaque(false);
				prnBGC.setActionCommand("Print background color");
				prnBGC.setMnemonic((int)'P');
				print.add(prnBGC);
				prnBGC.setBounds(16,23,180,32);
				shrink.setToolTipText("If selected, any picture greater than the paper size will be shrinked to fit on the page.");
				shrink.setText("Shrink pictures to fit on page");
				shrink.setActionCommand("Shrink pictures to fit on page");
				shrink.setMnemonic((int)'S');
				print.add(shrink);
				shrink.setBounds(16,61,268,40);
			save.setLayout(null);
			tabpane.add(save);
			save.setBounds(2,27,400,228);
			save.setVisible(false);
				backup.setToolTipText("Check to create backups of existing files before saving new files");
				backup.setText("Backup original file before saving");
				backup.setActionCommand("Backup original file before saving");
				backup.setMnemonic((int)'B');
				save.add(backup);
				backup.setBounds(16,20,234,40);
				autosav.setToolTipText("Automatically save files after the specified amount of time");
				autosav.setText("AutoSave files every");
				autosav.setActionCommand("AutoSave files every");
				autosav.setMnemonic((int)'A');
				save.add(autosav);
				autosav.setBounds(16,65,143,40);
				saveTime.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
				save.add(saveTime);
				saveTime.setBounds(160,67,61,40);
				minlbl.setText("minutes");
				minlbl.setOpaque(true);
				save.add(minlbl);
				minlbl.setForeground(java.awt.Color.black);
				minlbl.setBounds(229,65,75,40);
			edit.setLayout(null);
			tabpane.add(edit);
			edit.setBounds(2,27,400,228);
			edit.setVisible(false);
				undolbl.setToolTipText("The maximum number of actions in the Undo/Redo list");
				undolbl.setText("Undo/Redo limit");
				undolbl.setLabelFor(undoLim);
				edit.add(undolbl);
				undolbl.setForeground(java.awt.Color.black);
				undolbl.setBounds(27,33,115,36);
				undoLim.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
				edit.add(undoLim);
				undoLim.setBounds(140,33,67,36);
				// The field is read-only because its text comes from the key listener, which turns
				// each key press into a keystroke name.
				imdkeyFld.setEditable(false);
				edit.add(imdkeyFld);
				imdkeyFld.setBounds(232,102,159,24);
				imdkeyLbl.setToolTipText("The keystroke used to enter intermediate points in shapes that have more than 2 points");
				imdkeyLbl.setText("Keystroke for intermediate points");
				imdkeyLbl.setLabelFor(imdkeyFld);
				edit.add(imdkeyLbl);
				imdkeyLbl.setForeground(java.awt.Color.black);
				imdkeyLbl.setBounds(26,94,201,40);
			// setTitleAt indexes follow the order the panels were added (general 0, picdefs 1,
			// print 2, save 3, edit 4), so reordering the add calls means reordering these titles.
			tabpane.setSelectedComponent(general);
			tabpane.setSelectedIndex(0);
			tabpane.setTitleAt(0,"General");
			tabpane.setTitleAt(1,"Picture Defaults");
			tabpane.setTitleAt(2,"Printing");
			tabpane.setTitleAt(3,"Save");
			tabpane.setTitleAt(4,"Editing");
				btnpanel.setLayout(new FlowLayout(FlowLayout.RIGHT,10,10));
				getContentPane().add("South",btnpanel);
					okbtn.setToolTipText("Apply the new settings");
					okbtn.setAlignmentX(1.0F);
					okbtn.setText("OK");
					okbtn.setActionCommand("OK");
					btnpanel.add(okbtn);
					cnclbtn.setToolTipText("Cancel all changes to the settings");
					cnclbtn.setAlignmentX(1.0F);
					cnclbtn.setText("Cancel");
					cnclbtn.setActionCommand("Cancel");
					btnpanel.add(cnclbtn);
					defbtn.setToolTipText("Restore all DiDraw defaults");
					defbtn.setText("Defaults");
					defbtn.setActionCommand("Defaults");
					btnpanel.add(defbtn);
				plafList.setBounds(138,28,205,22);
				plaflbl.setToolTipText("Choose how DiDraw looks");
				plaflbl.setText("Look & Feel");
				plaflbl.setOpaque(true);
				general.add(plaflbl);
				plaflbl.setForeground(java.awt.Color.black);
				plaflbl.setBounds(24,18,90,40);
		}
		SymItem lSymItem = new SymItem();
		SymAction lSymAction = new SymAction();
		cnclbtn.addActionListener(lSymAction);
		okbtn.addActionListener(lSymAction);
		defbtn.addActionListener(lSymAction);
		autosav.addItemListener(lSymItem);
		// SymKey is a static nested class, so it is given the dialog explicitly to reach imdkeyFld
		// and the handler.
		SymKey aSymKey = new SymKey(this);
		imdkeyFld.addKeyListener(aSymKey);
	}
	public OptionsDialog()	{
		this((Frame)null);
	}

	public OptionsDialog(String title)	{
		this();
		setTitle(title);
	}

	/**
	 * When showing, centres the dialog on the screen and makes OK the default button so Enter
	 * triggers it. For example, a 1024x768 screen and a 405x303 dialog give a location of (309,
	 * 232). As the dialog is modal, super.setVisible(true) blocks until it is hidden.
	 */
	public void setVisible(boolean b)
	{
		if(b)
		{
			Dimension d = getToolkit().getScreenSize();
			Dimension s = getSize();
			setLocation((d.width - s.width) / 2, (d.height - s.height) / 2);
			getRootPane().setDefaultButton(okbtn);
		}
		super.setVisible(b);
	}

	/**
	 * Reads the size before the native peer exists, then, once super.addNotify has made the insets
	 * known, enlarges the window by them. For example, 405x303 with insets of 4 at the left, right
	 * and bottom and 23 at the top becomes 413x330. The flag limits this to the first call.
	 */
	public void addNotify()
	{
		Dimension size = getSize();
		super.addNotify();
		if (frameSizeAdjusted)
			return;
		frameSizeAdjusted = true;
		Insets insets = getInsets();
		setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
	}

	/**
	 * Set by addNotify so the insets are added to the size only once.
	 */
	boolean frameSizeAdjusted = false;
	JTabbedPane tabpane = new JTabbedPane();
	JPanel general = new JPanel();
	BasicColorButton selclrbtn = new BasicColorButton();
	JCheckBox psfnt = new JCheckBox();
	JLabel mrulbl = new JLabel();
	SpinControl mruCnt = new SpinControl();
	JComboBox plafList = new JComboBox();
	JLabel plaflbl = new JLabel();
	JPanel picdefs = new JPanel();
	BasicColorButton bgcbtn = new BasicColorButton();
	SpinControl wfld = new SpinControl();
	SpinControl hfld = new SpinControl();
	JLabel wlbl = new JLabel();
	JLabel hlbl = new JLabel();
	JPanel print = new JPanel();
	JCheckBox prnBGC = new JCheckBox();
	JCheckBox shrink = new JCheckBox();
	JPanel save = new JPanel();
	JCheckBox backup = new JCheckBox();
	JCheckBox autosav = new JCheckBox();
	SpinControl saveTime = new SpinControl();
	JLabel minlbl = new JLabel();
	JPanel edit = new JPanel();
	JLabel undolbl = new JLabel();
	SpinControl undoLim = new SpinControl();
	JTextField imdkeyFld = new JTextField();
	JLabel imdkeyLbl = new JLabel();
	JPanel btnpanel = new JPanel();
	JButton okbtn = new JButton();
	JButton cnclbtn = new JButton();
	JButton defbtn = new JButton();
	/**
	 * Installed looks and feels; their order must stay aligned with the combo box items, because
	 * OK maps the selected index straight into this array.
	 */
	UIManager.LookAndFeelInfo[] plafs = UIManager.getInstalledLookAndFeels();

	/**
	 * Routes item events by source; only the AutoSave checkbox is handled.
	 */
	class SymItem implements java.awt.event.ItemListener	{
		public void itemStateChanged(java.awt.event.ItemEvent event)	{
			Object object = event.getSource();
			if (object == autosav)
				autosav_itemStateChanged(event);
		}
	}

	/**
	 * Dispatches the three buttons' actions by comparing the event source.
	 */
	class SymAction implements java.awt.event.ActionListener	{
		public void actionPerformed(java.awt.event.ActionEvent event)	{
			Object object = event.getSource();
			if (object == cnclbtn)
				cnclbtn_actionPerformed(event);
			else if (object == okbtn)
				okbtn_actionPerformed(event);
			else if (object == defbtn)
				defbtn_actionPerformed(event);
		}
	}

	void cnclbtn_actionPerformed(java.awt.event.ActionEvent event)	{
		cnclbtn_actionPerformed_Interaction1(event);
	}

	/**
	 * Hides the dialog without touching the settings; any exception from hiding is swallowed.
	 */
	void cnclbtn_actionPerformed_Interaction1(java.awt.event.ActionEvent event)	{
		try	{
			setVisible(false);
		} catch (Exception e	){
		}
	}

	/**
	 * Checks the fields in order: height, width, undo limit, recent-file count, then AutoSave
	 * time. Short.parseShort throws NumberFormatException for non-numbers and values above 32767,
	 * and the range checks throw the same exception so one catch covers both. For example, "40000"
	 * or "0" for height both show the height message and return.
	 */
	void okbtn_actionPerformed(java.awt.event.ActionEvent event)	{
		short h,w,u,m,s;
		try {
			h = Short.parseShort(hfld.getText());
			if(h<1) throw new NumberFormatException();
		} catch(NumberFormatException n){
			DiDrawEditor.showError("Picture height must be between 1 & 32767");
			return;
		}
		try {
			w = Short.parseShort(wfld.getText());
			if(w<1) throw new NumberFormatException();
		} catch(NumberFormatException n){
			DiDrawEditor.showError("Picture width must be between 1 & 32767");
			return;
		}
		try {
			u = Short.parseShort(undoLim.getText());
			if(u<1) throw new NumberFormatException();
		} catch(NumberFormatException n){
			DiDrawEditor.showError("Undo/Redo limit must be between 1 & 32767");
			return;
		}
		try {
			m = Short.parseShort(mruCnt.getText());
			if(m>256 || m<1) throw new NumberFormatException();
		} catch(NumberFormatException n){
			DiDrawEditor.showError("Recent Files count must be between 1 & 256");
			return;
		}
		try {
			// The AutoSave time is parsed only when the box is checked; otherwise s is 0, which
			// the settings read as disabled.
			if(autosav.isSelected()){
				s = Short.parseShort(saveTime.getText());
				if(s>1024 || s<1) throw new NumberFormatException();
			} else s=0;
		} catch(NumberFormatException n){
			DiDrawEditor.showError("AutoSave time must be between 1 & 1024 minutes");
			return;
		}
		// No settings are written until every check above has passed, so a rejected entry leaves
		// the settings unchanged.
		set.imdKey = key;
		set.plaf = plafs[plafList.getSelectedIndex()].getClassName();
		set.imgHeight=h;
		set.imgWidth = w;
		set.MRUcnt = m;
		set.undoLimit = u;
		set.bgclr = bgcbtn.getColor();
		set.selColor = selclrbtn.getColor();
		set.platfnts = psfnt.isSelected();
		set.printBGC = prnBGC.isSelected();
		set.autoSave = (autosav.isSelected()) ? s : 0;
		set.prnAutoFit = shrink.isSelected();
		set.saveBak = backup.isSelected();
		// The dialog is hidden before the editor is told about the new settings.
		setVisible(false);
		DiDrawEditor.settingsChanged();
	}

	/**
	 * Points the static set at the defaults so initSettings loads them into the controls, then
	 * restores the real settings. The real settings change only if the user then presses OK.
	 */
	void defbtn_actionPerformed(java.awt.event.ActionEvent event){
		set = Settings.getDefaults();
		initSettings();
		set = Settings.set;
	}

	void autosav_itemStateChanged(java.awt.event.ItemEvent event)	{
		autosav_itemStateChanged_Interaction1(event);
	}

	/**
	 * Enables the minutes field only while AutoSave is checked.
	 */
	void autosav_itemStateChanged_Interaction1(java.awt.event.ItemEvent event)	{
		try	{
			saveTime.setEnabled(autosav.isSelected());
		} catch (Exception e	){
		}
	}

	/**
	 * Key listener that forwards presses on the keystroke field to the dialog.
	 */
	static class SymKey extends java.awt.event.KeyAdapter
	{
		private final OptionsDialog owner;
		SymKey(OptionsDialog o){owner=o;}
		public void keyPressed(java.awt.event.KeyEvent event)
		{
			Object object = event.getSource();
			if (object == owner.imdkeyFld)
				owner.imdkeyFld_keyPressed(event);
		}
	}

	/**
	 * Consuming the event stops the text field from acting on the key; any pressed key, including
	 * a bare modifier, becomes the new keystroke.
	 */
	void imdkeyFld_keyPressed(java.awt.event.KeyEvent event) {
		event.consume();
		key = KeyStroke.getKeyStrokeForEvent(event);
		setKeyText();
	}

	/**
	 * Builds text such as "Ctrl+Shift+A" from the modifiers and key name. When the key is itself a
	 * modifier, such as Shift pressed alone, the modifier text already ends with the key name, so
	 * only "Shift" is shown rather than "Shift+Shift". With no modifiers, the key name appears
	 * without a plus sign.
	 */
	private void setKeyText(){
		String mods = KeyEvent.getKeyModifiersText(key.getModifiers());
		String text = KeyEvent.getKeyText(key.getKeyCode());
		if(!mods.endsWith(text)){
			if(!"".equals(mods))
				mods += "+";
			mods += text;
		}
		imdkeyFld.setText(mods);
	}
}
