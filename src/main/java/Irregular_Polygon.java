/*
 * A polygon built one point at a time. While drawing, points holds the clicked vertices, setPt
 * moves the last one, and prelimDraw shows the closed outline. finalInit copies the list into x
 * and y and drops it; after that, doCalcs builds an integer Polygon. Storage keeps only the vertex
 * count, so readExtras can size the arrays before the coordinates are read.
 */
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

class Irregular_Polygon extends FilledElement {
	private LinkedList points = new LinkedList();
	public void export(Exporter e) throws IOException {
		e.export(this);
	}
	void writeExtras(DataOutputStream o) throws IOException {
		o.writeShort(x.length);
	}
	void readExtras(DataInputStream i) throws BadFormat,IOException {
		short sh = i.readShort();
		x = new float[sh];
		y = new float[sh];
	}
	void setPt(int x_pos,int y_pos) {
		// At least one point must exist; getLast on an empty list throws an exception.
		Point p = (Point)points.getLast();
		p.x = x_pos;
		p.y = y_pos;
	}
	void addPoint(int x_pos,int y_pos) {
		points.add(new Point(x_pos,y_pos));
	}
	void prelimDraw(Graphics2D g) {
		Iterator i = points.iterator();
		Point p = (Point)i.next();
		int x = p.x,y = p.y;
		while (i.hasNext()) {
			Point p1 = (Point)i.next();
			g.drawLine(x,y,p1.x,p1.y);
			x = p1.x;
			y = p1.y;
		}
		Point f = (Point)points.getFirst();
		// The closing edge back to the first point shows the shape as it will be filled.
		g.drawLine(x,y,f.x,f.y);
	}
	boolean canAdd() {
		return true;
	}
	public void finalInit() {
		Iterator i = points.iterator();
		x = new float[points.size()];
		y = new float[points.size()];
		for (int j = 0;j < x.length;j++) {
			Point p = (Point)i.next();
			x[j] = p.x;
			y[j] = p.y;
		}
		// Once the list is gone, setPt, addPoint and prelimDraw can no longer be used.
		points = null;
	}
	public void doCalcs() {
		Polygon p = new Polygon();
		shape = p;
		for (int i = 0;i < x.length;i++)
			p.addPoint((int)x[i],(int)y[i]);
	}
}
