/*
 * Filled parallelogram stored as three points, with the fourth corner derived when the polygon is
 * built.
 */
import java.awt.Polygon;
import java.io.IOException;

class Parallelogram extends FilledElement {

// The fourth point is equal to point 3 plus the vector from point 2 to point 1
// once we have the 3 original points, calculate the fourth point so we can fill the shape
	public void doCalcs(){
		Polygon p;
		shape=p = new Polygon( );
		p.addPoint((int)x[0],(int)y[0]);
		p.addPoint((int)x[1],(int)y[1]);
		p.addPoint((int)x[2],(int)y[2]);
		// The fourth corner is point 0 plus point 2 minus point 1, truncated to ints. For example,
		// (0,0), (10,0) and (10,5) give (0,5).
		p.addPoint((int)(x[2]-x[1]+x[0]),(int)(y[2]-y[1]+y[0]));
	}

	Parallelogram(){
		x = new float[3];
		y = new float[3];
	}

	public void export(Exporter ex) throws IOException{
		ex.export(this);
	}
}
