/*
 * Exercises Model's persistence calls on three local entity types and on the app's Config and Adv
 * models, under AppTestRunner. Each test saves rows, reads them back by row key, by a where clause
 * or as the whole table, and checks the field values that come back.
 */
package com.fensario.android.core.db.orm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.fensario.android.core.db.orm.annotation.Column;
import com.ixtedor.bookrecommend.AppTestRunner;
import com.ixtedor.bookrecommend.model.Adv;
import com.ixtedor.bookrecommend.model.Config;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** Model's own calls on the ORM: load, delete, reload, all, getMany and the unique column. */
@RunWith(AppTestRunner.class)
public class ModelTest {

    /**
     * The shelf stores no list; items are found on demand through Item's owner column.
     */
    public static class Shelf extends Model {
        @Column("name")
        public String name;

        List<Item> items() {
            return getMany(Item.class, "owner");
        }
    }

    public static class Item extends Model {
        @Column("owner")
        public Shelf owner;
    }

    public static class Small extends Model {
        @Column("b")
        public byte b;
        @Column("s")
        public short s;
        @Column("data")
        public byte[] data;
    }

    /**
     * Builds an unsaved Config; the id field set here is a column queried as "id = ?", while load
     * and delete take the row key from getId after save.
     */
    static Config config(int id, int version) {
        Config c = new Config();
        c.id = id;
        c.version = version;
        c.showenterbook = true;
        return c;
    }

    @Test
    public void loadReloadDeleteAll() {
        Config c = config(1, 10);
        c.save();
        config(2, 20).save();

        // load takes either a row key or a where clause with its bound arguments.
        Config loaded = Model.load(Config.class, c.getId());
        assertEquals(10, loaded.version);
        assertEquals(true, loaded.showenterbook);
        assertEquals(2, Model.load(Config.class, "version = ?", 20).id);

        loaded.version = 11;
        loaded.save();
        // reload reads the row into c again, so the change saved through the other instance of the
        // same row shows up here.
        c.reload();
        assertEquals(11, c.version);

        c.delete();
        assertNull(Model.load(Config.class, c.getId()));
        // The static delete works by row key, so the row found through its id column is turned
        // into getId first.
        Model.delete(Config.class, Model.load(Config.class, "id = ?", 2).getId());
        assertEquals(0, Model.all(Config.class).size());
    }

    @Test
    public void getManyFollowsTheForeignKey() {
        Shelf mine = new Shelf();
        mine.name = "mine";
        mine.save();
        Shelf other = new Shelf();
        other.save();
        // Two items point at mine and one at other, so the two counts show that getMany filters by
        // owner.
        for (Shelf owner : new Shelf[] {mine, mine, other}) {
            Item item = new Item();
            item.owner = owner;
            item.save();
        }

        List<Item> items = mine.items();
        assertEquals(2, items.size());
        // The owner comes back as a loaded Shelf that carries its name, not only a key.
        assertEquals("mine", items.get(0).owner.name);
        assertEquals(1, other.items().size());
    }

    @Test
    public void byteShortAndByteArrayFieldsComeBack() {
        Small small = new Small();
        // A negative byte and a short above the byte range check that both narrow types keep their
        // sign and value.
        small.b = -3;
        small.s = 1000;
        small.data = new byte[] {1, 2, 3};
        small.save();
        Small loaded = Model.load(Small.class, small.getId());
        assertEquals(-3, loaded.b);
        assertEquals(1000, loaded.s);
        assertArrayEquals(new byte[] {1, 2, 3}, loaded.data);
    }

    @Test
    public void secondRowWithSameUniqueIdUpdatesTheFirst() {
        Adv first = new Adv();
        first.id = 3;
        first.url = "a";
        first.saveorupdate();
        assertNotNull(first.getId());

        Adv second = new Adv();
        second.id = 3;
        second.url = "b";
        second.saveorupdate();
        // With the same unique id, the second saveorupdate takes over the first row's key instead
        // of inserting a row.
        assertEquals(first.getId(), second.getId());
        List<Adv> all = Model.all(Adv.class);
        assertEquals(1, all.size());
        assertEquals("b", all.get(0).url);

        // second now carries that key, so this call updates the same row again, and first sees the
        // change after reload.
        second.url = "c";
        second.saveorupdate();
        first.reload();
        assertEquals("c", first.url);
        assertEquals(1, Model.all(Adv.class).size());
    }
}
