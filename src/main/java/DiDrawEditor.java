/*
 * Builds and runs the drawing editor's main window: static initialisers check the Java version,
 * load the settings and look and feel, and create the shared frame, desktop, actions and property
 * widgets, and main then assembles the menus, tool bars, popup and ribbon bar before opening the
 * files given on the command line or a blank drawing. Each drawing area is kept in daList, shown
 * as an internal frame on the desktop with an entry in the Window menu, and the focused one is
 * held in da, which activateDA and deactivateDA update. Other classes call back through
 * package-level static methods such as settingsChanged, daChanged, saveStateChanged and the two
 * revalidateRibonBar overloads to keep actions and widgets in step with the current area and
 * element. Static fields initialise in textual order, so Settings must be loaded before savTimer,
 * fontName and the other settings-driven fields, and nsides, round and sharp stay null until main
 * creates them.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DiDrawEditor{
	static {
		// Runs before every other static initialiser of this class and stops startup with a plain
		// AWT dialog when the reported specification version is below 1.3.
		float javaVersion;

		try {
			// The property defaults to "1.1" when absent, which is also below 1.3. A value Float
			// cannot parse becomes -1, so it triggers the dialog too. For example "1.4" parses to
			// 1.4 and passes.
			javaVersion = new Float(
			System.getProperty("java.specification.version", "1.1")
			).floatValue();
		}
		catch (NumberFormatException nfe) {
			javaVersion = -1;
		}

		// Pressing OK ends the process with status 1.
		if (javaVersion < 1.3f) {
			Dialog alertDlg = new Dialog(new Frame(), "Error", true);
			alertDlg.setLayout(new BorderLayout());
			Label alertMsg = new Label(
				"DiDraw requires Java v1.3 or higher. " +
				"You are using Java v" +
				javaVersion
			);

			Button okbtn = new Button("OK");
			Panel msgPanel = new Panel();
			Panel btnPanel = new Panel();

			msgPanel.add(alertMsg);
			btnPanel.add(okbtn);
			alertDlg.add(msgPanel, "Center");
			alertDlg.add(btnPanel, "South");
			okbtn.addActionListener(
				//Anonymous
				new ActionListener() {
					public void actionPerformed(ActionEvent ae){
						System.exit(1);
					}
				}
			);

			alertDlg.pack();
			alertDlg.setResizable(false);

			//Centre the window on the screen
			Dimension screen = alertDlg.getToolkit().getScreenSize();
			Dimension winSize = alertDlg.getSize();
			alertDlg.setLocation(
				(screen.width - winSize.width) / 2,
				(screen.height - winSize.height) / 2
			);

			// The dialog is modal, so show blocks here, and the rest of the static initialisation
			// waits until it is dismissed.
			alertDlg.show();
		}
	}

	/**
	 * Created after the version check and before the settings and look and feel load. main
	 * disposes it and clears the field once the main frame is visible.
	 */
	private static Window splash = new Splash();

	static {
		// Must run before the fields below that read Settings.set (savTimer, fontName), because
		// static initialisers run in textual order.
		Settings.loadSettings();

		try{
			// A failure only shows an error, and startup continues with whatever look and feel is
			// already installed.
			UIManager.setLookAndFeel(Settings.set.plaf);
		}catch(Exception e){
			showError("Error loading Look&Feel");
		}
	}

	/**
	 * Registered as a JVM shutdown hook in main so that open drawings are autosaved when the
	 * process ends other than through doExit, which removes the hook first.
	 */
	private static final Thread exitHook = new Thread(){
			public void run(){
				autoSave();
			}
		};

	//-----------------------------------------------------
	//Autosaves at the interval (in minutes) set by the user
	private static final Timer savTimer = new Timer(
		Settings.set.autoSave * 60000,
		new ActionListener(){
			// Swing Timer callbacks run on the event dispatch thread. The delay is the setting in
			// minutes times 60000 ms, so a setting of 5 gives 300000 ms. The timer is started only
			// by main or settingsChanged, and only for a non-zero setting.
			public void actionPerformed(ActionEvent ae){
				autoSave();
			}
		}
	);

	//-----------------------------------------------------
	//Variable for holding the application window
	static final JFrame frame = new JFrame("DiDraw");

	//-----------------------------------------------------
	//Variables for declaring Standard file chooser dialogs
	static JFileChooser fileDlg = new DecentFileChooser();

	//-----------------------------------------------------
	//This class and an icon
	//USED BY SURROUNING CLASSES
	static
	final Class cls = DiDrawEditor.class;

	/**
	 * cls's getResource finds images relative to this class. blank is used as the icon of the
	 * Transform and Align submenus.
	 */
	static final Icon blank = new ImageIcon(cls.getResource("images/blank.gif"));

	//-----------------------------------------------------
	//Most Recently used list
	static final MRUList mru = new MRUList();

	//-----------------------------------------------------
	//Help Window
	private static final HelpWindow hlpWnd = new HelpWindow();

	//-----------------------------------------------------
	//Currently Active DrawArea
	//USED BY SURROUNDING CLASSES
	static DrawArea da;

	//-----------------------------------------------------
	//The current Drawing Areas
	private static LinkedList daList = new LinkedList();

	//-----------------------------------------------------
	//A desktop to hold internal frames
	private static JDesktopPane desktop = new JDesktopPane();

	//-----------------------------------------------------
	//Options Window
	private static OptionsDialog optionsDlg = new OptionsDialog(frame);

	//-----------------------------------------------------
	//About Dialog Box
	private static AboutDlg aboutDlg = new AboutDlg(frame);

	//-----------------------------------------------------
	//Some menus and action objects whose states change during run-time
	private static JMenu draw = new JMenu("Draw");
	/**
	 * Holds the window-arrangement items built in main, followed by one entry per drawing area,
	 * added in doNew and removed in removeDA.
	 */
	private static JMenu wnd = new JMenu("Window");
	/**
	 * Typed as DA_Action so that saveStateChanged can call stateChanged on it.
	 */
	private static DA_Action fileSave = new EditAction("Save", 'S', "shouldSave");
	private static Action fileSaveAs = new DA_Action("Save As", 'A');
	/**
	 * removeDA disables these actions when the last area closes, and doNew enables them again when
	 * the first area opens.
	 */
	private static Action fileSaveAll = new MenuAction("Save All", 'l');
	private static Action fileCloseAll = new MenuAction("Close All", 'e');
	private static Action wndNext = new MenuAction("Next", 'N');
	private static Action wndPrev = new MenuAction("Previous", 'P');
	/**
	 * clipStateChanged sets the enabled state of Paste from Settings.set.canPaste.
	 * revalidateUndoRedo renames and enables Undo and Redo.
	 */
	private static Action editPaste = new EditAction("Paste", 'P', "canPaste");
	private static Action editUndo = new EditAction("Undo", 'U', "canUndo");
	private static Action editRedo = new EditAction("Redo", 'R', "canRedo");

	//-----------------------------------------------------
	//Undo/Redo Buttons
	private static AbstractButton undobtn, redobtn;


	//-----------------------------------------------------
	//Drawing tools and properties tool bar
	private static JToolBar drawBar = new JToolBar(JToolBar.VERTICAL);
	//THIS HOLDS OTHER WIDGETS---------------------------
	private static JPanel ribonBar = new JPanel();
	//Widgets for Filled elements (eg: Ellipse)----------
	private static Box fillBar = new Box(BoxLayout.X_AXIS);
	//Widgets for editing text properties----------------
	private static Box fontBar = new Box(BoxLayout.X_AXIS);
	//Button for star autoscale--------------------------
	private static JToggleButton starAuto = new NonFocusToggleButton();
	//Buttons for colors---------------------------------
	private static ColorButton fcbtn1 = new ColorButton("Fill Color 1", "fclr1");
	private static ColorButton fcbtn2 = new ColorButton("Fill Color 2", "fclr2");
	private static ColorButton clrbtn = new ColorButton("Line Color", "clr");
	//Font style buttons---------------------------------
	private static FontStyleButton bldbtn = new FontStyleButton("Bold");
	private static FontStyleButton itlbtn = new FontStyleButton("Italic");
	//Font size text field-------------------------------
	private static NumericTextField fntsz = new NumericTextField("dummy", 1, 32767, 4);
	//Logical Font List & Physical Font List-------------
	private static ComboBoxModel logFonts = new DefaultComboBoxModel(Toolkit.getDefaultToolkit().getFontList());
	/**
	 * There are two models for the font name box: logFonts holds the toolkit's logical font list
	 * and phyFonts the installed family names. Settings.set.platfnts picks which one fontName
	 * shows, both here and in fontListChanged.
	 */
	private static ComboBoxModel phyFonts = new DefaultComboBoxModel(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
	/**
	 * Item order matters. Each index equals the fill type byte, since setSelectedIndex is called
	 * with the fill type. The listener in main also maps each item's text to a FilledElement
	 * constant of the same name. Index 4 is removed and re-added as the tool or the selected
	 * element changes.
	 */
	private static JComboBox fillStyle = new JComboBox(new String[]{
		"None",
		"Solid",
		"Horizontal Gradient",
		"Vertical Gradient",
		"Radial Gradient"
	});
	//Font name combo box--------------------------------
	private static JComboBox fontName = new JComboBox(Settings.set.platfnts ? phyFonts : logFonts);
	//Font size combo box--------------------------------
	private static JComboBox fontSize = new JComboBox(new String[]{"8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72"});
	//Numeric spinners-----------------------------------
	private static NumericField
		nsides,
		round,
		sharp;

	//-----------------------------------------------------
	//This method performs the auto save
	private static void autoSave(){
		// An IOException from any area ends the pass, so areas after it in daList are not
		// autosaved this time, and one error dialog is shown.
		try{
			for(Iterator it = daList.iterator(); it.hasNext(); )
				((DrawArea)it.next()).autoSave();
		}catch(IOException ioe){
			showError("An I/O error occurred during AutoSave");
		}
	}

	//-----------------------------------------------------
	//When the Settings change, this method is called which
	//applys the settings on this application
	static void settingsChanged(){
		// The look and feel is reapplied only when the configured class name differs from the
		// installed one, which avoids rebuilding every UI delegate on each settings change.
		if( !Settings.set.plaf.equals(UIManager.getLookAndFeel().getClass().getName()) )
			applyplaf();

		mru.syncMRUcnt();

		// Zero turns autosave off. Any other value restarts the timer with the new delay.
		if(Settings.set.autoSave != 0){
			savTimer.setDelay(Settings.set.autoSave * 60000);
			savTimer.setInitialDelay(Settings.set.autoSave * 60000);
			savTimer.restart();
		}else
			savTimer.stop();

		Settings.saveSettings();

		fontListChanged();
		// daChanged pushes the possibly changed undo limit into every open area.
		daChanged();

		if(da != null)
			da.repaint();
	}

	//-----------------------------------------------------
	//Look & Feel has changed
	private static void applyplaf(){
		try{
			UIManager.setLookAndFeel(Settings.set.plaf);
		}catch(Exception e){
			showError("The Look & Feel could not be applied.");

			return;
		}

		// Each top-level window, and each popup or dialog kept outside the frame, is refreshed
		// separately, because updateComponentTreeUI only walks the tree under the component it is
		// given.
		SwingUtilities.updateComponentTreeUI(frame);
		SwingUtilities.updateComponentTreeUI(optionsDlg);
		SwingUtilities.updateComponentTreeUI(aboutDlg);
		SwingUtilities.updateComponentTreeUI(DrawArea.popup);
		SwingUtilities.updateComponentTreeUI(DrawArea.atrbDlg);
		SwingUtilities.updateComponentTreeUI(DrawArea.resizeDlg);
		SwingUtilities.updateComponentTreeUI(hlpWnd);

		// Recreated so that the chooser is built under the new look and feel.
		fileDlg = new DecentFileChooser();

		if("Windows".equals(UIManager.getLookAndFeel().getID()))
			fntsz.setBorder(null);

		//Do some special updates for components that need them
		optionsDlg.updateplaf();
		DrawArea.atrbDlg.updateplaf();
		DrawArea.resizeDlg.updateplaf();
		// The star Auto button gets one-pixel side margins after a look and feel change. main sets
		// them to zero at startup.
		Insets starAutoIns = starAuto.getMargin();
		starAutoIns.right = 1;
		starAutoIns.left = 1;
		starAuto.setMargin(starAutoIns);

		// nsides, sharp and round are assigned only in main, so applyplaf must not run before main
		// has built the ribbon bar.
		nsides.updateplaf();
		sharp.updateplaf();
		round.updateplaf();
		ColorDialog.updateplaf();

		//Reclaim memory
		System.gc();
	}

	//-----------------------------------------------------
	//When the font list has changed, this routine is called
	//to update the font list
		static void fontListChanged(){
		// The selection is read before the model swap and reapplied afterwards, so the chosen font
		// name survives switching between the logical and platform lists.
		Object obj = fontName.getSelectedItem();

		fontName.setModel(Settings.set.platfnts ? phyFonts : logFonts);
		fontName.setSelectedItem(obj);
		// Capping the maximum size at the preferred size keeps the fontBar BoxLayout from
		// stretching the box. It is recomputed because the new list can change the width.
		fontName.setMaximumSize(fontName.getPreferredSize());
	}

	//-----------------------------------------------------
	//When the clipboard state has changed, this routine is called
	static void clipStateChanged(){
		editPaste.setEnabled(Settings.set.canPaste);
	}

	//-----------------------------------------------------
	//Enter Selection Mode
	static void enterSelectionMode(){
		//simulate a click to the selection tool
		((AbstractButton)drawBar.getComponentAtIndex(0)).doClick(1);
	}

	//-----------------------------------------------------
	//When the savability of a Drawing Area has changed, this
	//routine is called
	static void saveStateChanged(){
		fileSave.stateChanged();
	}

	//-----------------------------------------------------
	//Removes the given Drawing Area from the Drawing Area list
	static void removeDA(DrawArea ga){
		// Detaches the area's internal frame and Window menu entry and drops it from daList. If it
		// was the active area, da is cleared so that later calls see no current area, and the
		// area-dependent actions follow.
		desktop.remove(ga.frame);
		wnd.remove(ga.menu);
		daList.remove(ga);

		if(ga == da)
			da = null;
		DA_Action.changeState();

		//No Drawing Areas are present
		if(daList.isEmpty()){
			// Reverses what doNew shows when the first area opens.
			drawBar.setVisible(false);
			ribonBar.setVisible(false);
			wnd.setVisible(false);
			draw.setVisible(false);
			fileSaveAs.setEnabled(false);
			fileSaveAll.setEnabled(false);
			fileCloseAll.setEnabled(false);
			wndNext.setEnabled(false);
			wndPrev.setEnabled(false);
		}
	}

	//-----------------------------------------------------
	//Unexpected error
	static void unexpectedError(Throwable t){
		showError(
			"Unexpected error:" +
			t +
			"\nPlease see log for details." +
			"\nExit DiDraw as soon as possible."
		);

		// The stack trace goes to standard error, which the message calls the log.
		t.printStackTrace();
	}

	//-----------------------------------------------------
	//Implementation for convenience dialogs like
	//JOptionPane.showConfirmationDialog...
	static int showDialog(String msg, String dlgTitle, int msgType, int optionType){
		// Building the dialog here rather than through a JOptionPane static helper lets it add an
		// Escape binding and fix the dialog's size.
		final JOptionPane optionPane = new JOptionPane(msg, msgType, optionType);
		final JDialog dialog = optionPane.createDialog(frame, dlgTitle);

		optionPane.registerKeyboardAction(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// Escape sets the value to null, which the code below maps to CLOSED_OPTION,
					// the same result as closing the window.
					optionPane.setValue(null);

					dialog.setVisible(false);
				}
			},
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
			JComponent.WHEN_IN_FOCUSED_WINDOW
		);

		dialog.setResizable(false);
		// createDialog returns a modal dialog, so this call blocks until a button, Escape or the
		// close box hides it.
		dialog.setVisible(true);
		dialog.dispose();

		// For the standard option buttons the value is an Integer. For example, with
		// YES_NO_OPTION, pressing No yields NO_OPTION.
		Integer value = (Integer) optionPane.getValue();

		if(value != null)
			return value.intValue();

		return JOptionPane.CLOSED_OPTION;
	}

	//-----------------------------------------------------
	//Minimises All DrawAreas
	static void doMinimize_All(){
		// The first PropertyVetoException stops the loop, so frames after it stay as they are.
		JInternalFrame jfs[] = desktop.getAllFrames();

		try{
			for(int i = 0; i < jfs.length; ++i)
				jfs[i].setIcon(true);
		}catch(java.beans.PropertyVetoException pve){
			unexpectedError(pve);
		}
	}

	//-----------------------------------------------------
	static void doTile_Horizontally(){
		// Splits the desktop height equally among the open areas; with none open it does nothing.
		// For example, three areas on a 600-pixel desktop are each 200 high, at y = 0, 200 and
		// 400, and each spans the full width.
		if(daList.isEmpty()) return;
		int hght = desktop.getHeight() / daList.size();
		int wdth = desktop.getWidth();

		JInternalFrame jfs[] = desktop.getAllFrames();

		try{
			for(int i = 0; i < jfs.length; ++i){
				// Frames are de-iconified and un-maximised first, because reshape has no visible
				// effect while a frame is iconified or maximised.
				jfs[i].setIcon(false);
				jfs[i].setMaximum(false);
				jfs[i].reshape(0, i * hght, wdth, hght);
			}
		}catch(java.beans.PropertyVetoException pve){
			unexpectedError(pve);
		}
	}

	//-----------------------------------------------------
	static void doTile_Vertically(){
		if(daList.isEmpty()) return;
		int hght = desktop.getHeight();
		// Splits the width equally among the open areas: three areas on a 900-pixel desktop are
		// each 300 wide, at x = 0, 300 and 600.
		int wdth = desktop.getWidth() / daList.size();

		JInternalFrame jfs[] = desktop.getAllFrames();

		try{
			for(int i = 0; i < jfs.length; ++i){
				jfs[i].setIcon(false);
				jfs[i].setMaximum(false);
				jfs[i].reshape(i * wdth, 0, wdth, hght);
			}
		}catch(java.beans.PropertyVetoException pve){
			unexpectedError(pve);
		}
	}

	//-----------------------------------------------------
	static void doCascade(){
		// Each frame shrinks by 15 pixels per open area and is offset by 15 pixels per step. For
		// example, with three areas on an 800 by 600 desktop, every frame is 755 by 555, placed at
		// 0, 15 and 30.
		int hght = desktop.getHeight() - (daList.size() * 15);
		int wdth = desktop.getWidth() - (daList.size() * 15);

		JInternalFrame jfs[] = desktop.getAllFrames();
		//Start with the last frame in the list
		int i = jfs.length - 1;
		int j = 0;

		try{
			for(; i >= 0; --i, ++j){
				jfs[i].setIcon(false);
				jfs[i].setMaximum(false);
				jfs[i].reshape(j * 15, j * 15, wdth, hght);
			}
		}catch(java.beans.PropertyVetoException pve){
			unexpectedError(pve);
		}
	}

	//-----------------------------------------------------
	static void doNext(){
		if(daList.size() == 0) return;

		DrawArea []gaArray = new DrawArea[daList.size()];
		daList.toArray(gaArray);
		JInternalFrame next = null;

		// With no active area, or the last one active, this wraps to the first area. Otherwise it
		// searches down from the second-to-last entry and takes the area after da. For example,
		// with A, B, C and B active, the match at index 1 selects C.
		if(da == null || da == gaArray[gaArray.length - 1])
			next = gaArray[0].frame;
		else for(int i = gaArray.length - 2; i >= 0; --i)
			if(gaArray[i] == da){
				next = gaArray[i+1].frame;

				break;
			}

		try{
			// De-iconifying before selecting brings a minimised frame back as the active one.
			next.setIcon(false);
			next.setSelected(true);
		}catch(java.beans.PropertyVetoException pve){
			unexpectedError(pve);
		}
	}

	//-----------------------------------------------------
	static void doPrevious(){
		if(daList.size() == 0) return;

		DrawArea []gaArray = new DrawArea[daList.size()];
		daList.toArray(gaArray);
		JInternalFrame prev = null;

		// With no active area, or the first one active, this wraps to the last area. Otherwise it
		// takes the area before da. For example, with A, B, C and C active, B is selected.
		if(da == null || da == gaArray[0])
			prev = gaArray[gaArray.length - 1].frame;
		else for(int i = 1; i < gaArray.length; ++i)
			if(gaArray[i] == da){
				prev = gaArray[i-1].frame;

				break;
			}

		try{
			prev.setIcon(false);
			prev.setSelected(true);
		}catch(java.beans.PropertyVetoException pve){
			unexpectedError(pve);
		}
	}

	//-----------------------------------------------------
	static void doNew(){
		// The first area to open shows the tool and ribbon bars and menus again and re-enables the
		// actions that removeDA turned off.
		if(daList.isEmpty()){
			drawBar.setVisible(true);
			ribonBar.setVisible(true);
			wnd.setVisible(true);
			draw.setVisible(true);
			fileSaveAs.setEnabled(true);
			fileSaveAll.setEnabled(true);
			fileCloseAll.setEnabled(true);
			wndNext.setEnabled(true);
			wndPrev.setEnabled(true);
		}

		// The title number is one more than the number of open areas, so a new area opened while
		// two are open is called Untitled-3.
		da = new DrawArea("Untitled-" + (daList.size() + 1));

		daList.add(da);
		desktop.add(da.frame);
		wnd.add(da.menu);

		try{
			// Maximised and selected so that the new area fills the desktop and becomes the
			// current one.
			da.frame.setMaximum(true);
			da.frame.setSelected(true);
		}catch(java.beans.PropertyVetoException pve){
			unexpectedError(pve);
		}
	}

	//-----------------------------------------------------
	//Handles the opening of a DiDraw Picture file
	static void open(String path){
		open(new File(path));
	}

	static void open(File dp){
		try{
			// A file already open is brought forward instead of being loaded a second time. The
			// match uses File.equals on the path.
			for(Iterator it = daList.iterator(); it.hasNext(); ){
				DrawArea inpda = (DrawArea)it.next();

				if(dp.equals(inpda.getFile())){
					inpda.frame.setIcon(false);
					inpda.frame.setSelected(true);

					return;
				}
			}

			// The stream is opened before doNew, so a missing file raises FileNotFoundException
			// before any empty area is created.
			BufferedInputStream dpp = new BufferedInputStream(new FileInputStream(dp));

			doNew();
			da.loadPicture(dpp);

			// da is checked again because removeDA or deactivateDA can set it back to null during
			// loading. Only an area that is still current is bound to the file, and the Save
			// action is then refreshed.
			if(da != null){
				da.setFile(dp);
				saveStateChanged();
			}

		}catch(PropertyVetoException pve){
			unexpectedError(pve);
		}catch(FileNotFoundException e){
			showError(
				"The file " +
				dp.getAbsolutePath() +
				" does not exist"
			);
		}
	}

	//-----------------------------------------------------
	//Handles Open using File dialog
	static void doOpen(){
		// Clears the last choice so that the chooser does not preselect the previously opened
		// file.
		fileDlg.setSelectedFile(null);

		if(fileDlg.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) open(fileDlg.getSelectedFile());
	}

	//-----------------------------------------------------
	//Saves All Drawing Areas
	static void doSave_All(){
		for(Iterator it = daList.iterator(); it.hasNext(); )
			((DrawArea)it.next()).doSave();
	}

	//-----------------------------------------------------
	//If All Drawing Areas that needs to be save are saved
	//or if user agrees, closes All Drawing Areas
	static boolean doClose_All(){
		// Always closes the first area. The loop ends only because each successful doClose takes
		// that area out of daList through removeDA. A false return stops the loop and leaves the
		// remaining areas open.
		while(!daList.isEmpty())
			if(!((DrawArea)daList.getFirst()).doClose())
				return false;

		return true;
	}

	//-----------------------------------------------------
	//Closes All Drawing Areas, then saves settings and exits
	static void doExit(){

		// If any area refuses to close, nothing more happens. Otherwise the settings are saved and
		// the shutdown hook is removed so autoSave does not run again, and the process exits with
		// status 0.
		if(doClose_All()){
			Settings.saveSettings();

			Runtime.getRuntime().removeShutdownHook(exitHook);

			System.exit(0);
		}

	}

	//-----------------------------------------------------
	//Shows any Error message in a Dialog
	//on a given Frame
	static void showError(Frame wnd, String errmsg){
		JDialog dlg = new JOptionPane(
			errmsg,
			JOptionPane.ERROR_MESSAGE
		).createDialog(wnd, "Error");

		dlg.setResizable(false);

		// The beep uses the main frame's toolkit even when the dialog belongs to another frame.
		DiDrawEditor.frame.getToolkit().beep();

		// The dialog is modal, so this blocks until it is closed, and it is then disposed to free
		// its native resources.
		dlg.setVisible(true);
		dlg.dispose();
	}

	//-----------------------------------------------------
	//Shows any Error message in a Dialog
	//on the default window
	static void showError(String errmsg){
		showError(frame, errmsg);
	}

	//-----------------------------------------------------
	//This method will be called when a Drawing Area gains
	//focus
	static void activateDA(DrawArea ga){
		// Records the focused area and calls DA_Action.changeState so that the area-dependent
		// actions can react to the new current area.
		da = ga;
		DA_Action.changeState();
	}

	//-----------------------------------------------------
	//This method will be called when a Drawing Area loses
	//focus
	static void deactivateDA(){
		da = null;
		DA_Action.changeState();
	}

	//-----------------------------------------------------
	//Checks if the string contains a valid number (positive)
	static boolean isValidNum(String num){
		// Accepts only a non-empty run of digits: "12" is valid, while "", "-3" and "1.5" are not.
		if("".equals(num)) return false;

		for(int i = 0; i < num.length(); ++i)
			if(!Character.isDigit(num.charAt(i)))
				return false;

		return true;
	}

	//-----------------------------------------------------
	//This method is called when a a Drawing Area changes
	//or a major change occurs in the State of an DrawArea
	static void daChanged(){
		// Inside the loop, the local da hides the static field of the same name. Every area
		// receives the current undo limit.
		int undoLimit = Settings.set.undoLimit;

		for(Iterator it = daList.iterator(); it.hasNext(); ){
			DrawArea da = (DrawArea)it.next();

			da.undoman.setLimit(undoLimit);
			da.updateKey();
		}

		// Here da again means the static field, since the loop's local variable is out of scope.
		if(da != null)
			revalidateUndoRedo();
	}

	//-----------------------------------------------------
	//If Current Drawing Area changes or changed, this gets
	//called, this only gets called the current DrawArea is
	//not null
	static void revalidateUndoRedo(){
		// Needs a non-null da, which is why daChanged checks it before calling.
		String undoname = da.undoman.getUndoPresentationName();
		String redoname = da.undoman.getRedoPresentationName();

		editUndo.putValue(Action.NAME, undoname);
		editUndo.putValue(Action.SHORT_DESCRIPTION, undoname);
		editRedo.putValue(Action.NAME, redoname);
		editRedo.putValue(Action.SHORT_DESCRIPTION, redoname);

		// A new NAME on the actions would also appear as text on the tool bar buttons bound to
		// them. The text is cleared so those buttons stay icon-only, while the menu items keep the
		// name.
		undobtn.setText(null);
		redobtn.setText(null);

		editUndo.setEnabled(da.canUndo());
		editRedo.setEnabled(da.canRedo());
	}

	//-----------------------------------------------------
	//This method will be called when the drawing tool changes
	//to revalidate the Ribon Bar
	static void revalidateRibonBar(String tool){
		// Shows only the widgets that apply to the chosen tool: the fill bar for FilledElement
		// subtypes, the font bar for Text, the side count for NSidedShape subtypes, roundness for
		// Round Rectangle and sharpness for Star.
		Class toolClass = Shape.getClass(tool);

		fillBar.setVisible(FilledElement.class.isAssignableFrom(toolClass));

		fontBar.setVisible("Text".equals(tool));
		nsides.setVisible(NSidedShape.class.isAssignableFrom(toolClass));

		round.setVisible("Round Rectangle".equals(tool));
		sharp.setVisible("Star".equals(tool));

		ribonBar.revalidate();

		// getItemAt returns null for an index past the end, so a null item at index 4 means the
		// Radial Gradient entry is currently absent. It is removed only while the fill bar is
		// visible.
		if(RadialGrad.class.isAssignableFrom(toolClass)){

			//This element may contain RadialGrad as it's fill style
			//if so it will already have a RadialToolItem
			//if it doesn't do have one... create one
			if(fillStyle.getItemAt(FilledElement.RADIAL_GRADIENT) == null)
				fillStyle.addItem("Radial Gradient");
		}else{
			//This element does not have a RadialGrad as its fill style
			//so remove the RadialToolItem if it exists
			if(fillBar.isVisible() && fillStyle.getItemAt(FilledElement.RADIAL_GRADIENT) != null)
				fillStyle.removeItemAt(FilledElement.RADIAL_GRADIENT);
		}
	}

	//-----------------------------------------------------
	//When an element is selected or when an element's properties
	//changes, this method is called to revalidate the widgets
	static void revalidateRibonBar(PictureElement el){
		// Every Shape updates the line colour. The other widgets appear only when the element is
		// of the matching type and are hidden otherwise.
		if(el instanceof Shape)
			clrbtn.setColor(((Shape)el).clr);

		//If it's a filled element
		if(el instanceof FilledElement){

			// The Radial Gradient entry is kept in fillStyle only for elements that are
			// RadialGrad.
			if(el instanceof RadialGrad){
				//This element contains RadialGrad as it's fill style
				//if it's not already have a RadialToolItem
				//create one
				if(fillStyle.getItemAt(FilledElement.RADIAL_GRADIENT) == null)
					fillStyle.addItem("Radial Gradient");

			}else{
				//This element does not have a RadialGrad as its fill style
				//so remove the RadialToolItem if it exists
				if(fillStyle.getItemAt(FilledElement.RADIAL_GRADIENT) != null)
					fillStyle.removeItemAt(FilledElement.RADIAL_GRADIENT);
			}

			FilledElement fel = (FilledElement)el;

			byte fs = fel.fillType;

			// The cases fall through on purpose. Gradient types 2, 3 and 4 set the ending colour
			// and then drop into case SOLID (1), which sets the starting colour. So type 3 updates
			// both buttons, type 1 only the first, and type 0 neither.
			switch(fs){
				case FilledElement.HORIZONTAL_GRADIENT:
				case FilledElement.VERTICAL_GRADIENT:
				//All gradients have the ending color
				//selected again
				case FilledElement.RADIAL_GRADIENT:
					fcbtn2.setColor(fel.gclr);
				case FilledElement.SOLID:
					//All types of filled elements have
					//the starting color selected
					fcbtn1.setColor(fel.fclr);
				default:
			}

			// The fill type byte is used directly as the combo index, which depends on the item
			// order of fillStyle.
			fillStyle.setSelectedIndex(fs);
			fillBar.setVisible(true);

		} else fillBar.setVisible(false);

		if(el instanceof NSidedShape){
			nsides.setVisible(true);
			// Appending "" turns the int count into the String that setText needs.
			nsides.getTextField().setText(((NSidedShape)el).getN() + "");

		} else nsides.setVisible(false);

		if(el instanceof Round_Rectangle){
			round.setVisible(true);
			round.getTextField().setText(((Round_Rectangle)el).getRoundness() + "");

		} else round.setVisible(false);

		if(el instanceof Star){
			sharp.setVisible(true);
			//Prepend with an empty string as setText
			//requires a String, not int/float
			sharp.getTextField().setText("" + ((Star)el).getSharpness());

		} else sharp.setVisible(false);

		if(el instanceof Text){
			Font textFont = ((Text)el).getFont();

			fontName.setSelectedItem(textFont.getName());

			fontSize.setSelectedItem(textFont.getSize() + "");

			bldbtn.setSelected(textFont.isBold());
			itlbtn.setSelected(textFont.isItalic());

			// Selecting a text element also makes its font the current font in Settings, so the
			// next text drawn uses it.
			Settings.set.fnt = textFont;

			fontBar.setVisible(true);

		} else fontBar.setVisible(false);

		ribonBar.revalidate();
	}

	//-----------------------------------------------------
	//Adds an AbstractButton with the specified action to the tool bar
	private static void add2bar(JToolBar tbar, Action a){
		// NonFocusButton is used for every tool bar action. Clearing the text leaves only the
		// icon, with the action's short description as the tooltip. Clearing the mnemonic leaves
		// the Alt keys to the menus, whose window-wide bindings run after the buttons'.
		AbstractButton btn = new NonFocusButton();

		btn.setAction(a);
		btn.setText(null);
		btn.setMnemonic(0);
		tbar.add(btn);
	}

	//-----------------------------------------------------
	static void revalidateFontSize(int size){
		// The size becomes a string such as "14". Because fontSize is editable, a size not in the
		// list still appears in its editor.
		fontSize.setSelectedItem(size + "");
	}

	//-----------------------------------------------------
	public static void main(String args[]){

	try{
	// Exceptions no caller catches, on the event thread too, go to ExceptionHandler.
	final ExceptionHandler handler = new ExceptionHandler();
	Thread.setDefaultUncaughtExceptionHandler((thread, th) -> handler.handle(th));

	// reg.exe is run only when os.arch reports x86 and the OS name starts with Windows. If it
	// fails, an error is shown but startup goes on.
	if(System.getProperty("os.arch").equals("x86") && System.getProperty("os.name").startsWith("Windows"))
		try{
			Runtime.getRuntime().exec("reg.exe");
		}catch(Exception reg){
			showError("Error while creating registry entries.\nPlease re-install DiDraw");
		}

	//-----------------------------------------------------
	//Compose Menu items

	MenuAction
		fileNew =
			new MenuAction("New", 'N'),
		fileOpen =
			new MenuAction("Open", 'O');

	// Each Action object may back a menu item, a popup item and a tool bar button at once, so
	// enabling or disabling it updates every control bound to it.
	DA_Action fileClose =
	new DA_Action("Close", 'C');

	MenuAction fileExit =
	new MenuAction("Exit", 'x');

	DA_Action
		filePrint =
			new DA_Action("Print", 'P'),
		filePgSetup =
			new DA_Action("Page Setup", 'u');

	DA_Action
		editSlctNxt =
			new DA_Action("Select Next", 'N'),
		editSlctPrev =
			new DA_Action("Select Previous", 'P'),
		editSlctAll =
			new DA_Action("Select All", 'l');

	EditAction
		editCut =
			new EditAction("Cut", 't', "isSelection"),
		editCopy =
			new EditAction("Copy", 'C', "isSelection"),
		editDel =
			new EditAction("Delete", 'D', "isSelection");

	EditAction
		editRotClk =
			new EditAction("Rotate Clockwise", 'C', "isSingleSel"),
		editRotAnt =
			new EditAction("Rotate Anticlockwise", 'A', "isSingleSel"),
		editIncSize =
			new EditAction("Increase Size", 'I', "isSingleSel"),
		editDecSize =
			new EditAction("Decrease Size", 'D', "isSingleSel");

	Action
		editTopEdg =
			new EditAction("Top Edges", 'T', "isMulSel"),
		editBtmEdg =
			new EditAction("Bottom Edges", 'B', "isMulSel"),
		editLeftEdg =
			new EditAction("Left Edges", 'L', "isMulSel"),
		editRightEdg =
			new EditAction("Right Edges", 'R', "isMulSel"),
		editHrzCtrs =
			new EditAction("Horizontal Centres", 'H', "isMulSel"),
		editVrtCtrs =
			new EditAction("Vertical Centres", 'V', "isMulSel");

	EditAction
		editMovUp =
			new EditAction("Move One Level Up", 'U', "isSingleSel"),
		editMovDwn =
			new EditAction("Move One Level Down", 'D', "isSingleSel"),
		editMovFrnt =
			new EditAction("Move to Front", 'F', "isSingleSel"),
		editMovBack =
			new EditAction("Move to Back", 'B', "isSingleSel");

	EditAction
		editGrp =
			new EditAction("Group", 'G', "isMulSel"),
		editUngrp =
			new EditAction("Ungroup", 'n', "isGroupSel");

	MenuAction
		wndCascade =
			new MenuAction("Cascade", 'C'),
		wndTileHor =
			new MenuAction("Tile Horizontally", 'H'),
		wndTileVrt =
			new MenuAction("Tile Vertically", 'V'),
		wndMinAll =
			new MenuAction("Minimize All", 'M');

	// add2bar strips the text from tool bar buttons, so these short descriptions are what their
	// tooltips show.
	wndNext.putValue(Action.SHORT_DESCRIPTION, "Next Window");
	wndPrev.putValue(Action.SHORT_DESCRIPTION, "Previous Window");
	editTopEdg.putValue(Action.SHORT_DESCRIPTION, "Align Top Edges");
	editBtmEdg.putValue(Action.SHORT_DESCRIPTION, "Align Bottom Edges");
	editLeftEdg.putValue(Action.SHORT_DESCRIPTION, "Align Left Edges");
	editRightEdg.putValue(Action.SHORT_DESCRIPTION, "Align Right Edges");
	editHrzCtrs.putValue(Action.SHORT_DESCRIPTION, "Align Horizontal Centres");
	editVrtCtrs.putValue(Action.SHORT_DESCRIPTION, "Align Vertical Centres");

	JToolBar ftbar = new JToolBar();

	JMenuBar mbar = new JMenuBar();

	JMenu file = new JMenu("File");
	JMenu edit = new JMenu("Edit");
	JMenu tools = new JMenu("Tools");
	JMenu help = new JMenu("Help");

	//Drawing tools Toolbar------------------------------------------------
	ButtonGroup bg = new ButtonGroup();

	// This must be index 0 of drawBar, because enterSelectionMode clicks index 0 to return to
	// selection mode.
	NonFocusToggleButton hBtn = new NonFocusToggleButton();
	hBtn.setIcon(new ImageIcon(cls.getResource("images/Select.gif")));
	hBtn.setToolTipText("Select");
	hBtn.addActionListener(
	//Anonymous
		new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				Settings.set.drawTool = "Select";

				if(da != null) da.setCursor(Cursor.getDefaultCursor());

				fillBar.setVisible(false);
				fontBar.setVisible(false);
				nsides.setVisible(false);
				round.setVisible(false);
				sharp.setVisible(false);
			}
		}
	);
	bg.add(hBtn);
	drawBar.add(hBtn);
	// setSelected does not fire an action event, so the listener above does not run here. main
	// hides the ribbon widgets itself further down.
	hBtn.setSelected(true);
	//Pressed by default to set the default state

	for(int i = 1; i < Shape.shapeList.length; ++i){
		// Starts at index 1, so entry 0 of Shape.shapeList gets no draw action. Underscores become
		// spaces, so a name such as Round_Rectangle becomes the tool name Round Rectangle that
		// revalidateRibonBar compares against.
		DrawAction dact = new DrawAction(Shape.shapeList[i].replace('_', ' '));

		draw.add(dact);

		AbstractButton btn = new NonFocusToggleButton();

		btn.setAction(dact);
		btn.setText(null);
		// Adding the button to the ButtonGroup makes the drawing tools mutually exclusive with
		// each other and with Select.
		bg.add(btn);
		drawBar.add(btn);
	}

	//---------------------------------------------------------------------
	file.setMnemonic('F');
	edit.setMnemonic('E');
	draw.setMnemonic('D');
	tools.setMnemonic('T');
	help.setMnemonic('H');

	//Compose File Menu----------------------------------------------------
	file.add(fileNew);
	file.add(fileOpen).setAccelerator(KeyStroke.getKeyStroke('O', InputEvent.CTRL_MASK));
	file.add(fileClose);
	file.add(fileCloseAll);
	file.addSeparator();
	file.add(fileSave).setAccelerator(KeyStroke.getKeyStroke('S', InputEvent.CTRL_MASK));
	file.add(fileSaveAs);
	file.add(fileSaveAll);
	file.addSeparator();
	file.add(filePgSetup);
	file.add(filePrint).setAccelerator(KeyStroke.getKeyStroke('P', InputEvent.CTRL_MASK));
	file.addSeparator();

	file.add(mru);

	file.addSeparator();
	file.add(fileExit);

	//Compose Edit Menu-----------------------------------------------------
	edit.add(editUndo);
	edit.add(editRedo);
	edit.addSeparator();
	edit.add(editCut).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_MASK));
	edit.add(editCopy).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK));
	edit.add(editPaste).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_MASK));
	edit.add(editDel).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
	edit.addSeparator();
	edit.add(editGrp);
	edit.add(editUngrp);
	edit.addSeparator();

	//Compose Transform & Alignment Menu inside Edit Menu----------------
	JMenu trans = new JMenu("Transform");
	JMenu align = new JMenu("Align");

	trans.setIcon(blank);
	align.setIcon(blank);
	trans.setMnemonic('T');
	align.setMnemonic('A');

	trans.add(editRotClk);
	trans.add(editRotAnt);
	trans.add(editIncSize);
	trans.add(editDecSize);
	align.add(editTopEdg);
	align.add(editBtmEdg);
	align.add(editVrtCtrs);
	align.add(editLeftEdg);
	align.add(editRightEdg);
	align.add(editHrzCtrs);

	edit.add(trans);
	edit.add(align);
	edit.addSeparator();
	edit.add(editMovUp).setAccelerator(KeyStroke.getKeyStroke('U', InputEvent.ALT_MASK));
	edit.add(editMovDwn).setAccelerator(KeyStroke.getKeyStroke('D', InputEvent.ALT_MASK));
	edit.add(editMovFrnt);
	edit.add(editMovBack);
	edit.addSeparator();
	edit.add(editSlctNxt).setAccelerator(KeyStroke.getKeyStroke('N', InputEvent.ALT_MASK));
	edit.add(editSlctPrev).setAccelerator(KeyStroke.getKeyStroke('P', InputEvent.ALT_MASK));
	edit.add(editSlctAll);

	//Compose Tools Menu---------------------------------------------------
	Action prefs = new DA_Action("Picture Attributes", 'P');
	Action presz = new DA_Action("Resize Picture", 'R');

	tools.add(prefs).setIcon(null);
	tools.add(presz).setIcon(null);
	tools.addSeparator();

	AbstractButton opts = tools.add("Options");

	opts.setMnemonic('O');

	opts.addActionListener(
	//anonymous
		new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				// The dialog is filled from the current settings every time before it is shown.
				optionsDlg.initSettings();
				optionsDlg.setVisible(true);
			}
		}
	);

	//Compose Window Menu--------------------------------------------------
	wnd.add(wndCascade);
	wnd.add(wndTileHor);
	wnd.add(wndTileVrt);
	wnd.add(wndMinAll);
	wnd.addSeparator();
	wnd.add(wndNext);
	wnd.add(wndPrev);
	wnd.addSeparator();

	//Compose Help Menu----------------------------------------------------
	JMenuItem
		helpcntnt = help.add("Contents");
	help.addSeparator();
	AbstractButton
		helpabt = help.add("About");

	helpcntnt.setMnemonic('C');
	helpabt.setMnemonic('A');

	helpcntnt.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
	helpcntnt.addActionListener(
		//Anonymous
		new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				hlpWnd.setVisible(true);
			}
		}
	);

	helpabt.addActionListener(
		//Anonymous
		new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				aboutDlg.setVisible(true);
			}
		}
	);

	//----------------------------------------------------------------------
	mbar.add(file);
	mbar.add(edit);
	mbar.add(draw);
	mbar.add(tools);
	mbar.add(wnd);
	mbar.add(help);

	// Shared through DrawArea.popup, and reused by applyplaf to refresh its look and feel.
	JPopupMenu popup = new JPopupMenu();

	//Accessible to DrawArea class
	DrawArea.popup = popup;

	popup.add(editCut);
	popup.add(editCopy);
	popup.add(editPaste);
	popup.add(editDel);
	popup.addSeparator();

	JMenu pTrans = new JMenu("Transform");
	JMenu pAlign = new JMenu("Align");

	pTrans.setIcon(blank);
	pAlign.setIcon(blank);
	pTrans.setMnemonic('T');
	pAlign.setMnemonic('A');

	pTrans.add(editRotClk);
	pTrans.add(editRotAnt);
	pTrans.add(editIncSize);
	pTrans.add(editDecSize);
	pAlign.add(editTopEdg);
	pAlign.add(editBtmEdg);
	pAlign.add(editVrtCtrs);
	pAlign.add(editLeftEdg);
	pAlign.add(editRightEdg);
	pAlign.add(editHrzCtrs);

	popup.add(pTrans);
	popup.add(pAlign);

	popup.addSeparator();
	popup.add(editGrp);
	popup.add(editUngrp);
	popup.addSeparator();
	popup.add(editMovUp);
	popup.add(editMovDwn);
	popup.add(editMovFrnt);
	popup.add(editMovBack);

	//Compose the tool bar--------------------------------------------------
	ftbar.addSeparator();
	add2bar(ftbar, fileNew);
	add2bar(ftbar, fileOpen);
	add2bar(ftbar, fileSave);
	add2bar(ftbar, filePrint);

	ftbar.addSeparator();
	add2bar(ftbar, editUndo);
	add2bar(ftbar, editRedo);

	{
		//Keep references to the undo and redo buttons
		int ubindx = ftbar.getComponentCount() - 2;

		// Right after the two add2bar calls, undo and redo are the last two components, at count-2
		// and count-1. This block must stay directly after those calls.
		undobtn = (AbstractButton)ftbar.getComponentAtIndex(ubindx);
		redobtn = (AbstractButton)ftbar.getComponentAtIndex(ubindx+1);
	}

	ftbar.addSeparator();
	add2bar(ftbar, editCut);
	add2bar(ftbar, editCopy);
	add2bar(ftbar, editPaste);
	add2bar(ftbar, editDel);

	ftbar.addSeparator();
	add2bar(ftbar, editGrp);
	add2bar(ftbar, editUngrp);

	ftbar.addSeparator();
	add2bar(ftbar, editRotAnt);
	add2bar(ftbar, editRotClk);
	add2bar(ftbar, editIncSize);
	add2bar(ftbar, editDecSize);

	ftbar.addSeparator();
	add2bar(ftbar, editTopEdg);
	add2bar(ftbar, editBtmEdg);
	add2bar(ftbar, editVrtCtrs);
	add2bar(ftbar, editLeftEdg);
	add2bar(ftbar, editRightEdg);
	add2bar(ftbar, editHrzCtrs);

	ftbar.addSeparator();
	add2bar(ftbar, editMovFrnt);
	add2bar(ftbar, editMovBack);

	ftbar.addSeparator();
	add2bar(ftbar, wndNext);
	add2bar(ftbar, wndPrev);

	//Compose the properties bar---------------------------------------------------------
	clrbtn.setToolTipText("The color of lines and edges");

	fcbtn1.setToolTipText("The fill color for solid fills or " +
						  "the starting color for gradients");

	fcbtn2.setToolTipText("The ending color for gradients");

	//Fill Bar---------------------------------------------------------------------
	fillBar.add(fcbtn1);
	fillBar.add(fcbtn2);

	JLabel fillLabel = new JLabel("Fill Style");

	//Accessibility
	fillLabel.setLabelFor(fillStyle);
	fillBar.add(Box.createHorizontalStrut(10));
	fillBar.add(fillLabel);
	fillBar.add(fillStyle);

	//Shapes bar---------------------------------------------------------------------
	nsides = new NumericField("nSides", "No. of Sides", 3, 255);
	round = new NumericField("roundAmount", "Roundness", 0, 255);
	sharp = new NumericField("sharpness", "Sharpness", 0, 100);

	starAuto.setText("Auto");
	starAuto.setToolTipText("Automatically adjust Sharpness");

	//Remove the horizontal margins of the starAuto button
	Insets starAutoIns = starAuto.getMargin();

	// Zero side margins keep the Auto toggle narrow beside the sharpness field.
	starAutoIns.left = 0;
	starAutoIns.right = 0;

	starAuto.setMargin(starAutoIns);

	sharp.add(starAuto);

	starAuto.addActionListener(
	//anonymous
		new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				NumericTextField ntf = nsides.getTextField();
				boolean selected;

				// While Auto is on, every change to the side count recomputes the sharpness. The
				// listener runs once immediately, and firing the sharpness field's action applies
				// the value. Manual editing of sharpness is disabled, and the choice is stored in
				// Settings.set.autoStar.
				if(selected = starAuto.isSelected()){
					ntf.addChangeListener(sharplistener);
					sharplistener.stateChanged(null);
					sharp.getTextField().fireActionPerformed();

				}else
					ntf.removeChangeListener(sharplistener);

				sharp.setEnabled(!selected);
				Settings.set.autoStar = selected;
			}

			private ChangeListener sharplistener = new ChangeListener(){
				public void stateChanged(ChangeEvent ce){
					// Sharpness is 60 plus the side count divided by 5 using integer division, so
					// 5 sides give 61 and 12 sides give 62.
					sharp.getTextField().setText("" + (60 + (Settings.set.nSides / 5)));
				}
			};

		}
	);

	//Scheme the fill style---------------------------------------------------------------------
	fillStyle.addActionListener(
		//Anonymous
		new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				//Look up the fill type constant in FilledElement
				//by the name of the selected item
				try{
					// The item text becomes the name of a static byte field, for example "Vertical
					// Gradient" becomes VERTICAL_GRADIENT, and getByte(null) reads its value. Any
					// lookup failure goes to unexpectedError.
					Settings.set.fillType = FilledElement.class.
					getDeclaredField(((String)fillStyle.getSelectedItem()).replace(' ', '_').toUpperCase()).
					getByte(null);

					if(da != null) da.settingsChanged();

				}catch(Exception ex){
					unexpectedError(ex);
				}
			}
		}
	);

	//Scheme the font bar---------------------------------------------------------------------
	fontName.addActionListener(
		//Anonymous
		new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				Settings st = Settings.set;

				// Only the family changes. The style and size are carried over from the current
				// font.
				st.fnt = new Font(
					(String)fontName.getSelectedItem(),
					st.fnt.getStyle(),
					st.fnt.getSize()
				);

				if(da != null) da.settingsChanged();
			}
		}
	);

	fontSize.addActionListener(
		//Anonymous
		new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				String cand = (String)fontSize.getSelectedItem();

				// A valid number becomes the new size through deriveFont. Anything else puts the
				// current size back, so typing "abc" while the size is 12 restores "12".
				if(isValidNum(cand))
					Settings.set.fnt = Settings.set.fnt.deriveFont(Float.parseFloat(cand));
				else//Retain the current font
					fontSize.setSelectedItem(Settings.set.fnt.getSize() + "");

				if(da != null) da.settingsChanged();
			}
		}
	);

	// Replays a click so that the Auto listener registered above attaches itself. This must come
	// after addActionListener.
	if(Settings.set.autoStar)
		starAuto.doClick(1);

	JLabel fontLabel = new JLabel("Font");
	JLabel fontSizeLabel = new JLabel("Size");

	//Accessibility
	fontLabel.setLabelFor(fontName);
	fontSizeLabel.setLabelFor(fontSize);

	fontSize.setEditable(true);

	LookAndFeel lf = UIManager.getLookAndFeel();

	if(null != lf && "Windows".equals(lf.getID())){
		//Remove the editor border under the Windows L&F
		fntsz.setBorder(null);
	}

	// fntsz replaces the editable combo's default editor. Under the Windows look and feel its
	// border is removed first.
	fontSize.setEditor(fntsz);

	Font gfnt = Settings.set.fnt;

	fontName.setSelectedItem(gfnt.getName());
	fontSize.setSelectedItem(gfnt.getSize() + "");
	bldbtn.setSelected(gfnt.isBold());
	itlbtn.setSelected(gfnt.isItalic());

	fontBar.add(Box.createHorizontalStrut(10));
	fontBar.add(fontLabel);
	fontBar.add(fontName);
	fontBar.add(Box.createHorizontalStrut(10));
	fontBar.add(fontSizeLabel);
	fontBar.add(fontSize);
	fontBar.add(Box.createHorizontalStrut(10));
	fontBar.add(bldbtn);
	fontBar.add(itlbtn);
	//------------------------------------------------------------------
	fillStyle.setSelectedIndex(Settings.set.fillType);

	// Preferred sizes cap the maximum sizes so that the BoxLayout ribbon does not stretch the
	// combo boxes.
	fillStyle.setMaximumSize(fillStyle.getPreferredSize());
	fontName.setMaximumSize(fontName.getPreferredSize());
	fontSize.setMaximumSize(fontSize.getPreferredSize());

	// Nothing is shown in the ribbon except the line colour until a tool or element is chosen,
	// which matches the Select button being pressed.
	fillBar.setVisible(false);
	fontBar.setVisible(false);
	nsides.setVisible(false);
	round.setVisible(false);
	sharp.setVisible(false);

	drawBar.setFloatable(false);
	ftbar.setFloatable(false);

	//Put those two bars inside one bar
	Container compBar = new Box(BoxLayout.Y_AXIS);

	// The ribbon lays out the line colour button, then the fill, font, side-count, roundness and
	// sharpness groups from left to right. Each group is shown or hidden independently.
	ribonBar.setLayout(new BoxLayout(ribonBar, BoxLayout.X_AXIS));
	ribonBar.add(clrbtn);

	ftbar.setAlignmentX(Component.LEFT_ALIGNMENT);
	ribonBar.setAlignmentX(Component.LEFT_ALIGNMENT);
	ribonBar.add(fillBar);
	ribonBar.add(fontBar);
	ribonBar.add(nsides);
	ribonBar.add(round);
	ribonBar.add(sharp);

	compBar.add(ftbar);
	compBar.add(ribonBar);

	//Compose the Main Window----------------------------------------------------
	frame.setIconImage(frame.getToolkit().getImage(cls.getResource("images/icon.gif")));
	frame.setJMenuBar(mbar);
	// Closing the window goes through doExit instead, which can refuse while an area will not
	// close.
	frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	frame.getContentPane().add(drawBar, "West");
	frame.getContentPane().add(compBar, "North");
	frame.getContentPane().add(desktop);
	frame.addWindowListener(
		//Anonymous
		new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				doExit();
			}
		}
	);

	// From here on, an exit by any route other than doExit still triggers an autosave.
	Runtime.getRuntime().addShutdownHook(exitHook);

	frame.pack();

	// The parameter args is not final, so init hands it to the anonymous Runnable. The files are
	// opened on the event thread after the current event work.
	SwingUtilities.invokeLater(
		//Anonymous
		(
		new Runnable(){
			public void run(){
				int len = args.length;

				// Each argument is opened as a file. With no arguments, one blank area is created.
				if(len != 0){
					for(int i = 0; i < len; ++i)
						open(args[i]);

				}else doNew();

			}

			String args[];

			Runnable init(String args[]){
				this.args = args;

				return this;
			}

		}).init(args)
	);

	frame.setVisible(true);

	// Autosave starts only for a positive setting. settingsChanged restarts it later when the
	// setting changes.
	if(Settings.set.autoSave > 0)
		savTimer.start();

	// The splash is dropped only after the main frame is visible, so there is no gap with no
	// window on screen.
	splash.dispose();
	splash = null;

	}catch(Exception e){
		// Ordinary exceptions get the generic message. Errors and other Throwables fall through to
		// the fatal branch below.
		unexpectedError(e);

	}catch (Throwable t) {
		showError("Fatal Error\n" + t.getMessage());
		t.printStackTrace();
	}
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so
	 * Shape.getClass needs no try block.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	//-----------------------------------------------------
	//Action that selects a drawing tool
	private static class DrawAction
	extends AbstractAction{
		/**
		 * The icon path puts the underscores back, so a tool named "Round Rectangle" loads
		 * images/Round_Rectangle.gif.
		 */
		DrawAction(String n){
			super(n, new ImageIcon(cls.getResource("images/" + n.replace(' ', '_') + ".gif")));

			putValue(SHORT_DESCRIPTION, n);
		}

		public void actionPerformed(ActionEvent e){
			String drawTool = (String)getValue(NAME);

			if(da != null){
				da.invalidateSelection();
				da.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			}

			Settings.set.drawTool = drawTool;

			revalidateRibonBar(drawTool);

			// When chosen from the Draw menu, the matching tool bar button is found by comparing
			// its tooltip with the tool name, and selected. The loop stops only on a match, so
			// every menu tool needs a button with that tooltip.
			if(e.getSource() instanceof JMenuItem){
				int i = 0;

				for( ; ; ++i){
					AbstractButton btn = (AbstractButton)drawBar.getComponentAtIndex(i);
					String txt = btn.getToolTipText();

					if(drawTool.equals(txt)
						){
							btn.setSelected(true);
							return;
						}
				}
			}
		}
	}
}
