/*
 * Action named after a DrawArea method: a name such as "Zoom In" invokes doZoom_In on the current
 * drawing area by reflection. Every instance is kept in a static list, so changeState can enable
 * all of them when a drawing area exists and disable them otherwise.
 */
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

class DA_Action extends AbstractAction
{
   private Method func;

   private static Collection actions = new LinkedList();

   static void
   changeState()
   {
      for (Iterator i = actions.iterator(); i.hasNext();)
         ((DA_Action)i.next()).stateChanged();
   }

   void
   stateChanged()
   {
      setEnabled(DiDrawEditor.da != null);
   }

   DA_Action(String name, char mnemonic)
   {
      super(name);

      // The icon, images/ plus the name with underscores plus .gif, is optional.
      URL url = getClass().getResource(
         "images/"+name.replace(' ','_')+".gif");
         if (url != null)
      putValue(SMALL_ICON, new ImageIcon(url));

      actions.add(this);

      setEnabled(false);
      putValue(MNEMONIC_KEY, new Integer(mnemonic));
      putValue(SHORT_DESCRIPTION, name);
      try
      {
         // The method must take no parameters; a null parameter array means none.
         func = DrawArea.class.getDeclaredMethod(
            "do"+((String)getValue(NAME)).replace(' ', '_'),
            null);
      }
      catch (Exception e)
      {
         DiDrawEditor.unexpectedError(e);
      }
   }

   public void
   actionPerformed(ActionEvent ae)
   {
      try
      {
         func.invoke(DiDrawEditor.da, null);
      }
      catch (Exception e)
      {
         DiDrawEditor.unexpectedError(e);
      }
   }
}
