/*
 * Open polyline whose points are collected in a linked list while the user clicks. addPoint
 * appends a point, setPt moves the last one and prelimDraw shows the growing line. finalInit then
 * copies the points into the x and y arrays and drops the list, after which doCalcs rebuilds the
 * path from those arrays.
 */
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

class Polyline extends Shape {
// use LinkedList because the user adds points by clicking on the drawing area
// convert to array once drawing is done
	private LinkedList points = new LinkedList();
	void writeExtras(DataOutputStream out) throws IOException{
		// Stores only the point count; readExtras uses it to size the arrays before the
		// coordinates are read.
		out.writeShort( (short) x.length);
	}
	void readExtras(DataInputStream in) throws BadFormat,IOException{
		int i = in.readShort();
		x = new float[i];
		y = new float[i];
	}

	boolean canAdd(){
		return true;
	}

	void setPt(int px,int py){
		// Moves the most recently added point, so at least one point must already have been added.
		Point p = (Point)points.getLast();
		p.x=px;
		p.y=py;
	}
	void addPoint(int px,int py){
		points.add(new Point(px,py));
	}

	public void export(Exporter ex) throws java.io.IOException{
		ex.export(this);
	}

	void prelimDraw(Graphics2D g){
		int lastx,lasty,nextx,nexty;
		Iterator iter=points.iterator();
		// Needs at least one point; with an empty list, next() throws NoSuchElementException.
		Point p = (Point)iter.next();
		lastx=p.x; lasty=p.y;
		while(iter.hasNext()){
			p = (Point)iter.next();
			nextx=p.x; nexty=p.y;
			g.drawLine(lastx,lasty,nextx,nexty);
			lastx=nextx; lasty=nexty;
		}
	}

	/** Converts points from the LinkedList to simpler arrays */
	public void finalInit(){
		int i;
		Point p;
		Iterator iter = points.iterator();
		x=new float[points.size()];
		y=new float[points.size()];
		for(i=0; i<x.length; i++){
			p = (Point) iter.next();
			x[i]=p.x;
			y[i]=p.y;
		}
		// After this, the list-based methods can no longer be used; only the arrays hold the
		// points.
		points=null;
	}

	Polyline(){
		shape=new GeneralPath(GeneralPath.WIND_EVEN_ODD);
	}

	public void doCalcs(){
		GeneralPath gp=(GeneralPath)shape;
		// Clearing the path first stops repeated calls from adding duplicate segments to it.
		gp.reset();
		gp.moveTo(x[0],y[0]);
		for(int i=1; i<x.length; i++){
			gp.lineTo(x[i],y[i]);
		}
	}
}
