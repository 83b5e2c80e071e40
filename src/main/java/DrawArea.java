/*
 * Implements one drawing window: a Swing component that keeps an ordered list of picture elements,
 * renders them into an off-screen image, and lets the mouse draw new shapes or select, move,
 * resize, rotate and edit existing ones. Editing commands record undoable edits in a per-window
 * UndoManager. The nested edit classes restore list positions by stored indices, so they depend on
 * the list being as it was when the edit was recorded. Most changes end with redraw, which
 * repaints the whole image from the list and marks the picture dirty. Pictures are saved to and
 * loaded from a deflated native format or CGM, copied to the system clipboard as serialized bytes,
 * and printed on a single page.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyVetoException;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * Implements Printable for one-page printing and ActionListener for the registered key stroke that
 * adds a point to the shape being drawn. It is Transferable and ClipboardOwner so that the
 * component itself can be placed on the system clipboard.
 */
class DrawArea extends JComponent implements Printable, ActionListener, Transferable, ClipboardOwner {
/**
 * Cursor shown over the rotation anchor; it is built once in the static initializer and shared by
 * every window.
 */
private static Cursor rotCursor; 
/**
 * Internal frame that holds this area inside a scroll pane; its title is also the base name of the
 * autosave file.
 */
final JInternalFrame frame;
/**
 * Menu entry for this window; choosing it restores the frame from an icon and selects it.
 */
final JMenuItem menu;
/**
 * Context menu shared by every window, shown at the last recorded mouse position.
 */
static JPopupMenu popup;
//for undo/redo operations
final UndoManager undoman = new UndoManager();
private File picturefile; //points to file associated with this picture if any
private static final Icon icon;
/**
 * Elements in painting order: index 0 is drawn first and so lies at the back, and the last element
 * is frontmost. Hit testing, stepping through elements and level changes all depend on this order.
 */
LinkedList shapes = new LinkedList();
/**
 * Holds two or more elements: checkMulSel turns a one-element set into a single selection, and
 * setSelection empties it on every call.
 */
private LinkedList mulSel = new LinkedList(); //contains the elements of a multiple selection
/**
 * During a multiple-selection drag, mulMovCache holds the live elements being moved and initMulMov
 * holds copies taken at mouse press, which become the undo state.
 */
private PictureElement[] mulMovCache, initMulMov;
/**
 * Both dialogs are static, so one instance of each serves every window.
 */
static final AttribsDialog atrbDlg;
static final ResizeDialog resizeDlg;
/**
 * img is the image every element is drawn into; gi draws on it and is replaced by initImage
 * whenever the size changes.
 */
private BufferedImage img; //for storing the image
private Graphics2D gi;
/**
 * selecting is set only while setSelection refreshes the ribbon bar or a text resize updates the
 * font size, so that settingsChanged returns early during those updates.
 */
private boolean dirty, selecting; //indicate if picture is dirty or non-dirty, whether a selection is being set up
/**
 * Drag state chosen on mouse press and set back to NONE on release; mouseDragged and mouseReleased
 * switch on it.
 */
private int mode;
private static final int NONE=0, MOVE=1, RESIZE=2, ROTATE=3, EDIT=4, SELECT=5, MULMOV=6; //what we are currently doing
/**
 * Shape being drawn; it is non-null from mouse press until addCurShape finishes it, and while it
 * is set, paint shows its preliminary drawing instead of any selection.
 */
private Shape curShape;
/**
 * initShape is a copy of the selection taken before an operation: it becomes the undo state and,
 * during a resize drag, the base that each step rescales from.
 */
private PictureElement selection, initShape; //keeps an eye to the shape selected
/**
 * Iterator over shapes used by the step and level commands; setSelection positions it so that
 * next() returns the selected element.
 */
private ListIterator selIdx; //keeps track of selected elements iteratively
/**
 * mouseX and mouseY hold the last pointer position. oldX and oldY hold the last point added by the
 * key action; Integer.MIN_VALUE means no point yet, and mouseReleased resets them to it.
 */
private int mouseX, mouseY, oldX=Integer.MIN_VALUE, oldY=Integer.MIN_VALUE;
/**
 * anchor is the edit handle index from getAnchor, -1 when there is none. curIdx is the selection's
 * index in shapes, -1 without a selection, and resize drags use it to replace the element in
 * place.
 */
private int imgHeight, imgWidth, anchor = -1, curIdx; //index of selection in shapes container
/**
 * Printer job shared by printing and page setup; pageForm starts as its default page and is
 * replaced by page setup.
 */
private PrinterJob printJob = PrinterJob.getPrinterJob();
// Printer parameters
private PageFormat pageForm = printJob.defaultPage();
/**
 * selRect is the selection's bounding box, or the rubber band while selecting. initRect is its
 * copy taken at mouse press, the fixed base for resize and rubber band drags.
 */
private Rectangle2D.Float selRect, initRect;
private Color bgclr;
/**
 * Extra angle in radians applied only on screen during a rotate drag; it is applied to the
 * selection on release and then reset to zero.
 */
private float angle; //angle of current rotation
/**
 * Serialized bytes of the last copy; it is non-null while this window owns the clipboard.
 */
private byte[] clipObject;
/**
 * Custom clipboard flavour; paste accepts only content that offers it.
 */
private DataFlavor flavor = new DataFlavor("image/x-didraw", "DiDraw Picture");
/**
 * Working data filled by calcBounds for the alignment commands: bounds[i] is the box of elems[i],
 * orgs[i] is a copy of elems[i] taken before moving, and alignRect is grown to the union of all
 * boxes.
 */
private Rectangle2D.Float alignRect, bounds[];
private PictureElement[] elems, orgs;


static {
	// Picks a rotation cursor image matching the best size the platform offers for a 20 by 20
	// request, with its hotspot at the centre.
	Toolkit toolkit = Toolkit.getDefaultToolkit();
	Dimension bestsize = toolkit.getBestCursorSize(20, 20);
	int val;
	// Platforms whose best size is under 18 pixels in either dimension get the hand cursor
	// instead. Widths of 18 to 21 pick the 20-pixel image, 22 to 25 the 24, 26 to 29 the 28, and
	// 30 or wider keeps 32; for example a best size of 32 by 32 loads images/cursor32.gif with its
	// hotspot at (16,16).
	if(bestsize.width >= 18 && bestsize.height >= 18) { //Cursors enabled
		val = 32;
		if(18 <= bestsize.width && bestsize.width < 22) val = 20;
		else if(22 <= bestsize.width && bestsize.width < 26) val = 24;
		else if(26 <= bestsize.width && bestsize.width < 30) val = 28;
		java.net.URL url = DrawArea.class.getResource("images/cursor"+val+".gif");
		rotCursor = toolkit.createCustomCursor(toolkit.createImage(url), new Point(bestsize.width/2, bestsize.height/2), "Rotation Cursor");
	} else rotCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR); //cursors disabled
	
	//Setup miscellaneous objects
	icon = new ImageIcon(DrawArea.class.getResource("images/icon.gif"));
	//initialize dialogs
	atrbDlg = new AttribsDialog(DiDrawEditor.frame);
	// The dialogs are owned by the editor's main frame and are re-initialised from whichever
	// window shows them.
	resizeDlg = new ResizeDialog(DiDrawEditor.frame);
}

/** Called when ready to close picture.
 @return whether closing is complete, showing that frame can be disposed.
 */
boolean doClose() {
 	// Returns without closing if the user cancels the save prompt or saving fails. Otherwise the
 	// autosave file named after the frame title is deleted so that it does not outlive the
 	// picture.
 	if(!shouldClose()) return false;
	//Close picture, dispose of frame etc
	File sav = new File(frame.getTitle()+".sav");
	if(sav.exists()) sav.delete();
	frame.setVisible(false);
	// The window is removed from the editor's list before its frame is disposed.
	DiDrawEditor.removeDA(this);
	frame.dispose();
	return true;
}

/** Called if we're not certain if user wants to close this DrawArea.
 @return confirmation for closing this DrawArea.
 */
boolean shouldClose() {
	// Only a dirty picture prompts. Yes closes only if the save succeeds, which may go through
	// Save As; Cancel or dismissing the dialog keeps the window open; No discards the changes.
	if(dirty) //prompt for saving
		switch(DiDrawEditor.showDialog("Save changes to "+frame.getTitle()+"?", "Save changes",
			JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION)) {
			case JOptionPane.YES_OPTION: //Save
				return doSave();
			case JOptionPane.CANCEL_OPTION:
			case JOptionPane.CLOSED_OPTION:
				return false;
			default: //NO_OPTION nothing to do
		}
	return true;
}
	
