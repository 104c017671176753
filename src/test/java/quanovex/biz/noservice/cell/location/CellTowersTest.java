package quanovex.biz.noservice.cell.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.textfield.TextInputLayout;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.cell.CellResponse;
import app.cell.CellResponse.CellDetailItem;
import cell.ui.CellInputFragment;
import quanovex.biz.noservice.NoServiceApplication;
import quanovex.biz.noservice.R;

/** The cell towers screen against the cell API stand-in (stubs/server/CellServer.java) on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class CellTowersTest {
    private static Process server;
    private static String baseUrl;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Binding port 0 gets a free port, which is released before the server process binds it.
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        // The server runs as a single Java source file. Both paths are relative to the working
        // directory.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/CellServer.java",
                String.valueOf(port), "stubs/server/cells.csv").redirectErrorStream(true).start();
        // the server prints its first line once it listens
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        baseUrl = "http://127.0.0.1:" + port;
    }

    @AfterClass
    public static void stopServer() {
        // Without this the server process outlives the test run.
        server.destroy();
    }

    /**
     * Each test gets a new application, so the base URL is set again before every test.
     */
    @Before
    public void pointAppAtServer() {
        ((NoServiceApplication) context).getCellRepository().setBaseUrl(baseUrl);
    }

    /**
     * Replies come over a real socket, so it sleeps between idles: up to 300 rounds of 20 ms,
     * about 6 s plus idle time.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If the condition never holds, the test fails here instead of hanging.
        assertTrue(condition.getAsBoolean());
    }

    private static GoogleMap mapOf(CellLocationActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static boolean hasMarkerAt(List<Marker> markers, double lat, double lon) {
        // Exact double comparison, so coordinates must match the values the server sends.
        return markers.stream().anyMatch(m -> m.getPosition().latitude == lat && m.getPosition().longitude == lon);
    }

    private static String details(CellLocationActivity activity) {
        TextView text = activity.findViewById(R.id.cell_details_text);
        // Hidden details count as empty, so a wait on them holds until they are shown.
        return text.isShown() ? text.getText().toString() : "";
    }

    @Test
    public void cameraIdleShowsCellsAndClustersAndTappedCellDetails() throws Exception {
        CellLocationActivity activity = Robolectric.buildActivity(CellLocationActivity.class).setup().get();
        GoogleMap map = mapOf(activity);
        // The first markers come from the camera's starting position, before it moves.
        await(() -> !map.getMarkers().isEmpty());

        // zoom 14 over Berlin: three cells close together form one cluster, two stand alone
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.52, 13.405), 14));
        await(() -> hasMarkerAt(map.getMarkers(), 52.5245, 13.399));
        List<Marker> markers = map.getMarkers();
        // One cluster marker plus two single cells.
        assertEquals(3, markers.size());
        assertTrue(hasMarkerAt(markers, 52.516, 13.411));

        // Picked by exact latitude. The details below are for that marker's cell.
        Marker gsmCell = markers.stream().filter(m -> m.getPosition().latitude == 52.5245).findFirst().get();
        assertTrue(map.clickMarker(gsmCell));
        shadowOf(Looper.getMainLooper()).idle();
        String text = details(activity);
        assertTrue(text, text.startsWith("2G (GSM)\nMCC: 262 (Germany)\nMNC: 2 (Vodafone)\nLAC: 21010\nCID: 2002\n"
                + "Location: 52.52450, 13.39900\nRange: 3500 m"));
    }

    @Test
    public void mapOfflineShowsNetworkError() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info means the app sees itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(CellLocationActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.cell_network_error_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    private static View openSearch(CellLocationActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_find_cell);
        shadowOf(Looper.getMainLooper()).idle();
        // requireView throws if the search fragment has no view yet.
        return ((CellInputFragment) activity.getSupportFragmentManager().findFragmentByTag("cell_input")).requireView();
    }

    private static void search(View dialog, String mcc, String mnc, String lac, String cid) {
        ((EditText) dialog.findViewById(R.id.mcc)).setText(mcc);
        ((EditText) dialog.findViewById(R.id.mnc)).setText(mnc);
        ((EditText) dialog.findViewById(R.id.lac)).setText(lac);
        ((EditText) dialog.findViewById(R.id.cid)).setText(cid);
        dialog.findViewById(R.id.btn_search).performClick();
    }

    @Test
    public void searchFindsCellAndSelectsItOnMap() throws Exception {
        CellLocationActivity activity = Robolectric.buildActivity(CellLocationActivity.class).setup().get();
        GoogleMap map = mapOf(activity);
        search(openSearch(activity), "262", "3", "21020", "3001");

        await(() -> details(activity).startsWith("5G (NR)\nMCC: 262 (Germany)\nMNC: 3 (O2)\nLAC: 21020\nCID: 3001"));
        // A found cell closes the search fragment.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("cell_input"));
        // The camera centres on the found cell at zoom 15.
        assertEquals(52.516, map.getCameraPosition().target.latitude, 0);
        assertEquals(15f, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void searchReportsInvalidInputUnknownCellServerErrorAndOffline() throws Exception {
        CellLocationActivity activity = Robolectric.buildActivity(CellLocationActivity.class).setup().get();
        View dialog = openSearch(activity);

        // MCC 0 is rejected on the field itself, shown as an error on its layout.
        search(dialog, "0", "3", "21020", "3001");
        assertEquals(context.getString(R.string.txt_err_invalid_value),
                ((TextInputLayout) dialog.findViewById(R.id.mcc_layout)).getError().toString());

        // This CID shows the cell_select view, which has to be cleared before the next search.
        search(dialog, "262", "3", "21020", "9999");
        await(() -> dialog.findViewById(R.id.cell_select).getVisibility() == View.VISIBLE);
        dialog.findViewById(R.id.btn_clear).performClick();

        // the server rejects the MCC
        search(dialog, "1000", "3", "21020", "3001");
        TextView info = dialog.findViewById(R.id.txt_no_cell_info);
        await(() -> dialog.findViewById(R.id.cell_info).getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.txt_no_cell_msg), info.getText().toString());
        dialog.findViewById(R.id.btn_close).performClick();

        // Offline gives info_no_cell, which differs from the server error message txt_no_cell_msg
        // above.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search(dialog, "262", "3", "21020", "3001");
        await(() -> dialog.findViewById(R.id.cell_info).getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.info_no_cell), info.getText().toString());
    }

    @Test
    public void malformedRepliesShowNoDataMessages() throws Exception {
        // the search gets an error status without a data object, the map a body that is not JSON
        HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bad.createContext("/", exchange -> {
            // Both replies use status 200, so only the body differs: JSON without data for
            // locate_cell, plain text for every other path.
            byte[] out = (exchange.getRequestURI().getPath().endsWith("locate_cell") ? "{\"status\":500}" : "busy").getBytes();
            // The exact body length is sent up front, so the body is sent with that fixed length.
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        bad.start();
        try {
            ((NoServiceApplication) context).getCellRepository().setBaseUrl("http://127.0.0.1:" + bad.getAddress().getPort());
            CellLocationActivity activity = Robolectric.buildActivity(CellLocationActivity.class).setup().get();
            await(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals(context.getString(R.string.share_error_no_data),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
            ShadowDialog.getLatestDialog().dismiss();

            View dialog = openSearch(activity);
            search(dialog, "262", "3", "21020", "3001");
            await(() -> dialog.findViewById(R.id.cell_info).getVisibility() == View.VISIBLE);
            assertEquals(context.getString(R.string.txt_no_cell_msg), ((TextView) dialog.findViewById(R.id.txt_no_cell_info)).getText().toString());
        } finally {
            // Stops at once without waiting for open exchanges.
            bad.stop(0);
        }
    }

    @Test
    public void parsesCountsAndDetailsAsTheServerSendsThem() throws Exception {
        // Type 0 holds cell counts per area centre, type 1 holds single cell details.
        CellResponse counts = CellResponse.factory.parse(new JSONObject(
                "{\"type\":0,\"values\":[{\"center_lat\":51.30059,\"center_lon\":9.70758,\"count\":15}]}"));
        assertEquals(CellResponse.CellType.CELL_COUNT, counts.getType());
        assertEquals(15, ((CellResponse.CellCountItem) counts.getItems().get(0)).getCellCount());

        CellResponse details = CellResponse.factory.parse(new JSONObject("{\"type\":1,\"values\":[{\"radio\":\"WIMAX\",\"mcc\":262,"
                + "\"net\":3,\"area\":21020,\"cell\":3001,\"lon\":13.41100,\"lat\":52.51600,\"range\":600,\"created\":1,\"updated\":2,"
                + "\"orig_location\":[52.5,13.4]}]}"));
        CellDetailItem cell = (CellDetailItem) details.getItems().get(0);
        // An unrecognised radio name becomes UNKNOWN instead of failing the parse.
        assertEquals(CellDetailItem.RadioType.UNKNOWN, cell.getRadio());
        assertEquals(52.516, cell.getPosition().latitude, 0);
        assertEquals(13.411, cell.getPosition().longitude, 0);
        // The original longitude is the second element of orig_location: 13.4 from [52.5, 13.4].
        assertEquals(13.4, cell.getOriginalLon(), 0);

        // A type other than the known ones makes the parse throw.
        assertThrows(Exception.class, () -> CellResponse.factory.parse(new JSONObject("{\"type\":7,\"values\":[]}")));
    }
}
