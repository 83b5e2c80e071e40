/*
 * Undoable record of scaling the whole picture by one ratio: redo applies it again, and undo
 * applies its reciprocal, so 0.5 is undone by 2.
 */
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

class ResizePictureEdit extends AbstractUndoableEdit {
	
	private final float ratio;
	private final DrawArea area;
	
	ResizePictureEdit(DrawArea da, float rto) {
		area = da;
		ratio = rto;
	}
	
	public String getPresentationName() {
		return "Resize Picture";
	}
	
	public void undo() throws CannotUndoException {
		super.undo();
		//invert the resizing operation
		area.resizePicImpl(1/ratio);
	}
	
	public void redo() throws CannotRedoException {
		super.redo();
		area.resizePicImpl(ratio);
	}
}
