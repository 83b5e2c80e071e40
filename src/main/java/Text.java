/*
 * A text element drawn at a single anchor point, whose font and string are kept per element while
 * a static font table is shared by saving and loading. initFontList builds or reads that table,
 * and must run before writeExtras or readExtras, which store each font only as an index into it.
 * Fonts in the table are plain; the style travels separately via getParam. doCalcs keeps shape
 * equal to the string's bounding box.
 */
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JOptionPane;

class Text extends RotatedShape {
	static class DialogCancelled extends RuntimeException {}
	private String txt = "";
	private Font fnt;
	private static Font[] fontList;
	private static FontRenderContext render = new FontRenderContext(null, false, false);
	void prelimDraw(Graphics2D d) { }
	public void export(Exporter exporter) throws IOException
			{ exporter.export(this); }
	String getText() { return txt; }
	void setFont(Font fnt) { this.fnt = fnt; }
	void setText(String txt) { this.txt = txt; }
	void drawOutlineImpl(Graphics2D d) {
		d.setFont(fnt);
		d.drawString(txt, x[0], y[0]);
	}
	/**
	 * Returns true only when the user confirms; cancelling leaves the text and bounds unchanged.
	 */
	boolean changeText() {
		String s = (String)JOptionPane.showInputDialog(DiDrawEditor.frame,
			"Type the text", "Text",
			JOptionPane.PLAIN_MESSAGE, null, null, txt);
		if (s != null) {
			txt = s;
			doCalcs();
			return true;
		}
		return false;
	}
	/**
	 * shape is the text's bounding box, not its glyph outlines.
	 */
	public void doCalcs() { shape = boundRect(); }
	Font getFont() { return fnt; }
	boolean isAnchor(int i) { return false; }
	public void changeExtras() { fnt = Settings.set.fnt; }
	// Font table: count byte, then per font a name length byte, the name bytes and a short size
	static void initFontList(DataInputStream stream)
			throws IOException, BadFormat {
		fontList = new Font[stream.read()];
		for (int i = 0; i < fontList.length; i++) {
			byte[] bs = new byte[stream.read()];
			stream.readFully(bs);
			fontList[i] = new Font(new String(bs),
				Font.PLAIN, stream.readShort());
		}
	}
	static void initFontList(Collection col, DataOutputStream stream)
			throws IOException {
		// The TreeSet sorts by Compare and drops entries it deems equal, which the binarySearch in
		// writeExtras relies on.
		Set set = new TreeSet(new Compare());
		for (Iterator iter = col.iterator(); iter.hasNext(); )
			((PictureElement)iter.next()).addFont(set);
		fontList = new Font[set.size()];
		set.toArray(fontList);
		set = null;
		stream.writeByte(fontList.length);
		for (int i = 0; i < fontList.length; i++) {
			// The length byte counts chars, and writeBytes keeps only the low byte of each char.
			stream.writeByte(fontList[i].getName().length());
			stream.writeBytes(fontList[i].getName());
			stream.writeShort(fontList[i].getSize());
		}
	}
	/**
	 * Stored plain so that bold and italic uses of one face and size share a table entry.
	 */
	public void addFont(Set set) { set.add(fnt.deriveFont(Font.PLAIN)); }
	static void delFontList() { fontList = null; }
	public void applyTransform(AffineTransform transform) {
		super.applyTransform(transform);
		// Only uniform scaling resizes the font, e.g. size 12 with scale 1.5 becomes 18.
		if ((transform.getType() & AffineTransform.TYPE_UNIFORM_SCALE) != 0)
			fnt = fnt.deriveFont(Math.round(
				fnt.getSize() * transform.getScaleX()));
		doCalcs();
	}
	Text() { x = new float[1]; y = new float[1]; }
	Rectangle2D.Float boundRect() {
		Rectangle2D.Float f = new Rectangle2D.Float();
		// String bounds are relative to the baseline origin, so the anchor offset places the box
		// in picture coordinates.
		f.setRect(fnt.getStringBounds(txt, render));
		f.x += x[0];
		f.y += y[0];
		return f;
	}
	byte getParam() { return (byte)fnt.getStyle(); }
	void writeExtras(DataOutputStream stream) throws IOException {
		stream.writeByte(Arrays.binarySearch(fontList,
			fnt.deriveFont(Font.PLAIN), new Compare()));
		stream.writeUTF(txt);
	}
	void readExtras(DataInputStream stream)
			throws BadFormat, IOException {
		// Looks up the plain table font by index and derives it with Shape.param.
		fnt = fontList[stream.read()].deriveFont(Shape.param);
		txt = stream.readUTF();
	}
	void beginInit() { super.beginInit(); fnt = Settings.set.fnt; }
	void finalInit() {
		txt = JOptionPane.showInputDialog(DiDrawEditor.frame,
			"Type the text", "Text", JOptionPane.PLAIN_MESSAGE);
		// Cancelling throws DialogCancelled so the caller can abandon creating the element.
		if (txt == null) throw new DialogCancelled();
	}
	public void drawRotated(Graphics2D d) {
		d.setColor(clr);
		d.setFont(fnt);
		d.drawString(txt, x[0], y[0]);
	}
}
