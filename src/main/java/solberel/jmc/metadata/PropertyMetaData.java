/*
 * Holds one name and value property as XML meta data under a parent node; the full constructor
 * calls the inherited sync after storing both fields.
 */
package solberel.jmc.metadata;

import solberel.xml.XMLMetaData;

public class PropertyMetaData
    extends XMLMetaData
{
    private String name;
    private String value;

    public PropertyMetaData()
    {
    }

    public PropertyMetaData( XMLMetaData parent,
                             String name,
                             String value )
    {
        super( parent );
        this.name = name;
        this.value = value;
        sync();
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * Unlike the constructor, this changes only the field and does not call sync.
     */
    public void setValue( String value )
    {
        this.value = value;
    }
}
