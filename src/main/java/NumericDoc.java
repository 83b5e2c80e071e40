/*
 * Text document that accepts an insertion only when DiDrawEditor.isValidNum approves the inserted
 * string; other insertions are silently dropped.
 */
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class NumericDoc extends PlainDocument {

  public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
    if ((str != null) && DiDrawEditor.isValidNum(str))
      super.insertString(offs, str, a);
  }
}
