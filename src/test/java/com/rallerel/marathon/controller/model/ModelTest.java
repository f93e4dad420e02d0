/*
 * Robolectric tests of the app's models against their database. They cover tags found by title, id
 * and category; runs ordered newest first, filtered by day, week and month, and deleted by name;
 * and summaries keyed by type, date and uid and then updated. Two more check that parsed areas
 * serialize and that the upload handler delivers a whole answer and follows a WML forward. Each
 * test saves the rows it reads.
 */
package com.rallerel.marathon.controller.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rallerel.marathon.TestSupport;
import com.rallerel.marathon.controller.proxy.NetRequestData;
import com.rallerel.marathon.controller.proxy.NetUpLoadFile;
import com.rallerel.marathon.entity.AreaEntity;
import com.rallerel.marathon.entity.SummarizedEntity;
import com.rallerel.marathon.entity.TagEntity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The data layer's rules, through the app's own models on the ActiveAndroid stand-in, and its upload handler. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Test
    public void tagSavedFromServerJsonIsFoundByTitleIdAndCategory() throws Exception {
        TagEntity entity = new TagEntity();
        entity.parseJson(new JSONObject("{\"id\":\"7\",\"title\":\"3小时30分\"}"));
        // The JSON gives only id and title, so the category fields are set by hand before TagType
        // copies the entity.
        entity.tagTypeId = "2";
        entity.tagTypeName = "全马成绩";
        new TagType(entity).save();

        assertEquals("7", TagType.findByTag("3小时30分").tid);
        assertEquals("3小时30分", TagType.findByTagId("7").tagName);
        assertEquals(1, TagType.findByTagType("全马成绩").size());
        assertNull(TagType.findByTag("2小时"));
    }

    @Test
    public void runsListNewestFirstAndDeleteRemovesOne() {
        long day = 24L * 3600 * 1000;
        // Starts are saved out of order (days 1000, 1002, 1001), so the newest-first order of
        // findAll cannot come from insertion order.
        for (long start : new long[]{1000 * day, 1002 * day, 1001 * day}) {
            new TrainInfo(String.valueOf(start), start, start + 600000, "00:10:00", 2000, 3.3f, 150, 300,
                    0, new Date(start), 4, 2).save();
        }
        List<TrainInfo> all = TrainInfo.findAll();
        assertEquals(String.valueOf(1002 * day), all.get(0).trainname);
        assertEquals(String.valueOf(1000 * day), all.get(2).trainname);
        // Giving the same instant as both bounds finds exactly the run that starts on day 1001.
        assertEquals(1, TrainInfo.findByDay(1001 * day, 1001 * day).size());

        TrainInfo.delete(String.valueOf(1001 * day));
        assertEquals(2, TrainInfo.findAll().size());
        assertNull(TrainInfo.find(String.valueOf(1001 * day)));
    }

    @Test
    public void runsOfThisWeekAndMonthAreFound() {
        long now = System.currentTimeMillis();
        // One run starts now and one 40 days back, which lies outside both the current week and
        // the current month, so each query finds one run.
        for (long start : new long[]{now, now - 40L * 24 * 3600 * 1000}) {
            new TrainInfo(String.valueOf(start), start, start, "00:10:00", 2000, 3.3f, 150, 300, 0, new Date(start), 4, 2).save();
        }
        assertEquals(1, TrainInfo.findByWeek().size());
        assertEquals(1, TrainInfo.findByMonth().size());
    }

    @Test
    public void parsedAreasSerialize() throws Exception {
        AreaEntity areas = new AreaEntity();
        areas.parseJson(new JSONArray("[{\"aid\":\"1\",\"nodeName\":\"朝阳区\"}]"));
        // writeObject throws NotSerializableException if anything reachable from the parsed entity
        // cannot be serialized, and that fails the test.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(areas);
    }

    @Test
    public void uploadAnswerArrivesWholeAndAWmlForwardIsFollowed() throws Exception {
        TestSupport.server();
        final List<Object[]> got = new ArrayList<Object[]>();
        NetRequestData request = new NetRequestData();
        request.setUrl(System.getProperty("marathon.host") + "/files/avatar1.png");
        // Each answer is recorded as the ok flag, the result and the finished flag, so both
        // requests below can be checked in turn.
        request.setResponse((ok, result, finished) -> got.add(new Object[]{ok, result, finished}));
        NetUpLoadFile upload = new NetUpLoadFile(request);
        upload.sendNetworkRequest();
        TestSupport.waitFor(() -> !got.isEmpty());
        assertEquals(true, got.get(0)[0]);
        assertEquals(true, got.get(0)[2]);

        // A WML card with onenterforward and a go href makes the handler request that address. Its
        // answer becomes the second entry, and the PNG text in it shows the image bytes came
        // through.
        upload.onSuccess(200, new Header[0], "<card onenterforward=\"x\"><go href=\"/files/avatar2.png\"/></card>".getBytes("UTF-8"));
        TestSupport.waitFor(() -> got.size() == 2);
        assertTrue(((String) got.get(1)[1]).contains("PNG"));
    }

    @Test
    public void summaryIsFoundByTypeDateAndUidAndUpdateChangesIt() {
        Date date = new Date(1700000000000L);
        // The two rows share date and uid and differ only in type, so the update below must touch
        // only the "day" row.
        new SummarizedVO("day", date, 3000, 200, 900000L, "3.3", "4.1", 0, "12").save();
        new SummarizedVO("week", date, 9000, 600, 2700000L, "3.3", "4.1", 0, "12").save();

        SummarizedEntity more = new SummarizedEntity();
        more.distance = 5000;
        more.calories = 330;
        more.timeUsed = 1500000L;
        more.avgSpeed = "3.4";
        more.maxSpeed = "4.5";
        more.isupLoad = 1;
        // update matches on type, the date in milliseconds and uid. It overwrites distance, time
        // and the other values from the entity.
        SummarizedVO.update(more, "day", date.getTime(), "12");

        SummarizedVO day = SummarizedVO.find("day", date.getTime(), "12");
        assertEquals(5000f, day.distance, 0);
        assertEquals(Long.valueOf(1500000L), day.timeUsed);
        assertEquals(9000f, SummarizedVO.find("week", date.getTime(), "12").distance, 0);
        assertNull(SummarizedVO.find("day", date.getTime(), "13"));
    }
}
