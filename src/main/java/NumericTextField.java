/*
 * Text field bound by name to a short field of Settings.set: each setText clamps the value to
 * min..max, writes it to the setting, notifies one optional change listener and then shows it. It
 * also serves as a combo box editor, and on focus loss it fires its action when the shown text no
 * longer matches the setting.
 */
import java.awt.Component;
import java.awt.IllegalComponentStateException;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Field;

import javax.swing.ComboBoxEditor;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;

class NumericTextField extends JTextField implements ComboBoxEditor, FocusListener {

  NumericTextField(String name, int min, int max, int dim) {
    super(dim);
    // NumericDoc filters typed characters; range checks happen in setText.
    setDocument(new NumericDoc());
    this.min = (short)min;
    this.max = (short)max;
    setMaximumSize(getPreferredSize());
    addFocusListener(this);
    try {
      this.field = Settings.class.getDeclaredField(name);
      // super.setText shows the stored value without writing it back or notifying a listener.
      super.setText(""+field.getShort(Settings.set));
    } catch (Exception ex) {
      DiDrawEditor.unexpectedError(ex);
    }
  }

  public void focusGained(FocusEvent e) {

  }

  public void focusLost(FocusEvent e) {
    try {
      if (!getText().equals(""+field.getShort(Settings.set)))
        fireActionPerformed();
    } catch (IllegalAccessException ex) {
      DiDrawEditor.unexpectedError(ex);
    }
  }

  public void setItem(Object anObject) { setText(anObject.toString()); }

  /**
   * Only one listener is kept; adding a second throws IllegalComponentStateException.
   */
  void addChangeListener(ChangeListener lstnr) {
    if (this.lstnr != null)
      throw new IllegalComponentStateException("Too many listeners");
    this.lstnr = lstnr;
  }
    
  void removeChangeListener(ChangeListener lstnr) {
    if (lstnr == this.lstnr)
      this.lstnr = null;
  }

  public void setText(String t) {
    short i;
    // With min 1 and max 10, "" gives 1, "15" gives 10, and text that Short.parseShort rejects,
    // such as "40000", also gives 10.
    if ("".equals(t)) i = min;
    else try {
      i = Short.parseShort(t);    
      if (i < min) i = min;
      else if (i > max) i = max;
    } catch (NumberFormatException ex) {
      i = max;
    }
    try {
      field.setShort(Settings.set, i);
    } catch (IllegalAccessException ex) {
      DiDrawEditor.unexpectedError(ex);
    }
    // The listener receives a null event.
    if (lstnr != null) lstnr.stateChanged(null);
    super.setText(i+"");
  }

  /**
   * The public override lets NumericField fire the action after a spin button click.
   */
  public void fireActionPerformed() {
    super.fireActionPerformed();
  }

  public Object getItem() {
    return getText();
  }

  public Component getEditorComponent() {
    return this;
  }

  private short min;
  private short max;
  private Field field;
  private ChangeListener lstnr;
}
