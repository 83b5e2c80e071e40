/*
 * Shares one modal colour chooser dialog; showDialog blocks until it closes and returns the colour
 * that the listener stored, or null when the OK button was not used.
 */
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JDialog;

class ColorDialog
{
   private static JColorChooser
      chooser = new JColorChooser();

   private static Color clr;

   private static Object
      lock = new Object();

   private static ActionListener
      action = new ActionListener()
      {
         public void
         actionPerformed(ActionEvent ae)
         {
            // The same listener serves both buttons and tells them apart by the action command.
            clr =
               "OK".equals(ae.getActionCommand()) ?
               chooser.getColor() : null;
         }
      };

   private static JDialog clrDlg;
   static
   {
      clrDlg = JColorChooser.createDialog(
         DiDrawEditor.frame, null, true, chooser, action, action);
      clrDlg.setResizable(false);
   }

   /**
    * Replaces the chooser and dialog with new ones, as the constructor block does.
    */
   static void
   updateplaf()
   {
      clrDlg.dispose();
      chooser = new JColorChooser();
      clrDlg = JColorChooser.createDialog(
         DiDrawEditor.frame, null, true, chooser, action, action);
      clrDlg.setResizable(false);
   }

   static Color
   showDialog(String title, Color init)
   {
      clrDlg.setTitle(title);
      chooser.setColor(init);

      clrDlg.setVisible(true);
      return clr;
   }
}
