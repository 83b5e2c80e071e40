/*
 * A set of picture elements treated as one. Drawing, hit tests, colours, fonts, moves and
 * transforms are passed on to each element. bounds caches the union of the elements' bounds, and
 * doCalcs rebuilds it after every move, resize and rotate. Rotation moves each element's centre
 * around the group's centre and then turns the element about itself. write stores the Group id,
 * the count and then each element; read restores only the element list and leaves bounds to
 * doCalcs.
 */
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Set;

class Group implements PictureElement {
	private PictureElement[] elements;
	private float angle;
	private Rectangle2D.Float bounds;
	public float getAngle() { return angle; }
	/**
	 * Deep copy: each element is duplicated and the bounds are cloned, so the copy shares no state
	 * with the original.
	 */
	public PictureElement duplicate() {
		Group g = new Group();
		g.bounds = (Rectangle2D.Float)bounds.clone();
		g.elements = new PictureElement[elements.length];
		for (int i = 0;i < elements.length;i++)
			g.elements[i] = elements[i].duplicate();
		return g;
	}
	public void drawOutline(Graphics2D g) {
		for (int i = 0;i < elements.length;i++)
			elements[i].drawOutline(g);
	}
	public void export(Exporter e) throws IOException {
		e.export(this);
	}
	PictureElement[] getElements() {
		return elements;
	}
	/**
	 * A plain Shape only takes the new outline colour and keeps its own fill and font; any other
	 * element gets the full settingsChanged call.
	 */
	public void settingsChanged() {
		for (int i = 0;i < elements.length;i++) {
			if (elements[i] instanceof Shape)
				((Shape)elements[i]).clr = Settings.set.clr;
			else
				elements[i].settingsChanged();
		}
	}
	public void addColor(Set c) {
		for (int i = 0;i < elements.length;i++)
			elements[i].addColor(c);
	}
	public void addFont(Set c) {
		for (int i = 0;i < elements.length;i++)
			elements[i].addFont(c);
	}
	public int getAnchor(int x,int y) {
		// A group offers no anchor points of its own.
		return -1;
	}
	public void applyTransform(AffineTransform atf) {
		for (int i = 0;i < elements.length;i++)
			elements[i].applyTransform(atf);
	}
	public void resize(float mult) {
		Rectangle2D.Float r = getBounds();
		float mid_x = r.x + r.width/2, mid_y = r.y + r.height/2;
		// Translate, scale, translate back scales about the centre: bounds 0 to 100 with mult 2
		// keep 50 fixed and move 0 to -50.
		AffineTransform atf = AffineTransform.getTranslateInstance(mid_x,mid_y);
		atf.scale(mult,mult);
		atf.translate(-mid_x,-mid_y);
		applyTransform(atf);
		doCalcs();
	}
	public Rectangle2D.Float getBounds() {
		return (Rectangle2D.Float)bounds.clone();
	}
	public void rotate(float theta) {
		angle += theta;
		// The pivot is the centre of the cached bounds, so the group turns about its own middle.
		AffineTransform atf = AffineTransform.getRotateInstance(theta,bounds.x+bounds.width/2,bounds.y+bounds.height/2);
		for (int i = 0;i < elements.length;i++) {
			// RotatedShape centres come from boundRect; all other elements use getBounds.
			Rectangle2D.Float r = elements[i] instanceof RotatedShape ? ((RotatedShape)elements[i]).boundRect() : elements[i].getBounds();
			float[] array = {r.x+r.width/2,r.y+r.height/2},array2 = new float[2];
			atf.transform(array,0,array2,0,1);
			// The offset is cut to int before each element moves, and then the element turns by
			// the same amount.
			elements[i].move((int)(array2[0]-array[0]),(int)(array2[1]-array[1]));
			elements[i].rotate(theta);
		}
		doCalcs();
	}
	public void move(float x_off,float y_off) {
		for (int i = 0;i < elements.length;i++)
			elements[i].move(x_off,y_off);
		doCalcs();
	}
	public void draw(Graphics2D g) {
		for (int i = 0;i < elements.length;i++)
			elements[i].draw(g);
	}
	public void select(Graphics2D g) {
	}
	public boolean inside(int x_pos,int y_pos) {
		for (int i = 0;i < elements.length;i++)
			if (elements[i].inside(x_pos,y_pos))
				return true;
		return false;
	}
	public void doCalcs() {
		// At least one element must exist; element 0 starts the union that each later element
		// extends.
		elements[0].doCalcs();
		bounds = elements[0].getBounds();
		for (int i = 1;i < elements.length;i++) {
			elements[i].doCalcs();
			bounds = (Rectangle2D.Float)bounds.createUnion(elements[i].getBounds());
		}
	}
	public void write(DataOutputStream o) throws IOException {
		// Format: id byte, int count, then each element written with its own data.
		o.writeByte(Shape.getID("Group"));
		o.writeInt(elements.length);
		for (int i = 0;i < elements.length;i++) {
			elements[i].write(o);
		}
	}
	Group() {}
	Group(Collection objects) {
		elements = new PictureElement[objects.size()];
		objects.toArray(elements);
		// Every item must be a PictureElement, or toArray throws an ArrayStoreException.
		doCalcs();
	}
	public void read(DataInputStream i) throws IOException,BadFormat {
		// Reads the count and then each element through Shape.readPicElem, in the same order write
		// uses after the id byte.
		elements = new PictureElement[i.readInt()];
		for (int j = 0;j < elements.length;j++)
			elements[j] = Shape.readPicElem(i);
	}
}
