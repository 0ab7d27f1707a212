/*
 * Drives app components that no screen uses yet under Robolectric: a banner pager, an album image
 * fragment, zoomable URL image views, Glide helpers with a header-adding loader, voice recording
 * and playback, the device id, preference stores and an order-handling adapter. Each test builds a
 * bare activity, attaches the component through show, then advances the main looper or clicks
 * views and checks the views, files, toasts, shadows or bus events that result. Data comes from
 * the inherited server through call, and asynchronous results are polled with waitFor. Every image
 * check goes through loaded, and bus posts are caught by an Events subscriber.
 */
package com.pririto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pririto.activity.BannerComponent;
import com.pririto.activity.GzWebViewActivity;
import com.pririto.adapter.FFHandleAdapter;
import com.pririto.api.CommonApi;
import com.pririto.api.UserApi;
import com.pririto.api.param.UserParam;
import com.pririto.event.EventBus;
import com.pririto.fragment.ImageFragment;
import com.pririto.model.Banner;
import com.pririto.model.FFUser;
import com.pririto.model.PostsAlbum;
import com.pririto.model.User;
import com.pririto.model.result.OrderListData;
import com.pririto.uc.autoscrollviewpager.AutoScrollViewPager;
import com.pririto.uc.galleryviewpager.UrlTouchImageView;
import com.pririto.uc.galleryviewpager.UrlTouchImageViewForImage;
import com.pririto.utils.GlideUtil.GlideUtils;
import com.pririto.utils.GlideUtil.TbxImageLoader;
import com.pririto.utils.util.CommAppPrefUtils;
import com.pririto.utils.util.CryptUtil;
import com.pririto.utils.util.DeviceUtil;
import com.pririto.utils.util.FFUserPrefUtils;
import com.pririto.utils.util.JsonUtil;
import com.pririto.utils.util.MFDevicePrefUtils;
import com.pririto.utils.util.MediaPlayerUtil;
import com.pririto.utils.util.OptionPrefUtil;
import com.pririto.utils.util.TopicPrefUtils;
import com.pririto.utils.util.UserPrefUtils;
import com.pririto.utils.util.VoiceRecorderUtil;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The parts no screen uses yet, each called as its callers would. */
public class PartsTest extends AppTestBase {

