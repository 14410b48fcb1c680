/*
 * Keeps one roster client's id, its permission approvals and its client properties. Both tables
 * are keyed by Integer. Values are compared by number, so a fresh new Integer(permission) still
 * finds the entry stored earlier.
 */
package oracle.imt.imtclient.client.roster;

import java.util.Hashtable;

import oracle.imt.imtclient.client.plugin.IClientPluginHost;
import oracle.imt.imtclient.client.plugin.IRosterItem;

/**
 * One client of the roster: its id, permissions and client properties.
 */
public class Client
  implements IRosterItem
{
  private int m_id;
  private IClientPluginHost m_host;
  private Roster m_roster;
  /**
   * This table maps a permission to its approval. A later setApproval for the same permission
   * overwrites the earlier value.
   */
  private Hashtable m_approvals = new Hashtable();
  private Hashtable m_properties = new Hashtable();

  public Client(int id, IClientPluginHost host, Roster roster)
  {
    this.m_id = id;
    this.m_host = host;
    this.m_roster = roster;
  }

  public boolean checkID(int id)
  {
    return this.m_id == id;
  }

  /**
   * A permission never set is 0.
   */
  public int getApproval(int permission)
  {
    Integer value = (Integer)this.m_approvals.get(new Integer(permission));
    return value == null ? 0 : value.intValue();
  }

  public void setApproval(int permission, int value)
  {
    this.m_approvals.put(new Integer(permission), new Integer(value));
  }

  /**
   * A null value removes the property.
   */
  public void setClientProperty(int key, Object value)
  {
    // A Hashtable cannot hold null values, so a null is turned into a removal. Removing a key that
    // was never set does nothing.
    if (value != null)
      this.m_properties.put(new Integer(key), value);
    else
      this.m_properties.remove(new Integer(key));
  }
}
