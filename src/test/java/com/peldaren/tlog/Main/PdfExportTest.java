/*
 * Drives the device screen's PDF export under Robolectric, using an in-process backend and a
 * registered document provider. setUp resets the app and registers DocumentTreeStandIn under its
 * authority, so tree URIs built from the temporary folder reach it. open loads a device record
 * through Amplify, starts DeviceInfoActivity with it and waits for the readings. export clicks the
 * export button and answers the folder picker's request. The main test rebuilds the expected table
 * rows from the backend's TemperatureLog records, compares them with text extracted from the
 * written PDF, then checks the failure message for a folder the file cannot be created in.
 */
package com.peldaren.tlog.Main;

import static com.peldaren.tlog.AppTestSupport.await;
import static com.peldaren.tlog.AppTestSupport.snackbarGone;
import static com.peldaren.tlog.AppTestSupport.snackbarText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;

import com.amplifyframework.api.graphql.model.ModelQuery;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.datastore.generated.model.TLOGDevice;
import com.google.gson.JsonObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.peldaren.tlog.AppTestSupport;
import com.peldaren.tlog.R;
import com.peldaren.tlog.stubs.AppSyncStandIn;
import com.peldaren.tlog.stubs.DocumentTreeStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Exporting the shown readings of a device to a PDF in a folder the user picks. */
@RunWith(RobolectricTestRunner.class)
public class PdfExportTest {
    /**
     * Id of the device exported in the main test; the refusal test opens a different id.
     */
    private static final String FREEZER = "7b0e6d52-5a1f-4f7e-9c3a-0a1b2c3d4e01";
    /**
     * The folder handed to the picker; the exported PDF is read back from its root.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private AppSyncStandIn backend;

    @Before
    public void setUp() throws Exception {
        // freshApp returns the backend handle that the main test later reads TemperatureLog
        // records from.
        backend = AppTestSupport.freshApp();
        ProviderInfo info = new ProviderInfo();
        info.authority = DocumentTreeStandIn.AUTHORITY;
        // The provider is exported and grants URI permissions, with MANAGE_DOCUMENTS required for
        // both reading and writing.
        info.exported = info.grantUriPermissions = true;
        info.readPermission = info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        // Without this registration, the tree URIs the tests build on
        // DocumentTreeStandIn.AUTHORITY would resolve to no provider.
        Robolectric.buildContentProvider(DocumentTreeStandIn.class).create(info);
    }

    /** DeviceInfoActivity opened from the device list's card, once its readings have loaded. */
    private DeviceInfoActivity open(String deviceId) {
        AtomicReference<TLOGDevice> device = new AtomicReference<>();
        // The query answers asynchronously, and errors are dropped, so a failed lookup leaves the
        // reference null and the await below never sees a device.
        Amplify.API.query(ModelQuery.get(TLOGDevice.class, deviceId), r -> device.set(r.getData()), e -> { });
        await("device", () -> device.get() != null);
        DeviceInfoActivity a = Robolectric.buildActivity(DeviceInfoActivity.class,
                new Intent().putExtra("tlogdevice", device.get())).setup().get();
        // The loading animation turning GONE is the sign that the readings have been fetched and
        // shown.
        await("readings", () -> a.findViewById(R.id.deviceInfoAnimationView).getVisibility() == View.GONE);
        return a;
    }

    /** Taps export and answers the folder picker with treeUri. */
    private void export(DeviceInfoActivity a, Uri treeUri) {
        a.findViewById(R.id.exportFloatingButton).performClick();
        // The click must start a folder picker for a result, and the assertion pins its action to
        // ACTION_OPEN_DOCUMENT_TREE.
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // Replying RESULT_OK with the tree URI as data runs the activity's result handling, which
        // writes the file.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(treeUri));
    }