    /**
     * Application context for components that need a Context but no activity.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Making the view the whole content of the activity attaches it so it can be measured, laid
     * out and clicked. Each call replaces whatever the activity showed before. The same view comes
     * back with its own type, so callers can keep using it.
     */
    private static <T extends View> T show(Activity act, T view) {
        act.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /** True once Glide has put a decoded image (not its placeholder or error shape) in the view. */
    private static boolean loaded(ImageView view) {
        // During Glide's cross-fade the view holds a TransitionDrawable whose layer 1 is the
        // incoming image. Unwrapping it lets a fade still in progress count as loaded.
        Drawable d = view.getDrawable();
        if (d instanceof TransitionDrawable) {
            d = ((TransitionDrawable) d).getDrawable(1);
        }
        return d instanceof GlideDrawable;
    }

    @Test
    public void bannerPagerShowsDotsCounterScrollsAndOpensUrl() throws Exception {
        // A plain activity is enough because the pager, dots and counter are built here rather
        // than inflated.
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = show(act, new LinearLayout(act));
        root.setOrientation(LinearLayout.VERTICAL);
        AutoScrollViewPager pager = new AutoScrollViewPager(act);
        LinearLayout dots = new LinearLayout(act);
        TextView counter = new TextView(act);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        root.addView(dots);
        root.addView(counter);
        BannerComponent banner = new BannerComponent();
        // init2 is the form of init that also takes the counter text view.
        banner.init2(act, pager, dots, counter);
        String link = server.baseUrl() + "page/promo";
        // Three banners, and only the first carries a protocol.
        List<Banner> list = new Gson().fromJson("[{id:'1',title:'A',protocol:'app://posts/7'},{id:'2',title:'B'},{id:'3',title:'C'}]",
                new TypeToken<List<Banner>>() { }.getType());
        banner.setBanners(list);
        // Idling runs the posted work that fills the adapter and builds one dot per banner. The
        // enabled dot marks the current page.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isEnabled());

        // Advancing the clock by five seconds gives one auto-scroll step, from page 0 to page 1.
        // The counter shows position plus one over the count, so it reads "2/3".
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", counter.getText().toString());
        assertTrue(dots.getChildAt(1).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());
        // Once stopped, even ten seconds of clock leaves the pager on page 1.
        banner.stopAutoScroll();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        // After a restart, the next five-second step reaches page 2.
        banner.startAutoScroll();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(2, pager.getCurrentItem());
        // Stopped again so that later clock advances in this test cannot move the pager.
        banner.stopAutoScroll();

        // Replaced on the third page by A and the stand-in's banner, the pager moves to the second page.
        String answer = call(l -> new CommonApi(app()).getCommon(l));
        List<Banner> lead = new Gson().fromJson(new JSONObject(answer).getJSONObject("data").getJSONArray("banners").toString(),
                new TypeToken<List<Banner>>() { }.getType());
        // Banner A is put in front, so there are two pages. The pager stood at index 2, which no
        // longer exists, so it lands on index 1 and the counter reads 1+1 over 2, that is "2/2".
        lead.add(0, list.get(0));
        banner.setBanners(lead);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", counter.getText().toString());
        assertTrue(dots.getChildAt(1).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());
        // A one-element array lets the polling lambda hand the found view back to the test.
        final ImageView[] image = new ImageView[1];
        waitFor("banner image", () -> {
            // The pager keeps its neighbouring pages as children, so all of them are scanned for
            // one whose image really loaded. The expected link afterwards shows that the clicked
            // image belongs to the fetched banner.
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (loaded((ImageView) pager.getChildAt(i))) {
                    image[0] = (ImageView) pager.getChildAt(i);
                }
            }
            return image[0] != null;
        });
        image[0].performClick();
        // Clicking the image must start the web activity with the page/promo address in its url
        // extra.
        assertEquals(link, waitForStart(GzWebViewActivity.class).getStringExtra("url"));

        // Set up without a counter it scrolls on, and a link with nothing after its host still goes out.
        AutoScrollViewPager plainPager = new AutoScrollViewPager(act);
        LinearLayout plainDots = new LinearLayout(act);
        root.addView(plainPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        root.addView(plainDots);
        BannerComponent plain = new BannerComponent();
        plain.init(act, plainPager, plainDots);
        // Both links have only a scheme and a host.
        plain.setBanners(new Gson().fromJson("[{id:'4',title:'D',protocol:'https://m.tb.cn'},{id:'5',title:'E',protocol:'https://m.tb.cn'}]",
                new TypeToken<List<Banner>>() { }.getType()));
        // The second dot becoming enabled after five seconds shows that auto-scroll runs without a
        // counter.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(plainDots.getChildAt(1).isEnabled());
        plain.stopAutoScroll();
        // The click is expected to post a map on the common bus, and main-thread enforcement
        // matches the test thread the click runs on.
        Events events = new Events();
        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).register(events);
        plainPager.getChildAt(0).performClick();
        waitFor("shop link", () -> !events.got.isEmpty());
        // The posted map names the event under the "event" key.
        assertEquals("jumptaobao", events.got.get(0).get("event"));
    }

