/*
 * Drives the Find tab against a local back end seeded with six items across four modules. It
 * checks how many entries each list shows, which screen each kind of item opens, how goods views
 * are counted, and the goods search with its hot words. Before each test the back end starts,
 * App.backendOverride is pointed at it, and the items are posted to the admin save address. After
 * each test the override is cleared and the back end stopped. showFindTab attaches a fresh
 * FindFragment to a bare activity and waits for the goods adapter, so each test begins on a loaded
 * tab.
 */
package com.welvetro.mindor.business.find;

import static com.welvetro.mindor.Ui.loaded;
import static com.welvetro.mindor.Ui.next;
import static com.welvetro.mindor.Ui.row;
import static com.welvetro.mindor.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lzy.okgo.OkGo;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendStandIn;
import okhttp3.HttpUrl;

/** The Find tab: goods, scenes and pages the back office put up, their screens, and the goods search. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class FindTest {
    /**
     * A new back end per test, so the seeded items and view counts start over each time.
     */
    private BackendStandIn backend;

    @Before
    public void start() throws Exception {
        backend = new BackendStandIn().start();
        // Set before the seeding posts below, which go out through the app's OkGo client.
        App.backendOverride = HttpUrl.parse(backend.url());
        // iot and zhs items are goods (two plus one, giving three), scene items fill the scene
        // list, and the introduce item is a page. The first good's picture list has two names
        // after the '|'.
        put("{module:'iot',categoryTitle:'智能物联',title:'智能灯泡',homeUrl:'c1.png',detailImgUrlList:'https://img.example/|a.jpg,b.jpg'}");
        put("{module:'iot',title:'智能插座',homeUrl:'c2.png',detailImgUrlList:'https://img.example/|c.jpg'}");
        put("{module:'zhs',categoryTitle:'智慧生活',title:'窗帘电机',homeUrl:'c3.png'}");
        put("{module:'scene',title:'回家开灯',instructions:'一键开灯',videoUrl:'https://v.example/home.mp4'}");
        put("{module:'scene',title:'离家模式',instructions:'全部关闭',videoUrl:'https://v.example/away.mp4'}");
        put("{module:'introduce',title:'新品发布',pageUrl:'https://page.example/new'}");
    }

    /**
     * Items are written with single quotes and turned into JSON by swapping every ' for ", so no
     * value may contain a quote of its own.
     */
    private static void put(String item) throws Exception {
        // execute runs the request synchronously, so the item is stored before the next line.
        // Closing the response releases its connection.
        OkGo.<String>post("https://shop-api.example/admin/found/gd/save").upJson(item.replace('\'', '"')).execute().close();
    }

    @After
    public void stop() {
        EventBus.getDefault().removeAllStickyEvents();
        // The override is cleared before the back end stops, so nothing later keeps using the
        // stopped address.
        App.backendOverride = null;
        backend.stop();
    }

    /**
     * A plain AppCompatActivity hosts the fragment, so the tab is tested without the home screen.
     * Only the adapter's existence is awaited, not a particular count.
     */
    private static FindFragment showFindTab() throws Exception {
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FindFragment find = FindFragment.Companion.newInstance();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, find).commitNow();
        RecyclerView goods = find.requireView().findViewById(R.id.rvGood);
        waitFor(() -> goods.getAdapter() != null);
        return find;
    }

    @Test
    public void aGoodOpensItsCategoryTabsThenItsPicturesAndCountsTheView() throws Exception {
        FindFragment find = showFindTab();
        RecyclerView goods = find.requireView().findViewById(R.id.rvGood);
        // Three goods: the two iot items and the zhs one. Scene and introduce items are not
        // counted here.
        assertEquals(3, goods.getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) find.requireView().findViewById(R.id.rvScene)).getAdapter().getItemCount());
        row(goods, 0).performClick();

        GoodActivity category = next(find.requireActivity(), GoodActivity.class);
        ViewPager pages = category.findViewById(R.id.vp);
        // The tabs take their titles from categoryTitle, with iot's 智能物联 first and zhs's 智慧生活
        // second, matching the order the items were posted.
        assertEquals("智能物联", pages.getAdapter().getPageTitle(0));
        assertEquals("智慧生活", pages.getAdapter().getPageTitle(1));
        // The first tab's own list holds only the two iot goods, with 智能灯泡 first.
        RecyclerView iot = pages.getChildAt(0).findViewById(R.id.rvGood);
        assertEquals(2, iot.getAdapter().getItemCount());
        assertEquals("智能灯泡", ((TextView) row(iot, 0).findViewById(R.id.tvName)).getText().toString());
        row(iot, 0).performClick();

        GoodImgActivity pictures = next(category, GoodImgActivity.class);
        assertEquals(2, ((RecyclerView) pictures.findViewById(R.id.rvImg)).getAdapter().getItemCount());
        // loaded() lets the pending view-count request finish. A new Find tab is then opened, and
        // its first good should read 1 in tvLook.
        loaded(); // the view is counted
        RecyclerView again = showFindTab().requireView().findViewById(R.id.rvGood);
        waitFor(() -> "1".equals(((TextView) row(again, 0).findViewById(R.id.tvLook)).getText().toString()));
    }

    @Test
    public void scenesPlayTheirVideoAndPagesOpenTheirAddress() throws Exception {
        FindFragment find = showFindTab();
        row(find.requireView().findViewById(R.id.rvScene), 0).performClick();
        GoodSceneActivity scenes = next(find.requireActivity(), GoodSceneActivity.class);
        RecyclerView sceneList = scenes.findViewById(R.id.rvScene);
        // Row 1 is the second scene posted, 离家模式, and its tip shows that item's instructions text.
        assertEquals("全部关闭", ((TextView) row(sceneList, 1).findViewById(R.id.tvTip)).getText().toString());
        row(sceneList, 1).performClick();
        GoodVideoActivity video = next(scenes, GoodVideoActivity.class);
        // The scene's videoUrl is passed on as the url extra, and the player should already be
        // playing.
        assertEquals("https://v.example/away.mp4", video.getIntent().getStringExtra("url"));
        assertTrue(((com.dueeeke.videoplayer.player.VideoView) video.findViewById(R.id.mPlayer)).isPlaying());

        row(find.requireView().findViewById(R.id.rvFind), 0).performClick();
        GoodFindActivity pages = next(find.requireActivity(), GoodFindActivity.class);
        row(pages.findViewById(R.id.rvScene), 0).performClick();
        // The page row's start is read from the shadow's started intent rather than through next,
        // to check the target class and the url extra.
        Intent page = org.robolectric.Shadows.shadowOf(pages).getNextStartedActivity();
        assertEquals(GoodWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://page.example/new", page.getStringExtra("url"));
    }

    @Test
    public void searchFindsGoodsAndScenesByTitleShowsNoResultAndKeepsHotWords() throws Exception {
        FindFragment find = showFindTab();
        find.requireView().findViewById(R.id.tvSearch).performClick();
        GoodSearchActivity search = next(find.requireActivity(), GoodSearchActivity.class);
        ((TextView) search.findViewById(R.id.etSearch)).setText("灯");
        // "灯" is in both 智能灯泡 and 回家开灯, so two results are expected, with the scene second.
        search.findViewById(R.id.tvSearch).performClick();
        RecyclerView results = search.findViewById(R.id.rvSearch);
        waitFor(() -> results.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals("回家开灯", ((TextView) row(results, 1).findViewById(R.id.tvName)).getText().toString());

        ((TextView) search.findViewById(R.id.etSearch)).setText("冰箱");
        search.findViewById(R.id.tvSearch).performClick();
        // "冰箱" matches no title, so the no-result view shows and the list is hidden.
        waitFor(() -> search.findViewById(R.id.llNoSearch).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results.getVisibility());

        ((TextView) search.findViewById(R.id.etSearch)).setText("灯");
        // Searching "灯" again restores the result list before the hot words are checked.
        search.findViewById(R.id.tvSearch).performClick();
        waitFor(() -> results.getAdapter().getItemCount() == 2);
        // A newly built search screen loads its hot words separately. Two chips are expected, the
        // first reading 灯.
        GoodSearchActivity later = Robolectric.buildActivity(GoodSearchActivity.class).setup().get();
        com.welvetro.mindor.business.widget.FlowLayout hot = later.findViewById(R.id.flowHot);
        waitFor(() -> hot.getChildCount() == 2);
        assertEquals("灯", ((TextView) hot.getChildAt(0)).getText().toString());
    }
}
