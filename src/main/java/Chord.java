/*
 * Chord outline of three points, built by Arc.makeArc with mode 1.
 */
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
      shape = Arc.makeArc(x, y, 1);
   }
}
