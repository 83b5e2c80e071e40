/*
 * Checks each insert by removing one decimal point from the new text when the field has none yet.
 * The insert is refused unless the rest is empty or passes DiDrawEditor.isValidNum; an accepted
 * insert keeps the text as typed.
 */
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

//only allows floating point numbers
class FloatDoc extends PlainDocument {
	public void insertString(int offs,String str,AttributeSet a)
			throws BadLocationException {
		if (str == null)
			return;
		String oldString = getText(0,getLength());
		String newString = str;
		// Typing "3.5" into an empty field is checked as "35"; a "." typed into "1.2" is left in
		// the text and so fails the check.
		if (oldString.indexOf('.') == -1) {
			int ind = str.indexOf('.');
			if (ind != -1) {
				newString = str.substring(0,ind);
				if (ind != str.length()-1)
					newString += str.substring(ind+1);
			}
		}
		if (!DiDrawEditor.isValidNum(newString)) {
			if (!newString.equals("")) return;
		}
		super.insertString(offs,str,a);
	}
}
