/*
 * Base of every drawing tool. It keeps the points in x and y, the java.awt.Shape that doCalcs
 * builds from them, the outline colour and the angle that RotatedShape uses. While the user draws,
 * addPoint places the next point, setPt moves the point being placed (and the ones still to come)
 * and canAdd tells whether more points are wanted. The static part maps tool names to classes and
 * ids, reads elements back by their id byte and opens the writer and reader context that Text's
 * font table needs. Stream layout: id, getParam, three RGB bytes, writeExtras, then each point as
 * two shorts; read skips the id, which readPicElem has taken.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Set;

abstract class Shape implements PictureElement {
	/**
	 * Index is the id byte in files; entry 0 is Group, the rest are the tools in menu order.
	 */
	static final String[] shapeList = {"Group", "Line", "Dot", "Rectangle", "Round_Rectangle",
		"Ellipse", "Circle", "Arc", "Pie", "Chord", "Triangle", "Parallelogram", "Regular_Polygon",
		"Star", "Irregular_Polygon", "Polyline", "Text"};
	/** getParam of the element read last, kept for the subclasses' read and readExtras. */
	static int param;
	float[] x, y;
	java.awt.Shape shape;
	Color clr;
	float angle;
	/** Number of points placed with addPoint while drawing. */
	private int placed;

	/** Tool names may use spaces where the class names have underscores. */
	static int getID(String name) {
		name = name.replace(' ', '_');
		for (int i = 0; i < shapeList.length; i++)
			if (shapeList[i].equals(name)) return i;
		return -1;
	}
	static Class getClass(String name) {
		return DiDrawEditor.loadClass(name.replace(' ', '_'));
	}
	static Shape getShape(String name) {
		try {
			return (Shape) getClass(name).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(name, e);
		}
	}
	static PictureElement readPicElem(DataInputStream in) throws IOException, BadFormat {
		int id = in.readUnsignedByte();
		if (id >= shapeList.length) throw new BadFormat();
		PictureElement pe = id == 0 ? new Group() : getShape(shapeList[id]);
		pe.read(in);
		pe.doCalcs();
		return pe;
	}
	static void initWrite(Collection c, DataOutputStream out) throws IOException {
		Text.initFontList(c, out);
	}
	static void initRead(DataInputStream in) throws IOException, BadFormat {
		Text.initFontList(in);
	}
	static void delRW() {
		Text.delFontList();
	}
	static void writeColor(Color c, DataOutput out) throws IOException {
		out.writeByte(c.getRed());
		out.writeByte(c.getGreen());
		out.writeByte(c.getBlue());
	}
	static Color readColor(DataInput in) throws IOException {
		return new Color(in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte());
	}

	byte getParam() { return 0; }
	void writeExtras(DataOutputStream out) throws IOException { }
	void readExtras(DataInputStream in) throws IOException, BadFormat { }
	void changeExtras() { }
	void beginInit() { clr = Settings.set.clr; }
	void finalInit() { }
	boolean isAnchor(int i) { return true; }
	boolean canAdd() { return placed < x.length; }
	/** The points not placed yet follow the new one, so the preview has no stray corners. */
	void addPoint(int px, int py) {
		placed++;
		setPt(px, py);
	}
	void setPt(int px, int py) {
		for (int i = placed - 1; i < x.length; i++) {
			x[i] = px;
			y[i] = py;
		}
	}
	void setPt(int anchor, int px, int py) {
		x[anchor] = px;
		y[anchor] = py;
		doCalcs();
	}
	void prelimDraw(Graphics2D g) {
		doCalcs();
		draw(g);
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeByte(getID(getClass().getName()));
		out.writeByte(getParam());
		writeColor(clr, out);
		writeExtras(out);
		for (int i = 0; i < x.length; i++) {
			out.writeShort((int) x[i]);
			out.writeShort((int) y[i]);
		}
	}
	public void read(DataInputStream in) throws IOException, BadFormat {
		param = in.readByte();
		clr = readColor(in);
		readExtras(in);
		for (int i = 0; i < x.length; i++) {
			x[i] = in.readShort();
			y[i] = in.readShort();
		}
	}
	public void draw(Graphics2D g) {
		g.setColor(clr);
		g.draw(shape);
	}
	public void drawOutline(Graphics2D g) {
		g.draw(shape);
	}
	/** Marks each anchor with a small square. */
	public void select(Graphics2D g) {
		for (int i = 0; i < x.length; i++)
			if (isAnchor(i)) g.drawRect((int) x[i] - 2, (int) y[i] - 2, 4, 4);
	}
	/** Open shapes such as lines are hit within two pixels of their path. */
	public boolean inside(int xp, int yp) {
		return shape.contains(xp, yp) || shape.intersects(xp - 2, yp - 2, 4, 4);
	}
	/** @return the anchor within three pixels of the point, or -1. */
	public int getAnchor(int xp, int yp) {
		for (int i = 0; i < x.length; i++)
			if (isAnchor(i) && Math.abs(x[i] - xp) <= 3 && Math.abs(y[i] - yp) <= 3) return i;
		return -1;
	}
	public Rectangle2D.Float getBounds() {
		Rectangle2D.Float r = new Rectangle2D.Float();
		r.setRect(shape.getBounds2D());
		// A flat box, as for a horizontal line, gets a pixel on each side: a press on the line is
		// then inside the box and moves it, instead of lying on the box's edge, which resizes.
		if (r.width == 0f) r.setRect(r.x - 1, r.y, 2, r.height);
		if (r.height == 0f) r.setRect(r.x, r.y - 1, r.width, 2);
		return r;
	}
	public void settingsChanged() {
		clr = Settings.set.clr;
		changeExtras();
		doCalcs();
	}
	public void move(float dx, float dy) {
		for (int i = 0; i < x.length; i++) {
			x[i] += dx;
			y[i] += dy;
		}
		doCalcs();
	}
	/** Scales about the centre of the bounds. */
	public void resize(float f) {
		Rectangle2D.Float r = getBounds();
		AffineTransform at = AffineTransform.getTranslateInstance(r.getCenterX(), r.getCenterY());
		at.scale(f, f);
		at.translate(-r.getCenterX(), -r.getCenterY());
		applyTransform(at);
	}
	/** Turns the points about the centre of the bounds. */
	public void rotate(float theta) {
		Rectangle2D.Float r = getBounds();
		applyTransform(AffineTransform.getRotateInstance(theta, r.getCenterX(), r.getCenterY()));
	}
	public void applyTransform(AffineTransform at) {
		for (int i = 0; i < x.length; i++) {
			float[] p = {x[i], y[i]};
			at.transform(p, 0, p, 0, 1);
			x[i] = p[0];
			y[i] = p[1];
		}
		doCalcs();
	}
	public void addColor(Set c) { c.add(clr); }
	public void addFont(Set c) { }
	public float getAngle() { return angle; }
	/** The copy has its own point arrays and, where doCalcs edits it in place, its own shape. */
	public PictureElement duplicate() {
		try {
			Shape s = (Shape) clone();
			s.x = x.clone();
			s.y = y.clone();
			if (shape instanceof Line2D) s.shape = (java.awt.Shape) ((Line2D) shape).clone();
			else if (shape instanceof Path2D) s.shape = (java.awt.Shape) ((Path2D) shape).clone();
			else if (shape instanceof RectangularShape)
				s.shape = (java.awt.Shape) ((RectangularShape) shape).clone();
			else if (shape instanceof Polygon) {
				Polygon p = (Polygon) shape;
				s.shape = new Polygon(p.xpoints, p.ypoints, p.npoints);
			}
			return s;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