/** Called to display Attributes dialog to allow canvas size
 * and background to be changed.
 */
	void doPicture_Attributes() {
		// The dialog is shared, so it is loaded with this window's values before each showing.
		atrbDlg.initSettings(this);
		//show dialog
		atrbDlg.setVisible(true);
	}
	
	/** Called to display Scale Picture dialog to allow
	 * the canvas size to be resized. Selection is resized also.
	 */
	void doResize_Picture() {
		resizeDlg.initSettings(this);
		resizeDlg.setVisible(true);
	}
	
	/**
	 * Every change made through here is reported to the editor so that it can refresh its save
	 * state.
	 */
	private void setDirty(boolean sav) {
		dirty = sav;
		DiDrawEditor.saveStateChanged();
	}
	
	/**
	 * The clipboard calls this when other content replaces this copy: the copied bytes are dropped,
	 * and paste stays enabled for every window only if the new content is another window's copy,
	 * since canPaste lives in the shared settings.
	 */
	public void lostOwnership(Clipboard clip, Transferable tr) {
		clipObject = null;
		Settings.set.canPaste = clip.isDataFlavorAvailable(flavor);
		DiDrawEditor.clipStateChanged();
	}

	/*----------Methods implementing Transferable interface------------*/
	
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] {flavor};
	}
	
	public boolean isDataFlavorSupported(DataFlavor fl) {
		return flavor.equals(fl);
	}
	
	/**
	 * Each call returns a new stream over the same bytes, so one copy can be pasted many times.
	 */
	public Object getTransferData(DataFlavor fl)
		throws UnsupportedFlavorException, IOException {
			if(!isDataFlavorSupported(fl)) throw new UnsupportedFlavorException(fl);
			if(clipObject==null) throw new IOException(); //paranoid
			return new ByteArrayInputStream(clipObject);
	}
	
	
	/*------Methods implementing ActionListener interface-------
	 */
		 
	public void actionPerformed(ActionEvent evt) {
		// Runs on the key bound in updateKey. While a shape that accepts more points is being
		// drawn, the current mouse position is added as a point. Pressing the key again without
		// moving the mouse adds nothing, because oldX and oldY remember the last added point.
		if(curShape!=null && curShape.canAdd()) {
			if(oldX!=Integer.MIN_VALUE && oldX==mouseX && oldY==mouseY) return;
			curShape.addPoint(oldX=mouseX, oldY=mouseY);
		}
	}

	/**
	 * True when the point lies exactly on an edge of the rectangle after its corners are truncated
	 * to integers. For a rectangle at (10.7, 5) of size 20 by 10, x1 is 10 and x2 is 30, so (10,
	 * 8) and (30, 15) are on the boundary but (11, 8) is not.
	 */
	private static boolean isBoundary(Rectangle2D.Float rect, int x, int y) {
		int x1 = (int) rect.x;
		int y1 = (int) rect.y;
		int x2 = (int) (rect.x+rect.width);
		int y2 = (int) (rect.y+rect.height);
		return ((x==x1 || x==x2) && (y1<=y && y<=y2)) || ((y==y1 || y==y2) && (x1<=x && x<=x2));
	}

	/**
	 * Walks the list from its end, so the frontmost element under the point wins; the test uses
	 * the stored mouseX and mouseY, which is what both callers pass in.
	 */
	private PictureElement getClickedElem(int x, int y) {
		PictureElement pel;
		for(ListIterator it = shapes.listIterator(shapes.size()); it.hasPrevious();) 
			if((pel=(PictureElement) it.previous()).inside(mouseX, mouseY)) return pel;
		return null;
	}

	/**
	 * Recomputes selRect for a resize drag so that it stays centred on initRect's centre and keeps
	 * initRect's aspect ratio.
	 */
	private void resizeSelRect(int x, int y) {
		//find centre of initRect
		float xc = initRect.x + initRect.width/2;
		float yc = initRect.y + initRect.height/2;
		// Dragging inside the current box shrinks it: each half extent becomes the pointer's
		// distance from the centre. For initRect 100 by 50 centred at (50, 25) with the pointer at
		// (70, 35), the box becomes 40 by 20.
		if(selRect.contains(x, y)) { //drag inside, so base xc and yc on mouse
			selRect.width = Math.abs(xc-x) * 2;
			selRect.height = Math.abs(yc-y) * 2;
		} else {
			// Outside the box, it is first grown to include the pointer and then made symmetric
			// about the centre, using whichever side is farther from it.
			selRect.add(x, y);
			float x1 = selRect.x;
			float y1 = selRect.y;
			float x2 = x1 + selRect.width;
			float y2 = y1 + selRect.height;
			selRect.width = 2 * Math.max(Math.abs(x2-xc), Math.abs(xc - x1));
			selRect.height = 2 * Math.max(Math.abs(y2 - yc), Math.abs(yc - y1));
		}
		//maintain aspect ratio first
		float ratio = Math.max(selRect.width/initRect.width, selRect.height/initRect.height);
		selRect.width = ratio * initRect.width;
		selRect.height = ratio * initRect.height;
		//maintain centre of forming rectangle
		selRect.x = xc - selRect.width/2;
		selRect.y = yc - selRect.height/2;
	}
	
	File getFile() {
		return picturefile;
	} 
	
	/**
	 * The autosave file is named after the old title, so it must be deleted before the title
	 * changes to the new absolute path. The path is also added to the recent-files list.
	 */
	void setFile(File file) {
		File autoSave = new File(frame.getTitle()+".sav");
		//delete autosave file if present
		if(autoSave.exists()) autoSave.delete();
		picturefile = file;
		String pt = file.getAbsolutePath();
		frame.setTitle(pt);
		menu.setText(pt);
		DiDrawEditor.mru.addMRU(pt);
		DiDrawEditor.mru.syncMRU();
	}
	
	/**
	 * Without an associated file this goes to Save As. With backups enabled, an existing file is
	 * first renamed to its name plus .bak, replacing any older backup. The extension alone picks
	 * the format: a name ending in .cgm, in any case, uses the CGM exporter, and any other name
	 * uses the native format.
	 */
	boolean doSave() {
		if(picturefile!=null) {
			if(Settings.set.saveBak && picturefile.exists()) { //file already exists, so duplicate it as backup first
				File backupFile = new File(picturefile.getPath()+".bak");
				if(backupFile.exists()) backupFile.delete();
				picturefile.renameTo(backupFile);
			}
			try {
				// Each save method closes this stream, whether the write succeeds or fails.
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(picturefile));
				return picturefile.getName().toLowerCase().endsWith(".cgm") ? 
							 saveCGMPicture(out) : savePicture(out);
			} catch(FileNotFoundException fnfe) {
				DiDrawEditor.showError("The file could not be opened");
				return false;
			}
		} else return doSave_As();
	}
	
	/**
	 * Preselects the file filter from the title's extension and suggests the current file, or the
	 * title when there is none. The loop reopens the dialog when the user declines to overwrite.
	 * It returns false when the chooser is cancelled or Cancel is chosen on the overwrite prompt.
	 */
	boolean doSave_As() {
		JFileChooser chooser = DiDrawEditor.fileDlg;
		chooser.setFileFilter(frame.getTitle().toLowerCase().endsWith(".cgm") ? 
			DecentFileChooser.cgm : DecentFileChooser.di);
		//reset name in save dialog
		File sugFile = picturefile != null ? picturefile: new File(frame.getTitle());
		chooser.setSelectedFile(sugFile);
		//search until /cancel button clicked or legitimate file chosen
		while(chooser.showSaveDialog(DiDrawEditor.frame) == JFileChooser.APPROVE_OPTION) {
			File f = chooser.getSelectedFile();
			// An ExtFilter may change the chosen name, so the overwrite check runs on the final
			// name.
			if(chooser.getFileFilter() instanceof ExtFilter)
				f = ((ExtFilter)chooser.getFileFilter()).getFilteredFile(f);//add .di as appropriate
			//now give warning about overwriting an existing file
			if(f.exists()) //give warning
				switch(DiDrawEditor.showDialog("Overwrite existing file?", "Warning",
					JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION)) {
					case JOptionPane.YES_OPTION: //proceed
						break;
					case JOptionPane.CANCEL_OPTION:
						return false;
					default:
						continue;
				}
			//store file reference
			setFile(f); //causes autosave to be deleted
			// setFile has just set picturefile, so doSave writes directly instead of coming back
			// to Save As.
			return doSave();
		}
		return false;
	}
	
	/** Determines whether we should really save this file
	 @return whether we should or not, i.e. whether dirty bit
	 is set or we haven't associated a file describing this
	 picture yet.
	 */
	boolean shouldSave() {
		return dirty || picturefile == null;
	}
	
	/**
	 * Writes the native format to the title plus .sav only when there are unsaved changes.
	 * savePicture clears the dirty flag on success, so it is set again: the picture itself is
	 * still unsaved.
	 */
	void autoSave() throws IOException { //autosave
		if(!dirty) return;
		savePicture(new BufferedOutputStream(new FileOutputStream(frame.getTitle()+".sav")));
		setDirty(true);
	}
	
	private void doPopup() {
		popup.show(this, mouseX, mouseY);
	}

	/**Draws a selection rectangle along with a rotation anchor*/
	private void drawSelRect(Graphics2D g2) {
		// The anchor is a 6-pixel circle centred 20 pixels right of the middle of the box's right
		// edge, joined to the box by a line; isRotAnchor tests the same centre.
		g2.draw(selRect);
		//now draw rotation anchor
		int xpt = (int) (selRect.x + selRect.width);
		int ypt = (int) (selRect.y + selRect.height/2);
		//line linking rotation anchor
		g2.drawLine(xpt, ypt, xpt+20, ypt);
		g2.drawOval(xpt+17, ypt-3, 6, 6);
	}
	
	/** Used to draw MultiSelection bounding boxes. While moving a
	 * MultiSelection, the outlines of the moved elements are drawn too.
	 @param g2 specifies the graphics to draw to.
	 */
	private void drawMulSel(Graphics2D g2) {
		// In MULMOV the boxes and outlines follow the moving elements in mulMovCache; otherwise
		// only the bounding boxes of mulSel are drawn, which draws nothing when it is empty.
		g2.setColor(Settings.set.selColor);
		if(mode == MULMOV) { //mulMovCache being used
			for(int i = 0; i < mulMovCache.length; i++) {
				g2.draw(mulMovCache[i].getBounds());
				mulMovCache[i].drawOutline(g2);
			}
		} else for(Iterator it = mulSel.iterator(); it.hasNext();)
			g2.draw(((PictureElement) it.next()).getBounds());
	}

	/**Used to determine whether mouse is in a rotation anchor
	 * @return whether mouse is in a rotation anchor
	 */
	private boolean isRotAnchor(int x, int y) {
		// Hit test for the anchor drawn by drawSelRect: true within 3 pixels of its centre, a
		// squared distance of at most 9. For a box whose right edge is at x=100 and whose vertical
		// middle is 50, the point (121, 52) gives 1+4=5 and hits.
		int xpt = x-20-(int) (selRect.x + selRect.width);
		int ypt = y-(int) (selRect.y + selRect.height/2);
		return (xpt*xpt)+(ypt*ypt) <= 9;
	}
	
	/**
	 * finalInit may throw DialogCancelled, in which case nothing is added. The shape is drawn
	 * straight into the image instead of through redraw, so the other elements are not repainted.
	 * The finally block clears curShape on both paths, so the next press starts a new shape.
	 */
	private void addCurShape() { //used to finish the current shape
		try {
			curShape.finalInit();
			curShape.doCalcs(); //do any calculations before drawing
			curShape.draw(gi); //show shape on canvas
			// This must come before the edit is created, because ShapeEdit records the shape's
			// index in shapes.
			shapes.add(curShape); //add shape to image list
			undoman.addEdit(new ShapeEdit(this, null, curShape, "Draw"));
			DiDrawEditor.revalidateUndoRedo();
			setDirty(true);
		} catch(Text.DialogCancelled dc) { //finalInit error
			return;
		} finally { 
			curShape = null;
		}
	}

	//Methods called depending on events this class receives
	
	/** Clears the current selection. */
	void invalidateSelection() {
		setSelection(null); //sets off corresponding operations for empty selection
	}
	
	/**
	 * Drops any earlier binding and binds the key from the settings, so that pressing it anywhere
	 * in the focused window calls actionPerformed.
	 */
	void updateKey() {
		resetKeyboardActions();
		registerKeyboardAction(this, Settings.set.imdKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	//Constructors
	
	/**creates a DrawArea object with the specified name*/
	DrawArea(String name) {
		//retrieve image dimensions and background colour from Settings object
		imgHeight = Settings.set.imgHeight;
		imgWidth = Settings.set.imgWidth;
		bgclr = Settings.set.bgclr;
		//setup properties of underlying component
		setBackground(bgclr);
		// initImage uses imgWidth, imgHeight and bgclr, so they must be set first; it also clears
		// the dirty flag.
		initImage();
		// One handler receives both button and motion events, so press, drag and release share its
		// popup flag and the area's mode.
		MouseHandler mhl = new MouseHandler(this);
		addMouseListener(mhl);
		addMouseMotionListener(mhl);
		//register keystrokes
		updateKey();
		//setup the undo manager
		undoman.setLimit(Settings.set.undoLimit);
		//initialize the frame to hold this DrawArea object
		frame = new JInternalFrame(name, true, true, true, true); //allow it to be iconified etc
		// The area sits in a plain panel inside the scroll pane; since initImage sets the
		// preferred size, the scroll pane can scroll a picture larger than the frame.
		Container cont = new JPanel();
		cont.add(this);
		frame.getContentPane().add(new JScrollPane(cont));
		frame.pack();
		// Closing is left to FrameHandler, which calls doClose, so the user can be asked to save
		// first.
		frame.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
		frame.addInternalFrameListener(new FrameHandler(this));
		//set the frame icon
		frame.setFrameIcon(icon);
		//make it visible
		frame.setVisible(true);
		//and its associated menu item
		menu = new JMenuItem(name, DiDrawEditor.blank);
		// Choosing the window's menu item restores it from an icon and brings it to the front.
		menu.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent ae1) {
					//make it visible
					try {
						frame.setIcon(false);
						frame.setSelected(true); 
					} catch(PropertyVetoException pve) {
						DiDrawEditor.unexpectedError(pve); //paranoid
					}
				}
		});
	}

	/**Paints without clearing the background first*/
	public void update(Graphics g) {
		paint(g);
	}
	
	/**
	 * Applies the current settings to the selection and records an undoable edit. It returns at
	 * once while selecting is set.
	 */
	void settingsChanged() {
		if(selecting) return;
		if(selection!=null) { //just a single shape to be incorporated into the undo buffer
			initShape = selection.duplicate();
			//all we do is to apply settings for selection as current ones.
			selection.settingsChanged();
			selRect = selection.getBounds();
			undoman.addEdit(new ShapeEdit(this, initShape, selection, "Edit"));
			DiDrawEditor.revalidateUndoRedo();
			redraw();
		} else if(!mulSel.isEmpty()) { //multiple selection and so a composite edit
			// For a multiple selection, newResults gets copies taken before the change and old
			// holds the live elements. Elements that are Shapes only take the settings' colour;
			// other elements apply all settings.
			PictureElement[] old = new PictureElement[mulSel.size()], newResults = new PictureElement[mulSel.size()];
			//first save the initial contents
			mulSel.toArray(old);
			//clone the array
			for(int i=0; i<newResults.length; i++) {
				newResults[i] = old[i].duplicate();//have our own collection of duplicates
				if(old[i] instanceof Shape) ((Shape)old[i]).clr = Settings.set.clr;
				else old[i].settingsChanged();
			}
			//add it to the undo buffer
			undoman.addEdit(new MulShapeEdit(this, newResults, old, "Edit"));
			DiDrawEditor.revalidateUndoRedo();
			redraw();
		}
	}
	
	/** Changes the Attributes of the underlying canvas.
	 * @param wid specifies picture width.
	 * @param hyt specifies picture height.
	 * @param bgc specifies background colour.
	 */
	void changeAttribs(int wid, int hyt, Color bgc) {
		// The edit captures the old size and colour before changeAttribsImpl overwrites them.
		undoman.addEdit(new ChangeAttribsEdit(this, imgWidth, imgHeight, bgclr, wid, hyt, bgc));
		//now make the change
		changeAttribsImpl(wid, hyt, bgc);
		DiDrawEditor.revalidateUndoRedo();
	}
	
	/** Called from change Attribs to perform the actual operation.
	 * and also from ChangeAttribsEdit for undo/redo.
	 * @param wid specifies picture width.
	 * @param hyt specifies picture height.
	 * @param bgc specifies background colour.
	 */
	final void changeAttribsImpl(int wid, int hyt, Color bgc) {
		// Shared by the command and by ChangeAttribsEdit undo and redo. Recreating the image
		// discards its pixels, and redraw paints them again from shapes; initImage clears the
		// dirty flag and redraw sets it again, so the picture ends up dirty.
		imgHeight = hyt;
		imgWidth = wid;
		bgclr = bgc;
		setBackground(bgc);
		initImage(); //recreates the image buffer
		redraw();
	}
		
	/**paints the BufferedImage associated with this object*/
	public void paint (Graphics g) {
		// The image is copied first, then one overlay is drawn: the shape being drawn, else the
		// single selection, else the rubber band while selecting, else the boxes of the multiple
		// selection.
		g.drawImage(img, 0, 0, bgclr, null);
		if(curShape != null) curShape.prelimDraw((Graphics2D) g);
		else if(selection != null) {
			g.setColor(Settings.set.selColor);
			Graphics2D g2 = (Graphics2D) g;
			float cx = (float) selRect.getCenterX(), cy = (float) selRect.getCenterY();
			// The box and outline are drawn rotated by the live drag angle about the box centre,
			// and the rotation is reversed afterwards so that later drawing on this Graphics is
			// unaffected.
			g2.rotate(angle, cx, cy);
			drawSelRect(g2);
			// The outline is drawn only during a drag, while the image still holds the element as
			// it was before the drag began.
			if(mode!=NONE) selection.drawOutline(g2);
			selection.select(g2);
			g2.rotate(-angle, cx, cy);
		}
		else if(mode==SELECT) {
			g.setColor(Settings.set.selColor);
			((Graphics2D)g).draw(selRect);
		}
		else drawMulSel((Graphics2D)g);
	}
	
	/**
	 *Method used to save the current image to disc
	 @param out The(BufferedOutputStream) used to write to disk
	 @return whether saving succeeded or not
	 */
	boolean savePicture(BufferedOutputStream out) {
		// Native format: a raw deflate stream (nowrap) holding a format byte, width and height as
		// shorts, the background as three RGB bytes, the element count as an int, then each
		// element. The elements are written inside a writer context opened by Shape.initWrite and
		// released by Shape.delRW. loadDiFS reads the fields in the same order.
		try {
		DataOutputStream dout = new DataOutputStream(new java.util.zip.DeflaterOutputStream(out,
				new Deflater(Deflater.BEST_COMPRESSION, true)));
		dout.writeByte(16); //write Format ID
		// Width and height are stored as 16-bit values, so they must fit in a short.
		dout.writeShort(img.getWidth());
		dout.writeShort(img.getHeight());
		dout.writeByte(bgclr.getRed());
		dout.writeByte(bgclr.getGreen());
		dout.writeByte(bgclr.getBlue()); //end header
		dout.writeInt(shapes.size());
		Shape.initWrite(Collections.unmodifiableCollection(shapes), dout); //writer context
		for(Iterator it=shapes.iterator(); it.hasNext(); ) 
			((PictureElement) it.next()).write(dout);
		Shape.delRW();
		// Closing finishes the deflate stream; the dirty flag is cleared only after everything has
		// been written.
		dout.close(); //and immediately closes underlying stream
		setDirty(false);
		} catch(IOException ioe) {
			// The writer context and the file are released on failure too.
			Shape.delRW();
			try { out.close(); } catch(IOException e) { }
			DiDrawEditor.showError("An I/O error has occurred");
			return false;
		}
		return true;
	}

	/** Used to save current picture in CGM format.
	 @see doSave.
	 */
	boolean saveCGMPicture(BufferedOutputStream out) {
		try {
			// The exporter gets the file name and the canvas size narrowed to short, then writes
			// the element list.
			FilterOutputStream dout = new DataOutputStream(out);
			new CGMExporter(dout, picturefile.getName(), (short) imgWidth, (short) imgHeight).export(shapes);
			dout.close(); //will close underlying stream
			setDirty(false);
			return true;
		} catch(IOException ioe) {
			try { out.close(); } catch(IOException e) { }
			DiDrawEditor.showError("An I/O error has occurred");
			return false;
		}
	}
	
	/** For loading CGM pictures.
	 @return whether loading/not loading successful.
	 */
	private boolean loadCGM(BufferedInputStream bin) throws IOException, BadFormat {
		// The stream is marked so that, if the data is not valid CGM, it can be rewound and false
		// returned. The mark lasts for 1024 bytes; if the importer has read further, reset throws
		// and the BadFormat is passed on instead. The background colour is left unchanged for CGM.
		try {
			bin.mark(1024);
			CGMImporter imp = new CGMImporter(bin);
			imp.read();
			imgWidth = imp.getWidth();
			imgHeight = imp.getHeight();
			shapes.addAll(imp.getShapes());
			//Now re-set up picture
			initImage();
			redraw();
			setDirty(false);
			return true;
		} catch(BadFormat bf) {
			bf.printStackTrace();
			//if we have encountered an error, we can reset input stream
			try {
				bin.reset();
				return false;
			} catch(IOException ioe) {
				throw bf;
			}
		}
	}
	
	/** Loads a picture in the native DiDraw format.
	 @return whether loading successful or not.
	 */
	boolean loadDiFS(BufferedInputStream bin) throws IOException, BadFormat {
		// Tries the native format on the marked stream. A ZipException from inflating or a
		// BadFormat rewinds to the mark and returns false, so loadPicture can try CGM next; if
		// rewinding fails, the exception that caused it is rethrown.
		try {
			bin.mark(1024);
			DataInputStream din = new DataInputStream(new java.util.zip.InflaterInputStream(bin, 
						 new Inflater(true)));
			// The first byte must equal the format byte savePicture writes; anything else is
			// rejected before any field changes.
			if(din.read() != 16) throw new BadFormat();
			imgWidth = din.readShort();
			imgHeight = din.readShort();
			// Java evaluates arguments left to right, so the three reads take red, green and blue
			// in the order they were written.
			bgclr = new Color(din.read(), din.read(), din.read());
			setBackground(bgclr);
			// The image is rebuilt at the loaded size before elements are read, so redraw can
			// paint them at the right size.
			initImage();
			//read shapes
			int s = din.readInt();
			Shape.initRead(din);
			for(int i = 0; i < s; i++) shapes.add(Shape.readPicElem(din));
			Shape.delRW();
			redraw();
			setDirty(false);
			return true;
		} catch(ZipException ze) { //invalid format
			//reset bin if possible
			try {
				bin.reset();
				return false;
			} catch(IOException ioe) {
				throw ze;
			}
		} catch(BadFormat bf) {
			try {
				bin.reset();
				return false;
			} catch(IOException ioe) {
				throw bf; 
			}
		}
	}
	
	/**
	 *Method used to retrieve previously saved image from disc
	 @param bin Points to the input stream to read from.
	 */
	void loadPicture(BufferedInputStream bin) {
		// Tries the native format, then CGM, on the same stream; each rewinds it on failure. A
		// normal return means a picture was loaded. On any failure an error is shown and the
		// window is closed without a save prompt, because dirty is cleared directly.
		try {
			if(loadDiFS(bin)) return;
			else if(loadCGM(bin)) return;
			else throw new BadFormat();
		} catch(BadFormat | EOFException bf) {
			//failed to load, say so
			DiDrawEditor.showError("Invalid file format");
		} catch(IOException ioe) {
			DiDrawEditor.showError("An I/O error has occurred");
		}
		dirty = false; //nothing to save, so close without prompting
		doClose();
	}

	void doPrint() {
		// The job is named after the file, or after the title for an unsaved picture, and prints
		// this area with the format chosen in page setup; nothing prints if the print dialog is
		// cancelled.
		printJob.setJobName(picturefile!=null?picturefile.getName(): frame.getTitle());
    		printJob.setPrintable(this, pageForm);
    		if(printJob.printDialog()) {
    			try {
    				printJob.print();
    			} catch(PrinterException pe) {
    				DiDrawEditor.showError("Printer error "+pe.getMessage());
    			}
    		}
	}
	
	void doPage_Setup() {
		PageFormat pf = printJob.pageDialog(pageForm);
		//if user selects ok on printer dialog change pageForm
		if(pf != null) pageForm = pf;
	}
	
	
	boolean isSingleSel() {
		return selection!=null;
	}
	
	boolean isMulSel() {
		return !mulSel.isEmpty();
	}
	
	boolean isSelection() {
		return isSingleSel() || isMulSel();
	}
	
	boolean isGroupSel() {
	 	return selection instanceof Group;
	}
	
	/**
	 * Paste availability is shared by every window, since it lives in the settings.
	 */
	static boolean canPaste() {
		return Settings.set.canPaste;
	}
	
	boolean canUndo() {
		return undoman.canUndo();
	}
	
	boolean canRedo() {
		return undoman.canRedo();
	}
	
	/**
	 * After the edit restores the list, the image is redrawn from it and the undo/redo menu states
	 * are refreshed; redraw also marks the picture dirty.
	 */
	void doUndo() {
		undoman.undo();
		DiDrawEditor.revalidateUndoRedo();
		redraw();
	}
	
	void doRedo() {
		undoman.redo();
		DiDrawEditor.revalidateUndoRedo();
		redraw();
	}
	
	void doCut() {
		// Copying comes first because doDelete clears the selection that doCopy reads.
		doCopy();
		doDelete();
	}
	
	void doCopy() {
		// Serializes the single selection, or the multiple selection when there is none, as a
		// short count followed by each element inside a writer context. It then offers this area
		// as both the clipboard content and its owner, so lostOwnership runs when another copy
		// replaces it.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(bout);
		Collection conts = selection == null ? mulSel : Collections.singletonList(selection);
		try {
			dout.writeShort(conts.size()); //number of shapes
			Shape.initWrite(conts, dout); //write context
			for(Iterator it=conts.iterator();it.hasNext();) ((PictureElement) it.next()).write(dout);
			Shape.delRW();//free resources
			dout.close();
			//save in appropriate form
			clipObject = bout.toByteArray();
			//place object in clipboard
			getToolkit().getSystemClipboard().setContents(this, this);
			Settings.set.canPaste = true;
			DiDrawEditor.clipStateChanged();
		} catch(IOException ioe) {
			DiDrawEditor.unexpectedError(ioe); //shouldn't happen
		}
	}
	
	//Pasted elements become the new multiple selection
	void doPaste() {
		// Pasted elements are moved so that the centre of their combined bounding box lands on the
		// canvas centre. On a 400 by 300 canvas, elements bounded by (0,0) to (100,50) move by
		// (150,125).
		Transferable t = getToolkit().getSystemClipboard().getContents(this);
		if(t!=null && t.isDataFlavorSupported(flavor)) {
			if(!"Select".equals(Settings.set.drawTool)) DiDrawEditor.enterSelectionMode();
			try {
				InputStream in = (InputStream) t.getTransferData(flavor);
				DataInputStream din = new DataInputStream(in);
				short len = din.readShort();
				Shape.initRead(din);
				PictureElement[] pes = new PictureElement[len];
				pes[0] = Shape.readPicElem(din);
				Rectangle2D.Float bounds = pes[0].getBounds();
				for(int j=1; j<len; j++) {
					pes[j] = Shape.readPicElem(din);
					bounds.add(pes[j].getBounds());
				}
				//now relocate shapes
				int xdist = (int) (imgWidth/2 - bounds.getCenterX());
				int ydist = (int) (imgHeight/2 - bounds.getCenterY());
				for(int j=0; j<len; j++) pes[j].move(xdist, ydist);
				// The pasted elements are appended to shapes, the front of the picture;
				// MulPasteEdit copies them, and its undo removes that many elements from the end.
				List l = Arrays.asList(pes);
				shapes.addAll(l);
				//add a clear selection and paste undo entry
				MulPasteEdit mulp = new MulPasteEdit(this, l);
				//clear any existing selection not part of the paste
				setSelection(null);
				addMultiSel(l);
				undoman.addEdit(mulp);
				DiDrawEditor.revalidateUndoRedo();
				Shape.delRW();//free resources
				redraw();
			} catch(Exception io) {
				DiDrawEditor.showError("The clipboard contents could not be pasted");
			}
		}
	}

	void doRotate_Clockwise() {
		// Requires a single selection. Rotates it by π/6 (30 degrees) after taking a copy as the
		// undo state; selRect is refreshed because rotation changes the bounding box.
		initShape = selection.duplicate();
		//apply rotation
		selection.rotate((float) Math.PI/6);
		selRect = selection.getBounds(); //update selRect
		undoman.addEdit(new ShapeEdit(this, initShape, selection, "Rotate"));
		DiDrawEditor.revalidateUndoRedo();
		redraw();
	}
	
	void doRotate_Anticlockwise() {
		initShape = selection.duplicate();
		// Same as clockwise rotation, with −π/6.
		selection.rotate(-(float) Math.PI/6);
		selRect = selection.getBounds();
		undoman.addEdit(new ShapeEdit(this, initShape, selection, "Rotate"));
		DiDrawEditor.revalidateUndoRedo();
		redraw();
	}
	
	void doIncrease_Size() {
		initShape = selection.duplicate();
		// Scales by 1.25. Undo restores the copy rather than dividing, so undo returns exactly to
		// the earlier shape, while a grow followed by a shrink gives 1.25 × 0.75 = 0.9375 of the
		// start size.
		selection.resize(1.25f);
		selRect = selection.getBounds();
		undoman.addEdit(new ShapeEdit(this, initShape, selection, "Resize"));
		DiDrawEditor.revalidateUndoRedo();
		redraw();
	}
	
	void doDecrease_Size() {
		initShape = selection.duplicate();
		// Scales by 0.75, recording the same kind of Resize edit.
		selection.resize(.75f);
		selRect = selection.getBounds();
		undoman.addEdit(new ShapeEdit(this, initShape, selection, "Resize"));
		DiDrawEditor.revalidateUndoRedo();
		redraw();
	}

	/**
	 * Makes shape the only selection, or clears it for null, and empties the multiple selection on
	 * every call. selIdx is positioned so that next() returns the selected element, which the step
	 * and level commands rely on. selecting is held only while the ribbon bar is refreshed.
	 */
	void setSelection(PictureElement shape) {
		mulSel.clear();
		selection = shape;
		if(shape != null) {
			//reset selIdx
			curIdx = shapes.indexOf(shape);
			selIdx = shapes.listIterator(curIdx);
			selRect = shape.getBounds();
		} else {
			curIdx = -1; 
			selIdx = null;
			selRect = null;
		}
		selecting = true;
		DiDrawEditor.revalidateRibonBar(shape);
		selecting = false;
		repaint();
		DA_Action.changeState();
	}
	
	/** Used to remove a pictureElement from multiSel if presently selected and
	 * adds a pictureElement if not already apart of a MultiSelection.
	 */
	private void addMultiSel(PictureElement element) {
		// Toggles element in the multiple selection. A current single selection is moved into
		// mulSel first, so ctrl-clicking a second element yields two selected elements. Toggling
		// one of two off leaves one, which checkMulSel turns back into a single selection.
		if(selection != null) {
			PictureElement cache = selection;
			setSelection(null);
			mulSel.add(cache);
		}
		if(mulSel.contains(element)) mulSel.remove(element);
		else mulSel.add(element);
		checkMulSel();
	}
	
	/** Used to add an entire collection of elements to multiSel. */
	private void addMultiSel(Collection c) {
		// Unlike the single-element version, this only adds, with no toggling.
		if(selection != null) setSelection(null);
		mulSel.addAll(c);
		checkMulSel();
	}
	
	private void checkMulSel() {
		//a single element becomes a normal selection
		if(mulSel.size() == 1) {
			setSelection((PictureElement) mulSel.getFirst());
			return;
		}
		// With zero or several elements only the display and action states are refreshed; in the
		// one-element case setSelection already does both.
		repaint();
		DA_Action.changeState();
	}

	/** Scales the displayed picture and all its elements.
	 @param ratio specifies the ratio to scale picture by.
	 */
	void resizePicture(float ratio) {
		// The edit only stores the ratio, so it can be recorded before the change.
		undoman.addEdit(new ResizePictureEdit(this, ratio));
		DiDrawEditor.revalidateUndoRedo();
		resizePicImpl(ratio);
	}
	
	/** Called to resize picture. Called from ResizePictureEdit
	 * for undo and redo operations.
	 @param ratio specifies the Ratio to scale picture by.
	 */
	final void resizePicImpl(float ratio) {
		// The size is multiplied as a float and truncated back to int by the compound assignment,
		// while the elements get the exact scale transform; a width of 301 scaled by 0.5 becomes
		// 150.
		imgWidth *= ratio;
		imgHeight *= ratio;
		AffineTransform at = AffineTransform.getScaleInstance(ratio, ratio);
		for(Iterator it = shapes.iterator(); it.hasNext();) ((PictureElement) it.next()).applyTransform(at);
		initImage(); //recreates the image buffer at the new size
		redraw();
	}

	/**Used to remove a selected element from shapes*/
	void doDelete() {
		//record an undo entry for the deletion
		AbstractUndoableEdit ue;
		// Both edit types are built before removal, because they record each element's index in
		// shapes.
		if(selection == null) { //multiple selection
			ue = new MulDelEdit(this, mulSel);
			shapes.removeAll(mulSel);
		}
		else {
			ue = new ShapeEdit(this, selection, null, "Delete");
			shapes.remove(selection); //also ok if not contained
		}
		setSelection(null);
		undoman.addEdit(ue);
		DiDrawEditor.revalidateUndoRedo();
		redraw();
	}

	/**
	 * Steps the single selection backwards through shapes, wrapping from the first element to the
	 * last by resetting the iterator. An element equal to the current selection is skipped by
	 * stepping again. With no element, or only the selected one, there is nothing to step to.
	 */
	void doSelect_Previous() {
		if(shapes.isEmpty() || (shapes.size() == 1 && selection != null)) return;
		//switch to Select Mode
		if(!"Select".equals(Settings.set.drawTool)) DiDrawEditor.enterSelectionMode();
		//load up iterator if it doesn't exist
		if(selIdx == null) selIdx = shapes.listIterator(shapes.size());
		if(selIdx.hasPrevious()) { 
			PictureElement cur = (PictureElement) selIdx.previous();
			if(selection == cur) doSelect_Previous(); //current selection, step back more
			else setSelection(cur);
		} else { //end of list, retract now so that previous() returns the last element
			selIdx = null;
			doSelect_Previous();
		}
	}

	/**
	 * Right after setSelection, next() returns the selected element itself, so the first step
	 * skips it by recursing. At the end of the list the iterator is reset, so the step wraps to
	 * the first element. As in doSelect_Previous, nothing happens without another element.
	 */
	void doSelect_Next() {
		if(shapes.isEmpty() || (shapes.size() == 1 && selection != null)) return;
		//switch to Select Mode
		if(!"Select".equals(Settings.set.drawTool)) DiDrawEditor.enterSelectionMode();
		if(selIdx == null) selIdx = shapes.listIterator();
		if(selIdx.hasNext()) {
			PictureElement cur = (PictureElement) selIdx.next();
			if(cur == selection) doSelect_Next();
			else setSelection(cur);
		} else { //retract, so next() gives first element
			selIdx = null;
			doSelect_Next();
		}
	}
	
	void doSelect_All() {
		if(!"Select".equals(Settings.set.drawTool)) DiDrawEditor.enterSelectionMode();
		// Any selection is cleared first. With two or more elements each one is toggled into
		// mulSel in turn: after the first, checkMulSel briefly makes it the single selection, and
		// adding the second moves it back into mulSel.
		switch(shapes.size()) {
			case 0: //nothing to do
				break;
			case 1: //likewise, just set the selection
				setSelection((PictureElement) shapes.getFirst());
				break;
			default: //multiple selection or selection includes groups
				setSelection(null);
				for(Iterator it = shapes.iterator(); it.hasNext(); ) {
					addMultiSel((PictureElement) it.next());
				}
		}
	}

	/** Used to calculate multiple alignment arrangements. Initializes global data
	 * structures bounds, alignRect, elems and orgs.
	 */
	private void calcBounds() {
		// Requires a non-empty multiple selection. Copies mulSel into elems, records each
		// element's bounding box and grows alignRect over them, and keeps a copy of each element
		// as the undo state before the alignment command moves it.
		bounds = new Rectangle2D.Float[mulSel.size()];
		elems = new PictureElement[mulSel.size()];
		orgs = new PictureElement[mulSel.size()];
		mulSel.toArray(elems);
		bounds[0] = elems[0].getBounds();
		alignRect = elems[0].getBounds();
		orgs[0] = elems[0].duplicate();
		for(int h = 1; h < elems.length; h++) {
			bounds[h] = elems[h].getBounds();
			alignRect.add(bounds[h]);
			orgs[h] = elems[h].duplicate();
		}
	}
	
	/** For moving elements so that their top edges line up. Calculations
	 * are based on an overall bounding box to simplify calculation
	 * (but not implementation, unfortunately!).
	 * Calls calcBounds to perform mathematical calculations.
	 * @see calcBounds.
	 */
	void doTop_Edges() {
		// Each element moves vertically by alignRect.y minus bounds[i].y, truncated to whole
		// pixels; an element with bounds[i].y of 40 in a union whose top is 10 moves by −30.
		calcBounds();
		//now go through each element
		for(int i = 0; i < elems.length; i++) {
			//move each by the difference between bounds[i].y and alignRect.y
			elems[i].move(0, (int) (alignRect.y - bounds[i].y));
		}
		// orgs holds the copies made by calcBounds, and elems holds the moved live elements.
		undoman.addEdit(new MulShapeEdit(this, orgs, elems, "Align Top Edges"));
		DiDrawEditor.revalidateUndoRedo();
		redraw();
	}
	
	/** For moving elements so that their bottom edges line up. Calculations
	 * are based on an overall bounding box to simplify calculation (not to
	 * be confused with simple implementation.
	 * Calls calcBounds to perform actual mathematical calculations.
	 * @see calcBounds.
	 */
	void doBottom_Edges() {
		// An element whose bounds[i] has y 150 and height 30, with a union bottom at 200, moves 20
		// down.
		calcBounds();
		//get bottom edge of the overall bounds
		float y=alignRect.y+alignRect.height;
		for(int i = 0; i < elems.length; i++) {
			//move each by the difference between its bottom edge and the overall one
			elems[i].move(0, (int) (y - bounds[i].y - bounds[i].height));
		}
		undoman.addEdit(new MulShapeEdit(this, orgs, elems, "Align Bottom Edges"));
		DiDrawEditor.revalidateUndoRedo();
		redraw();
	}
	
	/** For moving elements so that their left edges line up. Calculations
	 * are based on an overall bounding box to simplify calculation (not to
	 * be confused with simple implementation.
	 * Calls calcBounds to perform actual mathematical calculations.
	 * @see calcBounds.
	 */
	void doLeft_Edges() {
		// An element whose bounds[i].x is 70, with a union left edge at 20, moves by −50.
		calcBounds();
		//now go through each element
		for(int i = 0; i < elems.length; i++) {
			//move each by the difference between bounds[i].x and alignRect.x
			elems[i].move((int) (alignRect.x - bounds[i].x), 0);
		}
		undoman.addEdit(new MulShapeEdit(this, orgs, elems, "Align Left Edges"));
		DiDrawEditor.revalidateUndoRedo();
		redraw();
	}
	
	/** For moving elements so that their right edges line up. Calculations
	 * are based on an overall bounding box to simplify calculation (not to
	 * be confused with simple implementation.
	 * Calls calcBounds to perform actual mathematical calculations.
	 * @see calcBounds.
	 */
	void doRight_Edges() {
		calcBounds();
		// With a union right edge at 300, an element whose bounds[i] has x 100 and width 50 moves
		// 150 to the right.
		float x = alignRect.x+alignRect.width;
		for(int i = 0; i < elems.length; i++) {
			//move each by the difference between its right edge and the overall one
			elems[i].move((int) (x - bounds[i].x - bounds[i].width), 0);
		}
		undoman.addEdit(new MulShapeEdit(this, orgs, elems, "Align Right Edges"));
		DiDrawEditor.revalidateUndoRedo();
		redraw();
	}
	
	/** For moving elements so that their horizontal centres lie along
	 * the same vertical axis. Calculations
	 * are based on an overall bounding box to simplify calculation (not to
	 * be confused with simple implementation.
	 * Calls calcBounds to perform actual mathematical calculations.
	 * @see calcBounds.
	 */
	void doHorizontal_Centres() {
		calcBounds();
		// A union at x 0 with width 200 has its centre at 100, so an element whose box has x 20
		// and width 40 (centre 40) moves 60 to the right.
		float allc = alignRect.x + alignRect.width/2;
		for(int i = 0; i < elems.length; i++) {
			//move each so that its horizontal bounds[i] line up
			elems[i].move((int) (allc - bounds[i].x - bounds[i].width/2), 0);
		}
		undoman.addEdit(new MulShapeEdit(this, orgs, elems, "Align Horizontal Centres"));
		DiDrawEditor.revalidateUndoRedo();
		redraw();
	}
	
	/** For moving elements so that their vertical centres lie along
	 * the same horizontal axis. Calculations
	 * are based on an overall bounding box to simplify calculation (not to
	 * be confused with simple implementation.
	 * Calls calcBounds to perform actual mathematical calculations.
	 * @see calcBounds.
	 */
	void doVertical_Centres() {
		calcBounds();
		// A union at y 50 with height 100 has its centre at 100, so an element whose box has y 60
		// and height 10 moves down 35.
		float avc = alignRect.y + alignRect.height/2;
		for(int i = 0; i < elems.length; i++) {
			//move each so that its vertical bounds[i] line up
			elems[i].move(0, (int) (avc - bounds[i].y - bounds[i].height/2));
		}
		undoman.addEdit(new MulShapeEdit(this, orgs, elems, "Align Vertical Centres"));
		DiDrawEditor.revalidateUndoRedo();
		redraw();
	}
	
	void doMove_to_Front() {
		// Moves the selection to the end of shapes, drawn last and so on top, and records its old
		// and new indices. selIdx is left after the last element, so previous() returns the
		// selection.
		int oidx = shapes.indexOf(selection);
		//remove and shift the selection to the end of the list
		shapes.remove(selection);
		shapes.add(selection);
		//reset the list iterator
		selIdx = shapes.listIterator(shapes.size());
		//make an entry in the undo list
		undoman.addEdit(new LevelEdit(this, selection, oidx, shapes.size()-1));
		DiDrawEditor.revalidateUndoRedo();
		redraw();
	}
	
	void doMove_One_Level_Up() {
		// Swaps the selection with the element after it. With the cursor before the selection, as
		// setSelection leaves it, next() first returns the selection itself, which is passed over
		// by recursing; the next call returns the element above. When the cursor has reached the
		// end, the selection is moved to the front instead.
		if(selIdx.nextIndex() == shapes.size()) {
			doMove_to_Front();//is already at front
			return;
		}
		Object cached = selIdx.next();//keep reference to next element
		if(cached == selection) { 
			doMove_One_Level_Up(); //already current selection, step on more
			return;
		}
		// previousIndex() is now the index of the element above, with the selection one before it;
		// a selection at 3 below an element at 4 records a move from 3 to 4.
		undoman.addEdit(new LevelEdit(this, selection, selIdx.previousIndex()-1, selIdx.previousIndex()));
		DiDrawEditor.revalidateUndoRedo();
		//swap the selection and next element
		selIdx.set(selection); //put selection at cached's position
		selIdx.previous(); //move back 2
		selIdx.previous();
		selIdx.set(cached); //place cached where selection was
		selIdx.next(); //move back to where we wanted to be
		selIdx.next();
		redraw();
	}
	
	void doMove_One_Level_Down() {
		// Mirror of the level-up step: swaps the selection with the element before the cursor, or
		// moves it to the back when nothing precedes the cursor.
		if(selIdx.previousIndex() == -1) {
			doMove_to_Back();
			return;
		}
		Object cached = selIdx.previous();
		if(cached == selection) {
			doMove_One_Level_Down();
			return;
		}
		// nextIndex() is now the position of the element below, and the selection moves there from
		// one above it; for example from 5 to 4.
		undoman.addEdit(new LevelEdit(this, selection, selIdx.nextIndex()+1, selIdx.nextIndex()));
		DiDrawEditor.revalidateUndoRedo();
		//swap the selection and previous element
		selIdx.set(selection);
		selIdx.next();
		selIdx.next();
		selIdx.set(cached); 
		selIdx.previous();
		selIdx.previous();
		redraw();
	}
	
	void doMove_to_Back() {
		// Puts the selection first in shapes so it is drawn beneath everything; the reset
		// iterator's next() returns the selection.
		int oidx = shapes.indexOf(selection);
		//remove selection and place it at front of list
		shapes.remove(selection);
		shapes.addFirst(selection);
		undoman.addEdit(new LevelEdit(this, selection, oidx, 0));
		DiDrawEditor.revalidateUndoRedo();
		//reset the list iterator
		selIdx = shapes.listIterator();
		redraw();
	}

	void doGroup() {
		//sort list according to indices in shapes
		Collections.sort(mulSel, new Comparator() {
			public int compare(Object a, Object b) {
				return(shapes.indexOf(a) - shapes.indexOf(b));
			}
		});
		Group grp = new Group(mulSel);
		undoman.addEdit(new GroupEdit(this, grp));
		DiDrawEditor.revalidateUndoRedo();
		//and finalize group
		shapes.removeAll(mulSel);
		shapes.add(grp);
		//make selection the group
		setSelection(grp);
	}
	
	void doUngroup() {
		//look up position in container and add edit
		int idx = shapes.indexOf(selection);
		undoman.addEdit(new UngroupEdit(this, (Group) selection, idx));
		DiDrawEditor.revalidateUndoRedo();
		//remove selection
		shapes.remove(selection);
		//get elements and re-add them
		List con = Arrays.asList(((Group) selection).getElements());
		shapes.addAll(idx, con);
		//make it a multiple selection
		addMultiSel(con);
	}

        /**
         * Prints page 0 only, drawing the elements directly instead of copying the screen image.
         * With auto-fit on, the scale is the smallest of 1 and the two fit ratios, so a picture is
         * shrunk but not enlarged: a 1000 by 500 picture on a printable area 500 wide and 700 high
         * scales by 0.5.
         */
        public int print(Graphics gr, PageFormat pf, int pageIndex) throws PrinterException {
        	// We only have one page, so return NO_SUCH_PAGE for any
        	// page number out of the range 0..0
        	if (pageIndex >= 1) {
            		return Printable.NO_SUCH_PAGE;
        	}
        	// User (0,0) is upper left corner
        	Graphics2D g2 = (Graphics2D)gr;
        	g2.translate(pf.getImageableX(), pf.getImageableY());
        	g2.setBackground(bgclr);
    		if(Settings.set.prnAutoFit) {
			//scale so that picture fits printable area, never enlarging it
			double scX, scY, scale=1.0;
			scY = pf.getImageableHeight()/imgHeight;
			scX = pf.getImageableWidth()/imgWidth;
			scale = Math.min(Math.min(scale, scY), scX);
			//scale the graphics by this amount
			g2.scale(scale, scale);
		}
		// Clipping to the canvas keeps elements outside it off the page. The background is filled
		// only when the settings ask for it, using bgclr, which was set as the Graphics background
		// above.
		g2.clipRect(0, 0, imgWidth, imgHeight);
		if(Settings.set.printBGC) g2.clearRect(0, 0, imgWidth, imgHeight);
        	// Print out the diagram
        	for(Iterator it = shapes.iterator(); it.hasNext(); ) ((PictureElement) it.next()).draw(g2);
        	// tell the caller that this page is part of the printed document
        	return Printable.PAGE_EXISTS;
	}
        
	/**
	 * Replaces the image with a blank one of the current size filled with bgclr. It updates the
	 * component's preferred and maximum size so the scroll pane follows, and clears the dirty
	 * flag.
	 */
	private void initImage() {
		img = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
		gi = img.createGraphics();
		gi.setBackground(bgclr);
		gi.clearRect(0, 0, imgWidth, imgHeight);
		Dimension dim = new Dimension(imgWidth, imgHeight);
		this.setPreferredSize(dim);
		this.setMaximumSize(dim); //ok for cases where DrawArea in viewport
		revalidate(); //tell parent about its new size
		System.gc();
		setDirty(false);
	}
	
	//Redraws all elements into the image and marks the picture dirty.
	private void redraw() {
		// Clears the image and draws every element in list order, so later elements cover earlier
		// ones; a wait cursor is shown during the pass, and the earlier cursor is restored
		// afterwards.
		Cursor old = getCursor();
		//set cursor to inform user that drawing is taking place
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		gi.clearRect(0, 0, imgWidth, imgHeight);
		//redraw first to reflect changes
		for(Iterator it = shapes.iterator(); it.hasNext();) {
			((PictureElement) it.next()).draw(gi);
		}
		repaint();
		setDirty(true);
		setCursor(old);
	}
	
	/** Copies of the elements, in their order, for the edits that put them in shapes. */
	private static List copies(Collection elements) {
		List l = new LinkedList();
		for(Iterator it=elements.iterator(); it.hasNext(); ) l.add(((PictureElement) it.next()).duplicate());
		return l;
	}
	
	/**
	 * Connects frame events to the area: closing runs doClose, which may be cancelled, activation
	 * tells the editor which window is current, and deactivation clears the selection.
	 */
	private static class FrameHandler extends InternalFrameAdapter {

		private final DrawArea area;

		private FrameHandler (DrawArea tempArea) {
			area = tempArea;
		}

		public void internalFrameClosing (InternalFrameEvent e) {
			area.doClose();
		}
			
		public void internalFrameActivated (InternalFrameEvent e) {
			DiDrawEditor.activateDA(area);
		}
	   	
	   	public void internalFrameDeactivated (InternalFrameEvent ife) {
	   		area.setSelection(null);
	   		DiDrawEditor.deactivateDA();
	   	}
	}
	
	/**
	 * Undoes a change of stacking level by index: undo removes whatever is at newIdx and inserts
	 * the stored element at oldIdx, and redo does the reverse with a copy of it, so that later
	 * edits leave the stored element alone. What is inserted becomes the selection.
	 */
	private static class LevelEdit extends AbstractUndoableEdit {
		
		private PictureElement element;
		private int oldIdx;
		private int newIdx;
		private final DrawArea area;
		
		public String getPresentationName() {
			return "Change Level";
		}
	
		LevelEdit(DrawArea area, PictureElement shape, int oidx, int newidx) {
			this.area = area;
			element = shape.duplicate();
			oldIdx = oidx;
			newIdx = newidx;
		}
	
		public void undo() throws CannotUndoException {
			super.undo();
			area.shapes.remove(newIdx);
			area.shapes.add(oldIdx, element);
			DiDrawEditor.enterSelectionMode();
			area.setSelection(element);
		}
	
		public void redo() throws CannotRedoException {
			super.redo();
			area.shapes.remove(oldIdx);
			PictureElement copy = element.duplicate();
			area.shapes.add(newIdx, copy);
			DiDrawEditor.enterSelectionMode();
			area.setSelection(copy);
		}
	}
	
	/**
	 * Stores copies of the pasted elements. Undo removes as many elements from the end of shapes
	 * as were pasted, which relies on them still being last; redo appends new copies of them and
	 * selects those.
	 */
	private static class MulPasteEdit extends AbstractUndoableEdit {
		
		private Collection elems;
		private final DrawArea area;

		MulPasteEdit(DrawArea area, Collection coll) {
			this.area = area;
			elems = copies(coll);
		}
	
		public String getPresentationName() {
			return "Paste";
		}
	
		public void undo() throws CannotUndoException {
			super.undo();
			for(int i=0; i<elems.size(); i++) area.shapes.removeLast();
			DiDrawEditor.enterSelectionMode();
			area.setSelection(null);
		}
	
		public void redo() throws CannotRedoException {
			super.redo();
			Collection pasted = copies(elems);
			area.shapes.addAll(pasted);
			DiDrawEditor.enterSelectionMode();
			area.setSelection(null); //clear any current selection first
			area.addMultiSel(pasted);
		}
	}

	/**
	 * Package-visible because ShapeIndexComparator reads its area field. The constructor records
	 * the deleted elements, sorted by their position in shapes, together with those positions,
	 * before they are removed.
	 */
	static class MulDelEdit extends AbstractUndoableEdit {
		
		private PictureElement elems[];
		private int[] idx;
		final DrawArea area;
		
		public String getPresentationName() {
			return "Delete";
		}
		
		MulDelEdit(DrawArea area, Collection coll) {
			this.area = area;
			elems = new PictureElement[coll.size()]; //get array to store total array size
			coll.toArray(elems);
			//sort array according to order of occurrence in shapes
			Arrays.sort(elems, new ShapeIndexComparator(this));
			idx = new int[elems.length];
			for(int i=0; i<elems.length; i++) idx[i] = area.shapes.indexOf(elems[i]);
		}
		
		public void undo() throws CannotUndoException {
			super.undo();
			// Reinserting in ascending index order puts each element back at its earlier index:
			// elements at 1 and 3 of five go back at 1, then at 3.
			for(int i=0; i<idx.length; i++) area.shapes.add(idx[i], elems[i]);
			DiDrawEditor.enterSelectionMode();
			area.setSelection(null);
			area.addMultiSel(Arrays.asList(elems));
		}
		
		public void redo() throws CannotUndoException {
			super.redo();
			// By index, from the last, since a redone draw puts a copy where an element was.
			for(int i=idx.length-1; i>=0; i--) area.shapes.remove(idx[i]);
			DiDrawEditor.enterSelectionMode();
			area.setSelection(null);
		}
	}
	
	/**
	 * Keeps a copy of the group as it was before the ungroup. Undo removes the members, which
	 * start at the group's old index, and puts the copy back there; redo removes the entry at that
	 * index and inserts copies of the members there.
	 */
	private static class UngroupEdit extends AbstractUndoableEdit {
		
		private Group grp;
		private int idx;
		private final DrawArea area;
		
		public String getPresentationName() {
			return "Ungroup";
		}
	
		UngroupEdit(DrawArea area, Group newGrp, int old) {
			this.area = area;
			grp = (Group) newGrp.duplicate();
			idx = old;
		}
	
		public void undo() throws CannotUndoException {
			super.undo();
			//remove old objects and replace group
			area.shapes.subList(idx, idx+grp.getElements().length).clear();
			area.shapes.add(idx, grp);
			DiDrawEditor.enterSelectionMode();
			area.setSelection(grp);
		}
	
		public void redo() throws CannotRedoException {
			super.redo();
			area.shapes.remove(idx); //remove group then add new objects
			List con = copies(Arrays.asList(grp.getElements()));
			area.shapes.addAll(idx, con);
			DiDrawEditor.enterSelectionMode();
			area.setSelection(null);
			area.addMultiSel(con);
		}
	}
	
	/**
	 * Keeps a copy of the group and the members' indices, taken before doGroup removes them.
	 */
	private static class GroupEdit extends AbstractUndoableEdit {
		
		private Group grp;
		//the indices of original elements are used, note for undo/redo operations
		//it should be relatively safe to assume that original indices still apply
		//Also, to reduce access time and memory requirement, no duplication of original
		// elements keep only corresponding indexes and a clone of the group is created
		private int[] idx;
		private final DrawArea area;

		public String getPresentationName() {
			return "Group";
		}
	
		GroupEdit(DrawArea area, Group newGrp) {
			this.area = area;
			grp = (Group) newGrp.duplicate();
			PictureElement[] pes = newGrp.getElements();
			idx = new int[pes.length];
			for(int i=0; i<idx.length; i++) idx[i]=area.shapes.indexOf(pes[i]);
		}
	
		public void undo() throws CannotUndoException {
			super.undo();
			//remove group and restore old objects
			area.shapes.removeLast();
			PictureElement[] pes = grp.getElements();
			for(int i=0; i<idx.length; i++) area.shapes.add(idx[i], pes[i]);
			DiDrawEditor.enterSelectionMode();
			area.setSelection(null);
			area.addMultiSel(Arrays.asList(pes));
		}
	
		public void redo() throws CannotRedoException {
			super.redo();
			// By index, from the last, since a redone draw puts a copy where a member was.
			for(int i=idx.length-1; i>=0; i--) area.shapes.remove(idx[i]);
			Group copy = (Group) grp.duplicate();
			area.shapes.add(copy);
			DiDrawEditor.enterSelectionMode();
			area.setSelection(copy);
		}
	}
	
	/**
	 * Swaps whole elements by index. Undo puts the earlier copies back at the recorded positions,
	 * and redo puts new copies of the changed elements there; each time they become the multiple
	 * selection.
	 */
	private static class MulShapeEdit extends AbstractUndoableEdit {
		
		private PictureElement[] orgElems, newElems;
		private int[] idx;
		private String name;
		private final DrawArea area;
		
		public String getPresentationName() {
			return name;
		}
	
		MulShapeEdit(DrawArea area, PictureElement[] orgElems, PictureElement[] newElems, String name) {
			this.area = area;
			this.name = name;
			this.orgElems = orgElems; //assumed to be cloned already
			this.newElems = new PictureElement[newElems.length];
			idx = new int[newElems.length];
			for(int i=0; i<idx.length; i++) {
				// The indices come from the live elements, which must already be in shapes when
				// the edit is created.
				idx[i] = area.shapes.indexOf(newElems[i]);
				this.newElems[i] = newElems[i].duplicate();
			}
		}
	
		public void undo() throws CannotUndoException {
			super.undo();
			for(int i=0; i<idx.length; i++) area.shapes.set(idx[i], orgElems[i]);
			DiDrawEditor.enterSelectionMode();
			area.setSelection(null);
			area.addMultiSel(Arrays.asList(orgElems));
		}
	
		public void redo() throws CannotRedoException {
			super.redo();
			List placed = copies(Arrays.asList(newElems));
			for(int i=0; i<idx.length; i++) area.shapes.set(idx[i], placed.get(i));
			DiDrawEditor.enterSelectionMode();
			area.setSelection(null);
			area.addMultiSel(placed);
		}
	}
	
	//any edit enclosing any single shape operation
	private static class ShapeEdit extends AbstractUndoableEdit {
		
		/**
		 * A null earlier shape marks a draw and a null new shape marks a delete; otherwise the
		 * edit replaces one element in place. idx is the new shape's position, or the earlier
		 * shape's for a delete, taken when the edit is created.
		 */
		private PictureElement orgShape, newShape;
		private int idx;
		private String name;
		private final DrawArea area;
		
		public String getPresentationName() {
			return name;
		}
	
		ShapeEdit(DrawArea area, PictureElement org, PictureElement newShape, String name) {
			this.area = area;
			orgShape = org; //assumed to be cloned already
			this.newShape = newShape==null?null:newShape.duplicate();
			this.name = name;
			idx = area.shapes.indexOf(newShape==null?org:newShape);
		}
	
		public void undo() throws CannotUndoException {
			super.undo();
			//place the original shape in the collection
			if(orgShape == null) { //drawing event
				// Undoing a draw removes the last element, which relies on the drawn shape still
				// being at the end of the list.
				area.shapes.removeLast(); //remove newShape
				//clear the selection if in select mode
				if(Settings.set.drawTool.equals("Select")) area.setSelection(null);
				return;
			} //drawing event
			else if(newShape == null) {//deletion event replace it
				area.shapes.add(idx, orgShape);
			} else {
				area.shapes.set(idx, orgShape);//replace the new value by orgShape
			}
			DiDrawEditor.enterSelectionMode(); //just in case
			area.setSelection(orgShape);
		}

		public void redo() throws CannotRedoException {
			super.redo();
			//place a copy of the new shape in the collection, so later edits leave newShape alone
			PictureElement copy = newShape == null ? null : newShape.duplicate();
			if(orgShape == null) { //drawing event
				area.shapes.add(copy); //re-add a copy of newShape
				//the selection's iterator must see the longer list
				if(area.selection != null) area.setSelection(area.selection);
				return;
			} //drawing event
			else if(newShape == null) {//deletion event remove it again
				area.shapes.remove(idx);
			} else {
				area.shapes.set(idx, copy);//replace orgShape by its corresponding new value
			}
			DiDrawEditor.enterSelectionMode(); //just in case
			area.setSelection(copy);
		}
	}
	
	/**
	 * Turns mouse gestures into the area's modes: press chooses the mode, drag updates the shape
	 * or overlay live, and release commits the change as one undoable edit.
	 */
	private static class MouseHandler extends MouseAdapter implements MouseMotionListener {
	
		private boolean popupTrigger;
		private final DrawArea area;
	
		private MouseHandler(DrawArea tempArea) {
			area = tempArea;
		}
	
		/*-----------------methods implementing MouseMotionListener-------------*/
	
		/**Used to change cursor shape if in "Select" mode for manipulating selection*/
		public void mouseMoved(MouseEvent me) {
			// Only in Select mode, picks a cursor that hints at what a press would do. Edges and
			// corners count only when the pointer is exactly on the truncated box coordinates, as
			// in isBoundary.
			if("Select".equals(Settings.set.drawTool)) {
				int x = me.getX(), y = me.getY(), crs = Cursor.DEFAULT_CURSOR;
				if(area.selection != null) {
					if(area.isRotAnchor(x, y)) {
						area.setCursor(rotCursor);
						return;
					}
					int x1 = (int) area.selRect.x, y1 = (int) area.selRect.y;
					int x2 = (int) (area.selRect.x + area.selRect.width), y2 = (int) (area.selRect.y + area.selRect.height);
					//look for corner and line intersections only if no anchors present
					if(area.selection.getAnchor(x, y) != -1) crs = Cursor.CROSSHAIR_CURSOR;
					else if(x==x1 && y==y1) //upper left hand corner 
						crs = Cursor.NW_RESIZE_CURSOR;
					else if(x==x2 && y==y2) //lower right hand corner
						crs = Cursor.SE_RESIZE_CURSOR;
					else if(x==x1 && y==y2) //lower left hand corner
						crs = Cursor.SW_RESIZE_CURSOR;
					else if(x==x2 && y==y1) //upper right hand corner
						crs = Cursor.NE_RESIZE_CURSOR;
					else if(x==x1 && y1<=y && y<=y2) //left hand line
						crs = Cursor.W_RESIZE_CURSOR;
					else if(x==x2 && y1<=y && y<=y2) //right hand line
						crs = Cursor.E_RESIZE_CURSOR;
					else if(y==y1 && x1<=x && x<=x2)
						crs = Cursor.N_RESIZE_CURSOR;
					else if(y==y2 && x1<=x && x<=x2)
						crs = Cursor.S_RESIZE_CURSOR;
					else if(area.selRect.contains(x, y))
						crs = Cursor.MOVE_CURSOR; //only if inside
				} else if(!area.mulSel.isEmpty()) { //multiple selection exists
					// Over any member of a multiple selection the move cursor is shown, since a
					// press there starts moving them all.
					for(Iterator it = area.mulSel.iterator(); it.hasNext(); )
						if(((PictureElement) it.next()).getBounds().contains(x, y)) {
							crs = Cursor.MOVE_CURSOR;
							break;
						}
				}
				area.setCursor(Cursor.getPredefinedCursor(crs));
			}
		}
	
		/**Handles dragging events. Moves shapes around while being dragged*/
		public void mouseDragged(MouseEvent me) {
			//shape creation only handled for initiator of shape creation
			if(area.curShape != null) {
				// While a shape is being drawn, the pointer position goes to the shape through
				// setPt, and the mode switch below is skipped.
				area.curShape.setPt(area.mouseX = me.getX(), area.mouseY = me.getY());
				area.repaint();
				return;
			}
			float cx, cy; //store centre coordinates of area enclosed by selection
			switch(area.mode) {
				// Moves use the change since the previous event, which is why mouseX and mouseY
				// are updated at the end of every drag.
				case MOVE: 
					//move selection
					area.selection.move(me.getX()-area.mouseX, me.getY()-area.mouseY);
					//keep the selection rectangle in step
					area.selRect.x += me.getX()-area.mouseX;
					area.selRect.y += me.getY()-area.mouseY;
					break;
				case RESIZE: //resizing may also use mouse position with initial selRect as base
					// Each step starts again from the copy taken at press and scales it by the box
					// ratio, so rounding does not build up. The fresh copy replaces the element at
					// curIdx, so the selection and the list entry stay the same object. An
					// initRect 80 wide with a selRect 120 wide scales the element by 1.5.
					area.resizeSelRect(me.getX(), me.getY());
					//having corrected selRect, now resize
					//reset to initial configuration first, then resize
					area.shapes.set(area.curIdx, area.selection = area.initShape.duplicate());
					//see what scale we need to apply
					float scale = area.selRect.width/area.initRect.width;
					area.selection.resize(scale); //change selection
					break;
				// Only the on-screen angle changes while dragging; the selection itself is rotated
				// once, on release. The angle is that of the pointer around the box centre:
				// directly below the centre gives π/2.
				case ROTATE:
					cx = area.selRect.x + area.selRect.width/2;
					cy = area.selRect.y + area.selRect.height/2;
					//update adjustment angle
					area.angle = (float) Math.atan2(me.getY()-cy, me.getX()-cx);
					break;
				// Moves the handle chosen at press to the pointer; the cast requires the selection
				// to be a Shape.
				case EDIT:
					((Shape) area.selection).setPt(area.anchor, me.getX(), me.getY());
					break;
				// The rubber band is rebuilt from the press point on each event and flipped when
				// the drag goes left or up. Pressing at (100,100) and dragging to (60,130) gives x
				// 60, width 40 and height 30.
				case SELECT:
					area.selRect.width = me.getX()-area.initRect.x;
					area.selRect.height = me.getY()-area.initRect.y;
					if(area.selRect.width<0) { //trying to define selection from right to left
						area.selRect.x = area.initRect.x + area.selRect.width;
						area.selRect.width = -area.selRect.width;
					}
					if(area.selRect.height<0) { //trying to define selection from bottom to top
						area.selRect.y = area.initRect.y + area.selRect.height;
						area.selRect.height = -area.selRect.height;
					}
					break;
	    			// Only the live elements move here; the image is redrawn on release, and
	    			// drawMulSel shows their outlines in the meantime.
	    			case MULMOV: //drag all elements of the multiple selection around
					for(int i=0; i<area.mulMovCache.length; i++) 
						area.mulMovCache[i].move(me.getX()-area.mouseX, me.getY()-area.mouseY);
					break;
				//nothing to do for NONE case
			}
			area.mouseX = me.getX();
			area.mouseY = me.getY();
			area.repaint();
		}
	
		//MouseListener methods
	
		public void mouseClicked(MouseEvent me) {
			// A click that belongs to a popup gesture is ignored.
			if(popupTrigger) return;
			if("Select".equals(Settings.set.drawTool)) {
				PictureElement pc;
				area.mouseX = me.getX();
				area.mouseY = me.getY();
				// Ctrl-click toggles the element under the pointer in the multiple selection.
				if(me.isControlDown()) {
					//toggle the clicked element in the multiple selection
					if((pc = area.getClickedElem(area.mouseX, area.mouseY)) != null) {	
						area.addMultiSel(pc);
						//redo cursor stuff etc
						mouseMoved(me);
					}
					return;
				}
				// Double-clicking selected text opens its editor; an undo entry is added only when
				// changeText reports a change.
				if(area.selection instanceof Text && me.getClickCount() == 2) { //trying to alter text
					PictureElement initElem = area.selection.duplicate();
					if(((Text) area.selection).changeText()) { //add an entry to undo list
						area.undoman.addEdit(new ShapeEdit(area, initElem, area.selection, "Text Edit"));
						DiDrawEditor.revalidateUndoRedo();
						area.selRect = area.selection.getBounds();
						area.redraw();
					}
					return;
				}
				// A click inside the current selection's box leaves the selection as it is;
				// otherwise the frontmost element under the pointer is selected, or the selection
				// is cleared over empty canvas.
				if(area.selection != null && area.selRect.contains(area.mouseX, area.mouseY)) {
					if(!area.selRect.contains(area.mouseX, area.mouseY)) area.setSelection(null);
				}	
				else if((pc = area.getClickedElem(area.mouseX, area.mouseY)) != null) {
					area.setSelection(pc); //selection will always contain the last element clicked on
					//inform user about possible action
					mouseMoved(me);
				}
				else area.setSelection(null);
			}
		}
	
		public void mousePressed(MouseEvent me) {
			area.mouseX = me.getX();
			area.mouseY = me.getY(); 
			//grab focus so that keyboard accelerators work
			area.grabFocus();
			//for shape creation event
			if(area.curShape == null && !"Select".equals(Settings.set.drawTool)) {
				// Outside Select mode a press starts a new shape of the current tool. Adding the
				// first point twice gives a shape that takes more points a second point for the
				// drag to move; a shape that is complete after one point is finished at once.
				area.curShape = Shape.getShape(Settings.set.drawTool);
				area.curShape.beginInit();
				area.curShape.addPoint(area.mouseX, area.mouseY);
				if(area.curShape.canAdd()) //hack to get the shape aware of the current mouse position
					area.curShape.addPoint(area.mouseX, area.mouseY); 
				else area.addCurShape(); //shape is complete after its first point
				area.repaint();
			} else if(popupTrigger = me.isPopupTrigger()) area.doPopup(); 
			else if(area.mode == NONE && (me.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
				// With no single selection, a press inside any member's box of a multiple
				// selection starts moving all of them, keeping copies for undo. A press elsewhere
				// with a multiple selection does nothing, and with no selection at all it starts a
				// rubber band at the press point.
				if(area.selection == null) { //do multiple selection movement stuff
					if(!area.mulSel.isEmpty()) {
						area.mulMovCache = new PictureElement[area.mulSel.size()];
						area.mulSel.toArray(area.mulMovCache);
						for(int i=0; i<area.mulMovCache.length; i++) {
							if(area.mulMovCache[i].getBounds().contains(area.mouseX, area.mouseY)) {
								//backup all shapes in array
								area.initMulMov = new PictureElement[area.mulMovCache.length];
								for(int j=0; j<area.mulMovCache.length; j++) 
									area.initMulMov[j] = area.mulMovCache[j].duplicate();
								area.mode = MULMOV;
								return;
							}
						}
						return; //nothing to do, finished
					}
					//no selection, so begin a new selection
					area.selRect = new Rectangle2D.Float(area.mouseX, area.mouseY, 0, 0);
					area.initRect = (Rectangle2D.Float) area.selRect.clone();
					area.mode = SELECT;
					return;
				}
				//first check if we're editing a shape
				if((area.anchor = area.selection.getAnchor(area.mouseX, area.mouseY)) != -1) { 
					// With a single selection the mode is chosen in priority order: an edit
					// handle, then the box edge for resize, then the rotation anchor, then the
					// inside for move. A press elsewhere leaves NONE but still saves initRect and
					// a copy of the selection.
					area.mode = EDIT;
					if(area.selection instanceof RotatedShape) 
						((RotatedShape) area.selection).startEdit(area.anchor);
				}
				else if(isBoundary(area.selRect, area.mouseX, area.mouseY)) area.mode = RESIZE;
				else if(area.isRotAnchor(area.mouseX, area.mouseY)) area.mode = ROTATE;
				else if(area.selRect.contains(area.mouseX, area.mouseY)) area.mode = MOVE; //actual area to be moved
				//save initial state
				area.initRect = (Rectangle2D.Float) area.selRect.clone();
				//save a clone for future restore operations
				area.initShape = area.selection.duplicate();
			}
		}
	
		public void mouseReleased(MouseEvent me) {
			area.mouseX = me.getX();
			area.mouseY = me.getY();
			// Releasing finishes any shape being drawn other than text, and resets the memory of
			// the last key-added point so the next shape starts fresh.
			if(area.curShape != null && !(area.curShape instanceof Text)) {
				area.addCurShape();
				area.repaint();
				area.oldX=area.oldY=Integer.MIN_VALUE;
				return;
			} //text needs special handling
			String undoName = null;
			//undo/redo operation for repeated movement etc causing modification
			if(area.mode != NONE) {
				switch(area.mode) {
				case MOVE:
					undoName="Move";
					break;
				case RESIZE:
					// selecting is held so that settingsChanged returns early while the font size
					// control is updated.
					if(area.selection instanceof Text) { //synchronize with text changes
						area.selecting = true;
						DiDrawEditor.revalidateFontSize(((Text)area.selection).getFont().getSize());
						area.selecting = false; //or else things get messed up
					}
					undoName="Resize";
					break;
				// The rotation previewed during the drag is applied to the selection now, and then
				// the preview angle is cleared.
				case ROTATE:
					area.selection.rotate(area.angle);
					area.angle = 0; //reset adjustment angle
					undoName="Rotate";
					break;
				case EDIT:
					undoName="Edit";
					area.anchor = -1;//reset
					break;
				// Each element whose whole bounding box lies inside the rubber band is toggled
				// into the multiple selection; a single match becomes a single selection through
				// checkMulSel.
				case SELECT:
					RectangularShape shape = area.selRect;
					for(Iterator it = area.shapes.iterator(); it.hasNext(); ) {
						PictureElement pel = (PictureElement) it.next();
						//add shapes contained within this rectangle to mulSel
						if(shape.contains(pel.getBounds())) area.addMultiSel(pel);
					}
					area.repaint();
					break;
				// A group move is committed here with its own edit and returns early, because the
				// single-selection commit below does not apply to it.
				case MULMOV:
	    				area.undoman.addEdit(new MulShapeEdit(area, area.initMulMov, area.mulMovCache, "Move"));
	    				DiDrawEditor.revalidateUndoRedo();
	    				//reset variables
	    				area.mulMovCache = area.initMulMov = null;
	    				area.redraw();
	    				area.mode = NONE;//now finished
					return;
				//NONE shouldn't occur, but there for safety
				} //mode switch
				// For move, resize, rotate and edit, the box is refreshed from the changed element
				// and the cursor is updated. One ShapeEdit pairs the copy taken at press with the
				// result, and redraw paints it into the image.
				if(area.mode != SELECT) { //lastly setup undo list for basic movement operations
					area.selRect = area.selection.getBounds();
					mouseMoved(me);
					area.undoman.addEdit(new ShapeEdit(area, area.initShape, area.selection, undoName));
					DiDrawEditor.revalidateUndoRedo();
					area.redraw(); //show final result
				}
				area.mode = NONE; //back to initial
			} //mode != NONE
			// The popup is checked on release as well as on press, because Java reports the popup
			// trigger on either event depending on the platform.
			if(me.isPopupTrigger()) {
				area.doPopup();
				popupTrigger = true;
			} //until next release in any case, also handles Windows right click
		}
	} //mouse Adapter

}
