/**
 * Handles each throwable it receives: index and null-pointer errors only print their trace, and
 * every other kind goes to DiDrawEditor.unexpectedError.
 */
public class ExceptionHandler {
	//only prints the stack trace of ArrayIndexOutOfBoundsException 
	//and NullPointerException
	public void handle(Throwable th) {
		if (th instanceof ArrayIndexOutOfBoundsException 
				|| th instanceof NullPointerException)
			th.printStackTrace();
		else
			DiDrawEditor.unexpectedError(th);
	}
}
