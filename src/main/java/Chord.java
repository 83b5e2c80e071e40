/*
 * Chord outline of three points, built by Arc.makeArc with Arc2D.CHORD.
 */
import java.awt.geom.Arc2D;
import java.io.IOException;

class Chord extends FilledElement
{
   Chord()
   {
      x = new float[3];
      y = new float[3];
   }

   public void
   export(Exporter e) throws IOException
   {
      e.export(this);
   }

   public void
   doCalcs()
   {
      shape = Arc.makeArc(x, y, Arc2D.CHORD);
   }
}
