/*
 * Button kept out of focus traversal, with no focus ring and no default-button status.
 */
import javax.swing.JButton;

class NonFocusButton extends JButton {
  NonFocusButton() { 
    super();
    setFocusPainted(false);
    setDefaultCapable(false);
  }
  public boolean isFocusTraversable() { return false; } 
}
