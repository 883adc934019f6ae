/*
 * Each test talks to ZalvoVelAPI directly, with no screen involved, and checks both the response
 * codes and the hub records the stub server stores. setUp logs in over the user API to get the
 * token and the first account's id, which every request carries. The tests that change hub 10 read
 * it first, because the update constructors need its pressure sensor id or asset id.
 */
package app.hub.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talvivan.myacurite.AppTestRunner;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.TestApp;
import com.talvivan.myacurite.http.LoginResponse;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.http.rest.ZalvoVelAPI;
import com.talvivan.myacurite.model.ConnectionDevice;
import com.talvivan.myacurite.model.HubRequest;
import com.talvivan.myacurite.model.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;
import stubserver.StubServer;

/**
 * The hub requests the setup screens send (ZalvoVelEditFragment, LocationLookupFragment,
 * HubElevationFragment), built by HubRequest and sent through ZalvoVelAPI as those screens send
 * them: the MAC from the code prefix and three parts, the pressure adjustment of the hub's
 * barometer, and the elevation, which the hub keeps in meters and the screens show in feet or
 * meters.
 */
@RunWith(AppTestRunner.class)
public class HubRequestsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ZalvoVelAPI api;
    private String token;
    private long accountId;

    @Before
    public void setUp() throws Exception {
        // Started before the login call, which goes over HTTP to this server.
        server = TestApp.startServer();
        LoginResponse login = RetrofitFactory.getUserApi(context)
                .login(new Login("station@example.com", "Weather123")).execute().body();
        token = login.token;
        // The first account user's account id scopes every hub request below.
        accountId = login.user.accountUsers.get(0).accountId;
        api = RetrofitFactory.getZalvoVelApi(context);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    @Test
    public void hubAddedFromItsCodePartsThenRenamedWithAnUpdateThatAnswers204() throws Exception {
        // Whitespace is stripped from the resource code before three more parts are appended.
        String mac = context.getString(R.string.confirmation_code).replaceAll("\\s", "") + "0a:5d:77";
        Response<ConnectionDevice> added = api.addZalvoVel(token, accountId,
                new HubRequest("Garage", mac, "53147", "US")).execute();
        assertEquals(ZalvoVelAPI.ADD_HUB_EXPECTED_STATUS, added.code());
        // The stored hub record must carry the account the request was sent under.
        assertEquals(accountId, server.store().hub(added.body().id).get("account_id").getAsLong());
        assertEquals("US", added.body().asset.countryCode);

        // an empty postal code is left out of the update, so the stored one stays
        Response<Void> renamed = api.updateZalvoVel(token, accountId, added.body().id,
                new HubRequest("Workshop", "", "US", added.body().asset.id)).execute();
        // The rename is sent without a MAC, and the stored record is checked for both the new name
        // and the old zip.
        assertEquals(ZalvoVelAPI.UPDATE_HUB_EXPECTED_STATUS, renamed.code());
        assertEquals("Workshop", server.store().hub(added.body().id).get("name").getAsString());
        assertEquals("53147", server.store().hub(added.body().id).get("zip").getAsString());

        // the same code again is refused: the hub is registered already
        assertEquals(422, api.addZalvoVel(token, accountId,
                new HubRequest("Garage", mac, "53147", "US")).execute().code());
    }

    @Test
    public void pressureAdjustmentAndItsSwitchAreSavedOnTheHubsBarometer() throws Exception {
        // Hub 10 is read first, because the updates need its pressure sensor's id.
        ConnectionDevice hub = api.getZalvoVel(token, accountId, 10).execute().body();
        // The switch is sent off, so the adjustment is stored but not in use.
        assertEquals(204, api.updateZalvoVel(token, accountId, hub.id,
                new HubRequest(false, -0.12, hub.pressureSensor.id)).execute().code());
        ConnectionDevice manual = api.getZalvoVel(token, accountId, 10).execute().body();
        // The adjustment must come back unchanged, within 1e-9.
        assertEquals(-0.12, manual.pressureSensor.adjustment, 1e-9);
        assertFalse(manual.pressureSensor.useAdjustedPressure);

        // Only the switch changes; this call's code is unchecked, and the value read back is what
        // counts.
        api.updateZalvoVel(token, accountId, hub.id, new HubRequest(true, -0.12, hub.pressureSensor.id)).execute();
        assertTrue(api.getZalvoVel(token, accountId, 10).execute().body().pressureSensor.useAdjustedPressure);
    }

    @Test
    public void elevationIsKeptInMetersAndReadInFeetOrMetersAndAZoneOfMinusOneIsLeftAlone() throws Exception {
        ConnectionDevice hub = api.getZalvoVel(token, accountId, 10).execute().body();
        // Saved to prove below that the update leaves the time zone alone.
        String zone = hub.asset.timezone;
        // sent in the imperial account's feet
        assertEquals(204, api.updateZalvoVel(token, accountId, hub.id,
                new HubRequest(300.0, -1L, hub.asset.id)).execute().code());
        ConnectionDevice.Asset asset = api.getZalvoVel(token, accountId, 10).execute().body().asset;
        // 300 ft × 0.3048 = 91.44 m, and the check expects 91.4 within 1e-9, so the stored meters
        // must be rounded to one decimal.
        assertEquals(91.4, asset.getElevationMeters(), 1e-9);
        assertEquals(300.0, asset.getElevationFeet(), 1e-9);
        // A zone of -1 leaves the stored time zone unchanged.
        assertEquals(zone, asset.timezone);
    }
}
