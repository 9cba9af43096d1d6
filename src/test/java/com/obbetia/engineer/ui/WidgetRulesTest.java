/*
 * Exercises the shared widgets on their own, outside the app's screens. Each test builds a widget
 * on a bare activity, drives it through its public methods or synthetic touch events, and asserts
 * the rule the widget keeps. The list, wheel and time-dialog tests give their views a fixed size
 * first, because paging and dragging depend on real sizes. dragUp turns a row count into touch
 * moves one row height apart, then idles the main looper so the wheel comes to rest. No server or
 * login is involved.
 */
package com.obbetia.engineer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.common.AddressItem;
import com.obbetia.engineer.common.UserContext;
import com.obbetia.engineer.ui.basic.MultiChoiceActivity;
import com.obbetia.engineer.ui.view.AddressSelectDialog;
import com.obbetia.engineer.ui.view.CustomEditText;
import com.obbetia.engineer.ui.view.LableLinearLayout;
import com.obbetia.engineer.ui.view.LoadingDialog;
import com.obbetia.engineer.ui.view.MSearchBarWidget;
import com.obbetia.engineer.ui.view.RatingBarView;
import com.obbetia.engineer.ui.view.SearchBarWidget;
import com.obbetia.engineer.ui.view.TimeDialog;
import com.obbetia.engineer.ui.view.pull.PullToRefreshBase;
import com.obbetia.engineer.ui.view.pull.PullToRefreshListView;
import com.obbetia.engineer.ui.view.wheelView.OnWheelChangedListener;
import com.obbetia.engineer.ui.view.wheelView.WheelView;
import com.obbetia.engineer.ui.view.wheelView.adapter.NumericWheelAdapter;
import com.obbetia.engineerlibs.bean.common.MultiChoiceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the list screens, time pickers, pickers of choices and the other shared widgets rest on. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets its own activity to
     * build widgets on.
     */
    private final Activity context = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void listAsksForTheNextPageOnlyWhileItHasMoreData() {
        PullToRefreshListView list = new PullToRefreshListView(context);
        list.setScrollLoadEnabled(true);
        final int[] pages = {0};
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pages[0]++;
            }
        });
        list.getRefreshableView().setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        // A real size lets the list lay out its two rows, so its last row counts as visible for
        // the end check.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // The pull view itself listens for scroll state, so it is called directly as the listener.
        AbsListView.OnScrollListener atEnd = list;
        atEnd.onScrollStateChanged(list.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        atEnd.onScrollStateChanged(list.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("one page while the first is loading", 1, pages[0]);

        list.onPullUpRefreshComplete();
        list.setHasMoreData(false);
        atEnd.onScrollStateChanged(list.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("no page after the last one", 1, pages[0]);
    }

    @Test
    public void wheelReportsTheItemItIsSetOrDraggedTo() {
        WheelView wheel = new WheelView(context);
        wheel.setViewAdapter(new NumericWheelAdapter(context, 0, 23));
        // Three visible rows matches dragUp, which takes one row's height as a third of the
        // measured height.
        wheel.setVisibleItems(3);
        final List<int[]> changes = new ArrayList<int[]>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                changes.add(new int[]{oldValue, newValue});
            }
        });
        wheel.setCurrentItem(5);
        assertEquals(5, wheel.getCurrentItem());
        assertEquals(5, changes.get(0)[1]);

        dragUp(wheel, 2);
        assertEquals("dragged up by two rows", 7, wheel.getCurrentItem());
        assertEquals(7, changes.get(changes.size() - 1)[1]);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void choicesComeBackWithExactlyTheTappedOnesChecked() {
        ArrayList<MultiChoiceItem> items = new ArrayList<MultiChoiceItem>();
        for (String name : new String[]{"空调", "冰箱", "洗衣机"}) {
            items.add(new MultiChoiceItem(String.valueOf(items.size() + 1), name));
        }
        items.get(2).setChecked(true);
        MultiChoiceActivity screen = Robolectric.buildActivity(MultiChoiceActivity.class,
                new Intent().putExtra("list", items)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 2);
        screen.findViewById(R.id.save_btn).performClick();

        Intent result = shadowOf(screen).getResultIntent();
        List<MultiChoiceItem> back = (List<MultiChoiceItem>) result.getSerializableExtra("list");
        assertTrue(back.get(0).isChecked());
        assertFalse(back.get(1).isChecked());
        assertFalse(back.get(2).isChecked());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void dateKeepsItsDayWithinTheMonthScrolledTo() {
        // UserContext.systemTime is static shared state, so it is changed only while the dialog is
        // built and restored at once.
        String serverTime = UserContext.systemTime;
        UserContext.systemTime = "2026-04-15"; // the server's day is in a month of 30 days
        TimeDialog dialog = new TimeDialog(context, "2025-01-31");
        UserContext.systemTime = serverTime;
        final String[] picked = {null};
        dialog.setOnTimeClicklistener((v, date) -> picked[0] = date);
        // The day range must follow the month shown, not the server's month: 31 January moved to
        // February 2025 is clamped to the 28th.
        dragUp((WheelView) dialog.findViewById(R.id.wheel_month), 1); // January to February
        dialog.findViewById(R.id.btn_time_ok).performClick();
        assertEquals("2025-02-28", picked[0]);
    }

    @Test
    public void addressPickerChoosesNoCityOrDistrictWhereTheDataHasNone() {
        AddressItem anhui = new AddressItem(), noCities = new AddressItem();
        anhui.setProvince_code("34");
        anhui.setCitys(Arrays.asList(city("3401", "合肥市", "蜀山区", "包河区"), city("3418", "宣城市")));
        noCities.setProvince_code("71");
        AddressSelectDialog dialog = new AddressSelectDialog(context, Arrays.asList(anhui, noCities));
        WheelView districts = (WheelView) dialog.findViewById(R.id.id_district);
        assertEquals("蜀山区", dialog.mCurrentDistrict.getDistrict_name());

        ((WheelView) dialog.findViewById(R.id.id_city)).setCurrentItem(1);
        assertEquals("宣城市", dialog.mCurrentCity.getCity_name());
        assertNull(dialog.mCurrentDistrict);
        assertFalse(dialog.findViewById(R.id.btn_next).isEnabled());
        districts.setCurrentItem(1);
        // Turning the district wheel of a city with no districts still finds no items.
        assertEquals(0, districts.getViewAdapter().getItemsCount());

        ((WheelView) dialog.findViewById(R.id.id_province)).setCurrentItem(1);
        assertNull(dialog.mCurrentCity);
        assertNull(dialog.mCurrentDistrict);
        ((WheelView) dialog.findViewById(R.id.id_province)).setCurrentItem(0);
        assertEquals("蜀山区", dialog.mCurrentDistrict.getDistrict_name());
        assertTrue(dialog.findViewById(R.id.btn_next).isEnabled());
    }

    @Test
    public void fieldMasksAPasswordAndLosesFocusWithoutAHint() {
        CustomEditText field = new CustomEditText(context, null);
        EditText input = (EditText) field.findViewById(R.id.edit_et);
        input.getOnFocusChangeListener().onFocusChange(input, false);
        assertNull(input.getHint());
        field.setPwdType();
        assertTrue(input.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void labelsLoadedAfterFocusShowAndALaterLoadReplacesThem() {
        LableLinearLayout labels = new LableLinearLayout(context);
        final List<String> clicks = new ArrayList<String>();
        labels.setOnLableClickListener((v, position, name) -> clicks.add(position + name));
        labels.onWindowFocusChanged(true);
        labels.loadLableData(Arrays.asList("空调", "冰箱"));
        labels.getAllLable().get(1).performClick();
        labels.loadLableData(Arrays.asList("洗衣机"));
        assertEquals(1, labels.getAllLable().size());
        labels.getAllLable().get(0).performClick();
        assertEquals(Arrays.asList("1冰箱", "0洗衣机"), clicks);
    }

    @Test
    public void loadingDialogShowsFromItsMessage() {
        LoadingDialog loading = new LoadingDialog(context);
        // setMessage returns the dialog itself, so show can be chained onto it.
        loading.setMessage("加载中").show();
        assertTrue(loading.isShowing());
    }

    @Test
    public void twoSearchBarsEachWorkTheirOwnField() {
        MSearchBarWidget first = new MSearchBarWidget(context);
        new MSearchBarWidget(context);
        final String[] searched = {null};
        first.setOnBtnSearchOkListener((v, text) -> searched[0] = text);
        first.inSearch();
        assertEquals(View.VISIBLE, first.findViewById(R.id.msearch_text).getVisibility());
        ((EditText) first.findViewById(R.id.msearch_text)).setText("冰箱");
        first.findViewById(R.id.msearch_ok_button).performClick();
        assertEquals("冰箱", searched[0]);

        SearchBarWidget one = new SearchBarWidget(context);
        new SearchBarWidget(context);
        one.setSearchEditText("空调");
        assertEquals("空调", ((EditText) one.findViewById(R.id.search_text)).getText().toString());
    }

    @Test
    public void ratingKeepsItsStarsWhenTheBarIsMadeReadOnly() {
        RatingBarView bar = (RatingBarView) LayoutInflater.from(context).inflate(R.layout.user_appraise_list_item, null)
                .findViewById(R.id.user_appraise_list_item_ratingbar);
        bar.setFullCount(3);
        Drawable full = ((ImageView) bar.getChildAt(0)).getDrawable();
        bar.setClickable(false);
        assertSame(full, ((ImageView) bar.getChildAt(2)).getDrawable());
        assertNotSame(full, ((ImageView) bar.getChildAt(3)).getDrawable());
        assertEquals(3, bar.getFullCount());
    }

    /** lays a wheel of three visible rows out and drags it up slowly by the given rows, to rest there */
    private static void dragUp(WheelView wheel, int rows) {
        // The height is left unspecified, so the wheel measures itself for its three visible rows;
        // one row is a third of that height.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
        int itemHeight = wheel.getMeasuredHeight() / 3;
        long t = SystemClock.uptimeMillis();
        // The press starts at row rows+1, and each move goes one row up, a second apart, so the
        // drag is slow rather than a fling. For example, rows 2 with row height h presses at 3h,
        // moves to 2h and then h, and lifts at h.
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, (rows + 1) * itemHeight, 0));
        for (int i = 1; i <= rows; i++) {
            wheel.onTouchEvent(MotionEvent.obtain(t, t + 1000 * i, MotionEvent.ACTION_MOVE, 150, (rows + 1 - i) * itemHeight, 0));
        }
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 1000 * (rows + 1), MotionEvent.ACTION_UP, 150, itemHeight, 0));
        // Idling the main looper runs the wheel's posted work, so it comes to rest before the
        // caller reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** a city and its districts by name; none gives it no district list */
    private static AddressItem city(String code, String name, String... districts) {
        AddressItem c = new AddressItem();
        c.setCity_code(code);
        c.setCity_name(name);
        // The districts list is created only when names are given, so a city given none has no
        // list at all.
        if (districts.length > 0) {
            c.setDistricts(new ArrayList<AddressItem>());
        }
        for (String district : districts) {
            AddressItem d = new AddressItem();
            d.setDistrict_name(district);
            c.getDistricts().add(d);
        }
        return c;
    }
}
