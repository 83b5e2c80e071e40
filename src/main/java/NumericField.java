/*
 * Labelled number entry with up and down spin buttons, built around a NumericTextField bound to a
 * named Settings field. Button clicks and arrow keys both arrive in actionPerformed, which steps
 * the current text by one and passes it to the text field's setText, where it is clamped and
 * stored. Only button clicks then fire the text field's action, which the NumericFieldListener
 * uses to commit the value.
 */
import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

class NumericField extends JPanel  implements ActionListener  {

  /**
   * Rebuilds the spin panel and reinserts it at index 2, after the leading strut and the label, so
   * the child order matches the constructor's.
   */
  void updateplaf() {
    remove(spinControl);
    spinControl = new JPanel(new BorderLayout());
    spinControl.add(spin, BorderLayout.EAST);
    spinControl.add(txtfld, BorderLayout.CENTER);
    spinControl.setMaximumSize(spinControl.getPreferredSize());
    add(spinControl, 2);
  }

  NumericField(String name, String label, int min, int max) {
    super();
    this.min = (short)min;
    this.max = (short)max;
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(Box.createHorizontalStrut(10));
    txtfld = new NumericTextField(name, min, max, 3);
    txtfld.addActionListener(new NumericFieldListener(name, min, max));
    JLabel lbl = new JLabel(label);
    lbl.setLabelFor(txtfld);
    // Arrow keys are caught while any child has focus and arrive with the commands "keydown" and
    // "keyup".
    registerKeyboardAction(this, "keydown", KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    registerKeyboardAction(this, "keyup", KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    up.setActionCommand("up");
    up.setMargin(new Insets(0, 0, 0, 0));
    up.addActionListener(this);
    up.setIcon(iup);
    down.setActionCommand("down");
    down.setMargin(new Insets(0, 0, 0, 0));
    down.addActionListener(this);
    down.setIcon(idown);
    spin.add(up);
    spin.add(down);
    spinControl.add(spin, BorderLayout.EAST);
    spinControl.add(txtfld, BorderLayout.CENTER);
    spinControl.setMaximumSize(spinControl.getPreferredSize());
    add(lbl);
    add(spinControl);
  }

  public void actionPerformed(ActionEvent evt) {
    String tmp = txtfld.getText();
    // Empty text counts as min, so with min 1 a click on up shows 2; digits past the short range
    // count as max, as in NumericTextField.setText.
    short val;
    try {
      val = "".equals(tmp) ? min : Short.parseShort(tmp);
    } catch (NumberFormatException ex) {
      val = max;
    }
    if (evt.getActionCommand().endsWith("up"))
      txtfld.setText(""+(short)(val+1));
    else
      txtfld.setText(""+(short)(val-1));
    // Keyboard steps skip fireActionPerformed; only button clicks push the new value through the
    // action listener.
    if (!evt.getActionCommand().startsWith("key"))
      txtfld.fireActionPerformed();
  }

  NumericTextField getTextField() {
    return txtfld;
  }

  public void setEnabled(boolean enabled) {
    txtfld.setEnabled(enabled);
    up.setEnabled(enabled);
    down.setEnabled(enabled);
  }

  private NumericTextField txtfld;
  private short min;
  private short max;
  private JButton up = new NonFocusButton();
  private JButton down = new NonFocusButton();
  private JPanel spinControl = new JPanel(new BorderLayout());
  private Box spin = new Box(BoxLayout.Y_AXIS);
  private static Icon iup, idown;
  static {
    iup = new ImageIcon(DiDrawEditor.class.getResource("images/up.gif"));
    idown = new ImageIcon(DiDrawEditor.class.getResource("images/down.gif"));
  }
}
