/*
 * An ellipse centred on point 0, whose radii are the distances to point 1 along each axis. doCalcs
 * builds the geometry, and drawRadGrad paints a radial gradient as ever smaller filled ovals.
 */
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.io.IOException;

class Ellipse extends FilledElement implements RadialGrad {
	public void export(Exporter e) throws IOException {
		e.export(this);
	}
	boolean isAnchor(int pno) {
		// Only point 1, the radius corner, acts as an anchor; the centre does not.
		return pno != 0;
	}
	public void drawRadGrad(Graphics2D g) {
		int radx = Math.abs((int)(x[1]-x[0]));
		int rady = Math.abs((int)(y[1]-y[0]));
		// One ring per pixel of the smaller radius: radii 40 and 20 give 20 rings, each stepping 2
		// pixels in across and 1 pixel in down.
		int times = radx > rady ? rady : radx;
		float xdiff = (float)radx/times;
		float ydiff = (float)rady/times;
		GradGen gg = new GradGen(fclr,gclr,times);
		float x_pos = x[0]-radx,y_pos = y[0]-rady,xs = radx*2,ys = rady*2;
		while (times-- > 0) {
			g.setColor(gg.nextColor());
			g.fillOval((int)x_pos,(int)y_pos,(int)xs,(int)ys);
			x_pos += xdiff;
			y_pos += ydiff;
			xs -= xdiff*2;
			ys -= ydiff*2;
		}
	}
	public void resize(float mult) {
		int x_rad = (int)Math.abs(x[1] - x[0]);
		int y_rad = (int)Math.abs(y[1] - y[0]);
		x_rad *= mult;
		y_rad *= mult;
		// The radii are cut to int before and after scaling; with centre 100, radius 30 and mult 2
		// the radius becomes 60 and x[1] becomes 40.
		x[1] = x[0] - x_rad;
		y[1] = y[0] - y_rad;
		shape = new Ellipse2D.Float(x[1],y[1],x_rad*2,y_rad*2);
	}
	public void doCalcs() {
		int x_rad = (int)Math.abs(x[1] - x[0]);
		int y_rad = (int)Math.abs(y[1] - y[0]);
		// With one radius zero, the shape is a segment along the other axis; with both zero, a
		// single point.
		if (x_rad == 0 || y_rad == 0) {
			//really a line or dot
			shape = new Line2D.Float(x[0]-x_rad,y[0]-y_rad,x[0]+x_rad,y[0]+y_rad);
		}
		else {
			shape = new Ellipse2D.Float(x[0]-x_rad,y[0]-y_rad,x_rad*2,y_rad*2);
		}
	}
	Ellipse() {
		x = new float[2];
		y = new float[2];
	}
}
