/*
 * Holds an entity id with a count as an immutable pair; toString prints both, as in
 * SearchMatch[entityId=5,count=2].
 */
package app.search.model;

public class SearchMatch
{
    public final int entityId;
    public final int count;

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("entityId=").append(entityId);
        sb.append(",count=").append(count);
        return "SearchMatch[" + sb.toString() + "]";
    }

    public SearchMatch(int entityId, int count)
    {
        this.entityId = entityId;
        this.count = count;
    }
}
