/*
 * Button tied to the Color field of Settings named pname by reflection: the constructor loads its
 * current value from Settings.set, setColor writes every change back, and actionPerformed then
 * tells the current drawing area that settings changed.
 */
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;

class ColorButton extends BasicColorButton
{
   private String lbl;
   private Field var;

   public void
   setMargin(Insets insets)
   {
      // Changes the passed Insets so both side margins are 1.
      insets.right = insets.left = 1;
      super.setMargin(insets);
   }

   ColorButton(String lbl, String pname)
   {
      setText(this.lbl = lbl);
      
      try
      {
         var = Settings.class.getDeclaredField(pname);

         setColor((Color) var.get(Settings.set));
      }
      catch (Exception e)
      {
         DiDrawEditor.unexpectedError(e);
      }
   }

   public void
   actionPerformed(ActionEvent ae)
   {
      super.actionPerformed(ae);
      if (DiDrawEditor.da != null)
         DiDrawEditor.da.settingsChanged();
   }

   void
   setColor(Color c)
   {
      super.setColor(c);

      try
      {
         var.set(Settings.set, c);
      }
      catch (IllegalAccessException e)
      {
         DiDrawEditor.unexpectedError(e);
      }
   }
}
