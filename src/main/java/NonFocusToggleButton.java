/*
 * Toggle button kept out of focus traversal and drawn without a focus ring.
 */
import javax.swing.JToggleButton;

class NonFocusToggleButton extends JToggleButton {
  NonFocusToggleButton() { 
    super();
    setFocusPainted(false);
  }
  public boolean isFocusTraversable() { return false; } 
}
