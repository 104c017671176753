package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quanovex.biz.noservice.R;

/** The drawer list: rows inflate and bind by type, and a tap reaches the listener with its item. */
@RunWith(RobolectricTestRunner.class)
public class NavigationAdapterTest {

    @Test
    public void bindsRowsAndDispatchesClicks() {
        // A themed context, so theme attributes in the row layouts resolve when rows are inflated.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        NavigationAdapter adapter = new NavigationAdapter(context);
        TitleItem header = new TitleItem(1);
        header.setTitle("Monitoring");
        IconMenuItem settings = new IconMenuItem(2);
        settings.setTitle("Settings");
        PromoItem promo = new PromoItem(3);
        promo.setTitle("Remove ads");
        promo.setSubtitle("One-time purchase");
        promo.setSubtitleVisible(false);
        adapter.addItem(header);
        adapter.addItem(settings);
        adapter.addItem(promo);
        List<NavigationItem> clicked = new ArrayList<>();
        adapter.setOnItemClickListener((position, item) -> clicked.add(item));

        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        // Measured and laid out at a fixed 1080×1920 frame so the RecyclerView creates and binds
        // all three rows; without a layout pass it has no children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals(3, list.getChildCount());
        // Title and icon rows are a bare TextView at their root; the promo row holds separate
        // title and subtitle views.
        assertEquals("Monitoring", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Settings", ((TextView) list.getChildAt(1)).getText().toString());
        View promoRow = list.getChildAt(2);
        assertEquals("Remove ads", ((TextView) promoRow.findViewById(R.id.title)).getText().toString());
        // Hidden by setSubtitleVisible(false) even though subtitle text is set.
        assertEquals(View.GONE, promoRow.findViewById(R.id.subtitle).getVisibility());

        // The header row takes no click: performClick returns false and nothing reaches the
        // listener.
        assertFalse(list.getChildAt(0).performClick());
        list.getChildAt(1).performClick();
        promoRow.performClick();
        // Only the settings and promo taps arrive, in tap order.
        assertEquals(2, clicked.size());
        assertSame(settings, clicked.get(0));
        assertSame(promo, clicked.get(1));
    }
}