    @Test
    public void exportWritesTheShownReadingsToAPdfInThePickedFolder() throws Exception {
        DeviceInfoActivity a = open(FREEZER);
        // The tree's document id is the temporary folder's path.
        export(a, DocumentsContract.buildTreeDocumentUri(DocumentTreeStandIn.AUTHORITY, folder.getRoot().getPath()));
        assertEquals(a.getString(R.string.pdf_file_exported_successfully), snackbarText(a));

        // fileName must be a fourteen-digit stamp, and the file is expected as Tlog followed by
        // that stamp and .pdf in the picked folder.
        assertTrue(a.fileName.matches("\\d{14}"));
        byte[] pdf = Files.readAllBytes(new File(folder.getRoot(), "Tlog" + a.fileName + ".pdf").toPath());
        PdfReader reader = new PdfReader(pdf);
        StringBuilder text = new StringBuilder();
        // PDF page numbers start at 1, so the loop runs from 1 to getNumberOfPages inclusive.
        for (int p = 1; p <= reader.getNumberOfPages(); p++)
            text.append(new PdfTextExtractor(reader).getTextFromPage(p)).append('\n');
        // All whitespace is stripped from each extracted line, and the expected strings below are
        // stripped the same way, so spacing in the extracted text cannot affect the comparison.
        List<String> lines = text.toString().lines().map(l -> l.replaceAll("\\s", "")).collect(Collectors.toList());
        // The first line is the exported-on label followed by today's date in dd MMM yyyy. The
        // second line is the date-range label followed by the last-7-days choice.
        assertEquals((a.getString(R.string.exported_on) + new SimpleDateFormat("dd MMM yyyy").format(new Date())).replace(" ", ""), lines.get(0));
        assertEquals((a.getString(R.string.date_range) + a.getString(R.string.last_7_days)).replace(" ", ""), lines.get(1));
        // one row per reading of the default range (00:00 seven days ago to 00:00 tomorrow), newest first
        ZoneId zone = ZoneId.systemDefault();
        // For example, if today is day N, from is 00:00 on day N-7 and to is 00:00 on day N+1. A
        // reading at 23:59 today is kept, and one at 00:00 on day N+1 is not.
        Instant from = LocalDate.now().minusDays(7).atStartOfDay(zone).toInstant();
        Instant to = LocalDate.now().plusDays(1).atStartOfDay(zone).toInstant();
        DateTimeFormatter local = DateTimeFormatter.ofPattern("d MMM yyyy, h:mm a", Locale.getDefault());
        List<String> rows = new ArrayList<>();
        // Expected rows are rebuilt from this device's records, sorted newest first by comparing
        // the createdAt text. Each row is numbered from 1 and followed by the temperature, the
        // device name and the local time.
        backend.records("TemperatureLog").stream()
                .filter(r -> r.get("tlogdeviceID").getAsString().equals(FREEZER))
                .sorted(Comparator.comparing((JsonObject r) -> r.get("createdAt").getAsString()).reversed())
                .forEach(r -> {
                    Instant t = Instant.parse(r.get("createdAt").getAsString());
                    // The range is half-open: from is inclusive and to is exclusive.
                    if (!t.isBefore(from) && t.isBefore(to))
                        rows.add(((rows.size() + 1) + "" + r.get("temp").getAsDouble() + "Walk-in freezer"
                                + local.format(t.atZone(zone))).replaceAll("\\s", ""));
                });
        // Requiring more than ten rows keeps two empty lists from passing the comparison.
        assertTrue(rows.size() > 10);
        // Table rows start at the fourth extracted line, so the third line is not compared.
        assertEquals(rows, lines.subList(3, lines.size()));
        // Reading the raw bytes as ISO-8859-1 keeps every byte as one char, so the search for an
        // image subtype works without parsing the PDF.
        assertTrue(new String(pdf, StandardCharsets.ISO_8859_1).contains("/Subtype/Image"));

        // a folder the provider cannot create the file in
        snackbarGone();
        // The tree points under a gone subfolder of the temporary root, where the provider cannot
        // create the file.
        export(a, DocumentsContract.buildTreeDocumentUri(DocumentTreeStandIn.AUTHORITY, folder.getRoot() + "/gone"));
        assertEquals("Export Failed! Please try again!", snackbarText(a));
    }

    @Test
    public void exportWithoutReadingsIsRefused() throws Exception {
        // A device with no readings to export.
        DeviceInfoActivity a = open("7b0e6d52-5a1f-4f7e-9c3a-0a1b2c3d4e03");
        a.findViewById(R.id.exportFloatingButton).performClick();
        assertEquals(a.getString(R.string.no_logs_to_export), snackbarText(a));
        // The refusal comes before the picker, so no activity was started for a result.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }
}
