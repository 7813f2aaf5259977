package com.elviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Issue 5: rules that run through the stand-ins (Bmob filter + limit and partial update; course paging). */
@RunWith(RobolectricTestRunner.class)
public class StandInRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());

    private void save(BmobObject row) {
        row.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                assertNull(e);
            }
        });
        main.idle();
    }

    private Order order(String code, int vipType) {
        Order o = new Order();
        o.setOrderCode(code);
        o.setUserId("union-1");
        o.setVipType(vipType);
        o.setPay(false);
        o.setDeal(false);
        save(o);
        return o;
    }

    private Order findOrder(String code) {
        final List<Order> found = new ArrayList<>();
        BmobQuery<Order> q = new BmobQuery<>();
        q.addWhereEqualTo("orderCode", code);
        q.findObjects(new FindListener<Order>() {
            @Override
            public void done(List<Order> list, BmobException e) {
                found.addAll(list);
            }
        });
        main.idle();
        assertEquals(1, found.size());
        return found.get(0);
    }

    private UserInfo findUser(String userId) {
        final List<UserInfo> found = new ArrayList<>();
        BmobQuery<UserInfo> q = new BmobQuery<>();
        q.addWhereEqualTo("userId", userId);
        q.findObjects(new FindListener<UserInfo>() {
            @Override
            public void done(List<UserInfo> list, BmobException e) {
                found.addAll(list);
            }
        });
        main.idle();
        assertEquals(1, found.size());
        return found.get(0);
    }

    @Test
    public void paidOrderIsFoundByItsCodeAndOnlyTheUsersVipFieldsChange() {
        UserInfo user = new UserInfo();
        user.setUserId("union-1");
        user.setNickName("小明");
        user.setVip(false);
        user.setVipType(0);
        user.setDueTime("");
        save(user);
        SPUtil.put("USER_INFO", GsonUtil.toJson(user));
        SPUtil.put("ORDER_CODE", "B200");
        order("A100", 5);
        order("B200", 2);
        order("C300", 6);

        // as MainActivity.onResume does once WeChat Pay answers SUCCESS
        MyUtil.queryOrder(null, "B200");
        main.idle();

        assertTrue(findOrder("B200").getDeal());
        assertFalse(findOrder("A100").getDeal());
        assertFalse(findOrder("C300").getDeal());
        UserInfo row = findUser("union-1");
        assertTrue(row.getVip());
        assertEquals(2, (int) row.getVipType());
        assertFalse(row.getDueTime().isEmpty());
        assertEquals("小明", row.getNickName());
        assertEquals(user.getObjectId(), row.getObjectId());
        assertTrue(UserUtil.isVIP());
        assertEquals("", SPUtil.get("ORDER_CODE", "?"));
    }

    private void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            main.idle();
            Thread.sleep(10);
        }
        main.idle();
    }

    @Test
    public void coursePageBeyondTheLastComesBackEmpty() throws Exception {
        StubServer.start(tmp.newFolder());
        SPUtil.put("URL_JIAOCHENG", StubServer.base() + "/vap/course/getAllCourseOfClassificationAndPageAPI");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final JiaoChengFragment fragment = JiaoChengFragment.newInstance(1);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final BaseQuickAdapter adapter = (BaseQuickAdapter) ((RecyclerView) fragment.getView().findViewById(R.id.rc_view)).getAdapter();

        // classification 2 holds 12 courses: page 1 is full, page 2 has the last 2
        waitUntil(() -> adapter.getData().size() == 10);
        assertEquals(10, adapter.getData().size());
        fragment.getJiaoCheng(2);
        waitUntil(() -> adapter.getData().size() == 12);
        assertEquals(12, adapter.getData().size());
        assertNull(ShadowToast.getTextOfLatestToast());

        fragment.getJiaoCheng(2);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("加载失败，请下拉刷新重新获取", ShadowToast.getTextOfLatestToast());
        assertEquals(12, adapter.getData().size());
    }
}
