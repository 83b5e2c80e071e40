/*
 * Orders picture elements by their current index in the shape list of the MulDelEdit's window.
 */
import java.util.Comparator;

class ShapeIndexComparator implements Comparator {

	private final DrawArea.MulDelEdit edit;

	ShapeIndexComparator(DrawArea.MulDelEdit tmp) {
		edit = tmp;
	}

	public int compare(Object a, Object b) {
		return edit.area.shapes.indexOf(a)-edit.area.shapes.indexOf(b);
	}
}
