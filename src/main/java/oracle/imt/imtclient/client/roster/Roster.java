/*
 * Keeps a client-side copy of a shared roster: global properties keyed by integer ID and a list of
 * Client entries, each with its own properties and permission values. handlePacket applies one
 * update read from a stream. It first replaces the per-update collections of added, removed and
 * changed entries, then reads global properties and per-client records, so the getAdded,
 * getRemoved and getChanged methods report only the last packet while m_clients and m_properties
 * accumulate. setProperty goes the other way, encoding a change with writeVariant and sending it
 * through the host. readVariant and writeVariant share one tagged encoding of strings, ints and
 * arrays.
 */
package oracle.imt.imtclient.client.roster;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.imt.imtclient.client.plugin.IClientPluginHost;
import oracle.imt.imtclient.client.plugin.IRoster;
import oracle.imt.imtclient.client.plugin.IRosterDelta;
import oracle.imt.imtclient.client.plugin.IRosterItem;

public class Roster
  implements Cloneable, IRoster, IRosterDelta
{
  private IClientPluginHost m_host;
  private Vector m_clients;
  /**
   * The next four fields hold only the changes from the most recent handlePacket call, which
   * replaces each with a new empty collection.
   */
  private Vector m_newClients;
  private Vector m_removedClients;
  private Hashtable m_properties;
  private Hashtable m_changedProperties;
  private Vector m_changedClients;
  /**
   * Matched against each Client's checkID by getLocalClient and against clientID in handleClient
   * when m_skipNotLocal is set; it stays 0 until setLocalClientID is called.
   */
  private int m_localID;

  public Roster(IClientPluginHost host, boolean skipNotLocal)
  {
    this(host);
    this.m_skipNotLocal = skipNotLocal;
  }
  /**
   * When true, records for clients other than m_localID still update existing Client objects, and
   * removals still drop them from m_clients, but new clients are not stored and nothing is
   * recorded for them in the delta lists.
   */
  private boolean m_skipNotLocal = false;

  public Roster(IClientPluginHost host) {
    this.m_host = host;

    this.m_clients = new Vector();
    this.m_properties = new Hashtable();
    this.m_newClients = new Vector();
    this.m_removedClients = new Vector();
    this.m_changedProperties = new Hashtable();
    this.m_changedClients = new Vector();
  }

  public void setLocalClientID(int i) {
    this.m_localID = i;
  }

  public Object getProperty(int property) {
    return this.m_properties.get(new Integer(property));
  }

  public IRosterItem getLocalClient() {
    return getClientByID(this.m_localID);
  }

  public Enumeration enumClients() {
    return this.m_clients.elements();
  }

  public int getClientCount() {
    return this.m_clients.size();
  }

  public Integer getIntegerClientCount() {
    return new Integer(this.m_clients.size());
  }

  /**
   * Object.clone gives a shallow copy, so the clone shares m_clients and m_properties with this
   * roster; because handlePacket assigns new delta collections rather than clearing them, the
   * clone keeps the delta from before the next packet.
   */
  public Roster getClone() {
    Roster r = null;
    try {
      r = (Roster)clone();
    } catch (CloneNotSupportedException e) {
      System.out.println(e);
    }
    return r;
  }

  /**
   * Scans every entry and returns the last one whose checkID matches, so duplicate IDs resolve to
   * the later entry; returns null when none matches.
   */
  public IRosterItem getClientByID(int id) {
    IRosterItem item = null;
    for (int i = 0; i < this.m_clients.size(); i++)
      try {
        Client c = (Client)this.m_clients.elementAt(i);
        if (c.checkID(id))
          item = c;
      }
      catch (ArrayIndexOutOfBoundsException e) {
        System.out.println(e);
      }
    return item;
  }

  /**
   * Same scan as getClientByID, but returns the concrete Client type that handleClient needs.
   */
  private Client getClient(int id)
  {
    Client item = null;
    for (int i = 0; i < this.m_clients.size(); i++)
      try {
        Client c = (Client)this.m_clients.elementAt(i);
        if (c.checkID(id))
          item = c;
      }
      catch (ArrayIndexOutOfBoundsException e) {
        System.out.println(e);
      }
    return item;
  }

  public void handlePacket(DataInputStream in) throws IOException
  {
    // The first byte of the packet is read and not used.
    in.readByte();
    int count = in.readShort();

    // New collections rather than cleared ones, so anyone still holding the previous delta keeps
    // it intact.
    this.m_newClients = new Vector();
    this.m_removedClients = new Vector();

    this.m_changedClients = new Vector();

    this.m_changedProperties = new Hashtable();

    for (int i = 0; i < count; i++) {
      readGlobals(in);
    }

    int numClients = in.readShort();

    for (int i = 0; i < numClients; i++) {
      int flags = in.readByte();
      handleClient(in, flags);
    }
  }

  public static Object readVariant(DataInputStream in) throws IOException {
    // Tag 1 is a UTF string, tag 2 a four-byte int, and tag 3 an int count followed by that many
    // nested variants, returned as Object[]; any other tag yields null after consuming only the
    // tag byte.
    int type = in.readByte();
    switch (type) {
    case 1:
      return in.readUTF();
    case 2:
      return new Integer(in.readInt());
    case 3:
      int num = in.readInt();
      if (num < 0) {
        throw new IOException("invalid array length: " + num);
      }
      Vector items = new Vector();
      for (int i = 0; i < num; i++) {
        items.addElement(readVariant(in));
      }
      Object[] arr = new Object[items.size()];
      items.copyInto(arr);
      return arr;
    }
    return null;
  }

  /**
   * Uses the same tags as readVariant; a Double is sent as tag 2 with its value cut by intValue,
   * so 2.9 goes out as 2, and any other non-array object is sent as tag 0, which readVariant reads
   * back as null.
   */
  public static void writeVariant(Object value, DataOutputStream out) throws IOException {
    if (value instanceof Integer) {
      out.writeByte(2);
      out.writeInt(((Integer)value).intValue());
    } else if (value instanceof Double) {
      out.writeByte(2);
      out.writeInt(((Double)value).intValue());
    } else if (value instanceof String) {
      out.writeByte(1);
      out.writeUTF((String)value);
    }
    else if (value.getClass().isArray()) {
      out.writeByte(3);
      out.writeInt(Array.getLength(value));
      for (int i = 0; i < Array.getLength(value); i++)
        writeVariant(Array.get(value, i), out);
    }
    else {
      out.writeByte(0);
    }
  }

  private void handleClient(DataInputStream in, int flags)
    throws IOException
  {
    Client c = null;
    int clientID = in.readInt();

    ChangedClient cc = new ChangedClient(clientID);
    Hashtable changedClientProperties = cc.getChangedProperties();
    Hashtable changedClientPermissions = new Hashtable();

    // Flags 1 and 3 create a new Client, 2 looks up an existing one (null if unknown), and 4 and 6
    // take the matching client out of m_clients at once while keeping it in c; any other flag
    // leaves c null, so the record is read but applied to nothing.
    switch (flags) {
    case 1:
    case 3:
      c = new Client(clientID, this.m_host, this);
      break;
    case 2:
      c = getClient(clientID);
      break;
    case 4:
    case 6:
      for (int i = 0; i < this.m_clients.size(); i++) {
        c = (Client)this.m_clients.elementAt(i);
        if (c.checkID(clientID)) {
          this.m_clients.removeElementAt(i);
          break;
        }
        // Cleared so that c is null after the loop when no ID matched.
        c = null;
      }
    default:
      break;
    }
    // Properties and permissions are read in full even when c is null, which keeps the stream
    // aligned for the next client record.
    int numProps = in.readShort();
    for (int i = 0; i < numProps; i++) {
      readClientProperties(in, c, cc);
    }

    int numPerms = in.readShort();

    for (int i = 0; i < numPerms; i++) {
      int permID = in.readShort();
      int permValue = in.readInt();

      // A new client has no earlier values, so only updates and removals compare with the stored
      // approval; for example, stored 0 and incoming 1 records permID mapped to 1.
      if ((flags != 1) && (flags != 3) && (c != null)) {
        int oldVal = c.getApproval(permID);

        if (oldVal != permValue) {
          changedClientPermissions.put(new Integer(permID), new Integer(permValue));
        }

      }

      if (c != null) {
        c.setApproval(permID, permValue);
      }
    }

    if (this.m_skipNotLocal && (c != null) && (clientID != this.m_localID)) {
      return;
    }
    // Flags 1 and 3 fall through into case 2, so a new client is also reported as changed,
    // carrying all of its initial properties.
    switch (flags) {
    case 1:
    case 3:
      this.m_clients.addElement(c);
      this.m_newClients.addElement(c);
    case 2:
      cc.setChangedProperties(changedClientProperties);
      cc.setChangedPermissions(changedClientPermissions);
      this.m_changedClients.addElement(cc);
      break;
    case 4:
    case 6:
      // A removal for an ID that was not in m_clients is not reported.
      if (c != null)
        this.m_removedClients.addElement(c);
    }
  }

  public void setProperty(int propID, Object value)
    throws IOException
  {
    // Property IDs not listed below keep this default; listed IDs take the local client's approval
    // for a fixed permission ID, so the local client must already be in m_clients for them.
    int approval = -286331154;

    switch (propID) {
    case 0:
      approval = getLocalClient().getApproval(0);
      break;
    case 3:
    case 6:
      approval = getLocalClient().getApproval(52);
      break;
    case 7:
      approval = getLocalClient().getApproval(1);
      break;
    case 10:
      approval = getLocalClient().getApproval(6);
      break;
    case 13:
    case 18:
    case 19:
    case 20:
    case 21:
      approval = getLocalClient().getApproval(53);
      break;
    case 15:
      approval = getLocalClient().getApproval(49);
      break;
    }

    ByteArrayOutputStream ba = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(ba);
    // Layout: tag byte 5, the property ID as a short, then the value in variant form.
    out.writeByte(5);
    out.writeShort(propID);
    writeVariant(value, out);
    this.m_host.sendPacket(0, approval, ba.toByteArray());
  }

  private void readGlobals(DataInputStream in) throws IOException {
    int key = in.readShort();
    Object o = readVariant(in);
    // A null variant removes the global but is not added to m_changedProperties, so deletions do
    // not show in getChangedProperties.
    if (o != null) {
      this.m_properties.put(new Integer(key), o);

      this.m_changedProperties.put(new Integer(key), o);
    }
    else {
      this.m_properties.remove(new Integer(key));
    }
  }

  private void readClientProperties(DataInputStream in, Client c, ChangedClient cc)
    throws IOException
  {
    int key = in.readShort();
    Object o = readVariant(in);
    // A null value is still passed to the Client but is not recorded as a change.
    if (o != null) {
      cc.getChangedProperties().put(new Integer(key), o);
    }
    if (c != null)
      c.setClientProperty(key, o);
  }

  public Enumeration getAddedClients()
  {
    return this.m_newClients.elements();
  }

  public Enumeration getRemovedClients()
  {
    return this.m_removedClients.elements();
  }

  public Dictionary getChangedProperties()
  {
    return this.m_changedProperties;
  }

  /**
   * Returns the map from the last matching record of this packet, or a new empty Hashtable if the
   * client had no record in it.
   */
  public Dictionary getChangedClientProperties(int id)
  {
    Dictionary d = new Hashtable();
    Enumeration e = this.m_changedClients.elements();

    while (e.hasMoreElements()) {
      ChangedClient c = (ChangedClient)e.nextElement();
      if (c.checkID(id)) {
        d = c.getChangedProperties();
      }
    }
    return d;
  }

  /**
   * Holds only permissions whose value differed from the stored one; the map is empty for clients
   * created by this packet.
   */
  public Dictionary getChangedClientPermissions(int id)
  {
    Dictionary d = new Hashtable();
    Enumeration e = this.m_changedClients.elements();

    while (e.hasMoreElements()) {
      ChangedClient c = (ChangedClient)e.nextElement();
      if (c.checkID(id)) {
        d = c.getChangedPermissions();
      }
    }
    return d;
  }
}
