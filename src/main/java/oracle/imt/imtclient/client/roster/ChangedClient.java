/*
 * Holds one client's id and two tables of what changed for it. The getters return the tables
 * themselves, so a caller's edits land here. The setters swap in a whole new table.
 */
package oracle.imt.imtclient.client.roster;

import java.util.Hashtable;

/**
 * The client properties and permissions that the last roster packet changed for one client.
 */
public class ChangedClient
{
  private int m_id;
  private Hashtable m_changedProperties = new Hashtable();
  private Hashtable m_changedPermissions = new Hashtable();

  public ChangedClient(int id)
  {
    this.m_id = id;
  }

  public boolean checkID(int id)
  {
    return this.m_id == id;
  }

  public Hashtable getChangedProperties()
  {
    return this.m_changedProperties;
  }

  public void setChangedProperties(Hashtable properties)
  {
    // The new table replaces the old one as it is. A null makes getChangedProperties return null.
    this.m_changedProperties = properties;
  }

  public Hashtable getChangedPermissions()
  {
    return this.m_changedPermissions;
  }

  public void setChangedPermissions(Hashtable permissions)
  {
    this.m_changedPermissions = permissions;
  }
}
