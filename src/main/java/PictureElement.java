/*
 * Contract for picture elements: binary read and write, export through an Exporter, hit testing,
 * drawing and selection, geometric changes, collecting fonts and colours into sets, and copying.
 */
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Set;

/** This interface must be implemented by all picture elements.
*/
interface PictureElement extends Cloneable{
	public void export(Exporter ex) throws java.io.IOException;
	public void write(DataOutputStream out) throws IOException;
	/**
	 * Reads the element's data from the stream; BadFormat signals stream contents the element
	 * cannot accept.
	 */
	public void read(DataInputStream in) throws IOException,BadFormat;

	public boolean inside(int xp, int yp);
	public void select(Graphics2D g);
	public void draw(Graphics2D g);
	public void settingsChanged();
	public void move(float dx,float dy);
	public int getAnchor(int xp,int yp);
	public void resize(float resizef);
	public void rotate(float theta);
	public void applyTransform(AffineTransform AT);
	public void addFont(Set fonts);
	public void addColor(Set clrs);
	public void drawOutline(Graphics2D g);
	public Rectangle2D.Float getBounds();
	public PictureElement duplicate();
	public float getAngle();
	/**
	 * Recomputes the element's drawable shape from its stored point coordinates.
	 */
	public void doCalcs();
}
