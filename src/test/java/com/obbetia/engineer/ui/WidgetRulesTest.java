package com.obbetia.engineer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.ui.basic.MultiChoiceActivity;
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

/** The rules the list screens, time pickers and pickers of choices rest on. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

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
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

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

        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
        int itemHeight = wheel.getMeasuredHeight() / 3;
        long t = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 3 * itemHeight, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 150, 2 * itemHeight, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 150, itemHeight, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 150, itemHeight, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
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
}
