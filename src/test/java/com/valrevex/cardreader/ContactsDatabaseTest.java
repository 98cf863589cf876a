/*
 * Robolectric tests of the local storage. A change notification on the contacts provider URI must
 * set the contactsChanged preference. The contacts and Wi-Fi repositories must insert in order,
 * sort by a column, fetch by id, update, delete and clear rows. Each test starts from
 * AppTests.freshDatabase(), so row ids begin at 1 in insertion order. Router fields are reached by
 * reflection through the field helper.
 */
package com.valrevex.cardreader;

import android.app.Application;
import android.provider.ContactsContract;

import com.valrevex.cardreader.Database.Repositories.ContactsRepository;
import com.valrevex.cardreader.Database.Repositories.WifiRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import usage.Models.Contact;
import usage.Models.Router;

import static com.valrevex.cardreader.AppTests.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactsDatabaseTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabase() {
        AppTests.freshDatabase();
    }

    @Test
    public void contactsProviderChangeSetsContactsChanged() {
        // Starts from false so that only the observer can flip it. The idle after the commit lets
        // pending work settle before the notification is sent.
        prefs().edit().putBoolean("contactsChanged", false).commit();
        AppTests.idle();
        // The second idle delivers the change to the registered observer before the check.
        app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        AppTests.idle();
        assertTrue(prefs().getBoolean("contactsChanged", false));
    }

    private static Contact contact(String name, String value) {
        Contact c = new Contact();
        // The value doubles as the CID, so each contact gets a distinct one.
        c.setCID(value);
        c.setName(name);
        c.setType("Phone");
        c.setValue(value);
        return c;
    }

    private static List<String> names(List<Contact> list) {
        List<String> names = new ArrayList<>();
        for (Contact c : list) names.add(c.getName());
        return names;
    }

    @Test
    public void contactsRepositoryKeepsOrdersUpdatesAndDeletesRows() {
        ContactsRepository repo = new ContactsRepository(app);
        Contact zed = contact("Zed", "0500000003");
        // InsertOrders returns true on success. getAll keeps insertion order, while getAllOrderBy
        // sorts by the named column.
        assertTrue(repo.InsertOrders(Arrays.asList(zed, contact("Amal", "0500000001"), contact("Mona", "0500000002"))));
        assertEquals(Arrays.asList("Zed", "Amal", "Mona"), names(repo.getAll()));
        assertEquals(Arrays.asList("Amal", "Mona", "Zed"), names(repo.getAllOrderBy("Name")));
        // Ids follow insertion order, so id 2 is the second contact inserted.
        assertEquals("0500000001", repo.getById(2).getValue());

        zed.setName("Basel");
        // update and delete return the number of affected rows. Here that is 1, for the first
        // inserted row after its name changed in memory.
        assertEquals(1, repo.update(zed));
        assertEquals("Basel", repo.getById(1).getName());
        // The fetched row compares equal to the in-memory object after the update.
        assertEquals(zed, repo.getById(1));
        assertEquals(1, repo.delete(zed));
        assertNull(repo.getById(1));
        assertEquals(Arrays.asList("Amal", "Mona"), names(repo.getAllOrderBy("Name")));
        repo.deleteAll();
        assertTrue(repo.getAll().isEmpty());
        // A null list is refused with false.
        assertFalse(repo.InsertOrders(null));
    }

    /**
     * Reads a declared Router field by reflection, first writing it when value is non-null, so
     * passing null makes this a getter. The field is always looked up on Router, whatever o is.
     */
    private static Object field(Object o, String name, Object value) throws Exception {
        Field f = Router.class.getDeclaredField(name);
        f.setAccessible(true);
        if (value != null) f.set(o, value);
        return f.get(o);
    }

    private static Router router(String ssid) throws Exception {
        Router r = new Router();
        field(r, "SSID", ssid);
        return r;
    }

    @Test
    public void wifiRepositoryKeepsOrdersUpdatesAndDeletesRows() throws Exception {
        WifiRepository repo = new WifiRepository(app);
        Router home = router("home");
        assertTrue(repo.InsertOrders(Arrays.asList(home, router("cafe"))));
        assertEquals(2, repo.getAll().size());
        // Sorting by SSID puts cafe before home.
        assertEquals("cafe", field(repo.getAllOrderBy("SSID").get(0), "SSID", null));

        // Only the BSSID changes, so a successful update must rewrite the first row.
        field(home, "BSSID", "aa:bb:cc:dd:ee:ff");
        assertEquals(1, repo.update(home));
        assertEquals("aa:bb:cc:dd:ee:ff", field(repo.getById(1), "BSSID", null));
        assertEquals(1, repo.delete(home));
        assertNull(repo.getById(1));
        repo.deleteAll();
        assertTrue(repo.getAll().isEmpty());
    }
}
