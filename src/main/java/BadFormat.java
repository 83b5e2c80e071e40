/**
 * Checked exception for invalid file format, built only with a fixed message.
 */
class BadFormat extends Exception
{
	BadFormat()
	{
		super("Invalid file format");
	}

}
