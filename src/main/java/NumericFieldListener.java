/*
 * Commits text typed into a numeric field to a same-named short field of Settings.set when it lies
 * within min..max; otherwise the text is reset to the stored value. A successful change notifies
 * DiDrawEditor.da when it exists.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;

import javax.swing.JTextField;

class NumericFieldListener implements ActionListener {

  NumericFieldListener (String name, int min, int max) {
    this.min = (short)min;
    this.max = (short)max;
    try {
      this.field = Settings.class.getDeclaredField(name);
    } catch (Exception ex) {
      DiDrawEditor.unexpectedError(ex);
    }
  }

  public void actionPerformed(ActionEvent evt) {
    // For a JTextField the action command is its current text.
    String s = evt.getActionCommand();
    JTextField te = (JTextField)evt.getSource();
    try {
      // Empty input is not committed; the stored value is shown again.
      if ("".equals(s)) { 
        te.setText(""+field.getShort(Settings.set));
        return;
      }
      int val;
      try {
        val = Short.parseShort(s);
      } catch (NumberFormatException ex) {
        // Digits past the short range are past max as well.
        val = max + 1;
      }
      if ((val < min) || (val > max))
        te.setText(""+field.getShort(Settings.set));
      else {
        field.setShort(Settings.set, (short)val);
        if (DiDrawEditor.da != null)
          DiDrawEditor.da.settingsChanged();
      }
    } catch (IllegalAccessException ex) {
      DiDrawEditor.unexpectedError(ex);
    }
  }
       
  private Field field;
  private short min;
  private short max;

}
