/*
 * A straight segment between two points; its Line2D is created once and doCalcs updates it in
 * place.
 */
import java.awt.geom.Line2D;
import java.io.IOException;

class Line extends Shape {
	public void export(Exporter e) throws IOException {
		e.export(this);
	}
	public void doCalcs() {
		Line2D.Float l = (Line2D.Float)shape;
		l.x1 = x[0];
		l.y1 = y[0];
		l.x2 = x[1];
		l.y2 = y[1];
	}
	Line() {
		x = new float[2];
		y = new float[2];
		shape = new Line2D.Float();
	}
}
