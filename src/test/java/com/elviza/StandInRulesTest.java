/*
 * Checks two behaviours end to end: MyUtil.queryOrder marking a stored order as paid and applying
 * it to the user, and JiaoChengFragment paging courses. Its own save asserts the listener gets no
 * error, unlike AppStartTest.save, and findOne runs an equality BmobQuery, drains the looper and
 * requires exactly one match.
 */
package com.elviza;

import static com.elviza.TestApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.helper.GsonUtil;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elviza.frgment.JiaoChengFragment;
import com.galtefen.basemoudle.bmobdata.Order;
import com.galtefen.basemoudle.bmobdata.UserInfo;
import com.galtefen.basemoudle.util.MyUtil;
import com.galtefen.basemoudle.util.SPUtil;
import com.galtefen.basemoudle.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Rules through the stand-ins: a Bmob filter with limit and a partial update; course paging. */
@RunWith(RobolectricTestRunner.class)
public class StandInRulesTest {

    private static void save(BmobObject row) {
        row.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                // Any save error fails the test at once, so a later lookup never runs on a missing
                // row.
                assertNull(e);
            }
        });
        idle();
    }

    private static void order(String code, int vipType) {
        Order o = new Order();
        o.setOrderCode(code);
        o.setVipType(vipType);
        o.setDeal(false);
        save(o);
    }

    /**
     * The listener must add its results to the same found list that is passed in, since only that
     * list is checked for exactly one match.
     */
    private static <T> T findOne(String key, Object value, FindListener<T> listener, List<T> found) {
        BmobQuery<T> q = new BmobQuery<>();
        q.addWhereEqualTo(key, value);
        q.findObjects(listener);
        idle();
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static Order findOrder(String code) {
        final List<Order> found = new ArrayList<>();
        return findOne("orderCode", code, new FindListener<Order>() {
            @Override
            public void done(List<Order> list, BmobException e) {
                found.addAll(list);
            }
        }, found);
    }

    @Test
    public void paidOrderIsFoundByItsCodeAndOnlyTheUsersVipFieldsChange() {
        UserInfo user = new UserInfo();
        user.setUserId("union-1");
        user.setNickName("小明");
        user.setDueTime("");
        // Saving gives the user an objectId, compared after the update to show the same row was
        // changed.
        save(user);
        SPUtil.put("USER_INFO", GsonUtil.toJson(user));
        // The stored code names the order that counts as paid; the orders on either side must stay
        // untouched.
        SPUtil.put("ORDER_CODE", "B200");
        order("A100", 5);
        order("B200", 2);
        order("C300", 6);

        // as MainActivity.onResume does once WeChat Pay answers SUCCESS
        MyUtil.queryOrder(null, "B200");
        // Draining the looper lets the order and user updates finish before the checks.
        idle();

        assertTrue(findOrder("B200").getDeal());
        assertFalse(findOrder("A100").getDeal());
        assertFalse(findOrder("C300").getDeal());
        final List<UserInfo> found = new ArrayList<>();
        UserInfo row = findOne("userId", "union-1", new FindListener<UserInfo>() {
            @Override
            public void done(List<UserInfo> list, BmobException e) {
                found.addAll(list);
            }
        }, found);
        assertTrue(row.getVip());
        // The VIP type comes from the paid order, type 2.
        assertEquals(2, (int) row.getVipType());
        assertFalse(row.getDueTime().isEmpty());
        // The nickname and objectId survive, so only the VIP fields were written.
        assertEquals("小明", row.getNickName());
        assertEquals(user.getObjectId(), row.getObjectId());
        assertTrue(UserUtil.isVIP());
        // Defaulting to "?" means a removed key would fail; the code must be present and set to
        // the empty string.
        assertEquals("", SPUtil.get("ORDER_CODE", "?"));
    }

    private static void waitUntil(Callable<Boolean> done) throws Exception {
        // Polls up to 10 s and does not assert; each check that follows states what was expected.
        for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void coursePageBeyondTheLastComesBackEmpty() throws Exception {
        // This class has no @Before, so the servers are set up here for the course requests.
        TestApp.servers();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JiaoChengFragment fragment = JiaoChengFragment.newInstance(1);
        // commitNow attaches the fragment before returning, so getView is not null on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        BaseQuickAdapter adapter = (BaseQuickAdapter) ((RecyclerView) fragment.getView().findViewById(R.id.rc_view)).getAdapter();

        // classification 2 holds 12 courses: page 1 is full, page 2 has the last 2
        waitUntil(() -> adapter.getData().size() == 10);
        assertEquals(10, adapter.getData().size());
        // Requests page 2, which adds the last 2 courses to the 10 already shown.
        fragment.getJiaoCheng(2);
        waitUntil(() -> adapter.getData().size() == 12);
        assertEquals(12, adapter.getData().size());
        assertNull(ShadowToast.getTextOfLatestToast());

        fragment.getJiaoCheng(2);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Calling getJiaoCheng(2) again shows the failure toast and leaves the 12 loaded items in
        // place.
        assertEquals("加载失败，请下拉刷新重新获取", ShadowToast.getTextOfLatestToast());
        assertEquals(12, adapter.getData().size());
    }
}
