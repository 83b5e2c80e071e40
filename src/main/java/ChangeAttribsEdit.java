/*
 * Undoable record of a canvas size and background change: it keeps the old and new width, height
 * and colour, and undo or redo passes one of those sets to changeAttribsImpl, which rebuilds and
 * redraws the image.
 */
import java.awt.Color;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

class ChangeAttribsEdit extends AbstractUndoableEdit {
	
	/**
	 * All values are fixed at construction, so each undo and each redo brings back the same one of
	 * the two states.
	 */
	private final int width, height, newWidth, newHeight;
	private final Color bgc, newBgc;
	private final DrawArea area;
	
	ChangeAttribsEdit(DrawArea da, int wid, int hyt, Color bgclr, int nwid,
										int nhyt, Color nbgc) {
		area = da;
		width = wid;
		height = hyt;
		bgc = bgclr;
		newWidth = nwid;
		newHeight = nhyt;
		newBgc = nbgc;
	}
	
	public String getPresentationName() {
		return "Change Attributes";
	}
	
	public void undo() throws CannotUndoException {
		super.undo();
		//simply invoke changeAttribsImpl
		area.changeAttribsImpl(width, height, bgc);
	}
	
	public void redo() throws CannotRedoException {
		super.redo();
		area.changeAttribsImpl(newWidth, newHeight, newBgc);
	}
}
