/*
 * An action whose enabled state comes from a no-argument boolean method of DrawArea. The method is
 * found once by name through reflection, and stateChanged invokes it on the current drawing area,
 * or disables the action when there is none.
 */
import java.lang.reflect.Method;

class EditAction extends DA_Action {
	private Method predicate;
	void stateChanged() {
		try {
			if (DiDrawEditor.da != null)
				setEnabled((Boolean)predicate.invoke(DiDrawEditor.da,null));
			else
				setEnabled(false);
		} catch (Exception e) {
			DiDrawEditor.unexpectedError(e);
		}
	}
	EditAction(String s,char c,String method_name) {
		super(s,c);
		try { 
			predicate = DrawArea.class.getDeclaredMethod(method_name,null);
		} catch(Exception e) { DiDrawEditor.unexpectedError(e); }
	}
}
