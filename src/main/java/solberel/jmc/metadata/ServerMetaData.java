/*
 * Stores a server's name as the element's own text, so getName and setName read and write that
 * text directly.
 */
package solberel.jmc.metadata;

import solberel.xml.XMLMetaData;

public class ServerMetaData
    extends XMLMetaData
{
    public ServerMetaData()
    {
    }

    public ServerMetaData( XMLMetaData parent,
                           String name )
    {
        super( parent );
        setText( name );
        sync();
    }

    public String getName()
    {
        return getText();
    }

    public void setName( String name )
    {
        setText( name );
    }
}
