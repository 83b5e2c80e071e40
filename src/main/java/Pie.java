/*
 * Pie slice centred on point 0, whose radius is the distance to point 1, spanning from point 1's
 * angle to point 2's. doCalcs builds the outline shape, and drawRadGrad paints a gradient as a
 * series of slices that shrink inward.
 */
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.io.IOException;

class Pie extends FilledElement implements RadialGrad{

	/**
	 * Returns true for every anchor index except 0.
	 */
	boolean isAnchor(int an){
		return an!=0;
	}

	public void drawRadGrad(Graphics2D g){
		float radius = x[1]-x[0];
		float yd = y[1]-y[0];
		radius =(float) Math.sqrt((radius*radius)+(yd*yd));

		Arc2D.Float tmparc = new Arc2D.Float(Arc2D.PIE);
		tmparc.start = Arc.calcAngle(x[1]-x[0],y[1]-y[0]);
		float e = Arc.calcAngle(x[2]-x[0],y[2]-y[0]);
		// Keeps the extent positive: a start of 300 and an end of 30 become 300 and 390, giving an
		// extent of 90.
		if(e<tmparc.start) e+=360;
		tmparc.extent = e-tmparc.start;

		GradGen gg = new GradGen(fclr,gclr,(int)radius);
		// Fills one slice per pixel of radius, outermost first, so each smaller slice paints over
		// the last; a radius of 3 fills at 3, 2 and 1.
		while(radius>0){
			g.setColor(gg.nextColor() );
			tmparc.x=x[0]-radius;
			tmparc.y=y[0]-radius;
			tmparc.width=tmparc.height=2*radius;
			g.fill(tmparc);
			radius-=1;
		}

	}

	public void doCalcs(){
		float radius = x[1]-x[0];
		float yd = y[1]-y[0];
		radius =(float) Math.sqrt((radius*radius)+(yd*yd));

		float start = Arc.calcAngle(x[1]-x[0],y[1]-y[0]);
		float e = Arc.calcAngle(x[2]-x[0],y[2]-y[0]);
		if(e<start) e+=360;
		Arc2D.Float tmparc = new Arc2D.Float(x[0]-radius,y[0]-radius,2*radius,2*radius,start,e-start,Arc2D.PIE);
		shape=new GeneralPath(tmparc);
	}

	Pie(){
		x = new float[3];
		y = new float[3];
	}

	public void export(Exporter ex) throws IOException{
		ex.export(this);
	}
}