    @Test
    public void imageFragmentShowsAlbumLoadsOriginalAndSaves() throws Exception {
        String ori = server.baseUrl() + "img/ori.jpg";
        // The album carries a small image url, an original url and a byte size, and the fragment
        // turns the size into the label below.
        PostsAlbum album = new Gson().fromJson("{url:'" + server.baseUrl() + "img/small.jpg',oriUrl:'" + ori + "',size:1048576}", PostsAlbum.class);
        FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ImageFragment fragment = ImageFragment.newInstance(album);
        // commitNow creates the fragment view at once, so findViewById works on the next line.
        act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ImageView image = fragment.getView().findViewById(R.id.touch_image);
        TextView original = fragment.getView().findViewById(R.id.yt);
        waitFor("album image", () -> loaded(image));
        assertEquals("查看原图(1.01M)", original.getText().toString());

        // Loading the original hides the label, so its GONE state signals that the original was
        // shown.
        original.performClick();
        waitFor("original shown", () -> original.getVisibility() == View.GONE);
        assertNotNull(image.getDrawable());

        // The saved file is named by the md5 of the original url plus ".jpg". Deleting it first
        // makes the length check see only this run's write.
        File saved = new File(Constant.SAVEIMAGEPATH, CryptUtil.md5(ori) + ".jpg");
        saved.delete();
        fragment.getView().findViewById(R.id.save).performClick();
        // String.valueOf turns a missing toast into "null", so the condition stays false instead
        // of throwing.
        waitFor("saved toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存成功"));
        assertTrue(saved.getPath(), saved.length() > 0);
        // Left while an image is saved, the fragment ends the save quietly, saved or not.
        int toasts = ShadowToast.shownToastCount();
        fragment.getView().findViewById(R.id.save).performClick();
        // The second save click leaves its progress dialog as the latest dialog.
        Dialog saving = ShadowDialog.getLatestDialog();
        act.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        waitFor("save ended", () -> !saving.isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /**
     * Builds either view class, makes it the activity content and gives it the url. Callers reach
     * its children by index: 0 is the still image, 1 the gif view and 2 the failure text.
     */
    private static ViewGroup urlView(Activity act, boolean forImage, String url) {
        if (forImage) {
            UrlTouchImageViewForImage view = show(act, new UrlTouchImageViewForImage(act));
            view.setUrl(url);
            return view;
        }
        UrlTouchImageView view = show(act, new UrlTouchImageView(act));
        view.setUrl(url);
        return view;
    }

    @Test
    public void urlTouchImageViewsLoadImageGifAndShowFailure() throws Exception {
        // Both view classes must pass the same steps.
        for (boolean forImage : new boolean[]{false, true}) {
            Activity act = Robolectric.buildActivity(Activity.class).setup().get();
            // The boolean is part of the url ("photofalse.jpg", "phototrue.jpg"), so each pass
            // fetches its own address instead of reusing the first pass's result.
            ViewGroup view = urlView(act, forImage, server.baseUrl() + "img/photo" + forImage + ".jpg");
            ImageView still = (ImageView) view.getChildAt(0);
            waitFor("image in zoomable view", () -> still.getVisibility() == View.VISIBLE && still.getDrawable() != null);
            // After a successful load the failure text stays hidden.
            assertEquals(View.GONE, view.getChildAt(2).getVisibility());

            String gifUrl = server.baseUrl() + "img/anim" + forImage + ".gif";
            // Gifs are cached in gifDir under the url's hashCode plus ".gif". Deleting the file
            // first makes the size check prove a fresh download.
            File cached = new File(Constant.gifDir, gifUrl.hashCode() + ".gif");
            cached.delete();
            ImageView gif = (ImageView) urlView(act, forImage, gifUrl).getChildAt(1);
            waitFor("gif downloaded and shown", () -> gif.getVisibility() == View.VISIBLE && loaded(gif));
            assertTrue(cached.length() > 0);

            // An address the server does not have must end in the failure text.
            TextView failed = (TextView) urlView(act, forImage, server.baseUrl() + "missing.jpg").getChildAt(2);
            waitFor("failure text", () -> "图片加载失败".contentEquals(failed.getText()));
            // A gif that fails to download leaves no cache file behind.
            String missingGif = server.baseUrl() + "missing" + forImage + ".gif";
            TextView gifFailed = (TextView) urlView(act, forImage, missingGif).getChildAt(2);
            waitFor("gif failure text", () -> "图片加载失败".contentEquals(gifFailed.getText()));
            assertFalse(new File(Constant.gifDir, missingGif.hashCode() + ".gif").exists());

            // The gif view was replaced as content by the later urlView calls, but its click still
            // finishes the activity.
            gif.performClick();
            assertTrue(act.isFinishing());
        }
    }

    @Test
    public void glideHelpersLoadAndTbxLoaderAddsHeaders() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = show(act, new LinearLayout(act));
        // Fixed 60 by 60 sizes give Glide a target size to load into.
        ImageView[] views = new ImageView[4];
        for (int i = 0; i < views.length; i++) {
            views[i] = new ImageView(act);
            root.addView(views[i], new LinearLayout.LayoutParams(60, 60));
        }
        // Idling lets the layout pass happen before any load starts.
        shadowOf(Looper.getMainLooper()).idle();
        GlideUtils glide = new GlideUtils();
        String img = server.baseUrl() + "img/";
        // The four helper variants are plain, rounded with radius 8, circle crop and splash. Every
        // one of them must end with a decoded Glide image.
        glide.Glidde_loadImage(act, img + "plain.jpg", views[0]);
        glide.Glidde_loadRoudImage(act, img + "round.jpg", views[1], 8);
        glide.Glidde_loadCropCircleImage(act, img + "logo.jpg", views[2]);
        glide.Glidde_loadSplashImage(act, img + "splash.jpg", views[3]);
        for (ImageView v : views) {
            waitFor("image loaded", () -> loaded(v));
        }
        Object[] bitmap = new Object[1];
        // loadBitmap returns its result directly, so it runs on a separate thread while this
        // thread polls for the result.
        new Thread(() -> bitmap[0] = glide.loadBitmap(app(), img + "bitmap.jpg", 45, 80)).start();
        waitFor("bitmap", () -> bitmap[0] != null);

        // The loader keys its cache by model, width and height, so the same three values read the
        // entry back.
        ModelCache<String, GlideUrl> cache = new ModelCache<>();
        TbxImageLoader loader = new TbxImageLoader(app(), cache);
        DataFetcher<java.io.InputStream> fetcher = loader.getResourceFetcher(img + "tbx.jpg", 50, 50);
        // For a url model, the fetcher request stores a GlideUrl whose headers include a referer.
        assertEquals("http://www.images.example", cache.get(img + "tbx.jpg", 50, 50).getHeaders().get("referer"));
        // A read result of zero or more means the stream yielded at least one byte.
        assertTrue(fetcher.loadData(Priority.NORMAL).read() >= 0);
        fetcher.cleanup();
        // A local file path gets no fetcher at all.
        assertNull(loader.getResourceFetcher("/sdcard/local.jpg", 50, 50));
    }

