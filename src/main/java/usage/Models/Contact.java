/*
 * Maps one row of the listOfContacts table through ORMLite annotations. A row holds a contact's
 * CID, name, type and value, plus a generated integer key. Equality and hashing use only the four
 * text fields, so rows with different keys but the same contents count as duplicates in sets and
 * maps.
 */
package usage.Models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "listOfContacts")
public class Contact {
    @DatabaseField
    private String CID;
    @DatabaseField
    private String Name;
    @DatabaseField
    private String Type;
    @DatabaseField
    private String Value;
    /**
     * ORMLite assigns this key when the row is inserted. It is left out of equals and hashCode.
     */
    @DatabaseField (generatedId = true)
    private int id;
    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getCID() {
        return CID;
    }
    public void setCID(String cid ){CID=cid;}




    public String getType() {
        return Type;
    }
    public void setType(String type) {
        Type = type;
    }

    public String getValue() {
        return Value;
    }
    public void setValue(String value) {
        Value = value;
    }




    /**
     * Two contacts are equal when Name, Value, Type and CID all match. This object's four fields
     * must be non-null, since each is dereferenced directly.
     */
    @Override
    public boolean equals(Object o) {
        // self check
        if (this == o)
            return true;
        // null check
        if (o == null)
            return false;
        // type check and cast
        if (getClass() != o.getClass())
            return false;
        Contact contact = (Contact) o;
        // field comparison
        return
                Name.equals(contact.Name)
                        && Value.equals(contact.Value)
                        &&  Type.equals(contact.Type)
                        && CID.equals(contact.CID);


    }


    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, so equal contacts always hash alike.
        // The result is ((h(Name)*31 + h(Value))*31 + h(Type))*31 + h(CID), with int overflow
        // wrapping silently.
        int hash = Name.hashCode();
        hash = 31 * hash + Value.hashCode();
        hash = 31 * hash + Type.hashCode();
        hash = 31 * hash + CID.hashCode();
        return hash;
    }
}
