/*
 * Checks which card view classes DeviceCardFactory.createCards returns, in order, for a device of
 * each model code. Each device is parsed from the same JSON with only the model code changed,
 * taken from string resources. Host callbacks come from a dynamic proxy that answers every call
 * with a fixed default.
 */
package app.dashboard.cards;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import com.google.gson.Gson;
import com.talvivan.myacurite.AppTestRunner;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.styleables.HostCallbacks;
import dashboard.ComfortTile;

/** The cards the factory picks for each model code. */
@RunWith(AppTestRunner.class)
public class DeviceCardFactoryTest {

    /**
     * Wrapped in the app theme so cards that read theme attributes can be built.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    /**
     * Methods returning int get R.color.white, boolean false, Theme the context's theme, and
     * everything else null. A method returning another primitive such as long would fail unboxing
     * the null with a NullPointerException.
     */
    private final HostCallbacks host = (HostCallbacks) Proxy.newProxyInstance(HostCallbacks.class.getClassLoader(),
            new Class<?>[]{HostCallbacks.class}, (proxy, method, args) ->
                    method.getReturnType() == int.class ? R.color.white
                            : method.getReturnType() == boolean.class ? false
                            : method.getReturnType() == Resources.Theme.class ? context.getTheme() : null);

    private List<Class<?>> cards(int modelCode) {
        // Both sensor lists are empty, so the cards chosen depend only on the model code.
        Device device = new Gson().fromJson("{\"id\":7,\"name\":\"Probe\",\"model_code\":\"" + context.getString(modelCode)
                + "\",\"status_code\":\"ok\",\"placement_code\":\"outdoor\",\"timezone\":\"America/Chicago\",\"sensors\":[],\"wired_sensors\":[]}", Device.class);
        List<Class<?>> kinds = new ArrayList<>();
        for (DeviceCardView card : DeviceCardFactory.createCards(context, device, null, false, "America/Chicago",
                host, 0, null, null, false)) {
            kinds.add(card.getClass());
        }
        return kinds;
    }

    @Test
    public void modelCodesPickTheirCards() {
        assertEquals(List.of(DeviceCardView2.class), cards(R.string.device_model_wixd1));
        assertEquals(List.of(ReadingCardView.class), cards(R.string.device_model_gat5b));
        assertEquals(List.of(DeviceCardView2.class, StrikeSummaryView.class), cards(R.string.device_model_schd));
        assertEquals(List.of(SwipeDeviceCardView.class, ComfortTile.class), cards(R.string.device_model_gat6));
        // The Wi-Fi hub code yields no cards at all.
        assertEquals(List.of(), cards(R.string.wifi_hub_model_code));
    }
}
