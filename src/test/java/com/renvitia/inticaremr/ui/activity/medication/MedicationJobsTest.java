/*
 * Robolectric tests that drive the medication screens through their views while signed in against
 * an AppServer from LocalServer, and then check what the server kept. Helpers at the top put
 * reminders on the server (prescribe) and read them back (kept), keying both by the cached family
 * id so they address the same member. Other helpers walk the screens in the order the app needs:
 * home tile to the day's doses, doses to the reminders list, and reminders to the make screen with
 * its drug type and medicine pickers. Each test then compares the server's taskDrug records with
 * what the screens show after saving, changing, deleting or ticking off doses.
 */
package com.renvitia.inticaremr.ui.activity.medication;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvitia.inticaremr.Host;
import com.renvitia.inticaremr.LocalServer;
import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.server.AppServer;
import com.renvitia.inticaremr.ui.view.RoundProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.LocalDate;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.renvitia.inticaremr.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The medication jobs, from the home medicine tile against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MedicationJobsTest {

    /**
     * Used by galleryPicture for the content resolver and the permission grant.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;
    private Activity main;

    @Before
    public void signIn() throws Exception {
        // The server must exist before Host.signIn uses it, and every test starts from main signed
        // in against it.
        server = LocalServer.appServer();
        Host.bindBluetoothService();
        main = Host.signIn(server);
    }

    private String familyId() {
        // Both prescribe and kept key the taskDrug records by this value, so the reminders they
        // post and read belong to the signed-in member; an empty string comes back when nothing is
        // cached.
        return CacheManager.getString("FAMILY_ID", "");
    }

    /** A reminder as the member's doctor wrote it on the server, made on the given day. */
    private void prescribe(String drug, String frequency, LocalDate made) {
        JsonObject reminder = new JsonObject();
        JsonObject medicine = new JsonObject();
        medicine.addProperty("name", drug);
        medicine.addProperty("unit", "片");
        // The id comes from the drug name's hashCode, so prescribing the same drug twice reuses
        // one id.
        reminder.addProperty("id", drug.hashCode() + "");
        reminder.addProperty("familyId", familyId());
        reminder.add("drug", medicine);
        reminder.addProperty("dose", 1);
        reminder.addProperty("drugUnit", "片");
        reminder.addProperty("taskTime", frequency);
        reminder.addProperty("drugTime", "饭后");
        // LocalDate.toString gives the ISO year-month-day form, so a date months back sets the
        // reminder's start in the past.
        reminder.addProperty("startDate", made.toString());
        // The same collection name and family id as kept, so a posted reminder shows up in kept()
        // and on the screens.
        server.post("taskDrug", familyId(), reminder);
    }

    private List<JsonObject> kept() {
        return server.records("taskDrug", familyId());
    }

    /** The home medicine tile's screen of the day's doses. */
    private Activity doses() throws Exception {
        tap(main, R.id.ll_tomedicine);
        return Host.follow(main);
    }

    /** The reminders screen from the doses screen's "manage", once its list arrived. */
    private Activity reminders(Activity doses, int count) throws Exception {
        tap(doses, R.id.medic_menage);
        Activity reminders = Host.follow(doses);
        // The count label ends in "(n)" once the list has loaded; with count 2 this waits for text
        // ending "(2)", so callers never read rows of a list still loading.
        LocalServer.await(() -> text(reminders, R.id.today_medic_count).endsWith("(" + count + ")"));
        return reminders;
    }

    /** Two reminders prescribed today, and their list opened from today's doses. */
    private Activity twoReminders() throws Exception {
        // Both start today, so both are on today's list.
        prescribe("阿托伐他汀钙片", "每日一次", LocalDate.now());
        prescribe("阿司匹林肠溶片", "每日一次", LocalDate.now());
        return reminders(doses(), 2);
    }

    /** The drug chosen on MieMakeActivity: its type, then a search for the text among that type's medicines. */
    private void choose(Activity make, String type, String search) throws Exception {
        tap(make, R.id.et_mie_name);
        Activity types = Host.follow(make);
        ListView typeList = types.findViewById(R.id.medic_type_list);
        // Five rows means the type list has finished loading, so the scan below reads loaded
        // items.
        LocalServer.await(() -> typeList.getCount() == 5);
        int row = 0;
        // Walks the rows until the item equals the wanted type, leaving row at its position.
        while (!type.equals(typeList.getItemAtPosition(row))) {
            row++;
        }
        Host.tapRow(typeList, row);
        Activity medicines = Host.follow(types);
        ListView found = medicines.findViewById(R.id.medic_info_list);
        // Header and footer views are left out of the count; more than one medicine shows the full
        // list loaded before the search narrows it.
        LocalServer.await(() -> found.getCount() - found.getHeaderViewsCount() - found.getFooterViewsCount() > 1);
        Host.type(medicines, R.id.medic_info_search, search);
        // Exactly one match must remain, so row 0 below is the drug searched for.
        LocalServer.await(() -> found.getCount() - found.getHeaderViewsCount() - found.getFooterViewsCount() == 1);
        Host.tapRow(found, 0);
        // Callers read et_mie_name on make right after this returns, so the choice must reach make
        // by then.
        Host.handOn(medicines, make);
    }

    private static void pick(int id) {
        // Clicks inside the dialog shown last, so the caller must have opened that dialog first.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A picture in the phone's gallery (as the camera app stores one), which the picker lists. */
    private void galleryPicture() throws Exception {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "pill.jpg");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The inserted row gives a URI whose DATA column holds the file path for the picture.
        Uri picture = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // A 64 by 48 red bitmap, enough for a decodable JPEG.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 40, 40));
        File file;
        // Reads back the path given to the single inserted row; the JPEG is written there so the
        // row points at a real image.
        try (Cursor stored = app.getContentResolver().query(picture, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            stored.moveToFirst();
            file = new File(stored.getString(0));
        }
        // The path's folder may not exist yet, and FileOutputStream would fail without it.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Lets the picker read the gallery.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    @Test
    public void aReminderMadeWithACatalogueDrugAndAPhotoIsKeptThenChanged() throws Exception {
        // The picture must exist before the picker opens so its grid lists it.
        galleryPicture();
        Activity doses = doses();
        // No reminder exists yet, so the list is awaited at zero.
        Activity reminders = reminders(doses, 0);
        tap(reminders, R.id.right_layout);
        Activity make = Host.follow(reminders);
        // The search text is part of the name, and the make screen shows the full catalogue name
        // asserted below.
        choose(make, "降压药", "氨氯地平");
        assertEquals("苯磺酸氨氯地平片", text(make, R.id.et_mie_name));
        assertEquals("片", text(make, R.id.medic_unit));
        // A fractional dose, asserted later as 1.5 on the server.
        Host.type(make, R.id.medic_unit_edit, "1.5");
        tap(make, R.id.medic_frequency_layout);
        // Option medic_time_2 then confirm; the server later holds 每日两次.
        pick(R.id.medic_time_2);
        pick(R.id.medic_yes);
        tap(make, R.id.medic_condition_layout);
        // Option medic_drug_2 is kept as 饭后.
        pick(R.id.medic_drug_2);

        GridView photos = make.findViewById(R.id.create_images);
        // Item 0 of the photo grid opens the picture picker.
        photos.performItemClick(null, 0, 0);
        Activity picker = Host.follow(make);
        GridView gallery = find(picker.getWindow().getDecorView(), GridView.class);
        // The picker grid holds two items once loaded; item 1 is the one tapped.
        LocalServer.await(() -> gallery.getCount() == 2);
        gallery.performItemClick(null, 1, 1);
        Host.tapText(picker, "完成");
        // Robolectric delivers no result between activities by itself, so the picker's result
        // intent is handed to make here.
        shadowOf(make).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // One chosen photo plus the grid's item 0 make two.
        assertEquals(2, photos.getCount());
        tap(make, R.id.right_tv);
        // Saving finishes the screen; waiting for that makes sure the record is stored before it
        // is read.
        LocalServer.await(make::isFinishing);

        JsonObject reminder = kept().get(0);
        assertEquals("苯磺酸氨氯地平片", reminder.getAsJsonObject("drug").get("name").getAsString());
        assertEquals(1.5, reminder.get("dose").getAsDouble(), 0);
        assertEquals("片", reminder.get("drugUnit").getAsString());
        assertEquals("每日两次", reminder.get("taskTime").getAsString());
        assertEquals("饭后", reminder.get("drugTime").getAsString());
        // Downloads the stored picture; decodeByteArray returns null for bytes that are not an
        // image, so a non-null bitmap shows a real image was uploaded.
        byte[] photo = new OkHttpClient().newCall(new Request.Builder().url(reminder.get("picUrl").getAsString()).build())
                .execute().body().bytes();
        assertNotNull(BitmapFactory.decodeByteArray(photo, 0, photo.length));

        // Reopened from the same doses screen, now awaiting one reminder.
        reminders = reminders(doses, 1);
        Host.tapRow(reminders.findViewById(R.id.list_mie_more), 0);
        Activity change = Host.follow(reminders);
        assertEquals("1.5", text(change, R.id.medic_unit_edit));
        Host.type(change, R.id.medic_unit_edit, "2");
        tap(change, R.id.medic_frequency_layout);
        pick(R.id.medic_time_2);
        // Choosing time_2 then time_3 leaves 每日三次, so the later choice is the one kept.
        pick(R.id.medic_time_3);
        pick(R.id.medic_yes);
        tap(change, R.id.right_tv);
        LocalServer.await(change::isFinishing);
        assertEquals(2.0, kept().get(0).get("dose").getAsDouble(), 0);
        assertEquals("每日三次", kept().get(0).get("taskTime").getAsString());
        // Still one record: a change updates the reminder in place.
        assertEquals(1, kept().size());
    }

    @Test
    public void savingWithNoDrugOrChoosingADrugAlreadyPlannedIsRefused() throws Exception {
        prescribe("阿司匹林肠溶片", "每日一次", LocalDate.now());
        Activity reminders = reminders(doses(), 1);
        tap(reminders, R.id.right_layout);
        Activity make = Host.follow(reminders);
        // Saving before any drug is chosen is refused with a toast.
        tap(make, R.id.right_tv);
        assertEquals(make.getString(R.string.toast_inexist_mie_gisrecord), ShadowToast.getTextOfLatestToast());

        choose(make, "抗血小板药", "阿司匹林");
        // The drug is already on a reminder, so it is refused and the name field is left empty.
        assertEquals(make.getString(R.string.text_medic_heaved), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(make, R.id.et_mie_name));
        // Neither refusal added a record.
        assertEquals(1, kept().size());
    }

    @Test
    public void theRemindersAreListedAndOneIsDeleted() throws Exception {
        Activity reminders = twoReminders();
        ListView list = reminders.findViewById(R.id.list_mie_more);
        View first = Host.row(list, 0);
        // Row 0 holds the reminder prescribed second.
        assertEquals("阿司匹林肠溶片", ((TextView) first.findViewById(R.id.medic_standard)).getText().toString());
        first.findViewById(R.id.medic_delete).performClick();
        // The count label falling to one shows the delete reply has arrived.
        LocalServer.await(() -> text(reminders, R.id.today_medic_count).endsWith("(1)"));
        assertEquals(1, kept().size());
        assertEquals("阿托伐他汀钙片", kept().get(0).getAsJsonObject("drug").get("name").getAsString());
        // The list itself now starts with the remaining reminder.
        assertEquals("阿托伐他汀钙片", ((TextView) Host.row(list, 0).findViewById(R.id.medic_standard)).getText().toString());
    }

    // Two deletes tapped before either reply: each reply removes its own reminder.
    @Test
    public void twoRemindersDeletedOneAfterTheOtherAreBothGone() throws Exception {
        Activity reminders = twoReminders();
        ListView list = reminders.findViewById(R.id.list_mie_more);
        // Both rows are taken before any click, since a delete can change the list's rows.
        View first = Host.row(list, 0), second = Host.row(list, 1);
        first.findViewById(R.id.medic_delete).performClick();
        second.findViewById(R.id.medic_delete).performClick();
        // Both replies must have arrived for the count to reach zero.
        LocalServer.await(() -> text(reminders, R.id.today_medic_count).endsWith("(0)"));
        assertTrue(kept().isEmpty());
    }

    @Test
    public void todaysDosesAreTickedOffAndAnEarlierDayShowsItsOwn() throws Exception {
        // Started three months back with two doses a day, so today has two doses and the previous
        // month has its own.
        prescribe("琥珀酸美托洛尔缓释片", "每日两次", LocalDate.now().minusMonths(3));
        Activity doses = doses();
        RoundProgressBar ring = doses.findViewById(R.id.medic_progressbar);
        // Waits for the second dose row, which dose returns only once it exists.
        LocalServer.await(() -> dose(doses, 1) != null);
        assertEquals("08:00", ((TextView) dose(doses, 0).findViewById(R.id.medic_content_time)).getText().toString());
        // The two doses fall at 08:00 and 20:00.
        assertEquals("20:00", ((TextView) dose(doses, 1).findViewById(R.id.medic_content_time)).getText().toString());

        dose(doses, 0).findViewById(R.id.medic_content_status).performClick();
        // One of two doses taken shows 50; both show 100; unticking the second returns to 50.
        LocalServer.await(() -> "50".equals(text(doses, R.id.medic_progress)));
        dose(doses, 1).findViewById(R.id.medic_content_status).performClick();
        LocalServer.await(() -> "100".equals(text(doses, R.id.medic_progress)));
        dose(doses, 1).findViewById(R.id.medic_content_status).performClick();
        LocalServer.await(() -> "50".equals(text(doses, R.id.medic_progress)));
        // The ring agrees with the text, with no tolerance.
        assertEquals(50, ring.getProgress(), 0);

        tap(doses, R.id.right_layout);
        // The date dialog steps back one month, then confirms.
        pick(R.id.date_month_pre);
        pick(R.id.date_confirm);
        // Nothing is ticked for that day, so progress reads 0.
        LocalServer.await(() -> "0".equals(text(doses, R.id.medic_progress)));
        // Managing reminders is hidden for an earlier day.
        assertEquals(View.GONE, doses.findViewById(R.id.medic_menage).getVisibility());
        TextView shown = dose(doses, 0).findViewById(R.id.medic_content_status_tv);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(doses.getString(R.string.text_medicationeatnoa), shown.getText().toString());
        // An earlier day shows a status text in place of the tick button.
        assertEquals(View.GONE, dose(doses, 0).findViewById(R.id.medic_content_status).getVisibility());
    }

    /** The row of the first reminder's dose on the doses screen, or null before it is shown. */
    private static View dose(Activity doses, int index) {
        ListView reminders = doses.findViewById(R.id.medic_list);
        // Only the first reminder's row is looked at.
        View reminder = Host.row(reminders, 0);
        if (reminder == null) {
            return null;
        }
        ListView inner = reminder.findViewById(R.id.medicinfo_list);
        // Returns null until the inner list has index + 1 rows, so callers can await the row.
        return inner.getCount() > index ? Host.row(inner, index) : null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // A depth-first walk that returns the first view of the class, checking a view before its
        // children, or null when none matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
