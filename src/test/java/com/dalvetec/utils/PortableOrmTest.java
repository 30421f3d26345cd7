/*
 * Exercises PortableOrm against the Robolectric application's storage. A two-key table of Item
 * rows is written, read, replaced, partly updated and removed through PortableTwoKey and
 * BaseRecord.save, and filtered with extra column conditions. Two more tests save real records of
 * the config and network stores and read them back by their two keys. setUp sets the context and
 * clears the table, so each test starts empty.
 */
package com.dalvetec.utils;

import com.ws.up.base.comm.CommAddr;
import com.ws.up.frame.UniId;
import com.ws.up.frame.config.ConfigStore;
import com.ws.up.frame.network.NetworkModels;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PortableOrmTest {

    /** A row keyed by (net, item); its mapper is bound to it, as the project's records do. */
    static class Item extends PortableOrm.BaseRecord<Item> {
        String net = "";
        int item;
        String name = "";
        long stamp;

        Item(String net, int item, String name, long stamp) {
            this.net = net;
            this.item = item;
            this.name = name;
            this.stamp = stamp;
        }

        @Override
        public PortableOrm.EntityMapper<Item> getOrm() {
            // A new mapper is made on each call and reads this Item's fields by reference, so
            // applyKeys writes whatever the Item holds when it is saved.
            return new PortableOrm.EntityMapper<Item>() {
                @Override
                public TableInfo createTableInfo() {
                    // The table is orm_test_items, keyed on net then item, in the same order as
                    // PortableTwoKey's first and second key.
                    return new TableInfo("orm_test_items", "net", "item");
                }

                @Override
                public Item readEntity(CursorReader r) {
                    // Each read names a column, passes this Item's field and returns a value of
                    // that field's type; the values build a new Item.
                    return new Item(r.read("net", net), r.read("item", item), r.read("name", name), r.read("stamp", stamp));
                }

                @Override
                public void applyKeys(QueryBuilder b, boolean update, boolean valuesIfInsert) {
                    // The keys are always written; name and stamp are added only when
                    // valuesIfInsert is set, so a keys-only call leaves them out.
                    b.addValue(net, "net").addValue(item, "item");
                    if (valuesIfInsert) b.addValue(name, "name").addValue(stamp, "stamp");
                }
            };
        }
    }

    private PortableOrm.PortableTwoKey<String, Integer, Item> store;

    @Before
    public void setUp() {
        PortableOrm.appContext = RuntimeEnvironment.getApplication();
        // The prototype Item with blank values lends its mapper to the store.
        store = new PortableOrm.PortableTwoKey<>("net", "item", new Item("", 0, "", 0L));
        // clearAll gives every test an empty table.
        store.clearAll();
    }

    @Test
    public void saveFindUpdateRemoveRoundTrip() {
        assertTrue(store.put("n1", 1, new Item("n1", 1, "lamp", 5L)));
        // save() writes through the record's own mapper and lands in the same table as put.
        assertTrue(new Item("n1", 2, "plug", 6L).save());
        store.put("n2", 1, new Item("n2", 1, "fan", 7L));

        Item found = store.findOne("n1", 1);
        assertEquals("lamp", found.name);
        assertEquals(5L, found.stamp);
        // find with only the first key returns both n1 rows, items 1 and 2.
        assertEquals(2, store.find("n1").size());

        // saving under the same keys replaces the row
        store.put("n1", 1, new Item("n1", 1, "lamp2", 8L));
        assertEquals("lamp2", store.findOne("n1", 1).name);
        // Three rows remain, (n1,1), (n1,2) and (n2,1); the replacement added none.
        assertEquals(3, store.count());

        // update changes only the listed column: name becomes desk while stamp stays 6.
        assertTrue(store.update("n1", 2, new PortableOrm.EntityMapper.QueryBuilder().addColumn("name", "desk"), null));
        assertEquals("desk", store.findOne("n1", 2).name);
        assertEquals(6L, store.findOne("n1", 2).stamp);

        assertTrue(store.remove("n1", 1));
        assertNull(store.findOne("n1", 1));
        // remove with one key deletes every n1 row, leaving only (n2,1).
        store.remove("n1");
        assertTrue(store.find("n1").isEmpty());
        assertEquals(1, store.count());
    }

    @Test
    public void queryMatchesExtraColumnsOnly() {
        store.put("q", 1, new Item("q", 1, "a", 1L));
        store.put("q", 2, new Item("q", 2, "b", 1L));
        PortableOrm.EntityMapper.QueryBuilder where = new PortableOrm.EntityMapper.QueryBuilder().addColumn("name", "b");
        // The where clause is added to the keys: (q,1) has name a and misses, while (q,2) matches.
        assertTrue(store.query("q", 1, where).isEmpty());
        assertEquals(1, store.query("q", 2, where).size());
        assertNull(store.findOne("q", 9));
        // A null entity is refused with false.
        assertFalse(store.put("q", 3, null));
    }

    /** A production record of the config store is saved and read back under its user and product. */
    @Test
    public void aProductionRecordIsSavedUnderItsUserAndProduct() throws Exception {
        // Random user and product ids keep this run's row apart from rows left by other runs; the
        // one section spans ids 100 to 199.
        ConfigStore.ProductionRecord production = new ConfigStore.ProductionRecord(new JSONObject("{\"userID\":\"" + UUID.randomUUID()
                + "\",\"productID\":\"" + UUID.randomUUID() + "\",\"sections\":[{\"startID\":\"100\",\"endID\":\"199\"}]}"));
        assertTrue(production.save());
        // A store built with the saved record as prototype reads by userID, then productID.
        PortableOrm.PortableTwoKey<UniId, UniId, ConfigStore.ProductionRecord> productions = new PortableOrm.PortableTwoKey<>("userID", "productID", production);
        // The end id, written as the text 199, comes back as the long 199.
        assertEquals(199L, productions.findOne(production.userId, production.productId).sections.get(0).endId);
    }

    /** A saved route is read back with its host address, into a record that starts with none. */
    @Test
    public void aSavedRouteIsReadBackWithItsHostAddress() {
        NetworkModels.HostInLan route = new NetworkModels.HostInLan(UniId.randomUUID());
        route.hostId = UniId.randomUUID();
        route.lanId = UniId.randomUUID();
        route.hostAddr = new CommAddr(7, CommAddr.LINK_TYPE_MESH);
        assertTrue(route.save());
        // The store reads by hostId, then lanId; the prototype shares only the network id with the
        // saved route.
        PortableOrm.PortableTwoKey<UniId, UniId, NetworkModels.HostInLan> routes = new PortableOrm.PortableTwoKey<>("hostId", "lanId", new NetworkModels.HostInLan(route.networkId));
        assertEquals(route.hostAddr, routes.findOne(route.hostId, route.lanId).hostAddr);
    }
}
