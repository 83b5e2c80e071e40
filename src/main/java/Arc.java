/*
 * Circular arc through three points, where the first two are its ends and the third lies on it.
 * doCalcs builds the drawn shape with makeArc, which finds the circle with getCentre and, using
 * calcAngle, picks the sweep containing the third point. Drawing uses the last shape built, so
 * doCalcs must follow any change to the points.
 */
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.IOException;

class Arc extends RotatedShape
{
	Arc()
	{
		x = new float[3];
		y = new float[3];
	}
	
	void drawRotated(Graphics2D g)
	{
		g.setColor(clr);
		g.draw(shape);
	}
	
	public void export(Exporter e) throws IOException
	{
		e.export(this);
	}

	static Point2D.Float getCentre(float[] x, float[] y)
	{
		float m1, m2;
		// These are the slopes of the perpendicular bisectors of chords P0-P2 and P1-P2; a
		// horizontal chord gives an infinite float slope rather than an exception.
		m1 = (x[0] - x[2]) / (y[2] - y[0]);
		
		m2 = (x[1] - x[2]) / (y[2] - y[1]);
		
		if( (y[2] == y[1] && y[1] == y[0]) || (m1 == m2) )
		return null; // all points form straight line
		
		Point2D.Float centre = new Point2D.Float();
	
		float x1 = (x[0] + x[2]) / 2.0F;
		float y1 = (y[0] + y[2]) / 2.0F;
		float x2 = (x[1] + x[2]) / 2.0F;
		float y2 = (y[1] + y[2]) / 2.0F;
		
		if (y[2] == y[1])
		{
			// second bisector is vertical
			centre.x = x2;
			centre.y = m1*(x2-x1) + y1;
		}
		else if(y[2] == y[0])
		{
			// first bisector is vertical
			centre.x = x1;
			centre.y = m2*(x1-x2) + y2;
		}
		else
		{
			// Intersection of the two bisectors; for (1,0), (-1,0), (0,1), m1 = 1 and m2 = -1 give
			// centre (0,0).
			centre.x = (-m1*x1 + m2*x2 - y2 + y1) / (m2 - m1);
			centre.y = m1*centre.x - m1*x1 + y1;
		}
		return centre;
	}
	
	static java.awt.Shape makeArc(float[] x, float[] y, int type)
	{
		float startAngle, endAngle, thirdAngle, anglecheck, angle;
		
		Point2D.Float centre = getCentre(x, y);
		if(centre == null)
			return new Line2D.Float(x[0],y[0],x[1],y[1]);
		
		float dx = x[0] - centre.x;
		float dy = y[0] - centre.y;
		
		float radius = (float)Math.sqrt(dx*dx + dy*dy);
		
		// The arc runs anticlockwise between (x[0],y[0]) and (x[1],y[1]) and must
		// pass through (x[2],y[2]); if the third point does not lie between them
		// anticlockwise, the start and end are swapped.
		startAngle = calcAngle(dx, dy);
		endAngle = calcAngle(x[1] - centre.x, y[1] - centre.y);
		thirdAngle = calcAngle(x[2] - centre.x, y[2] - centre.y);
		angle = endAngle - startAngle;
		if(endAngle < startAngle)
			angle += 360;
		anglecheck = angle -  (thirdAngle - startAngle);
		if(thirdAngle < startAngle)
			anglecheck -= 360;
		// Ends at 0° and 180° with the third point at 270° give anglecheck -90, so the ends swap
		// and the arc sweeps 180° to 360°.
		if(anglecheck < 0)
		{
			float temp = startAngle;
			startAngle = endAngle;
			endAngle = temp;
		}
		if(endAngle < startAngle)
			endAngle += 360;
		return new GeneralPath(new Arc2D.Float(centre.x - radius, centre.y - radius, 2*radius, 2*radius,
			startAngle, endAngle - startAngle, type));
	}
	
	public void doCalcs()
	{
		shape = makeArc(x, y, Arc2D.OPEN);
	}
	
	// Input is the end pt - centre pt displacement
	// Note y is inverted from algebra
	static float calcAngle(float dx, float dy)
	{
		// dy is negated since screen y grows downward; a point straight above the centre gives
		// 90°.
		float angle = (float)Math.toDegrees(Math.atan2(-dy, dx));
		if(angle < 0)
			angle += 360;
		return angle;
	}
}
