package com.cyvarel.broker.common;

import java.util.Hashtable;

/**
 * The class Resource encapsulates resource information. list.
 * it is implemented by a Hashtable.
 *
 */
public class ResourceList extends DataSet implements DataConstants
{
    /**
     * Next index key to use. Entries are stored under "0", "1", "2" and so on, in the order they
     * were added.
     */
    private int number;

    /**
     * Default constructor.
     */
    public ResourceList()
    {
        super();
        number = 0;
    }

    /**
     * Constructor with native Hashtable.
     *
     * @param h the native Hashtable
     */
    public ResourceList(Hashtable h)
    {
        super(h);
        // Numbering resumes at size(), which assumes the table already holds keys "0" to size()-1.
        // With any other keys, add could overwrite an existing entry.
        number = size();
    }

    /**
     * Constructor with DataSet.
     *
     * @param ds The DataSet
     */
    public ResourceList(DataSet ds)
    {
        super(ds);
        number = size();
    }

    /**
     * Add the resource into list.
     *
     * @param resource the added resource
     */
    public void add(DataSet resource)
    {
        // A null resource is skipped and does not use up an index.
        if (resource != null)
        {
            // For example, the third resource added to an empty list is stored under the key "2".
            put(number + "", resource);
            number++;
        }
    }

    /**
     * Get the resource according to the number.
     *
     * @param number The number of resource
     * @return The resource corresponding to number.
     */
    public Resource get(int number)
    {
        // Wraps whatever getSet returns for the key; no range check is done on number.
        return new Resource(getSet(number + ""));
    }

    /**
     * Get the number of resources.
     *
     * @return The number of resources.
     */
    public int size()
    {
        if (h != null)
        {
            return h.size();
        }
        else
        {
            return 0;
        }
    }

    /**
     * Get the resource per RID.
     *
     * @param rid RID of the resource to get.
     * @return The resource corresponding to the RID.
     */
    public Resource get(String rid)
    {
        // A null rid returns null at once instead of matching an entry with no id.
        if (rid == null)
        {
            return null;
        }
        // Linear scan in index order, so the first resource with a matching id wins. get(i) is
        // called again on a match and builds a new Resource each time.
        for (int i = 0; i < size(); i++)
        {
            if (rid.equals(get(i).getResourceId()))
            {
                return (get(i));
            }
        }
        return null;
    }
}
