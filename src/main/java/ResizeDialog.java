/*
 * Modal dialog that asks for a percentage and applies it as a scale factor to a DrawArea's
 * picture. initSettings must be called before the dialog is used, since it stores the target area
 * and resets the field to 100. OK parses the field, divides by 100 and calls resizePicture. Cancel
 * and Escape hide the dialog, and Reset calls initSettings again. One SymAction listener routes
 * all three buttons by comparing the event source.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class ResizeDialog extends JDialog
{

  private DrawArea da;

  /**
   * Reset reuses this, so it also reverts the field to 100.
   */
  void initSettings(DrawArea da)
  {
    this.da = da;
    percent.setText("100");
  } // initSettings

  void updateplaf()
  {

    // Widen the button margins
    Insets i = okbtn.getMargin();
    // The modified Insets are passed back through setMargin so the wider margins take effect.
    i.right = 20;
    i.left = 20;
    okbtn.setMargin(i);
    i = cnclbtn.getMargin();
    i.right = 9;
    i.left = 9;
    cnclbtn.setMargin(i);
    i = rstbtn.getMargin();
    i.right = 8;
    i.left = 8;
    rstbtn.setMargin(i);
  } // updateplaf

  public ResizeDialog(Frame parent)
  {
    // Field initializers run after super(parent) returns and before the next statement, so the
    // buttons used by updateplaf already exist.
    super(parent);
    updateplaf();
    percent.setDocument(new FloatDoc());

    // Add keystroke for cancel button
    cnclbtn.registerKeyboardAction(new ActionListener()
    {

      public void actionPerformed(ActionEvent e)
      {
        setVisible(false);
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW);

    setResizable(false);
    setModal(true);
    setTitle("Resize Picture");
    getContentPane().setLayout(new BorderLayout(0, 0));
    // This size excludes window decorations; addNotify later adds the insets once.
    setSize(324, 236);
    setVisible(false);
    btnpanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));
    getContentPane().add("South", btnpanel);
    okbtn.setToolTipText("Apply the new attributes");
    okbtn.setAlignmentX(1F);
    okbtn.setText("OK");
    okbtn.setActionCommand("OK");
    btnpanel.add(okbtn);

    cnclbtn.setToolTipText("Cancel the dialog");
    cnclbtn.setAlignmentX(1F);
    cnclbtn.setText("Cancel");
    cnclbtn.setActionCommand("Cancel");
    btnpanel.add(cnclbtn);

    // Add reset button
    rstbtn.setToolTipText("Discard all changes");
    rstbtn.setText("Reset");
    rstbtn.setActionCommand("Reset");
    btnpanel.add(rstbtn);

    // With a null layout, the label and the text field are placed by the absolute setBounds calls
    // below.
    attribpanel.setLayout(null);
    getContentPane().add("Center", attribpanel);

    prclbl.setToolTipText("Specify the percentage by which to resize");
    prclbl.setText("Percentage");
    attribpanel.add(prclbl);
    prclbl.setForeground(Color.black);
    prclbl.setBounds(29, 89, 72, 26);
    attribpanel.add(percent);
    percent.setBounds(137, 89, 58, 22);
    SymAction lSymAction = new SymAction();
    rstbtn.addActionListener(lSymAction);
    cnclbtn.addActionListener(lSymAction);
    okbtn.addActionListener(lSymAction);
  } // ResizeDialog

  public ResizeDialog()
  {
    this((Frame) null);
  } // ResizeDialog

  public ResizeDialog(String title)
  {
    this();
    setTitle(title);
  } // ResizeDialog

  public void setVisible(boolean b)
  {
    if (b)
    {
      // Centers the dialog on the screen: a 1280 by 1024 screen and a 324 by 236 dialog give a
      // location of (478, 394).
      Dimension d = getToolkit().getScreenSize(),
              d1 = getSize();
      setLocation((d.width - d1.width) / 2, (d.height - d1.height) / 2);
// Make OK button default button
      getRootPane().setDefaultButton(okbtn);
    }
    // Because the dialog is modal, showing it blocks here until it is hidden. Enter triggers OK
    // because the default button was set just before.
    super.setVisible(b);
  } // setVisible

  public void addNotify()
  {
    // The size is read before the native peer exists; once super.addNotify creates the peer, the
    // insets are known.
    Dimension size = getSize();
    super.addNotify();
    // The flag makes only the first addNotify grow the window; otherwise a later peer re-creation
    // would grow it again.
    if (frameSizeAdjusted) return;
    frameSizeAdjusted = true;
    Insets insets = getInsets();
    setSize(insets.left + insets.right + size.width, insets.top + insets.bottom +
            size.height);
  } // addNotify

  boolean frameSizeAdjusted = false;
  JPanel btnpanel = new JPanel();
  JButton okbtn = new JButton();
  JButton cnclbtn = new JButton();
  JButton rstbtn = new JButton();
  JPanel attribpanel = new JPanel();
  JLabel prclbl = new JLabel();
  JTextField percent = new JTextField();

  class SymAction implements ActionListener
  {

    public void actionPerformed(ActionEvent e)
    {
      Object object = e.getSource();
      // Dispatch uses object identity with the three button fields.
      if (object == rstbtn) rstbtn_actionPerformed(e);
      else if (object == cnclbtn) cnclbtn_actionPerformed(e);
      else if (object == okbtn) okbtn_actionPerformed(e);
    }
  } // SymAction

  void rstbtn_actionPerformed(ActionEvent e)
  {
    rstbtn_actionPerformed_Interaction1(e);
  }

  void rstbtn_actionPerformed_Interaction1(ActionEvent e)
  {
    try
    {
      initSettings(da);
    } catch (Exception ex)
    {
    }
  }

  void cnclbtn_actionPerformed(ActionEvent e)
  {
    cnclbtn_actionPerformed_Interaction1(e);
  } // cnclbtn_actionPerformed

  void cnclbtn_actionPerformed_Interaction1(ActionEvent e)
  {
    try
    {
      setVisible(false);
    } catch (Exception ex)
    {
    }
  } // cnclbtn_actionPerformed_Interaction1

  void okbtn_actionPerformed(ActionEvent e)
  {
    float d;
    try
    {
      // "150" gives 1.5 and "50" gives 0.5; text that does not parse shows an error and leaves the
      // dialog open.
      d = Float.parseFloat(percent.getText()) / 100f;
    } catch (NumberFormatException ex)
    {
      DiDrawEditor.showError("Invalid percentage");
      return;
    }
    // da is whatever the last initSettings call stored.
    da.resizePicture(d);
    setVisible(false);
  } // okbtn_actionPerformed
} // ResizeDialog
