/*
 * Swing action that shows a name and an icon chosen by that name, and when triggered reflectively
 * calls a no-argument static method of DiDrawEditor picked by the same name; lookup and call
 * failures are passed to DiDrawEditor.unexpectedError.
 */
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

class MenuAction extends AbstractAction {

  public void actionPerformed(ActionEvent evt) {
    try {
      // A null receiver works because the target is static; the null argument array means the
      // method takes no parameters.
      func.invoke(null, null);
    } catch (Exception ex) {
      DiDrawEditor.unexpectedError(ex);
    }
  }

  MenuAction(String name, char mnemonic) { 
    super(name,
	  new ImageIcon(
	    MenuAction.class.
              getResource("images/"+name.replace(' ','_')+".gif") 
	  )
    );
    putValue(MNEMONIC_KEY, new Integer((int)mnemonic ));
    putValue(SHORT_DESCRIPTION, name);
    try {
      // the handler is the static DiDrawEditor method named "do" + action name
      func = DiDrawEditor.class.getDeclaredMethod("do"+((String)getValue(AbstractAction.NAME)).replace(' ','_'), null);
    } catch (Exception ex) {
      DiDrawEditor.unexpectedError(ex);
    }
  }

  private Method func;
}
