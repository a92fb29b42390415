package solberel.jmc.toolkit;

/**
 * Support for the file picker page.
 */
public class FilePickerTag
{
	/**
	 * Escapes a path for a JavaScript string in the picker page: each backslash and quote gets a
	 * backslash before it.
	 */
	public static String escapePath(String path)
	{
		// Backslashes are doubled first, so the ones added before quotes stay single. E.g. a'b
		// becomes a\'b.
		return path.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
	}
}
