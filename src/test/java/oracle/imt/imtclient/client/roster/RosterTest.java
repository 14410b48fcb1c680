/*
 * Exercises Roster by building roster packets byte by byte with DataOutputStream, feeding them to
 * handlePacket, and reading the decoded global properties, client list and per-packet change sets.
 * A packet is a leading byte, a count of global key and value pairs, then a count of client
 * records. Each record is a flags byte, an int id, its properties and its permissions. The host
 * object records the last packet the roster sends, which setPropertySendsLocalApproval decodes,
 * and variant encoding is checked through writeVariant and readVariant.
 */
package oracle.imt.imtclient.client.roster;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import oracle.imt.imtclient.client.plugin.IClientPluginHost;
import org.junit.Test;

public class RosterTest {
   private ByteArrayOutputStream m_bytes = new ByteArrayOutputStream();
   private DataOutputStream m_out = new DataOutputStream(m_bytes);
   private int m_sentType, m_sentApproval;
   private byte[] m_sent;
   private IClientPluginHost m_host = new IClientPluginHost() {
      public void sendPacket(int type, int approval, byte[] data) {
         m_sentType = type; m_sentApproval = approval; m_sent = data;
      }
   };

   /** Starts a packet: ignored byte, global properties as key, value pairs (null removes), client count. */
   private void globals(Object[] keyValues, int clients) throws IOException {
      // Clears the buffer so each packet starts fresh; client then appends its records after this
      // header.
      m_bytes.reset();
      m_out.writeByte(0);
      m_out.writeShort(keyValues.length / 2);
      for (int i = 0; i < keyValues.length; i += 2) {
         m_out.writeShort(((Integer)keyValues[i]).intValue());
         // A null value is written as a single 0 byte, which the second packet uses to remove
         // property 5.
         if (keyValues[i + 1] == null) m_out.writeByte(0); else Roster.writeVariant(keyValues[i + 1], m_out);
      }
      m_out.writeShort(clients);
   }

   /** One client record with one property 7 = value and one permission. */
   private void client(int flags, int id, String value, int perm, int permValue) throws IOException {
      m_out.writeByte(flags);
      m_out.writeInt(id);
      // Property count 1, key 7 with a string variant, then permission count 1 with a short key
      // and an int value.
      m_out.writeShort(1);
      m_out.writeShort(7);
      Roster.writeVariant(value, m_out);
      m_out.writeShort(1);
      m_out.writeShort(perm);
      m_out.writeInt(permValue);
   }

   private void send(Roster r) throws IOException {
      r.handlePacket(new DataInputStream(new ByteArrayInputStream(m_bytes.toByteArray())));
   }

   private static int count(Enumeration e) {
      int n = 0;
      for (; e.hasMoreElements(); e.nextElement()) n++;
      return n;
   }

   @Test
   public void decodesRosterPackets() throws IOException {
      Roster r = new Roster(m_host);
      // Flags 1 and 3 both add a client, and a permission value seen for the first time is not
      // reported as a change.
      globals(new Object[] {new Integer(0), new Integer(3), new Integer(5), "x"}, 2);
      client(1, 10, "a", 2, 9);
      client(3, 11, "b", 2, 9);
      send(r);
      assertEquals(new Integer(3), r.getProperty(0));
      assertEquals(2, r.getClientCount());
      assertEquals(2, count(r.getAddedClients()));
      assertEquals("a", r.getChangedClientProperties(10).get(new Integer(7)));
      assertTrue(r.getChangedClientPermissions(10).isEmpty());

      // Flags 2 updates client 10 and flags 4 removes client 11; the unknown 12 is not removed,
      // leaving one client.
      globals(new Object[] {new Integer(5), null}, 3);
      client(2, 10, "c", 2, 9);
      client(4, 11, "d", 2, 1);
      client(4, 12, "e", 2, 1);
      send(r);
      // The removed key is gone, key 0 keeps its value, and a removal does not show up among the
      // changed properties.
      assertNull(r.getProperty(5));
      assertEquals(new Integer(3), r.getProperty(0));
      assertTrue(r.getChangedProperties().isEmpty());
      assertEquals(0, count(r.getAddedClients()));
      assertEquals(1, count(r.getRemovedClients()));
      assertEquals(1, r.getClientCount());
      assertEquals("c", r.getChangedClientProperties(10).get(new Integer(7)));
      assertTrue("same value is no change", r.getChangedClientPermissions(10).isEmpty());
      assertEquals(9, r.getClientByID(10).getApproval(2));

      globals(new Object[0], 3);
      // The new permission value 4 is reported as a change even though flags 6 then removes client
      // 10 in the same packet.
      client(2, 10, "c", 2, 4);
      client(6, 10, "c", 2, 4);
      client(6, 12, "e", 2, 1);
      send(r);
      assertEquals(new Integer(4), r.getChangedClientPermissions(10).get(new Integer(2)));
      assertEquals(0, r.getClientCount());
      assertEquals("an unknown id removes nothing", 1, count(r.getRemovedClients()));
   }

   @Test
   public void skipNotLocalKeepsOtherClientsOut() throws IOException {
      // With the true flag and local id 10, records of other clients are dropped and report no
      // changes.
      Roster r = new Roster(m_host, true);
      r.setLocalClientID(10);
      globals(new Object[0], 2);
      client(1, 10, "a", 2, 9);
      client(1, 11, "b", 2, 9);
      send(r);
      assertEquals(1, r.getClientCount());
      assertNull(r.getClientByID(11));
      assertTrue(r.getChangedClientProperties(11).isEmpty());
   }

   private static Object roundTrip(Object value) throws IOException {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      Roster.writeVariant(value, new DataOutputStream(b));
      return Roster.readVariant(new DataInputStream(new ByteArrayInputStream(b.toByteArray())));
   }

   @Test
   public void variantsRoundTrip() throws IOException {
      assertEquals(new Integer(-4), roundTrip(new Integer(-4)));
      assertEquals("mode", roundTrip("mode"));
      // A Double decodes as Integer 2, so the fraction of 2.9 is dropped.
      assertEquals(new Integer(2), roundTrip(new Double(2.9)));
      Object[] arr = (Object[])roundTrip(new Object[] {new Integer(1), "two", new Object[] {"three"}});
      assertEquals(new Integer(1), arr[0]);
      assertEquals("two", arr[1]);
      assertEquals("three", ((Object[])arr[2])[0]);
      try {
         // After the leading 3, the four bytes read as the big-endian int -2, an array length that
         // readVariant must reject with IOException.
         Roster.readVariant(new DataInputStream(new ByteArrayInputStream(new byte[] {3, -1, -1, -1, -2})));
         fail("negative array length");
      } catch (IOException expected) {
      }
   }

   @Test
   public void setPropertySendsLocalApproval() throws IOException {
      Roster r = new Roster(m_host);
      r.setLocalClientID(10);
      globals(new Object[0], 1);
      client(1, 10, "a", 1, 77);
      send(r);
      // The sent packet takes the local client's permission 1 value 77 as its approval; its data
      // is byte 5, key 7 and the value as a variant.
      r.setProperty(7, "on");
      assertEquals(0, m_sentType);
      assertEquals(77, m_sentApproval);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(m_sent));
      assertEquals(5, in.readByte());
      assertEquals(7, in.readShort());
      assertEquals("on", Roster.readVariant(in));
   }
}
