/*
 * Base for output formats that writes to the given stream through a DataOutputStream.
 * export(Collection) runs one pass: beginExport, then each element's own export, then endExport.
 * Each element's export calls back the overload for its concrete type. Subclasses supply one
 * overload per shape type plus the begin and end steps.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Iterator;

abstract class Exporter {
	DataOutputStream out;
	abstract void beginExport(Collection c) throws IOException;
	abstract void endExport() throws IOException;
	abstract void export(Line s) throws IOException;
	abstract void export(Dot s) throws IOException;
	abstract void export(Group s) throws IOException;
	abstract void export(Circle c) throws IOException;
	abstract void export(Arc s) throws IOException;
	abstract void export(Pie s) throws IOException;
	abstract void export(Chord s) throws IOException;
	abstract void export(Rectangle s) throws IOException;
	abstract void export(Round_Rectangle s) throws IOException;
	abstract void export(Polyline s) throws IOException;
	abstract void export(Irregular_Polygon s) throws IOException;
	abstract void export(Regular_Polygon s) throws IOException;
	abstract void export(Triangle s) throws IOException;
	abstract void export(Text s) throws IOException;
	abstract void export(Ellipse s) throws IOException;
	abstract void export(Star s) throws IOException;
	abstract void export(Parallelogram s) throws IOException;
	Exporter(OutputStream o) {
		out = new DataOutputStream(o);
	}
	//does the job for all Exporters
	final void export(Collection c) throws IOException {
		// Every item must be a PictureElement; any other item fails the cast while exporting.
		Iterator it = c.iterator();
		beginExport(c);
		while (it.hasNext())
			exportShape((PictureElement)it.next());
		endExport();
	}
	/**
	 * The element's export calls back the overload that matches its concrete class.
	 */
	void exportShape(PictureElement pe) throws IOException {
		pe.export(this);
	}
}
