/*
 * A three-vertex element whose shape is an integer Polygon rebuilt by doCalcs from the float
 * coordinates.
 */
import java.awt.Polygon;
import java.io.IOException;

class Triangle extends FilledElement {
	Triangle() { x = new float[3]; y = new float[3]; }
	public void export(Exporter exporter) throws IOException
			{ exporter.export(this); }
	public void doCalcs() {
		Polygon polygon;
		shape = polygon = new Polygon();
		// Casts truncate toward zero, so 2.7 becomes 2.
		polygon.addPoint((int)x[0], (int)y[0]);
		polygon.addPoint((int)x[1], (int)y[1]);
		polygon.addPoint((int)x[2], (int)y[2]);
	}
}
