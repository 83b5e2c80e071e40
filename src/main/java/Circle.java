/*
 * Circle shape held as a centre in x[0], y[0] and a point on the circle in x[1], y[1], from which
 * doCalcs derives the radius and outline. write hands only the centre to super.write by swapping
 * in one-element arrays and then restoring them, and read rebuilds the second point from r after
 * super.read.
 */
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class Circle extends FilledElement implements RadialGrad
{
   private float r;
   float
   getRadius()
   {
      return r;
   }

   boolean
   isAnchor(int i)
   {
      return false;
   }

   public void
   export(Exporter e) throws IOException
   {
      e.export(this);
   }

   public void
   drawRadGrad(Graphics2D g)
   {
      GradGen gg = new GradGen(fclr, gclr, (int) r);
      int rr;
      // Paints filled discs from radius r down in steps of 1, each in the next gradient colour.
      for (float fr = r; fr > 0; fr--)
      {
         rr = (int)(2*fr);
         g.setColor(gg.nextColor());
         g.fillOval((int)(x[0]-fr),(int)(y[0]-fr),rr,rr);
      }
   }

   public void
   doCalcs()
   {
      int ddx = (int)(x[1]-x[0]),
         ddy = (int)(y[1]-y[0]);
      // Offsets are truncated to integers first: (0,0) and (3,4) give radius 5; a zero radius
      // gives a line shape instead of an ellipse.
      r = (float) Math.sqrt(ddx*ddx+ddy*ddy);
      shape = r == 0 ?
         new Line2D.Float(x[0],y[0],x[1],y[1]) :
         new Ellipse2D.Float(x[0]-r,y[0]-r,r*2,r*2);
   }

   public void
   resize(float f)
   {
      r *= f;
      // After resizing, the second point sits r units left of the centre.
      x[1] = x[0]-r;
      y[1] = y[0];
      shape = new Ellipse2D.Float(x[1],y[0]-r,r*2,r*2);
   }

   public void
   writeExtras(DataOutputStream dos) throws IOException
   {
      dos.writeShort((short)r);
   }

   public void
   readExtras(DataInputStream dis) throws IOException
   {
      r = (float) dis.readShort();
   }

   public void
   write(DataOutputStream dos) throws IOException
   {
      float tx[] = x;
      float ty[] = y;

      x = new float[] {x[0]};
      y = new float[] {y[0]};

      // The two-point arrays come back even when writing fails.
      try
      {
         super.write(dos);
      }
      finally
      {
         x = tx;
         y = ty;
      }
   }

   public void
   read(DataInputStream dis) throws IOException,
   BadFormat
   {
      x = new float[1];
      y = new float[1];

      super.read(dis);

      x = new float[] {x[0], x[0]+r};
      y = new float[] {y[0], y[0]};
   }

   Circle()
   {
      x = new float[2];
      y = new float[2];
   }

   public Rectangle2D.Float
   getBounds()
   {
      Rectangle2D.Float
         bounds = new Rectangle2D.Float();
      bounds.setRect(shape.getBounds());
      return bounds;
   }
}