    @Test
    public void voiceRecordedToFileThenPlayedSwitchingToEarpieceNearEar() throws Exception {
        // The list is synchronized because the handler fills it while waitFor's condition reads
        // it.
        List<Integer> levels = Collections.synchronizedList(new ArrayList<Integer>());
        // Each level the recorder reports arrives as msg.what.
        VoiceRecorderUtil recorder = new VoiceRecorderUtil(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                levels.add(msg.what);
            }
        });
        // An empty file is placed at the recording path so that startRecording can be seen
        // deleting it.
        File voice = new File(recorder.getFilePath());
        voice.getParentFile().mkdirs();
        new FileOutputStream(voice).close();
        recorder.startRecording();
        assertFalse("the old recording is deleted", voice.exists());
        assertNull(recorder.getErrorStr());
        // The MediaRecorder is a private field, read by reflection so its shadow can be inspected.
        Field f = VoiceRecorderUtil.class.getDeclaredField("recorder");
        f.setAccessible(true);
        ShadowMediaRecorder rec = shadowOf((MediaRecorder) f.get(recorder));
        assertEquals(recorder.getFilePath(), rec.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, rec.getState());
        waitFor("level reported", () -> !levels.isEmpty());
        // Stopping must release the recorder, not just stop it.
        recorder.stopRecoding();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.getState());

        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // A maximum range of 5 decides near and far: a reading below it means near, and a reading
        // at it means far.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensors).addSensor(proximity);
        // Declaring a 3000 ms duration lets playback run to its end in virtual time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorder.getFilePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        MediaPlayerUtil player = new MediaPlayerUtil(app());
        player.playVoice(recorder.getFilePath());
        assertTrue(player.isPlaying());
        assertTrue(shadowOf(player.getMediaPlayer()).isReallyPlaying());
        // Playback starts on the speaker.
        assertTrue(audio.isSpeakerphoneOn());
        // A reading of 0 is near, so output moves to the earpiece in communication mode.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{0f}).build());
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        // A reading of 5 equals the maximum range and counts as far, so the speaker returns.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{5f}).build());
        assertTrue(audio.isSpeakerphoneOn());
        player.stopPlayVoice();
        assertFalse(player.isPlaying());
        // Stopping must also unregister the player from the sensor manager.
        assertFalse(shadowOf(sensors).hasListener(player));
        // A voice played to its end, or one that cannot be played, lets go of its player and the sensor.
        player.playVoice(recorder.getFilePath());
        // Four seconds passes the 3000 ms duration, so completion fires.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(player.isPlaying());
        assertFalse(shadowOf(sensors).hasListener(player));
        String broken = new File(voice.getParent(), "broken.amr").getPath();
        // The shadow makes setting this data source throw, and the player is then dropped to null.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("unreadable"));
        player.playVoice(broken);
        assertNull(player.getMediaPlayer());
        assertFalse(shadowOf(sensors).hasListener(player));
    }

    @Test
    public void deviceIdStaysTheSameAcrossCallsAndRestarts() {
        // Two separate DeviceUtil instances must produce the same id, and the application's cached
        // id must match it.
        String id = new DeviceUtil().getVirtualIMEI(app());
        assertEquals(id, new DeviceUtil().getVirtualIMEI(app()));
        assertEquals(id, GuZhiApplication.getInstance().getDeviceId_2());
        assertFalse("0000000000000000".equals(id));
    }

    @Test
    public void preferenceStoresKeepWhatTheyWereGiven() throws Exception {
        // loginDemo's returned user is compared with what FFUserPrefUtils reads back from storage.
        FFUser ffUser = loginDemo();
        FFUser stored = new FFUserPrefUtils(app()).getUser();
        assertEquals("10001", stored.getId());
        assertEquals(ffUser.getToken(), stored.getToken());
        assertEquals(ffUser.getExpireDay(), stored.getExpireDay());
        // The stored password is compared with the md5 digest of "12345678".
        assertEquals(CryptUtil.md5("12345678"), new FFUserPrefUtils(app()).getPSW());

        User user = new User();
        user.setId("7");
        user.setLogo("logo.jpg");
        user.setHdLogo("hd.jpg");
        user.setToken("t7");
        new UserPrefUtils(app()).saveUser(user);
        new UserPrefUtils(app()).saveName("13800000000");
        // A fresh instance reads back, so the values must come from storage rather than from
        // fields.
        UserPrefUtils users = new UserPrefUtils(app());
        assertEquals("7", users.getUser().getId());
        assertEquals("hd.jpg", users.getUser().getHdLogo());
        assertEquals("t7", users.getUser().getToken());
        assertEquals("13800000000", users.getName());

        CommAppPrefUtils comm = new CommAppPrefUtils(app());
        comm.save("a.jpg");
        comm.saveLinkUrl("http://127.0.0.1/p");
        comm.saveGuide();
        // Recreated for the same reason, and saveGuide leaves isGuide false afterwards.
        comm = new CommAppPrefUtils(app());
        assertEquals("a.jpg", comm.get());
        assertEquals("http://127.0.0.1/p", comm.getLinkUrl());
        assertFalse(comm.isGuide());

        new MFDevicePrefUtils(app()).setBlueAddress("00:11:22:33:44:55");
        new MFDevicePrefUtils(app()).setNewCount(4);
        assertEquals("00:11:22:33:44:55", new MFDevicePrefUtils(app()).getBlueAddress());
        assertEquals(4, new MFDevicePrefUtils(app()).getNewCount());

        new TopicPrefUtils(app()).seTopicChannel("ch");
        new TopicPrefUtils(app()).setTopicYuehei(true);
        assertEquals("ch", new TopicPrefUtils(app()).getTopicChannel());
        assertTrue(new TopicPrefUtils(app()).getTopicYuehei());

        // OptionPrefUtil is a singleton. Clearing its static instance by reflection forces a new
        // object, so the true value must come from storage.
        OptionPrefUtil.getInstance(app()).setModel(true);
        Field instance = OptionPrefUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertTrue(OptionPrefUtil.getInstance(app()).getModel());
        // Reset to false so later tests start from that value.
        OptionPrefUtil.getInstance(app()).setModel(false);
    }

    /**
     * Collects, in arrival order, every HashMap the bus delivers to it.
     */
    public static class Events {
        final List<HashMap<String, Object>> got = new ArrayList<>();

        @Subscribe
        public void on(HashMap<String, Object> map) {
            got.add(map);
        }
    }

    @Test
    public void handleAdapterBindsOrderRowsAndPostsHandling() throws Exception {
        loginDemo();
        // The request asks for unprocessed orders of user 10001 from timestamp 0, twenty per page.
        UserParam p = new UserParam();
        p.setUserId("10001");
        p.setTarget("unprocessed");
        p.setTimestamp("0");
        p.setPageSize("20");
        OrderListData orders = (OrderListData) JsonUtil.getMode(call(l -> new UserApi(app()).orderList(p, l)), OrderListData.class);
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = show(act, new RecyclerView(act));
        list.setLayoutManager(new LinearLayoutManager(act));
        FFHandleAdapter adapter = new FFHandleAdapter(act);
        adapter.setDatas(orders.getData());
        list.setAdapter(adapter);
        // An explicit 480 by 4000 measure and layout makes RecyclerView create rows without a
        // window. The three orders all fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        assertEquals(3, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("美团外卖  #1", ((TextView) row.findViewById(R.id.type_orderid)).getText().toString());
        assertEquals("张先生", ((TextView) row.findViewById(R.id.consigness)).getText().toString());
        assertEquals("商品(2)", ((TextView) row.findViewById(R.id.items)).getText().toString());
        assertEquals("MT20241001", ((TextView) row.findViewById(R.id.plfOrderId)).getText().toString());
        // Clicking the food area expands the row's food list.
        row.findViewById(R.id.food_layout).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.food_list).getVisibility());
        // Rebound to another order, the row shows that order's lists.
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row);
        // Binding the same holder to order 1 collapses the list, and binding back to order 0 shows
        // it expanded again. The expanded state therefore follows the order, not the view.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.GONE, row.findViewById(R.id.food_list).getVisibility());
        adapter.onBindViewHolder(holder, 0);
        assertEquals("收起", ((TextView) row.findViewById(R.id.food_text)).getText().toString());

        Events events = new Events();
        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).register(events);
        // Each button posts one map on the common bus, carrying the chosen operation under "opt"
        // and the bound order under "order".
        row.findViewById(R.id.btn1).performClick();
        row.findViewById(R.id.btn2).performClick();
        waitFor("two handling events", () -> events.got.size() == 2);
        assertEquals("confirm", events.got.get(0).get("opt"));
        assertEquals("canel", events.got.get(1).get("opt"));
        assertEquals(orders.getData().get(0), events.got.get(1).get("order"));
    }
}
