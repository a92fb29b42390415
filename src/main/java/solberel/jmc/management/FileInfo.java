/*
 * Describes one file system entry for listing. Sorting puts directories before files and then
 * orders by name ignoring case; equality and hashing also compare names ignoring case.
 */
package solberel.jmc.management;

public class FileInfo implements Comparable
{
	public String name;

	public String absolutePath;

	public boolean isDirectory;	
	
	public int compareTo(Object o)
	{
		FileInfo other = (FileInfo)o;
		if (this.isDirectory && !other.isDirectory)
			return -1;
		else
		if (!this.isDirectory && other.isDirectory)
			return 1;
		else
			return this.name.toLowerCase().compareTo(other.name.toLowerCase());
	}
	
	public boolean equals(Object o)
	{
		FileInfo other = (FileInfo)o;
		return name.toLowerCase().equals(other.name.toLowerCase());
	}

	/**
	 * Agrees with equals: the name, ignoring case.
	 */
	public int hashCode()
	{
		return name.toLowerCase().hashCode();
	}
}
