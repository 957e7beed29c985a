/*
 * Checks DestinationSettingDataHolder against the StandinDevice's address book: each test starts
 * the device, takes the holder from the running ScanApplication and stops the device afterward.
 * Book entries are fetched with the holder's own address request and added through add, typed mail
 * addresses through typed; the tests then read counts, limit checks, the job-history list and the
 * stored JSON. The holder belongs to the application, so after app.init() the test reads it again
 * from the application before loading stored data into it.
 */
package jp.co.velralio.advop.scanner.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting.DestinationKind;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting.MailToCcBcc;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MailAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.supported.MaxBroadcastNumberSupported;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Addressbook;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import standin.device.StandinDevice;

/**
 * Destinations chosen from the stand-in's address book and typed: the broadcast limits, an entry
 * chosen twice, and destinations stored (program, saved screen) and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class DestinationSettingDataHolderTest {

    private StandinDevice device;
    private ScanApplication app;
    private DestinationSettingDataHolder holder;

    @Before
    public void setUp() throws Exception {
        device = StandinDevice.start();
        app = (ScanApplication) RuntimeEnvironment.getApplication();
        holder = app.getDestinationSettingDataHolder();
    }

    @After
    public void tearDown() {
        device.stop();
    }

    /** Limits of 2 mails, 1 typed mail, 1 folder, 3 in all; an entry chosen alone and in a group counts once. */
    @Test
    public void limitsCountEachEntryOnce() throws Exception {
        holder.setMaxBroadcastNumber(new MaxBroadcastNumberSupported(2, 1, 1, 3));
        holder.setDestinationKind(DestinationKind.MAIL);
        DestinationSettingItem typed = typed("x@example.com");
        // One typed BCC mail is already held, so one more DIRECT mail would make 2 against a typed
        // limit of 1; the item is deleted right after so it does not count against the book limits
        // below.
        assertFalse("typed mail limit", holder.checkDestinationLimit(DestinationSettingDataHolder.DIRECT, 1));
        holder.deleteDestinationSettingItem(typed);

        add("1", DestinationKind.MAIL, MailToCcBcc.TO);
        add("13", DestinationKind.MAIL, MailToCcBcc.TO); // group of 1, 2 and folder 9
        // Entry 1 alone plus the group's mail members 1 and 2 give the distinct entries 1 and 2,
        // so the count is 2; the assertion expects the group's folder member not to be counted
        // while the kind is MAIL.
        assertEquals(2, holder.getDestRegistCount(DestinationSettingDataHolder.ADDRESS_DESTKIND_ALL));
        assertEquals("the job history lists each member once", 2, holder.createDestinationSettingList("jobHistory", false).size());
        // At 2 mails against a limit of 2, a check adding 0 still passes, while one typed mail
        // more (next check) would make 3.
        assertTrue(holder.checkDestinationLimit(DestinationSettingDataHolder.ADDRESS, 0));
        assertFalse("typed and book mails share the mail limit", holder.checkDestinationLimit(DestinationSettingDataHolder.DIRECT, 1));
        DestinationSettingItem carol = add("3", DestinationKind.MAIL, MailToCcBcc.CC);
        // Entry 3 makes 3 mails against a limit of 2, so the check fails; deleting it brings the
        // count back to 2 and the check passes again.
        assertFalse("mail limit", holder.checkDestinationLimit(DestinationSettingDataHolder.ADDRESS, 0));
        holder.deleteDestinationSettingItem(carol);
        assertTrue(holder.checkDestinationLimit(DestinationSettingDataHolder.ADDRESS, 0));

        holder.setDestinationKind(DestinationKind.FOLDER);
        // Folder 9 makes 1 folder against a limit of 1, which passes; folder 10 then makes 2 and
        // fails.
        add("9", DestinationKind.FOLDER, MailToCcBcc.TO);
        assertTrue(holder.checkDestinationLimit(DestinationSettingDataHolder.ADDRESS, 0));
        add("10", DestinationKind.FOLDER, MailToCcBcc.TO);
        assertFalse("folder limit", holder.checkDestinationLimit(DestinationSettingDataHolder.ADDRESS, 0));
        holder.setMaxBroadcastNumber(new MaxBroadcastNumberSupported(2, 1, 2, 3));
        // With the folder limit raised to 2, mails 1 and 2 plus folders 9 and 10 make 4 against
        // the total of 3, so the check still fails.
        assertFalse("total limit", holder.checkDestinationLimit(DestinationSettingDataHolder.ADDRESS, 0));
    }

    /** A chosen group since deleted from the address book lists no members, and the listing ends. */
    @Test
    public void deletedGroupListsNoMembers() throws Exception {
        // Entry 99 is not in the device's address book, so the chosen group has no members to look
        // up.
        holder.addDestinationSettingItem(DestinationSettingDataHolder.createAddressbookDestinationSetting(
                DestinationKind.MAIL, "99", MailToCcBcc.TO, "Gone", null, null, null, null,
                Entry.EntryKind.GROUP, null, 0, "Gone"));
        // The listing runs on its own thread and is awaited for at most 30 seconds, so a listing
        // that never ends fails the test instead of hanging it.
        Future<List<Map<String, Object>>> history = Executors.newSingleThreadExecutor().submit(
                new Callable<List<Map<String, Object>>>() {
                    public List<Map<String, Object>> call() {
                        return holder.createDestinationSettingList("jobHistory", false);
                    }
                });
        assertEquals(0, history.get(30, TimeUnit.SECONDS).size());
    }

    /** Stored destinations come back as they were; one no longer in the address book is refused. */
    @Test
    public void storedDestinationsComeBack() throws Exception {
        typed("x@example.com");
        add("1", DestinationKind.MAIL, MailToCcBcc.CC);
        add("9", DestinationKind.FOLDER, MailToCcBcc.TO);
        // The value sent with the job is kept, to compare with what the reloaded holder builds
        // from the stored JSON.
        Object sent = holder.getDestinationSetting().getValue();
        String stored = holder.createRegistDestinationSettingData(true);

        // After app.init() the holder is read again from the application, and only the stored JSON
        // is loaded into it.
        app.init();
        DestinationSettingDataHolder loaded = app.getDestinationSettingDataHolder();
        assertEquals(DestinationSettingDataHolder.ERR_MSG_ID_NO_ERROR,
                loaded.loadDestinationSettingData(GenericJsonDecoder.decodeToList(stored)));
        assertEquals(sent, loaded.getDestinationSetting().getValue());

        app.init();
        loaded = app.getDestinationSettingDataHolder();
        // Changing entry 1 to 99 in the stored JSON names an entry missing from the address book;
        // loading reports the deleted-destination error, yet the typed mail and folder 9 still
        // load, so 2 destinations remain.
        assertEquals(DestinationSettingDataHolder.ERR_MSG_ID_CANNT_ADD_DELETED_DEST, loaded.loadDestinationSettingData(
                GenericJsonDecoder.decodeToList(stored.replace("\"entryId\":\"1\"", "\"entryId\":\"99\""))));
        assertEquals(2, loaded.getDestinationSetting().size());
    }

    /**
     * Adds a typed address as a BCC destination and returns the item so a test can delete it
     * again.
     */
    private DestinationSettingItem typed(String address) {
        DestinationSettingItem item = DestinationSettingDataHolder.createMailAddressManualDestinationSetting(address,
                MailAddressManualDestinationSetting.MailToCcBcc.BCC);
        holder.addDestinationSettingItem(item);
        return item;
    }

    /** Adds an address-book entry as the address list does, a group with its members looked up. */
    @SuppressWarnings("unchecked")
    private DestinationSettingItem add(String entryId, DestinationKind kind, MailToCcBcc mailToCcBcc) throws Exception {
        // The holder's address request is filtered by entryIds to the one entry asked for, and the
        // first entry of the answer is used.
        Request request = holder.getAddressRequest();
        RequestQuery query = new RequestQuery();
        query.add("entryIds", entryId);
        request.setQuery(query);
        Entry entry = new Addressbook(new BasicRestContext("https")).getEntryList(request).getBody().getEntriesData().get(0);
        // The holder must accept the entry for the given kind before it is added, as the address
        // list requires.
        assertTrue(holder.checkAddEntryList(entry, kind));
        // An entry counts as a group when its kind string contains the GROUP value; the member
        // list under ENTRY_LIST is then passed on, while plain address entries pass whatever that
        // key holds.
        boolean group = entry.getEntryKind().contains(Entry.EntryKind.GROUP.getValue());
        DestinationSettingItem item = DestinationSettingDataHolder.createAddressbookDestinationSetting(kind,
                entryId, mailToCcBcc, entry.getKeyDisplay(), entry.getMailData().getMailAddress(),
                entry.getFolderData().getPath(), entry.getFolderData().getServerName(),
                entry.getFolderData().getPortNumber(), group ? Entry.EntryKind.GROUP : Entry.EntryKind.ADDRESS,
                (List<String>) entry.getValue(DestinationSettingDataHolder.ENTRY_LIST), entry.getRegistrationNumber(),
                entry.getName());
        holder.addDestinationSettingItem(item);
        return item;
    }
}
