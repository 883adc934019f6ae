package app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DashboardTest {
    private StubServer server;
    private MyAcuRiteActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.signIn("station@example.com", "Weather123");
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void explore() throws Exception {
        activity = (MyAcuRiteActivity) TestApp.launch(MyAcuRiteActivity.class);
        TestApp.settle();
        ForecastFragment f = (ForecastFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ViewPager vp = f.getView().findViewById(R.id.view_pager);
        for (int i = 0; i < 2; i++) {
            DashboardFragment page = ((ForecastPagerAdapter2) vp.getAdapter()).getFragment(i);
            View v = page.getView();
            v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            View content = ((ViewGroup) v).getChildAt(0);
            content.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            content.layout(0, 0, 720, content.getMeasuredHeight());
            Bitmap b = Bitmap.createBitmap(720, content.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            c.drawColor(Color.WHITE);
            content.draw(c);
            try (FileOutputStream out = new FileOutputStream("/tmp/dash/page" + i + ".png")) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        com.talvivan.myacurite.LaunchApp.class.getName();
    }
}
