/*
 * Drives DownloadModule as a page would, through UniAppExample.call, which finds the named JS
 * method, passes it the parsed JSON and a Callback, then pumps the main looper and services. A
 * fresh VideoServer per test serves files that tests put on it and records each request as a "path
 * range" string. setUp runs in a fixed order: server, host, initSDK, then createM3u8Path with user
 * 7, so every lesson row and file belongs to that user. Steps share state through database rows,
 * files in the user folder, Callback answers and the posted event list.
 */
package com.drarovik.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarovik.main.db.GradeHour;
import com.drarovik.main.db.GradeHourDaoHelper;
import com.drarovik.main.db.ThreadInfor;
import com.drarovik.main.db.ThreadInforDaoHelper;
import com.drarovik.main.download.GradeDownloadTask;
import com.drarovik.main.events.DownloadEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * One test a job, called as a page calls it through UniAppExample's host, then the rules that the
 * jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadModuleTest {
    /**
     * JUnit builds a new test object for each test, so each test gets its own host and module.
     */
    private final UniAppExample host = new UniAppExample();
    private VideoServer server;
    /**
     * Kept so initSdkAnswers can check the answer to the initSDK call made in setUp.
     */
    private UniAppExample.Callback init;
    /** Every DownloadEvent as it is posted, before the reused event object changes again. */
    public final List<String> posted = Collections.synchronizedList(new ArrayList<String>());

    @Subscribe
    public void record(DownloadEvent event) {
        JSONObject result = event.toResult();
        posted.add(result.getString("video_id") + " " + result.getString("state") + "@" + result.getString("progress"));
    }

    /**
     * The server comes first because lesson() needs its URL; createM3u8Path with userId 7 sets the
     * folder, ending in ".downloads7", that later assertions expect. Registering last means events
     * from setup itself are not recorded.
     */
    @Before
    public void setUp() throws Exception {
        server = new VideoServer();
        host.start();
        init = host.call("initSDK", "{}");
        host.call("createM3u8Path", "{\"userId\":7}");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        // Unregistering before finishing the host keeps events posted during teardown out of the
        // list.
        EventBus.getDefault().unregister(this);
        server.close();
        host.finish();
        // Robolectric drops the main looper's messages between tests, and with them the one that
        // the default bus waits on: the next test gets a bus of its own, as a new process would.
        Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
        defaultBus.setAccessible(true);
        defaultBus.set(null, null);
    }

    /**
     * Every lesson has the title "lesson" and class_id 3; type picks the mp4 or m3u8 job, and the
     * URL points at this test's server.
     */
    private String lesson(long id, String path, String type) {
        return "{\"video_id\":" + id + ",\"title\":\"lesson\",\"class_id\":3,\"class_name\":\"course\",\"video_url\":\""
                + server.url(path) + "\",\"file_type\":\"" + type + "\"}";
    }

    /**
     * Values these tests rely on: "1" once finished, "-1" after a failure, "-3" while paused.
     */
    private String status(long id) {
        return GradeHourDaoHelper.queryOneGradeHourId(id).getMyDownloadStatus();
    }

    /**
     * Polls for up to 20 seconds; each poll pumps the looper and services, so work posted to the
     * main thread can finish.
     */
    private void awaitStatus(long id, String status) throws Exception {
        assertTrue("lesson " + id + " to reach " + status, host.waitFor(20, () -> status.equals(status(id))));
    }

    private void awaitPosted(String event) throws Exception {
        assertTrue(event, host.waitFor(20, () -> posted.contains(event)));
    }

    /**
     * Seeing the request proves the download thread has reached the server before the test pauses
     * or stops it, for example "/p.mp4 bytes=0-64000".
     */
    private void awaitRequest(String request) throws Exception {
        assertTrue(request, host.waitFor(20, () -> server.requests.contains(request)));
    }

    /**
     * getDownloadingData answers once with {"data": [...]}, so the first answer holds the whole
     * list.
     */
    private JSONArray listed() throws Exception {
        return ((JSONObject) host.call("getDownloadingData", "{}").answers.get(0)).getJSONArray("data");
    }

    /**
     * Progress callbacks answer many times, so the latest answer is the current state.
     */
    private static JSONObject answer(UniAppExample.Callback callback) {
        return (JSONObject) callback.answers.get(callback.answers.size() - 1);
    }

    private void awaitEvent(UniAppExample.Callback callback, String state) throws Exception {
        assertTrue(host.waitFor(5, () -> !callback.answers.isEmpty() && state.equals(answer(callback).getString("state"))));
    }

    private byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A non-200 answer, such as the local server's 404, gives null so tests can assert a
        // segment is absent.
        if (connection.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int len; (len = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        }
    }

    /**
     * The saved name is the title plus the video id: title "lesson" and id 11 give lesson11.mp4 in
     * the user's folder.
     */
    private File mp4File(long id) {
        return new File(host.module.getUseDownFile(), "lesson" + id + ".mp4");
    }

    /** Three segments of 1000, 2000 and 3000 bytes; they answer at once unless a gate is set. */
    private void putStream() {
        // Segments are listed by relative name, and the durations 10, 10 and 5 must survive into
        // the saved playlist.
        server.files.put("/s/index.m3u8", ("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\na.ts\n#EXTINF:10.0,\n"
                + "b.ts\n#EXTINF:5.0,\nc.ts\n#EXT-X-ENDLIST\n").getBytes());
        server.put("/s/a.ts", 1000);
        server.put("/s/b.ts", 2000);
        server.put("/s/c.ts", 3000);
    }

    @Test
    public void initSdkAnswers() {
        // The status is the text initSDK sends in setUp.
        assertEquals("初始化成功", answer(init).getString("status"));
    }

    @Test
    public void showToastShowsItsText() throws Exception {
        JSONObject answer = answer(host.call("showToast", "{}"));
        assertEquals("你好 朋友~", ShadowToast.getTextOfLatestToast());
        assertEquals("1", answer.getString("status"));
        assertEquals("showToast 我进来了 我出去了", answer.getString("msg"));
    }

    @Test
    public void createM3u8PathStoresTheUserAndSubscribes() throws Exception {
        // Calling it again with user 9 moves the download folder to one ending in ".downloads9"
        // and keeps the module subscribed.
        assertEquals("1", answer(host.call("createM3u8Path", "{\"userId\":9}")).getString("status"));
        assertTrue(EventBus.getDefault().isRegistered(host.module));
        assertTrue(host.module.getUseDownFile().endsWith(".downloads9"));
    }

    @Test
    public void createDownloadPathSubscribes() throws Exception {
        // Destroying first removes setUp's subscription, so the check below proves
        // createDownloadPath subscribes by itself.
        host.module.destroy();
        assertEquals("0", answer(host.call("createDownloadPath", "{}")).getString("status"));
        assertTrue(EventBus.getDefault().isRegistered(host.module));
    }

    @Test
    public void tryStartAnswersOnce() throws Exception {
        assertEquals("1", answer(host.call("tryStart", "{}")).getString("status"));
        // The second call leaves its callback with no answer at all.
        assertTrue(host.call("tryStart", "{}").answers.isEmpty());
    }

    @Test
    public void startDownloadMp4SavesTheServedBytes() throws Exception {
        // put stores 70000 bytes at the path and returns them, to compare with the saved file.
        byte[] video = server.put("/v.mp4", 70000);
        UniAppExample.Callback progress = host.call("startDownloadMp4", lesson(11, "/v.mp4", "mp4"));
        awaitStatus(11, "1");
        awaitEvent(progress, "1");
        JSONObject event = answer(progress);
        assertEquals(server.url("/v.mp4"), event.getString("video_url"));
        // Progress is a string with two decimals, so "1.00" rather than 1.
        assertEquals("1.00", event.getString("progress"));
        assertEquals(true, event.getBoolean("status"));
        assertEquals(11L, (long) event.getLong("video_id"));
        // The folder comes from setUp's userId 7, and the row stores that user and the lesson's
        // class_id 3.
        assertTrue(mp4File(11).getParent().endsWith(".downloads7"));
        assertArrayEquals(video, Files.readAllBytes(mp4File(11).toPath()));
        GradeHour stored = GradeHourDaoHelper.queryOneGradeHourId(11L);
        assertEquals(7L, (long) stored.getUserId());
        assertEquals(3L, (long) stored.getClass_id());

        int closedPort;
        // Binding to port 0 takes a free port and the socket is closed at once, so the rewritten
        // URL points at a port with nothing listening and lesson 15 must end in "-1".
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        host.call("startDownloadMp4", lesson(15, "/v.mp4", "mp4").replace(server.url(""), "http://127.0.0.1:" + closedPort));
        awaitStatus(15, "-1");
    }

    @Test
    public void startDownloadM3u8InfoSavesSegmentsAndPlaylist() throws Exception {
        putStream();
        UniAppExample.Callback progress = host.call("startDownloadM3u8Info", lesson(12, "/s/index.m3u8", "m3u8"));
        awaitStatus(12, "1");
        awaitPosted("12 1@1.00");
        // Two "-2" events with NaN progress come first, then one event per finished segment: 1/3
        // and 2/3 give 0.33 and 0.67. Progress counts segments, not bytes; by bytes, 1000 of 6000
        // would be 0.17.
        assertEquals(Arrays.asList("12 -2@NaN", "12 -2@NaN", "12 0@0.33", "12 0@0.67", "12 0@1.00", "12 1@1.00"),
                posted.stream().filter(event -> event.startsWith("12 ")).collect(Collectors.toList()));
        awaitEvent(progress, "1");
        String playlist = new String(Files.readAllBytes(new File(host.module.getPlayPath(GradeHourDaoHelper.queryOneGradeHourId(12L))).toPath()));
        // The saved playlist renames segments to 0.ts, 1.ts and 2.ts in order and keeps every
        // other line.
        assertEquals("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\n0.ts\n#EXTINF:10.0,\n1.ts\n#EXTINF:5.0,\n2.ts\n#EXT-X-ENDLIST\n", playlist);
        // finish is the byte total of all segments, 1000 + 2000 + 3000 = 6000.
        assertEquals(6000L, GradeHourDaoHelper.queryOneGradeHourId(12L).getFinish());

        // Starting an already finished lesson again must keep status "1" and a play path inside
        // the user's folder.
        host.call("startDownloadM3u8Info", lesson(12, "/s/index.m3u8", "m3u8"));
        awaitStatus(12, "1");
        String again = host.module.getPlayPath(GradeHourDaoHelper.queryOneGradeHourId(12L));
        assertTrue(again, again.startsWith(host.module.getUseDownFile() + File.separator));
    }

    @Test
    public void m3u8ErrorsEndInFailure() throws Exception {
        // Lesson 13's playlist is not on the server; lesson 14's has no segments. Both must end in
        // "-1".
        server.files.put("/empty.m3u8", "#EXTM3U\n#EXT-X-ENDLIST\n".getBytes());
        host.call("startDownloadM3u8Info", lesson(13, "/missing.m3u8", "m3u8"));
        host.call("startDownloadM3u8Info", lesson(14, "/empty.m3u8", "m3u8"));
        awaitStatus(13, "-1");
        awaitStatus(14, "-1");
        awaitPosted("14 -1@NaN");
    }

    @Test
    public void getDownloadingDataListsUnfinishedThenFinished() throws Exception {
        String dir = host.module.getUseDownFile();
        // Each row is video_id, userId, status, finish, length and file type. Row 25 belongs to
        // user 8 and must not be listed, which leaves four rows.
        Object[][] rows = {{21L, 7L, "-3", 512L, 2048L, "mp4"}, {22L, 7L, "0", 0L, 2048L, "mp4"},
                {23L, 7L, "1", 10L, 10L, "mp4"}, {24L, 7L, "1", 10L, 10L, "m3u8"}, {25L, 8L, "0", 1L, 2L, "mp4"}};
        for (Object[] row : rows) {
            GradeHour hour = new GradeHour();
            hour.setVideo_id((Long) row[0]);
            hour.setUserId((Long) row[1]);
            hour.setMyDownloadStatus((String) row[2]);
            hour.setFinish((Long) row[3]);
            hour.setLenght((Long) row[4]);
            hour.setFile_type((String) row[5]);
            hour.setTitle("t");
            hour.setVideo_url("http://127.0.0.1/x." + row[5]);
            hour.setCache_path(dir);
            hour.setClass_id(3L);
            GradeHourDaoHelper.increaseGradeHour(hour);
        }
        // Only finished rows of class 3 count as downloaded, so 21 and 22 are left out.
        assertEquals(Arrays.asList(23L, 24L), GradeHourDaoHelper.queryHasDownByGradeId(3L).stream()
                .map(GradeHour::getVideo_id).collect(Collectors.toList()));
        JSONArray data = listed();
        assertEquals(4, data.size());
        // Unfinished rows come first: 512 / 2048 gives "0.25", and the "-3" status shows as
        // is_pause 1.
        assertEquals("0.25", data.getJSONObject(0).getString("progress"));
        assertEquals(1, (int) data.getJSONObject(0).getInteger("is_pause"));
        assertEquals("0", data.getJSONObject(1).getString("progress"));
        assertEquals(0, (int) data.getJSONObject(1).getInteger("is_pause"));
        assertEquals("1.0", data.getJSONObject(2).getString("progress"));
        // The listing adds title and id to the stored folder, giving "t23.mp4"; a second listing
        // must not add it twice, and the stored cache_path must stay the bare folder.
        assertEquals(dir + "/t23.mp4", data.getJSONObject(2).getString("cache_path"));
        assertEquals(dir + "/t23.mp4", listed().getJSONObject(2).getString("cache_path"));
        assertEquals(dir, GradeHourDaoHelper.queryOneGradeHourId(23L).getCache_path());
        String playUrl = data.getJSONObject(3).getString("play_url");
        // A finished m3u8 lesson is played through the local server on port 10010, with the file
        // path appended to the host.
        assertTrue(playUrl.startsWith("http://127.0.0.1:10010/") && playUrl.endsWith("/local.m3u8"));
    }

    @Test
    public void pauseDownloadTogglesAnMp4() throws Exception {
        byte[] video = server.put("/p.mp4", 64000);
        // A gate with no permits holds responses, so the download is still running when the pause
        // arrives.
        server.gate = new Semaphore(0);
        UniAppExample.Callback progress = host.call("startDownloadMp4", lesson(31, "/p.mp4", "mp4"));
        awaitRequest("/p.mp4 bytes=0-64000");
        UniAppExample.Callback pause = host.call("pauseDownload", "{\"currentItem\":{\"video_id\":31}}");
        // The first pause answers is_pause "1"; releasing the gate then lets the thread see the
        // pause and stop partway, leaving its saved byte count strictly between 0 and 64000.
        assertEquals("1", answer(pause).getString("is_pause"));
        server.gate.release(1000);
        awaitStatus(31, "-3");
        awaitEvent(progress, "-3");
        long saved = ThreadInforDaoHelper.getThreads(31L).get(0).getFinish();
        assertTrue(saved > 0 && saved < 64000);

        // A second pauseDownload resumes the lesson: it answers "0" and requests the range from
        // the saved count to 64000, and the joined file must equal the served bytes.
        pause = host.call("pauseDownload", "{\"currentItem\":{\"video_id\":31}}");
        assertEquals("0", answer(pause).getString("is_pause"));
        awaitStatus(31, "1");
        assertTrue(server.requests.contains("/p.mp4 bytes=" + saved + "-64000"));
        assertArrayEquals(video, Files.readAllBytes(mp4File(31).toPath()));
    }

    @Test
    public void pauseDownloadTogglesAnM3u8() throws Exception {
        putStream();
        server.gate = new Semaphore(0);
        host.call("startDownloadM3u8Info", lesson(32, "/s/index.m3u8", "m3u8"));
        // The gate holds the first segment; after the pause, only that segment completes, so the
        // paused progress is 1/3, posted as "0.33".
        awaitRequest("/s/a.ts");
        host.call("pauseDownload", "{\"currentItem\":{\"video_id\":32}}");
        server.gate.release(1000);
        awaitStatus(32, "-3");
        awaitPosted("32 -3@0.33");

        host.call("pauseDownload", "{\"currentItem\":{\"video_id\":32}}");
        awaitStatus(32, "1");
        // After resuming, a.ts must not be fetched again.
        assertEquals(1, Collections.frequency(server.requests, "/s/a.ts"));
    }

    @Test
    public void continueDownloadingArrayResumesLessonsNotPaused() throws Exception {
        // /late.mp4 is not served yet, so both lessons fail; 42 is then marked paused, which
        // continueDownloadingArray must leave alone.
        host.call("startDownloadMp4", lesson(41, "/late.mp4", "mp4"));
        host.call("startDownloadMp4", lesson(42, "/late.mp4", "mp4"));
        awaitStatus(41, "-1");
        awaitStatus(42, "-1");
        GradeHourDaoHelper.updateGradeHourState(42L, "-3");
        byte[] video = server.put("/late.mp4", 5000);
        server.put("/whole.mp4", 6000);
        // With ignoreRange set, lesson 43 must also end in "-1".
        server.ignoreRange = true;
        host.call("startDownloadMp4", lesson(43, "/whole.mp4", "mp4"));
        awaitStatus(43, "-1");
        server.ignoreRange = false;
        host.call("continueDownloadingArray", "[{\"video_id\":41},{\"video_id\":42}]");
        awaitStatus(41, "1");
        assertArrayEquals(video, Files.readAllBytes(mp4File(41).toPath()));
        assertEquals("-3", status(42));
    }

    @Test
    public void deletedVideoInfoRemovesLessonRowsAndFile() throws Exception {
        server.put("/d.mp4", 3000);
        awaitEvent(host.call("startDownloadMp4", lesson(51, "/d.mp4", "mp4")), "1");
        // The arguments are thread id, user, video id, url, end, start and finished bytes;
        // deleting lesson 51 must remove this row too.
        ThreadInforDaoHelper.increaseThread(new ThreadInfor(5L, 7L, 51L, "u", 10L, 0L, 5L));
        // Video 99 has no row, yet the answer is still status "1".
        JSONObject answer = answer(host.call("deletedVideoInfo", "[{\"video_id\":51},{\"video_id\":99}]"));
        assertEquals("1", answer.getString("status"));
        assertFalse(mp4File(51).exists());
        assertTrue(ThreadInforDaoHelper.getThreads(51L).isEmpty());
        assertTrue(listed().isEmpty());
    }

    @Test
    public void resetAllPausesUnfinishedLessons() throws Exception {
        server.put("/r.mp4", 3000);
        host.call("startDownloadMp4", lesson(61, "/r.mp4", "mp4"));
        host.call("startDownloadMp4", lesson(62, "/none.mp4", "mp4"));
        awaitStatus(61, "1");
        awaitStatus(62, "-1");
        // resetAll keeps finished lesson 61 at "1" and turns failed lesson 62 into paused "-3".
        assertEquals("1", answer(host.call("resetAll", "[]")).getString("status"));
        assertEquals("1", status(61));
        assertEquals("-3", status(62));
    }

    @Test
    public void playingAFinishedM3u8ServesPlaylistAndSegments() throws Exception {
        putStream();
        // tryStart comes before the download, so the play URL can be fetched.
        host.call("tryStart", "{}");
        host.call("startDownloadM3u8Info", lesson(71, "/s/index.m3u8", "m3u8"));
        awaitStatus(71, "1");
        String playUrl = listed().getJSONObject(0).getString("play_url");
        String playlist = new String(get(playUrl));
        assertTrue(playlist.startsWith("#EXTM3U"));
        // Segments are fetched from the playlist's own folder: base plus "0.ts" must return a.ts's
        // bytes. "9.ts" does not exist, so it must give null.
        String base = playUrl.substring(0, playUrl.lastIndexOf('/') + 1);
        String[] segments = {"/s/a.ts", "/s/b.ts", "/s/c.ts"};
        for (int i = 0; i < segments.length; i++) {
            assertTrue(playlist.contains("\n" + i + ".ts\n"));
            assertArrayEquals(server.files.get(segments[i]), get(base + i + ".ts"));
        }
        assertNull(get(base + "9.ts"));
    }

    @Test
    public void downloadNotificationShowsWhileDownloadingThenServiceStops() throws Exception {
        server.put("/n.mp4", 64000);
        server.gate = new Semaphore(0);
        host.call("startDownloadMp4", lesson(81, "/n.mp4", "mp4"));
        awaitRequest("/n.mp4 bytes=0-64000");
        assertNotNull(host.service);
        // While a download runs, the service shows a foreground notification whose text is the app
        // name followed by the downloading message.
        Notification notification = shadowOf(host.service.get()).getLastForegroundNotification();
        assertEquals(host.app.getString(R.string.app_name) + host.app.getString(R.string.downloaing_msg),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        server.gate.release(1000);
        awaitStatus(81, "1");
        // Once the lesson finishes, the host's pump must have stopped and dropped the service.
        assertTrue(host.waitFor(5, () -> host.service == null));

        server.put("/n2.mp4", 64000);
        server.gate = new Semaphore(0);
        host.call("startDownloadMp4", lesson(82, "/n2.mp4", "mp4"));
        awaitRequest("/n2.mp4 bytes=0-64000");
        // Ending the service mid-download, as the OS would, must leave the lesson paused as "-3",
        // not failed.
        host.service.destroy();
        host.service = null;
        server.gate.release(1000);
        awaitStatus(82, "-3");
    }

    @Test
    public void deallocCallbackReleasesTheCallbacks() throws Exception {
        server.put("/c.mp4", 64000);
        server.gate = new Semaphore(0);
        UniAppExample.Callback progress = host.call("startDownloadMp4", lesson(91, "/c.mp4", "mp4"));
        awaitRequest("/c.mp4 bytes=0-64000");
        // After deallocCallback, no answer may arrive on the kept callback; the half-second wait
        // only pumps, so late answers would show.
        int heard = progress.answers.size();
        host.call("deallocCallback", "{}");
        server.gate.release(1000);
        awaitStatus(91, "1");
        host.waitFor(0.5, null);
        assertEquals(heard, progress.answers.size());
    }

    @Test
    public void destroyUnsubscribesAndDropsStickyEvents() throws Exception {
        // destroy must also clear a sticky DownloadEvent, so a new subscriber does not get it.
        EventBus.getDefault().postSticky(new DownloadEvent());
        host.module.destroy();
        assertFalse(EventBus.getDefault().isRegistered(host.module));
        assertNull(EventBus.getDefault().getStickyEvent(DownloadEvent.class));
    }

    @Test
    public void gradeDownloadTaskSplitsIntoRangesAndResumesSavedOnes() throws Exception {
        byte[] video = server.put("/g.mp4", 1000);
        GradeHour hour = new GradeHour();
        hour.setVideo_id(101L);
        hour.setUserId(7L);
        hour.setTitle("lesson");
        hour.setVideo_url(server.url("/g.mp4"));
        hour.setCache_path(host.module.getUseDownFile());
        hour.setLenght(1000);
        GradeHourDaoHelper.increaseGradeHour(hour);
        // Three threads split 1000 bytes as 1000 / 3 = 333 each: ranges 0-332 and 333-665, and the
        // last one runs to 1000.
        new GradeDownloadTask(hour, 3).download();
        awaitStatus(101, "1");
        assertEquals(Arrays.asList("/g.mp4 bytes=0-332", "/g.mp4 bytes=333-665", "/g.mp4 bytes=666-1000"), server.requests);
        assertArrayEquals(video, Files.readAllBytes(mp4File(101).toPath()));
        // Thread rows are removed once every range is done.
        assertTrue(host.waitFor(5, () -> ThreadInforDaoHelper.getThreads(101L).isEmpty()));

        // Overwriting bytes 600 to 999 with zeros proves the resumed ranges really rewrite the
        // file.
        try (RandomAccessFile file = new RandomAccessFile(mp4File(101), "rw")) {
            file.seek(600);
            file.write(new byte[400]);
        }
        // Each resume request starts at start plus finished bytes: 0 + 400 gives "bytes=400-399"
        // for thread 1, and 400 + 200 gives "bytes=600-1000" for thread 2.
        ThreadInforDaoHelper.increaseThread(new ThreadInfor(1L, 7L, 101L, hour.getVideo_url(), 399L, 0L, 400L));
        ThreadInforDaoHelper.increaseThread(new ThreadInfor(2L, 7L, 101L, hour.getVideo_url(), 1000L, 400L, 200L));
        GradeHourDaoHelper.updateGradeHourState(101L, "-3");
        // The one-argument constructor resumes the saved thread rows and does not split the file
        // again.
        new GradeDownloadTask(hour).download();
        awaitStatus(101, "1");
        assertTrue(server.requests.containsAll(Arrays.asList("/g.mp4 bytes=400-399", "/g.mp4 bytes=600-1000")));
        assertArrayEquals(video, Files.readAllBytes(mp4File(101).toPath()));
        assertEquals(1000L, GradeHourDaoHelper.queryOneGradeHourId(101L).getFinish());
    }

    @Test
    public void urlHelpers() {
        // The query string is dropped before the suffix is read; any other suffix, or null, gives
        // ".mp4".
        assertEquals(".m3u8", DownloadModule.getUrlSuffix("http://h/a.m3u8?t=1"));
        assertEquals(".mp4", DownloadModule.getUrlSuffix("http://h/a.flv"));
        assertEquals(".mp4", DownloadModule.getUrlSuffix(null));
        assertEquals("http://127.0.0.1:10010/data/x/local.m3u8", host.module.createLocalHttpUrl("/data/x/local.m3u8"));
    }
}
