/*
 * A one-point shape: it draws as a zero-length line at its single point, is hit only at that exact
 * position, and has a 3x3 box around the point; rotate and resize leave it unchanged.
 */
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

class Dot extends Shape {
	public void doCalcs() {
		
	}
	public void export(Exporter e) throws IOException {
		e.export(this);
	}
	void prelimDraw(Graphics2D g) {

	}
	public Rectangle2D.Float getBounds() {
		// The box is centred on the point, so a dot at (10,20) gives the box (9,19,3,3).
		return new Rectangle2D.Float(x[0]-1,y[0]-1,3,3);
	}
	boolean isAnchor(int p_no) {
		return false;
	}
	public void drawOutline(Graphics2D g) {
		g.drawLine((int)x[0],(int)y[0],(int)x[0],(int)y[0]);
	}
	public void draw(Graphics2D g) {
		g.setColor(clr);
		g.drawLine((int)x[0],(int)y[0],(int)x[0],(int)y[0]);
	}
	public boolean inside(int x_pos,int y_pos) {
		return x_pos == x[0] && y_pos == y[0];
	}
	public void rotate(float theta) {
	}
	public void resize(float mult) {
	}
	Dot() {
		x = new float[1];
		y = new float[1];
	}
}
